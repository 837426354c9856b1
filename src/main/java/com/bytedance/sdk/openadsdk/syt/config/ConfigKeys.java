/*
 * Holds 34 mutable static string slots, configKey01 through configKey34, that other code reads and
 * writes by name. None has an initializer, so each is null until something assigns it.
 */
package com.bytedance.sdk.openadsdk.syt.config;

/**
 * Only fields and no methods, so the slots belong to the class, not to an instance. A value set
 * once is seen by every later reader in the same class loader, and a read before that assignment
 * yields null.
 */
public class ConfigKeys {
    public static String configKey01;
    public static String configKey02;
    public static String configKey03;
    public static String configKey04;
    public static String configKey05;
    public static String configKey06;
    public static String configKey07;
    public static String configKey08;
    public static String configKey09;
    public static String configKey10;
    public static String configKey11;
    public static String configKey12;
    public static String configKey13;
    public static String configKey14;
    public static String configKey15;
    public static String configKey16;
    public static String configKey17;
    public static String configKey18;
    public static String configKey19;
    public static String configKey20;
    public static String configKey21;
    public static String configKey22;
    public static String configKey23;
    public static String configKey24;
    public static String configKey25;
    public static String configKey26;
    public static String configKey27;
    public static String configKey28;
    public static String configKey29;
    public static String configKey30;
    public static String configKey31;
    public static String configKey32;
    public static String configKey33;
    public static String configKey34;
}
