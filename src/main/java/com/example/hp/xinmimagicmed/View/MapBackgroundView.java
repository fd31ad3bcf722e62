/*
 * Draws a millimetre grid of light and heavy lines, sized from the display's physical density, and
 * exposes the cell size in pixels through getMapSpace.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 描述：
 * 心电图的背景网格（心电图纸）
 * 一个小格为1mm，每5个小格画一条粗线。走纸速度25mm/s时一个小格为0.04s（250Hz下10个采样点）
 */
public class MapBackgroundView extends View
{
    private Paint mThinPaint;
    private Paint mBoldPaint;
    private float mMapSpace;               // 一个小格的像素值

    public MapBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // 由屏幕的物理分辨率得到1mm的像素值，布局之前即可使用
        mMapSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());

        mThinPaint = new Paint();
        mThinPaint.setColor(Color.parseColor("#F5C6C6"));
        // Stroke widths 1 and 2 are raw pixels and are not scaled by density.
        mThinPaint.setStrokeWidth(1);

        mBoldPaint = new Paint();
        mBoldPaint.setColor(Color.parseColor("#E88A8A"));
        mBoldPaint.setStrokeWidth(2);
    }

    /**
     * 一个小格的像素值
     */
    public float getMapSpace()
    {
        return mMapSpace;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // 竖线
        for (int i = 0; i * mMapSpace <= width; i++)
        {
            float x = i * mMapSpace;
            canvas.drawLine(x, 0, x, height, i % 5 == 0 ? mBoldPaint : mThinPaint);
        }
        // 横线
        for (int i = 0; i * mMapSpace <= height; i++)
        {
            float y = i * mMapSpace;
            canvas.drawLine(0, y, width, y, i % 5 == 0 ? mBoldPaint : mThinPaint);
        }
    }
}
