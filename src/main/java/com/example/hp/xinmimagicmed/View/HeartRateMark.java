/*
 * Draws red highlight strokes over a heart-rate line for each rhythm event, on a transparent
 * surface placed above the other views. DrawHRMark turns event times into indices of the hr array
 * and plots those stretches on a vertical scale where the mean heart rate sits at mid-height and
 * 300 units span the full height. For each event it also updates the static widgets held by
 * measure_result: the follow dot, the heart-rate text, the ECG history window, the time label and
 * the seek bar. onMeasure must run before drawing, because it sets the width, height and baseline
 * that the scaling uses, and setMeanHeat should be called before DrawHRMark.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Bean.RhyBlockBean;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * 描述：
 * 整个心电图的热点标记
 * 每个事件区段都在心率折线上用红色标记出来
 */
public class HeartRateMark extends SurfaceView implements SurfaceHolder.Callback
{
    private final String TAG = HeartRateBack.class.getSimpleName() + "TAG";

    private Context mContext;
    private SurfaceHolder mHolder = null;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private Path mPath;
    /**
     * DrawHRMark overwrites this with the canvas returned by lockCanvas before any drawing.
     */
    private Canvas mCanvas;

    private float mGridPixel;              // 栅格宽度
    private float mXCoefficient;
    private float mYCoefficient;

    /**
     * The vertical pixel where a rate equal to meanHeatRate is drawn. onMeasure sets it to half
     * the height.
     */
    private float mBaseLine = 0;
    /**
     * Subtracted from every value, so rates above the mean plot above the baseline and rates below
     * it plot under it.
     */
    private int meanHeatRate = 0;

    public HeartRateMark(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;

        mHolder = getHolder();
        mHolder.addCallback(this);
        // With the surface on top and a translucent format, the pixels cleared in DrawHRMark show
        // the views beneath, so only the red strokes appear.
        this.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);


        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 2));   // 画笔的宽度
        mPaint.setAlpha(255);                              // 画笔的透明度
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPath = new Path();
        mCanvas = new Canvas();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = measureWidth(widthMeasureSpec);
        int heightSpecSize = measureHeight(heightMeasureSpec);
        mWidth = widthSpecSize;
        mHeight = heightSpecSize;

        setMeasuredDimension(widthSpecSize, heightSpecSize);
        // Integer half of the height: a height of 301 px gives a baseline of 150.
        mBaseLine = mHeight / 2;
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        } else
        {
            result = getWidth();
            // In AT_MOST mode the width takes the full offered size, while measureHeight only caps
            // the current height by it.
            if (specMode == MeasureSpec.AT_MOST)
            {
                result = specSize;
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        } else
        {
            // Without an exact size, the current laid-out height is reused, and that height is 0
            // before the first layout.
            result = getHeight();
            if (specMode == MeasureSpec.AT_MOST)
            {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 设置“平均心率”
     */
    public void setMeanHeat(int mean)
    {
        meanHeatRate = mean;
    }

    /**
     * 在红色折线图上画心率取值
     *
     * @param rhyblock: 数据集合
     * @param hr:       心率数据
     */
    public void DrawHRMark(RhyBlockBean rhyblock, int[] hr, int ecgdatalen, int DataCount_HRPoint)
    {
        // 所有区段都不存在
        if (null == rhyblock || null == hr || hr.length == 0)
        {
            return;
        }
        // getEVENT's list is read without a null check.
        ArrayList<RhyBlockBean.Event> rhythmBlocks = rhyblock.getEVENT();
        Log.w(TAG, "DrawHRMark: "+rhythmBlocks.size());
        // 没有事件时不绘制
        if (rhythmBlocks.size() == 0)
        {
            return;
        }


        // Spreads hr evenly across the width: width 1000 with 101 values gives 10 px per value, so
        // the last index lands at x 1000.
        mXCoefficient = mWidth / (float) (hr.length - 1);
        // With height 600, baseline 300 and mean 70, a rate of 100 plots at 300 − 30 × 2 = 240.
        mYCoefficient = mHeight / 300f;

        try
        {
            // lockCanvas returns null when no surface exists yet. drawColor then throws, the catch
            // logs it, and finally skips the unlock.
            mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
            // Clears earlier marks to full transparency, so only this call's events stay visible.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            int start;
            int end;
            for (int j = 0; j < rhythmBlocks.size(); j++)
            {
                // Each event gets its own path and drawPath call, so separate events are never
                // joined by a line.
                mPath.reset();
                RhyBlockBean.Event mEvent = rhythmBlocks.get(j);
                double EventStartTime = Double.valueOf(mEvent.getTime());
                double EventDuration = Double.valueOf(mEvent.getDuration());
                Logger.i(mEvent.getTime() + " " + mEvent.getDuration());
                // The cast applies before the division, so the time is truncated and then divided
                // by 10 as an integer. Time 125.7 with duration 30 gives start 12 and end (155.7 →
                // 155) / 10 = 15.
                start = (int) EventStartTime / 10;
                end = (int) (EventStartTime + EventDuration) / 10;
                // Indices past the end of hr are clamped to the last one, so a late event still
                // draws at the right edge.
                if (start >= hr.length)
                {
                    start = hr.length - 1;
                }
                if (end >= hr.length)
                {
                    end = hr.length - 1;
                }
                for (int i = start; i <= end; i++)
                {
                    // The first index gets both moveTo and lineTo to the same point, so the path
                    // has a segment even when start equals end.
                    if (i == start)
                    {
                        mPath.moveTo(i * mXCoefficient, mBaseLine - (hr[i] - meanHeatRate) * mYCoefficient);
                    }
                    // The last value is placed exactly at mWidth, where (length − 1) ×
                    // mXCoefficient can fall a fraction short through float rounding.
                    if (i == hr.length - 1)
                    {
                        mPath.lineTo(mWidth, mBaseLine - (hr[i] - meanHeatRate) * mYCoefficient);
                    } else
                    {
                        mPath.lineTo(i * mXCoefficient, mBaseLine - (hr[i] - meanHeatRate) * mYCoefficient);
                    }
                }

                mCanvas.drawPath(mPath, mPaint);

                // With time 120 and DataCount_HRPoint 10, the dot index below is 12. A
                // DataCount_HRPoint of 0 throws ArithmeticException, which is caught below.
                float eventStratTime = Float.valueOf(mEvent.getTime());

                // Clamped to the last hr point like start above.
                int dataStart = Math.min((int) eventStratTime / DataCount_HRPoint, hr.length - 1);

                //小红点和HR数据的显示
                measure_result.mHeartRatePoint.DrawHRPoint(ecgdatalen, dataStart, hr[dataStart]);
                // These updates run for every event, so after the loop the dot, rate text, ECG
                // window, time label and seek bar all show the last event in the list.
                measure_result.heart_rate.setText(hr[dataStart] + "");

                //截取并显示数据
                float limitStart = eventStratTime / Float.valueOf(measure_result.mMeasureTime) * 100;

                // limitStart is the event start as a percentage of the total measuring time. It is
                // used only in this log line.
                Logger.i("总测量时间 = " + measure_result.mMeasureTime + " 事件开始时间 =" + eventStratTime + "比例 = " + limitStart);

                // The window starts at event time × 250, e.g. time 4 reads from 1000. The seek bar
                // holds the window's right edge, so it is set one window further.
                short[] data = measure_result.mMgcMeasure.rcdReadData((int) eventStratTime * 250, measure_result.LimitCount);
                byte[] qrsdata = measure_result.mMgcMeasure.rcdGetQRS((int) eventStratTime * 250, measure_result.LimitCount);

                // The history view gets the same offset that was read from, so its QRS labels are
                // placed relative to the first sample shown.
                measure_result.mHistoryView.DrawData(data, (int) eventStratTime * 250, qrsdata);
                measure_result.text_realtime.setText(TimeUtils.getRealTime((int) eventStratTime, measure_result.secondsNow, measure_result.mECGData.getECGDATA_date()));
                measure_result.mSeekBar.setProgress((int) eventStratTime * 250 + measure_result.LimitCount);
            }

        } catch (Exception e)
        {
            // Any exception ends the loop, so later events are neither marked nor shown. The
            // finally block still posts what was drawn.
            Log.w(TAG, "DrawHRMark: ", e);
        } finally
        {
            // Posting after a successful lockCanvas releases the surface and puts the strokes on
            // screen.
            if (mCanvas != null)
            {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }


}
