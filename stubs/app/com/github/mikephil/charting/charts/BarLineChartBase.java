// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.BarLineChartBase): a plain View drawing the axes,
// grid, labels, legend and description of a bar or scatter chart; the subclass draws the data. The
// x range is the entries' x range (half an x unit of room each side), the y range the left axis
// minimum/maximum where set, else the data's. Zoom, drag and highlight settings are only kept: this
// stand-in takes no touch input.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View {
    protected T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private String mDescription;
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mTouchEnabled = true;

    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mDensity;
    private float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.calcMinMax();
        }
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** null: no description text. */
    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** The view x pixel of the value x. */
    protected float pixelX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    /** The view y pixel of the value y. */
    protected float pixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    protected float getYMin() {
        return mYMin;
    }

    protected float getYMax() {
        return mYMax;
    }

    /** Draws the entries inside mContent. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null data, the stub draws nothing, whereas the library draws its no-data text ("No
        // chart data available."); with data of no entries, the library still draws the axes.
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        mXMin = mData.getXMin() - 0.5f;
        mXMax = mData.getXMax() + 0.5f;
        mYMin = mAxisLeft.getAxisMinimum(mData.getYMin());
        float dataMax = mData.getYMax() + (mData.getYMax() - mYMin) * 0.1f;
        mYMax = mAxisLeft.getAxisMaximum(dataMax);
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }

        Paint.FontMetrics fm;
        float gap = 4 * mDensity;
        float left = getPaddingLeft() + gap;
        float right = getWidth() - getPaddingRight() - gap;
        float top = getPaddingTop() + gap;
        float bottom = getHeight() - getPaddingBottom() - gap;
        if (mLegend.isEnabled() || mDescription != null) {
            bottom -= 12 * mDensity + gap;
        }
        if (hasLabels(mAxisLeft)) {
            left += labelWidth(mAxisLeft) + gap;
        }
        if (hasLabels(mAxisRight)) {
            right -= labelWidth(mAxisRight) + gap;
        }
        if (hasLabels(mXAxis)) {
            setText(mXAxis);
            fm = mPaint.getFontMetrics();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= fm.descent - fm.ascent + gap;
            } else {
                top += fm.descent - fm.ascent + gap;
            }
        }
        mContent.set(left, top, right, bottom);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();
        drawValues(canvas);

        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(mContent, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        mPaint.setTextSize(10 * mDensity);
        float textY = getHeight() - getPaddingBottom() - gap;
        if (mLegend.isEnabled()) {
            float x = getPaddingLeft() + gap;
            float box = 8 * mDensity;
            for (IDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, textY - box, x + box, textY, mPaint);
                x += box + gap;
                mPaint.setColor(Color.BLACK);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, textY, mPaint);
                x += mPaint.measureText(label) + 2 * gap;
            }
        }
        if (mDescription != null) {
            mPaint.setColor(Color.BLACK);
            canvas.drawText(mDescription, right - mPaint.measureText(mDescription), textY, mPaint);
        }
    }

    private static boolean hasLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void setText(AxisBase axis) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(axis.getTextSize() * mDensity);
        mPaint.setColor(axis.getTextColor());
    }

    private float labelWidth(YAxis axis) {
        setText(axis);
        float width = 0;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(yLabelValue(axis, i))));
        }
        return width;
    }

    /** The i-th of the axis' labels, spread evenly from the y minimum to the y maximum. */
    private float yLabelValue(AxisBase axis, int i) {
        // The labels are always spread evenly between the y minimum and maximum, but the library
        // does this only for forced label counts; otherwise it picks rounded intervals.
        return mYMin + (mYMax - mYMin) * i / (axis.getLabelCount() - 1);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        float edge = leftSide ? mContent.left : mContent.right;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float value = yLabelValue(axis, i);
            float y = pixelY(value);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                setText(axis);
                String label = axis.getFormattedLabel(value);
                float gap = 4 * mDensity;
                float x = leftSide ? edge - gap - mPaint.measureText(label) : edge + gap;
                canvas.drawText(label, x, y + axis.getTextSize() * mDensity / 3, mPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(edge, mContent.top, edge, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float edge = bottom ? mContent.bottom : mContent.top;
        float from = (float) Math.ceil(mXMin);
        float step = (float) Math.max(1, Math.ceil((mXMax - mXMin) / mXAxis.getLabelCount()));
        if (mXAxis.isForceLabelsEnabled()) {
            from = mXMin;
            step = (mXMax - mXMin) / (mXAxis.getLabelCount() - 1);
        }
        for (float x = from; x <= mXMax + step / 1000; x += step) {
            float px = pixelX(x);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                setText(mXAxis);
                String label = mXAxis.getFormattedLabel(x);
                Paint.FontMetrics fm = mPaint.getFontMetrics();
                float y = bottom ? edge + 4 * mDensity - fm.ascent : edge - 4 * mDensity - fm.descent;
                canvas.drawText(label, px - mPaint.measureText(label) / 2, y, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mContent.left, edge, mContent.right, edge, mPaint);
        }
    }

    /** The y value above each entry of the sets that draw values. */
    private void drawValues(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(9 * mDensity);
        mPaint.setColor(Color.BLACK);
        for (IDataSet set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            for (Entry e : set.getEntries()) {
                if (e.getY() < mYMin || e.getY() > mYMax) {
                    continue;
                }
                // Values are formatted with the left axis formatter here, whereas the library uses
                // each data set's own value formatter.
                String text = mAxisLeft.getFormattedLabel(e.getY());
                canvas.drawText(text, pixelX(e.getX()) - mPaint.measureText(text) / 2, pixelY(e.getY()) - 4 * mDensity, mPaint);
            }
        }
    }
}
