/*
 * Immutable pair of an enable flag and a float value, fixed at construction without any range
 * check.
 */
package com.privodex.boards.lc;

public class PWMVal {
	private boolean enable;
	private float value;

	public PWMVal(boolean enable, float value) {
		this.enable = enable;
		this.value = value;
	}

	public boolean isEnable() {
		return enable;
	}

	public float getValue() {
		return value;
	}
}
