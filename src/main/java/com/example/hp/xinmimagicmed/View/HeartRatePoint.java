/*
 * Draws one red dot at a heart-rate position on a transparent surface placed above the other
 * views, and turns horizontal drags across the view into progress changes on a shared seek bar.
 * DrawHRPoint clears the surface, then places the dot with x spread over num positions and y on a
 * scale where the mean rate sits at mid-height and 300 units span the full height. Touch handling
 * needs setSeekBar and setGridPixel called first: ACTION_DOWN reads the seek bar's progress and
 * ACTION_MOVE divides by the grid width. onMeasure sets the width, height and baseline used for
 * drawing.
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
 * 心率折线上的跟随圆点
 * 在该区域滑动时，滚动条随之联动
 */
public class HeartRatePoint extends SurfaceView implements SurfaceHolder.Callback
{
    private final String TAG = HeartRateBack.class.getSimpleName() + "TAG";

    private Context mContext;
    private SurfaceHolder mHolder = null;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private Path mPath;
    private Canvas mCanvas;
    private float mGridPixel;              // 栅格宽度
    private float mXCoefficient;
    private float mYCoefficient;

    private float mBaseLine = 0;
    private int meanHeatRate = 0;

    /**
     * The touch-down x and the seek bar's progress at that moment. Each move is measured from
     * these, not from the previous move event.
     */
    private int lastX;
    private int base_pro;
    /**
     * Static, so all instances share one seek bar, and the last setSeekBar call sets it for every
     * one of them.
     */
    private static SeekBar mSeekBar;

    public HeartRatePoint(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        this.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);

        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 3));   // 画笔的宽度
        mPaint.setAlpha(255);                              // 画笔的透明度
        mPaint.setAntiAlias(true);

        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mPath = new Path();
        mCanvas = new Canvas();
    }

    // 设置网格宽度
    public void setGridPixel(float GridPixel)
    {
        // Pixels per grid cell. In this class it is used only to turn drag distance into cells in
        // onTouchEvent.
        mGridPixel = GridPixel;
    }

    public void setMeanHeat(int mean)
    {
        meanHeatRate = mean;
    }

    public void setSeekBar(SeekBar mSeekBars)
    {
        mSeekBar = mSeekBars;
    }

    /**
     * Returns false, and changes nothing, when no seek bar is attached.
     */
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
                // mSeekBar is read without a null check, so setSeekBar must run before the first
                // touch.
                base_pro = mSeekBar.getProgress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a 20 px grid and a 30 px drag to the right give 1.5 cells, so progress
                // becomes base_pro + 150. Dragging left lowers it.
                moveDistance = x - lastX;
                // 根据滑动距离计算移动的格数
                float times = (float) moveDistance / mGridPixel;
                // 将差值增加到base_pro
                int current_progress = (int) (base_pro + times * 100f);
                // SeekBar.setProgress keeps the value within the bar's own range.
                setSeekBarProgress(current_progress);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the following move events
        // coming to this view.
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

        setMeasuredDimension(widthSpecSize, heightSpecSize);
        // Mid-height baseline, where a rate equal to meanHeatRate is drawn.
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
            // In AT_MOST mode the width takes the full offered size, while the height is only
            // capped by it.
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
     * 显示跟随按钮
     *
     * @param num   ： 用于显示的数据总个数
     * @param index : 待显示的数所在的位置
     * @param HRData : 该位置的心率值
     */
    public void DrawHRPoint(int num, int index, int HRData)
    {
        // An index at or beyond num draws nothing and leaves the previous dot on screen.
        if (index < num)
        {

            // num − 1 gaps span the width, so index num − 1 falls at the right edge.
            mXCoefficient = mWidth / (float) (num - 1);
            mYCoefficient = mHeight / 300f;

            try
            {
                mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
                // Clearing first means each call leaves exactly one dot visible.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The dot has a 1.5 dp radius and a 3 dp stroke, so it reaches 3 dp from its
                // centre. The first half is shifted right by 3 dp and the last index is drawn 3 dp
                // inside the right edge, so the dot is not cut off at either end. Example: num
                // 1000 and index 200 fall in the first half, giving x = 200 × width / 999 + 3 dp.
                if (index < num / 2)
                {
                    mCanvas.drawCircle(index * mXCoefficient + DensityUtil.dip2px(mContext, 3), mBaseLine - (HRData - meanHeatRate) * mYCoefficient, DensityUtil.dip2px(mContext, 1.5f), mPaint);
                } else if (index >= num / 2 && index < num - 1)
                {
                    // Indices in the second half, except the last, are drawn at their exact scaled
                    // x.
                    mCanvas.drawCircle(index * mXCoefficient, mBaseLine - (HRData - meanHeatRate) * mYCoefficient, DensityUtil.dip2px(mContext, 1.5f), mPaint);
                } else
                {
                    mCanvas.drawCircle(mWidth - DensityUtil.dip2px(mContext, 3), mBaseLine - (HRData - meanHeatRate) * mYCoefficient, DensityUtil.dip2px(mContext, 1.5f), mPaint);
                }
            } catch (Exception e)
            {
                Log.w(TAG, "DrawHRPoint: ", e);
            } finally
            {
                // Posting releases the surface and shows the new dot.
                if (mCanvas != null)
                {
                    mHolder.unlockCanvasAndPost(mCanvas);
                }
            }
        }
    }

}
