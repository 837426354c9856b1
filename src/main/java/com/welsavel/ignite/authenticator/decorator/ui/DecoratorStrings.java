/*
 * Declares 48 public static String fields, decoratorString01 to decoratorString48, as process-wide
 * mutable slots with no logic. None is final or initialized, so each is null until assigned, and
 * later assignments replace earlier ones for all readers.
 */
package com.welsavel.ignite.authenticator.decorator.ui;

/**
 * The class has only static fields, so its values live with the class and not with any instance.
 * Code that reads a slot must run after the slot is set, or must treat null as a possible value.
 */
public class DecoratorStrings {
    /**
     * Each slot is independent and is identified only by its two-digit number. Setting one leaves
     * the other 47 unchanged, and renaming a slot requires updating every reference that reads or
     * writes it.
     */
    public static String decoratorString01;
    public static String decoratorString02;
    public static String decoratorString03;
    public static String decoratorString04;
    public static String decoratorString05;
    public static String decoratorString06;
    public static String decoratorString07;
    public static String decoratorString08;
    public static String decoratorString09;
    public static String decoratorString10;
    public static String decoratorString11;
    public static String decoratorString12;
    public static String decoratorString13;
    public static String decoratorString14;
    public static String decoratorString15;
    public static String decoratorString16;
    public static String decoratorString17;
    public static String decoratorString18;
    public static String decoratorString19;
    public static String decoratorString20;
    public static String decoratorString21;
    public static String decoratorString22;
    public static String decoratorString23;
    public static String decoratorString24;
    public static String decoratorString25;
    public static String decoratorString26;
    public static String decoratorString27;
    public static String decoratorString28;
    public static String decoratorString29;
    public static String decoratorString30;
    public static String decoratorString31;
    public static String decoratorString32;
    public static String decoratorString33;
    public static String decoratorString34;
    public static String decoratorString35;
    public static String decoratorString36;
    public static String decoratorString37;
    public static String decoratorString38;
    public static String decoratorString39;
    public static String decoratorString40;
    public static String decoratorString41;
    public static String decoratorString42;
    public static String decoratorString43;
    public static String decoratorString44;
    public static String decoratorString45;
    public static String decoratorString46;
    public static String decoratorString47;
    public static String decoratorString48;
}
