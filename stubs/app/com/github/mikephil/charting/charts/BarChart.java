// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.BarChart): a plain View drawing one bar per entry,
// from the zero line (or the axis minimum) up to the entry's y, BarData.setBarWidth x units wide.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow;
    private boolean mHighlightFullBarEnabled;   // kept: this stand-in has no touch highlight

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        float base = pixelY(Math.max(getYMin(), Math.min(0, getYMax())));
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                float left = pixelX(e.getX() - half);
                float right = pixelX(e.getX() + half);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
                }
                float y = pixelY(e.getY());
                mPaint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(y, base), right, Math.max(y, base), mPaint);
            }
        }
    }
}
