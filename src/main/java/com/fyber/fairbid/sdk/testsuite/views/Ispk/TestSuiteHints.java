/*
 * Holds 54 public static String fields, testHint01 to testHint54, as global slots with no
 * behaviour. None is final or initialized, so each is null until assigned, and any code may
 * overwrite it later.
 */
package com.fyber.fairbid.sdk.testsuite.views.Ispk;

/**
 * The fields are static, so all readers share one value per slot and a reassignment affects every
 * one of them. Code reading a hint before its slot is set gets null.
 */
public class TestSuiteHints {
	/**
	 * Slots are independent and are named only by number. Changing one leaves the rest untouched,
	 * and renumbering requires updating every reference.
	 */
	public static String testHint01;
	public static String testHint02;
	public static String testHint03;
	public static String testHint04;
	public static String testHint05;
	public static String testHint06;
	public static String testHint07;
	public static String testHint08;
	public static String testHint09;
	public static String testHint10;
	public static String testHint11;
	public static String testHint12;
	public static String testHint13;
	public static String testHint14;
	public static String testHint15;
	public static String testHint16;
	public static String testHint17;
	public static String testHint18;
	public static String testHint19;
	public static String testHint20;
	public static String testHint21;
	public static String testHint22;
	public static String testHint23;
	public static String testHint24;
	public static String testHint25;
	public static String testHint26;
	public static String testHint27;
	public static String testHint28;
	public static String testHint29;
	public static String testHint30;
	public static String testHint31;
	public static String testHint32;
	public static String testHint33;
	public static String testHint34;
	public static String testHint35;
	public static String testHint36;
	public static String testHint37;
	public static String testHint38;
	public static String testHint39;
	public static String testHint40;
	public static String testHint41;
	public static String testHint42;
	public static String testHint43;
	public static String testHint44;
	public static String testHint45;
	public static String testHint46;
	public static String testHint47;
	public static String testHint48;
	public static String testHint49;
	public static String testHint50;
	public static String testHint51;
	public static String testHint52;
	public static String testHint53;
	public static String testHint54;
}
