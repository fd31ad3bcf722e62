// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Legend): the chart's legend (a colour box and the label
// of each data set, drawn under the chart while enabled).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
