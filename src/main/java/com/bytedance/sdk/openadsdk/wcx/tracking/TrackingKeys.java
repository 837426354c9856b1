/*
 * Declares 48 public static String fields, trackingKey01 to trackingKey48, as process-wide storage
 * with no logic of its own. None is final or initialized, so every field is null until assigned,
 * and any code may overwrite one later.
 */
package com.bytedance.sdk.openadsdk.wcx.tracking;

/**
 * Readers must run after the code that fills these fields, or handle null. Nothing here is final,
 * so a later assignment replaces the value for every caller at once, since no copy is held per
 * instance.
 */
public class TrackingKeys {
    /**
     * Each field name carries only a numeric suffix, so its meaning is fixed by the code that
     * assigns and reads it. Renaming or renumbering a field means changing every such reference.
     */
    public static String trackingKey01;
    public static String trackingKey02;
    public static String trackingKey03;
    public static String trackingKey04;
    public static String trackingKey05;
    public static String trackingKey06;
    public static String trackingKey07;
    public static String trackingKey08;
    public static String trackingKey09;
    public static String trackingKey10;
    public static String trackingKey11;
    public static String trackingKey12;
    public static String trackingKey13;
    public static String trackingKey14;
    public static String trackingKey15;
    public static String trackingKey16;
    public static String trackingKey17;
    public static String trackingKey18;
    public static String trackingKey19;
    public static String trackingKey20;
    public static String trackingKey21;
    public static String trackingKey22;
    public static String trackingKey23;
    public static String trackingKey24;
    public static String trackingKey25;
    public static String trackingKey26;
    public static String trackingKey27;
    public static String trackingKey28;
    public static String trackingKey29;
    public static String trackingKey30;
    public static String trackingKey31;
    public static String trackingKey32;
    public static String trackingKey33;
    public static String trackingKey34;
    public static String trackingKey35;
    public static String trackingKey36;
    public static String trackingKey37;
    public static String trackingKey38;
    public static String trackingKey39;
    public static String trackingKey40;
    public static String trackingKey41;
    public static String trackingKey42;
    public static String trackingKey43;
    public static String trackingKey44;
    public static String trackingKey45;
    public static String trackingKey46;
    public static String trackingKey47;
    public static String trackingKey48;
}
