/*
 * Declares 53 public static String fields, placementColumn01 to placementColumn53, that act as
 * shared mutable storage for the rest of the program. No field is final or given an initializer,
 * so each holds null until code assigns it, and it can be reassigned afterwards.
 */
package com.fyber.fairbid.sdk.placements.database.schema;

/**
 * Only static fields, so a single copy of each value exists per class loader and every caller
 * reads that same copy. Code that depends on a slot must run after the slot is assigned, or it
 * must handle null.
 */
public class PlacementDbKeys {
    /**
     * The names differ only by a two-digit suffix from 01 to 53. The meaning of a slot comes from
     * the code that sets and uses it, so any rename or renumbering must update every reference to
     * keep readers and writers matched.
     */
    public static String placementColumn01;
    public static String placementColumn02;
    public static String placementColumn03;
    public static String placementColumn04;
    public static String placementColumn05;
    public static String placementColumn06;
    public static String placementColumn07;
    public static String placementColumn08;
    public static String placementColumn09;
    public static String placementColumn10;
    public static String placementColumn11;
    public static String placementColumn12;
    public static String placementColumn13;
    public static String placementColumn14;
    public static String placementColumn15;
    public static String placementColumn16;
    public static String placementColumn17;
    public static String placementColumn18;
    public static String placementColumn19;
    public static String placementColumn20;
    public static String placementColumn21;
    public static String placementColumn22;
    public static String placementColumn23;
    public static String placementColumn24;
    public static String placementColumn25;
    public static String placementColumn26;
    public static String placementColumn27;
    public static String placementColumn28;
    public static String placementColumn29;
    public static String placementColumn30;
    public static String placementColumn31;
    public static String placementColumn32;
    public static String placementColumn33;
    public static String placementColumn34;
    public static String placementColumn35;
    public static String placementColumn36;
    public static String placementColumn37;
    public static String placementColumn38;
    public static String placementColumn39;
    public static String placementColumn40;
    public static String placementColumn41;
    public static String placementColumn42;
    public static String placementColumn43;
    public static String placementColumn44;
    public static String placementColumn45;
    public static String placementColumn46;
    public static String placementColumn47;
    public static String placementColumn48;
    public static String placementColumn49;
    public static String placementColumn50;
    public static String placementColumn51;
    public static String placementColumn52;
    public static String placementColumn53;
}
