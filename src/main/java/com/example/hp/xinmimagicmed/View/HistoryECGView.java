/*
 * Plots a window of ECG samples as a black line on a transparent surface placed above the other
 * views, and labels each beat from the QRS records with a character under the trace. setGridPixel
 * sets both scales from the grid size, ten samples per grid cell across. It must be called before
 * DrawData or getViewContainDataCount, since the coefficients start at 0. DrawData clears the
 * surface, draws the trace around a baseline at 60% of the height, then decodes each 40-byte QRS
 * record into a sample position and a beat type. Horizontal drags move a shared seek bar by ten
 * progress units per grid cell, opposite to the finger.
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.example.hp.xinmimagicmed.Common.DensityUtil;

/**
 * 描述：
 * 普通心电图的显示区域
 * 通过SurfaceView来显示心电数据
 */
public class HistoryECGView extends SurfaceView implements SurfaceHolder.Callback
{
    private final String TAG = HistoryECGView.class.getSimpleName();

    private Context mContext;
    private SurfaceHolder mHolder = null;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private Paint textPaint;
    private Path mPath;
    private Canvas mCanvas;

    private float mGridPixel;              // 栅格宽度

    private float mXCoefficient;
    private float mYCoefficient;
    private int mBaseLine = 0;

    /**
     * Label characters indexed by beat type minus one: type 1 uses the first character.
     */
    private String QRStype = "NLRaVFJASEj/Q~ | sT*D\"=pB^t+u?!{}en xf()r";

    private int lastX;
    private int base_pro;
    private int lastY;
    /**
     * Static, so all instances share the seek bar most recently set.
     */
    private static SeekBar mSeekBar;

    /**
     * Holds the sample position decoded from the most recent QRS record.
     */
    private int QRSIndex;

    public HistoryECGView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mCanvas = new Canvas();
        // With the surface on top and a translucent format, cleared pixels show the views beneath
        // the trace.
        this.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(DensityUtil.dip2px(mContext, 12));
        mPaint.setAlpha(255);                              // 画笔的透明度
        mPaint.setAntiAlias(true);

        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPath = new Path();

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtil.dip2px(mContext, 12));
        textPaint.setAlpha(255);                              // 画笔的透明度
        textPaint.setAntiAlias(true);

        textPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    // 设置网格宽度
    public void setGridPixel(float GridPixel)
    {
        mGridPixel = GridPixel;
        // Example: a 40 px grid gives 4 px per sample, 1.6 px per unit before DrawData's 3.3
        // factor, and a 10 px stroke.
        mXCoefficient = mGridPixel*0.1f;
        mYCoefficient = mGridPixel*0.04f;
        mPaint.setStrokeWidth(mGridPixel / 4);
    }

    public float getmGridPixel()
    {
        return mGridPixel;
    }

    public int getViewContainDataCount()
    {
        // How many samples fit across the width: 1000 px at 4 px per sample holds 250.
        return (int) (mWidth / mXCoefficient);
    }

    public void setSeekBar(SeekBar mSeekBars)
    {
        mSeekBar = mSeekBars;
    }

    public boolean setSeekBarProgress(int progress)
    {
        boolean ret = false;
        if (null != mSeekBar)
        {
            mSeekBar.setProgress(progress);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x = (int) event.getX(), moveDistance;
        int y = (int) event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // mSeekBar is read without a null check, so setSeekBar must run before the first
                // touch.
                base_pro = mSeekBar.getProgress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a 40 px grid and an 80 px drag to the right make 2 cells, so progress
                // drops by 20, matching the ten samples drawn per cell.
                moveDistance = x - lastX;
                // 根据滑动距离计算移动的格数
                float times = (float) moveDistance / mGridPixel;
                // 将差值从base_pro中减去
                int current_progress = (int) (base_pro - times * 10f);
                setSeekBarProgress(current_progress);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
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

        Log.w(TAG, "onMeasureHistoryView = " + widthSpecSize + "  " + heightSpecSize);

        setMeasuredDimension(widthSpecSize, heightSpecSize);
        // Baseline at 60% of the height: 500 px gives 300, leaving more room above it than below.
        // The labels sit lower still, at 95%.
        mBaseLine = (int) (mHeight * 0.6);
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
     * 显示心电数据
     *
     * @param datas ： 此次待显示的ECG数据
     * @param start ： 数据起始位置，用于定位QRS标记
     * @param qrsdata ： QRS数据，每40字节一条记录
     */
    public void DrawData(short[] datas, int start, byte[] qrsdata)
    {
        Log.w(TAG, "DrawDataQRSData = " + (qrsdata == null ? 0 : qrsdata.length / 40));
        // 所有数据段都不存在
        if (null == datas || datas.length <= 0)
        {
            // A null or empty array returns before locking, so the previous trace stays on screen.
            return;
        }
        try
        {

            // lockCanvas returns null when no surface exists. The following call then throws, and
            // the catch logs it.
            mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mPaint.setColor(Color.BLACK);
            boolean is_first_point = true;
            mPath.reset();
            float line_y;

            // The loop plots from datas[1] on. The path starts at x 0 at the height of datas[1],
            // and datas[j + 1] goes to (j + 1) × mXCoefficient plus the left padding. A one-sample
            // array gives an empty path.
            for (int j = 0; j < datas.length - 1; j++)
            {
                // With a 40 px grid, mYCoefficient is 1.6, so a sample of 10 rises 10 × 3.3 × 1.6
                // = 52.8 px above the baseline. Negative samples go below it.
                line_y = mBaseLine - datas[j + 1] * 3.3f * mYCoefficient;
                // moveTo至第一个点
                if (is_first_point)
                {
                    is_first_point = false;
                    mPath.moveTo(0, line_y);
                }
                mPath.lineTo((j + 1) * mXCoefficient + getPaddingLeft(), line_y);
            }
            mCanvas.drawPath(mPath, mPaint);
            if (null != qrsdata && qrsdata.length > 0)
            {
                mPaint.setColor(Color.GRAY);
                int length = qrsdata.length;
                // Steps one 40-byte record at a time. A trailing record shorter than 5 bytes
                // throws out of bounds, which is caught below after the earlier labels are drawn.
                for (int i = 0; i < length; i += 40)
                {
                    // Java bytes are signed, so the type reads as −128 to 127, and the masks below
                    // drop sign extension. Bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000.
                    int beatType = qrsdata[i + 4];
                    // 前4字节为小端序的QRS位置
                    QRSIndex = (qrsdata[i] & 0xFF) |
                            ((qrsdata[i + 1] << 8) & 0xFF00) |
                            ((qrsdata[i + 2] << 16) & 0xFF0000) |
                            ((qrsdata[i + 3] << 24) & 0xFF000000);
                    // Type 1 is labelled gray and every other type red. charAt(beatType − 1)
                    // throws for a type of 0 or below, or past the string's end, which ends
                    // labelling through the catch.
                    if (beatType == 1)
                    {
                        textPaint.setColor(Color.GRAY);
                        // x is the beat's offset from start times the sample spacing: start 10000,
                        // position 10050 and 4 px per sample put the label at 200 px.
                        mCanvas.drawText(String.valueOf(QRStype.charAt(beatType - 1)), mXCoefficient * (QRSIndex - start), (float) (mHeight * 0.95), textPaint);
                    } else
                    {
                        textPaint.setColor(Color.RED);
                        mCanvas.drawText(String.valueOf(QRStype.charAt(beatType - 1)), mXCoefficient * (QRSIndex - start), (float) (mHeight * 0.95), textPaint);
                    }


                }

            }


        } catch (Exception e)
        {
            // An exception stops the remaining labels, but the finally block still posts what was
            // drawn.
            Log.w(TAG, "DrawData: ", e);
        } finally
        {
            if (mCanvas != null)
            {
                // Posting releases the surface and shows the new trace.
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

}
