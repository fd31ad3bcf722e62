// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.AxisBase): the settings an axis is drawn with.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    boolean mEnabled = true;
    boolean mDrawAxisLine = true;
    boolean mDrawGridLines = true;
    boolean mDrawLabels = true;
    float mTextSize = 10f;          // dp
    int mTextColor = Color.BLACK;
    int mGridColor = Color.GRAY;
    int mLabelCount = 6;
    boolean mForceLabels;
    IAxisValueFormatter mValueFormatter;
    boolean mCustomAxisMin;
    boolean mCustomAxisMax;
    float mAxisMinimum;
    float mAxisMaximum;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** force: labels exactly at count even steps from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        // The stub only raises the count to at least 2, while the library clamps the count to the
        // range 2 to 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** The minimum set with setAxisMinimum, or else dataMin. */
    public float getAxisMinimum(float dataMin) {
        return mCustomAxisMin ? mAxisMinimum : dataMin;
    }

    /** The maximum set with setAxisMaximum, or else dataMax. */
    public float getAxisMaximum(float dataMax) {
        return mCustomAxisMax ? mAxisMaximum : dataMax;
    }

    /** The label text of value: from the formatter if one is set, else the number. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        // Without a formatter, the library's default formatter picks the number of decimals from
        // the label interval; this stub prints whole numbers bare and all other values with one
        // decimal.
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
