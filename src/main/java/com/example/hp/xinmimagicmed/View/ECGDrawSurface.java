/*
 * Draws incoming ECG blocks on a transparent surface as a sweeping trace. ECGDataUpdate stores a
 * block and sets a volatile flag. A MyThread started in surfaceCreated polls that flag and calls
 * DrawECGRawdata, which locks only the strip the new samples will cover, clears it and draws
 * segments that continue from the last stored point, wrapping to the left edge at the view width.
 * setGridPixel should run before drawing because it sets both scale factors and the stroke width,
 * and onMeasure places the zero baseline at mid-height. surfaceDestroyed stops and joins the
 * thread.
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

import com.orhanobut.logger.Logger;

public class ECGDrawSurface extends SurfaceView implements SurfaceHolder.Callback{

    private static final String TAG = "ECGDrawSurface.TAG";

    private SurfaceHolder mHolder = null;
    private Canvas mCanvas =null;
    private Paint mPaint = new Paint();
    private int mWidth;
    private int mHeight;
    private MyThread mThread = null;
    private Path mPath = new Path();
    private boolean is_first_point = true;
    /**
     * Set from the caller's thread and cleared by the draw thread; volatile so the polling loop
     * sees each change.
     */
    private volatile boolean ecg_update_state = false;//ECG数据更新标志位

    private int topBaseLine = 0;//0mV数据在屏幕中的位置

    /**
     * Pixels advanced per sample, one tenth of a grid square.
     */
    private float mXCoefficient;
    /**
     * Pixels per unit of the ×280-scaled sample, 0.04 of a grid square.
     */
    private float mYCoefficient;
    private float Y_index = 0;
    private float X_index = 0;
    /**
     * These persist across blocks, so each new block continues the line from where the previous
     * one stopped.
     */
    private float X_old = 0;//上次记录X坐标位置
    private float Y_old = 0;//上次记录Y坐标位置

    private float mGridPixel;//一个小格方格像素值
    private double[] ECGdata;


    /**
     * ECGDrawSurface 绘图类
     */
    public ECGDrawSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHolder = getHolder();
        mHolder.addCallback(this);
        setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        setKeepScreenOn(true);
    }

    /**
     * Restarts the trace at the left edge, and the next sample only seeds Y_old; the screen itself
     * is not cleared.
     */
    public void DataInit() {
        Y_index = 0;
        X_index = 0;
        X_old = 0;//上次记录X坐标位置
        Y_old = 0;//上次记录Y坐标位置
        is_first_point = true;
        // A null block stays null; an existing one is replaced by an empty array.
        if (ECGdata != null) ECGdata = new double[0];
    }

    public void setGridPixel(float pixel) {
        mGridPixel = pixel;
        // With a 20px grid: 2px per sample horizontally, 0.8px per scaled unit vertically and a
        // 4px stroke.
        mXCoefficient=mGridPixel*0.1f;
        Log.w(TAG,"setGridPixel: 间隔= "+mXCoefficient);
        mYCoefficient=mGridPixel*0.04f;
        mPaint.setStrokeWidth(mGridPixel/5.0f);
    }

    public void ECGDataUpdate(double[] ECGBlock) {
        // The flag is a single bit, so if two blocks arrive before the draw thread checks it, only
        // the latest is drawn.
        ECGdata = ECGBlock;
        ecg_update_state = true;
    }

    /**
     * 由一段时间内的ECG/mV数据（未添加增益系数）转换坐标并绘制图线
     * @param holder SurfaceHolder
     */
    //绘制ECG
    protected void DrawECGRawdata(SurfaceHolder holder) throws InterruptedException {
        // The block is read from this reference throughout; ECGDataUpdate may swap the field
        // meanwhile.
        double[] ECGdata = this.ECGdata;
        // The dirty strip runs from the last x to the block's end plus 20 samples' width, e.g.
        // X_old 100, 50 samples, 2px per sample and no padding give 100 to 240.
        Rect surfaceRect=new Rect((int)(this.getPaddingLeft()+X_old),0,(int)(ECGdata.length*mXCoefficient+X_old+this.getPaddingLeft()+mXCoefficient*20),mHeight);
        mCanvas = holder.lockCanvas(surfaceRect);
        // Clearing the locked strip also wipes the old trace just ahead of the new one, giving the
        // sweep gap.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int temp1;
        for (int i = 0; i < ECGdata.length; i++) {
            // With a 20px grid, 1.0 mV gives temp1 280 and a point 224px above the baseline.
            temp1=(int)(ECGdata[i]*280);
            X_index = X_old + mXCoefficient * 1;
            Y_index = (int)(topBaseLine - (temp1) * mYCoefficient);
            // Points beyond the bottom edge, or at or above the top edge, are drawn on the
            // baseline instead.
            if (Y_index > mHeight || 0 >= Y_index) Y_index = topBaseLine;
            // The first sample after a reset only records its y and draws nothing.
            if (is_first_point) {
                is_first_point = false;
                Y_old = Y_index;
                continue;
            } else {
                // On reaching the right edge the current strip is posted and a new one is locked
                // at the left, sized for the remaining samples plus 20px; X_old becomes 0 while
                // Y_old is kept, so the next segment starts at the left edge.
                if (X_index >= mWidth){
                    X_index = mXCoefficient;
                    X_old = 0;
                    mPath.reset();
                    holder.unlockCanvasAndPost(mCanvas);
                    surfaceRect=new Rect((int)(this.getPaddingLeft()+X_old),0,(int)((ECGdata.length-i-1)*mXCoefficient+X_old+this.getPaddingLeft()+20),mHeight);
                    mCanvas = holder.lockCanvas(surfaceRect);
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            }
            mPath.lineTo(X_index, Y_index);
            mCanvas.drawLine(X_old, Y_old, X_index, Y_index, mPaint);
            if (i+1 < ECGdata.length){
                X_old = X_index;
                Y_old = Y_index;
            }
        }
        holder.unlockCanvasAndPost(mCanvas);
    }

    public void cleanScreen(){
        if (mCanvas != null && mHolder != null){
            Rect surfaceRect=new Rect((getPaddingLeft()),0,(mWidth+getPaddingLeft()),mHeight);
            mCanvas = mHolder.lockCanvas(surfaceRect);
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mHolder.unlockCanvasAndPost(mCanvas);
        }
    }


    /**
     * EXACTLY and AT_MOST both take the spec size; UNSPECIFIED falls back to the current width,
     * which is 0 before the first layout.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            }
        }
        return result;
    }

    /**
     * Unlike the width, AT_MOST caps the current height at the spec size.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return  result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        mWidth = width;
        mHeight = height;
        this.setMeasuredDimension(width, height);
        // E.g. a height of 400px puts 0 mV at y 200.
        topBaseLine = (int)(height*0.5);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new thread is made for every surface creation; an unstarted thread is never alive, so
        // the check always passes and the thread starts.
        mThread = new MyThread(mHolder);
        Logger.i("surfaceCreated");
        if(!mThread.isAlive())
        {
            mThread.setName("drawThread");
            mThread.startRun(true);
            mThread.start();
        }
        //设置画笔颜色
        mPaint.setColor(Color.rgb(0, 0, 0));
        //设置画笔风格
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        //设置画笔透明
        mPaint.setAlpha(255);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cancel then join, so no drawing runs once this returns; a draw already in progress
        // finishes first.
        if(mThread != null) {
            mThread.cancel();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        is_first_point = false;

    }

    public class MyThread extends Thread {
        private SurfaceHolder holder ;
        private volatile boolean isRun;
        private int wait = 5;

        /**
         * 绘图线程
         * @param h SurfaceHolder
         */
        public MyThread(SurfaceHolder h)
        {
            holder = h;
            isRun = true;
        }

        public void cancel() {
            isRun = false;
        }

        public void startRun(boolean isRun)
        {
            this.isRun = isRun;
        }

        @Override
        public void run() {
            //执行绘图逻辑
            mCanvas = new Canvas();
            // Polls continuously with no sleep between checks.
            while (true) {
                if (!isRun) break;
                if (ecg_update_state) {
                    // The flag is cleared before drawing, so a block arriving mid-draw raises it
                    // again and is drawn on the next pass.
                    ecg_update_state = false;
                    if(mCanvas != null) {
                        try {
                            synchronized (holder) {
                                DrawECGRawdata(holder);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } else break;
                }
            }
        }
    }

}
