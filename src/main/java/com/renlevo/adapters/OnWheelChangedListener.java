/*
 * Receives WheelView's old and new indices; the two are equal when the current row is tapped
 * again.
 */
package com.renlevo.adapters;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
