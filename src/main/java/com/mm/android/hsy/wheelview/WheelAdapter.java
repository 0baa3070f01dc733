package com.mm.android.hsy.wheelview;

/**
 * Supplies the text and count of items for a wheel view; getItem may return null for an index.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets items length
	 * @return the right length of wheel item
	 */
	public int getMaximumLength();

	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
}
