/*
 * Stand-in for afinal's Arrays helper (afinal is not served by any registry).
 */
package net.tsz.afinal.core;

public class Arrays {
	public static void fill(int[] array, int value) {
		java.util.Arrays.fill(array, value);
	}
}
