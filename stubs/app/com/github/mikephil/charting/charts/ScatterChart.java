// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.ScatterChart): a plain View drawing one dot per entry
// inside the axis range, of the data set's shape, size and colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {
    /**
     * Only two shapes exist here; the library's enum also has TRIANGLE, CROSS, X, CHEVRON_UP and
     * CHEVRON_DOWN.
     */
    public enum ScatterShape { SQUARE, CIRCLE }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : mData.getDataSets()) {
            float half = set.getScatterShapeSize() * mDensity / 2;
            mPaint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                if (e.getY() < getYMin() || e.getY() > getYMax()) {
                    continue;
                }
                float x = pixelX(e.getX());
                float y = pixelY(e.getY());
                if (set.getScatterShape() == ScatterShape.CIRCLE) {
                    canvas.drawCircle(x, y, half, mPaint);
                } else {
                    canvas.drawRect(x - half, y - half, x + half, y + half, mPaint);
                }
            }
        }
    }
}
