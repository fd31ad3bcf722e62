// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.datasets.IScatterDataSet): a data set of dots.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.charts.ScatterChart;

public interface IScatterDataSet extends IDataSet {
    ScatterChart.ScatterShape getScatterShape();

    /** dp */
    float getScatterShapeSize();
}
