package com.mm.android.hsy.wheelview;

/**
 * The whole numbers from min to max as wheel items, two digits at least ("05").
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// 1 to 12 gives 12 items; min above max gives zero or fewer.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
		// At least two, because getItem pads to two digits.
		return Math.max(max, 2);
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// 5 becomes "05"; -5 stays "-5", already two characters wide.
		return String.format("%02d", minValue + index);
	}
}
