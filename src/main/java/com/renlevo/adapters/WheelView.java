/*
 * A single-choice ListView that keeps its own current index and tells its listeners about each
 * change. A tap on a new row reports old and new indices, a tap on the current row reports the
 * same index twice, and programmatic setCurrentItem reports only real changes.
 */
package com.renlevo.adapters;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 选择列表：点一行即选中该行，选中项变化时通知监听者
 */
public class WheelView extends ListView {
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without this, setCurrentItem would see no change and tell nobody about the tap.
				if (position == currentItem) { // a tap chooses the current row too
					notifyChanged(position, position);
				}
				setCurrentItem(position);
			}
		});
	}

	/**
	 * 换一组数据，从第一行开始
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		setAdapter(adapter);
		// Reset silently: listeners are not told about the jump to row 0.
		currentItem = 0;
		setItemChecked(0, true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 高度设为 count 行
	 */
	public void setVisibleItems(int count) {
		TypedValue value = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, value, true);
		int rowHeight = (int) value.getDimension(getResources().getDisplayMetrics());
		ViewGroup.LayoutParams params = getLayoutParams();
		// With count 3, rows of 48 px and a 1 px divider, the height is 147 px. getLayoutParams
		// must not be null, so the view needs a parent layout first.
		params.height = count * (rowHeight + getDividerHeight());
		setLayoutParams(params);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		setItemChecked(index, true);
		// Scrolls the chosen row into view as well as checking it.
		setSelection(index);
		if (old != index) {
			notifyChanged(old, index);
		}
	}

	private void notifyChanged(int old, int index) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}
}
