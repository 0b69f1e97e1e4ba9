/*
 * Holds a fixed array for a WheelView, which asks for its count, one item's text and a single text
 * colour, opaque grey unless set.
 */
package com.syletro.smarttianyu.widget.wheelview.adapters;

import android.content.Context;

/**
 * The items of a WheelView, shown with their toString().
 */
public class ArrayWheelAdapter<T> {

    private T[] items;
    private int textColor = 0xFF585858;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        // The index must be inside the array; WheelView wraps or skips indexes before asking.
        return items[index].toString();
    }
}
