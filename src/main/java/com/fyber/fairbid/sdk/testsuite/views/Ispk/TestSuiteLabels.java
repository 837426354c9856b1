/*
 * Declares 58 public static String fields, testLabel01 to testLabel58, as shared mutable slots
 * with no methods. Each field starts as null because it has no initializer, and any code may
 * assign or replace its value.
 */
package com.fyber.fairbid.sdk.testsuite.views.Ispk;

/**
 * Kept apart from TestSuiteHints in the same package, and the fields of the two classes do not
 * overlap. One static copy of each label exists per class loader, so a reassignment is visible to
 * every later reader.
 */
public class TestSuiteLabels {
	/**
	 * A read before the slot is assigned yields null, so callers must run after the code that
	 * fills the slot or must check for null. Names differ only by their suffix from 01 to 58.
	 */
	public static String testLabel01;
	public static String testLabel02;
	public static String testLabel03;
	public static String testLabel04;
	public static String testLabel05;
	public static String testLabel06;
	public static String testLabel07;
	public static String testLabel08;
	public static String testLabel09;
	public static String testLabel10;
	public static String testLabel11;
	public static String testLabel12;
	public static String testLabel13;
	public static String testLabel14;
	public static String testLabel15;
	public static String testLabel16;
	public static String testLabel17;
	public static String testLabel18;
	public static String testLabel19;
	public static String testLabel20;
	public static String testLabel21;
	public static String testLabel22;
	public static String testLabel23;
	public static String testLabel24;
	public static String testLabel25;
	public static String testLabel26;
	public static String testLabel27;
	public static String testLabel28;
	public static String testLabel29;
	public static String testLabel30;
	public static String testLabel31;
	public static String testLabel32;
	public static String testLabel33;
	public static String testLabel34;
	public static String testLabel35;
	public static String testLabel36;
	public static String testLabel37;
	public static String testLabel38;
	public static String testLabel39;
	public static String testLabel40;
	public static String testLabel41;
	public static String testLabel42;
	public static String testLabel43;
	public static String testLabel44;
	public static String testLabel45;
	public static String testLabel46;
	public static String testLabel47;
	public static String testLabel48;
	public static String testLabel49;
	public static String testLabel50;
	public static String testLabel51;
	public static String testLabel52;
	public static String testLabel53;
	public static String testLabel54;
	public static String testLabel55;
	public static String testLabel56;
	public static String testLabel57;
	public static String testLabel58;
}
