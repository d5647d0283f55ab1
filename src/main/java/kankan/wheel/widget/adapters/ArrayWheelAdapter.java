/*
 * Presents any array on the wheel through each element's toString. The longest of those strings
 * sets the width that WheelView's onMeasure asks for. The context argument is not stored.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

import kankan.wheel.widget.WheelAdapter;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
