/*
 * Provides 48 public static String fields, chartboostKey01 to chartboostKey48, as shared global
 * slots with no constructor or methods. Each starts as null because none is initialized, and any
 * code can assign or reassign it at any time.
 */
package com.fyber.fairbid.sdk.mediation.adapter.chartboost.config;

/**
 * Access is by static field name, so the class itself is never instantiated for its data. A reader
 * that runs before the assigning code sees null, and a second assignment silently replaces the
 * first for all readers.
 */
public class ChartboostKeys {
    /**
     * The slots are independent: setting one leaves the other 47 unchanged. The numbering runs 01
     * through 48 without gaps, and each name alone identifies its slot to callers.
     */
    public static String chartboostKey01;
    public static String chartboostKey02;
    public static String chartboostKey03;
    public static String chartboostKey04;
    public static String chartboostKey05;
    public static String chartboostKey06;
    public static String chartboostKey07;
    public static String chartboostKey08;
    public static String chartboostKey09;
    public static String chartboostKey10;
    public static String chartboostKey11;
    public static String chartboostKey12;
    public static String chartboostKey13;
    public static String chartboostKey14;
    public static String chartboostKey15;
    public static String chartboostKey16;
    public static String chartboostKey17;
    public static String chartboostKey18;
    public static String chartboostKey19;
    public static String chartboostKey20;
    public static String chartboostKey21;
    public static String chartboostKey22;
    public static String chartboostKey23;
    public static String chartboostKey24;
    public static String chartboostKey25;
    public static String chartboostKey26;
    public static String chartboostKey27;
    public static String chartboostKey28;
    public static String chartboostKey29;
    public static String chartboostKey30;
    public static String chartboostKey31;
    public static String chartboostKey32;
    public static String chartboostKey33;
    public static String chartboostKey34;
    public static String chartboostKey35;
    public static String chartboostKey36;
    public static String chartboostKey37;
    public static String chartboostKey38;
    public static String chartboostKey39;
    public static String chartboostKey40;
    public static String chartboostKey41;
    public static String chartboostKey42;
    public static String chartboostKey43;
    public static String chartboostKey44;
    public static String chartboostKey45;
    public static String chartboostKey46;
    public static String chartboostKey47;
    public static String chartboostKey48;
}
