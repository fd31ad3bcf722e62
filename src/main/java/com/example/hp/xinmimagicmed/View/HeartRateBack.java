/*
 * Draws a heart-rate series as one stroked path, mapping each sample's offset from the mean onto a
 * vertical distance from the view's middle. DrawHRData stores the array and requests a redraw,
 * while setMeanHeat only changes the mean used at the next draw.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述：
 * 整个测量过程的心率折线（HeartRatePoint和HeartRateMark画在它的上面）
 * x = i × 宽度 / (个数 - 1)，最后一个点在右边缘；y = 中线 - (心率 - 平均心率) × 高度 / 300
 */
public class HeartRateBack extends View
{
    private Paint mPaint;
    private Path mPath;
    private int meanHeatRate = 0;
    private int[] mHRData;

    public HeartRateBack(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#3A8EE6"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);   // 画笔的宽度
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPath = new Path();
    }

    /**
     * 设置“平均心率”，它画在中线上
     */
    public void setMeanHeat(int mean)
    {
        meanHeatRate = mean;
    }

    /**
     * 画心率折线
     *
     * @param hrData : 心率数据
     */
    public void DrawHRData(int[] hrData)
    {
        mHRData = hrData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mHRData == null || mHRData.length == 0)
        {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // This is integer division: a height of 301 puts the middle at 150.
        float baseLine = height / 2;
        // Each beat per minute of difference moves the line height/300 pixels. Example: with
        // height 300 and mean 70, a value of 100 gives y = 150 - 30 = 120.
        float yCoefficient = height / 300f;

        mPath.reset();
        if (mHRData.length == 1)
        {
            // A single sample becomes a flat line across the full width.
            float y = baseLine - (mHRData[0] - meanHeatRate) * yCoefficient;
            mPath.moveTo(0, y);
            mPath.lineTo(width, y);
        }
        else
        {
            float xCoefficient = width / (float) (mHRData.length - 1);
            for (int i = 0; i < mHRData.length; i++)
            {
                // Example: 5 samples on 400 px give x = 0, 100, 200, 300, 400. The last x is
                // pinned to width so float rounding cannot leave it short of the edge.
                float x = (i == mHRData.length - 1) ? width : i * xCoefficient;
                float y = baseLine - (mHRData[i] - meanHeatRate) * yCoefficient;
                if (i == 0)
                {
                    mPath.moveTo(x, y);
                }
                else
                {
                    mPath.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
