// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.DataSet): the entries of one data set with its label
// and drawing settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {
    private final List<T> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private int mHighLightColor = Color.rgb(255, 187, 115);   // kept: this stand-in has no touch highlight
    private boolean mDrawValues = true;

    public DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
    }

    /**
     * Only one colour is kept here, whereas the library keeps a list of colours that setColor
     * resets to this single colour.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public List<T> getEntries() {
        return mEntries;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
