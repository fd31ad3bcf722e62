/*
 * Draws a scatter chart on a translucent SurfaceView: each entry of tagList is a horizontal row,
 * each entry of xValue is a column, and a dot goes where a column's yValue string contains a row's
 * tag. setData stores the three lists and raises drawData; each onMeasure posts a message delayed
 * by 300 ms to mHandler, which runs DrawData once and clears the flag. surfaceCreated paints a
 * placeholder text through viewInit until data is drawn. DrawData recomputes left_Margin and
 * mHeight from the tags, and onMeasure reports that mHeight as the view's height on the next pass.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.hp.xinmimagicmed.Common.DensityUtil;

import java.util.ArrayList;

public class ChiefScatterChart extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    //自定义TAG名称
    private static final String TAG = ChiefScatterChart.class.getSimpleName() + "TAG";
    private Context mContext;
    private SurfaceHolder mHolder;
    private Canvas mCanvas;

    /**
     * Column labels; DrawData draws one column per entry.
     */
    private ArrayList<Integer> xValue;
    /**
     * Tag text for each column, read at the same index as xValue, so it needs at least as many
     * entries as xValue.
     */
    private ArrayList<String> yValue;
    /**
     * Row labels, top to bottom; a row's index sets its y position.
     */
    private ArrayList<String> tagList;


    /**
     * DrawData overwrites this with the tag count, or with 6 when there are no tags.
     */
    private int line_Count;                          //多少根横线

    //自定义字体颜色
    private String Color_line = "#D9D9D9";          //横线颜色
    private String Color_text_x = "#666666";       //X轴文字颜色
    private String[] Coler_text = {"#f7931e", "#04d0ff", "#666666"};    //Y轴文字颜色：症状、咖啡因、运动


    //X轴、Y轴的字体大小
    private int x_text_size;                        //X轴文字高度
    private int y_text_size;                        //Y轴文字高度
    private int circleRadius;                        //点半径
    // 自定义格子宽高
    private int width_text;                      //默认一个文字的宽度（文字数目最多的一列，乘以这个赋值）
    private int height_text;                     //默认一个文字的高度
    //默认内补丁值
    private int left_Margin;                        //左内补丁值，主要是Y轴文字显示（赋值为最长字符串个数 * 默认字符高度）
    private int bottom_Margin;                      //下内补丁值，主要是x轴文字显示（赋值为X轴文字高度 * 2）
    private int top_Margin;                         //上内补丁值
    private int right_Margin;                       //右内补丁值
    private int line_Space;                         //上下间距
    //整个view的 宽 高
    private int mWidth;
    private int mHeight;

    // 横线、x轴文字、y轴文字、提示文字、点
    private Paint mPaint_line, mPaint_xText, mPaint_yText, mPaint_text, mPaint_scatter;

    /**
     * Fallback row labels for an empty tagList; rows 0–1 take colour 0, rows 2–3 colour 1 and rows
     * 4–5 colour 2.
     */
    private String[] yText = {"心悸", "心痛", "咖啡因", "酒精", "单车", "跑步"};

    public ChiefScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHolder = this.getHolder();
        mHolder.addCallback(this);
        mCanvas = new Canvas();
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        //初始化数据
        line_Count = 6;              //默认画线6根
        x_text_size = dip2px(12f);
        y_text_size = dip2px(12f);
        circleRadius = dip2px(2);

        // At density 2 this gives width_text 24, left_Margin 24 × 4 = 96, bottom_Margin 48 and
        // top_Margin 40 pixels.
        width_text = y_text_size;
        height_text = width_text * 3 / 4;
        //起始边距等于最大字符串的长度
        left_Margin = width_text * 4;
        bottom_Margin = x_text_size * 2;
        top_Margin = dip2px(20f);
        right_Margin = 0;
        //间距等于整个View的距离除以行数
        line_Space = (DensityUtil.dip2px(mContext, 220)) / (line_Count + 1);
        mHeight = DensityUtil.dip2px(mContext, 220);

        //默认初始化画笔
        mPaint_line = new Paint();
        mPaint_line.setColor(Color.parseColor(Color_line));
        mPaint_line.setStyle(Paint.Style.STROKE);
        mPaint_line.setStrokeWidth(dip2px(1));
        mPaint_line.setAlpha(255);
        mPaint_line.setAntiAlias(true);
        mPaint_line.setStrokeJoin(Paint.Join.ROUND);

        mPaint_xText = new Paint();
        mPaint_xText.setColor(Color.parseColor(Color_text_x));
        mPaint_xText.setStyle(Paint.Style.FILL);
        mPaint_xText.setTextSize(x_text_size);
        mPaint_xText.setAlpha(255);
        mPaint_xText.setAntiAlias(true);
        mPaint_xText.setTextAlign(Paint.Align.CENTER);

        mPaint_yText = new Paint();
        mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
        mPaint_yText.setStyle(Paint.Style.FILL);
        mPaint_yText.setTextSize(y_text_size);
        mPaint_yText.setAlpha(255);
        mPaint_yText.setAntiAlias(true);
        mPaint_yText.setStrokeJoin(Paint.Join.ROUND);
        mPaint_yText.setTextAlign(Paint.Align.CENTER);

        mPaint_text = new Paint();
        mPaint_text.setColor(Color.parseColor(Coler_text[0]));
        mPaint_text.setStyle(Paint.Style.FILL);
        mPaint_text.setTextSize(y_text_size);
        mPaint_text.setAlpha(255);
        mPaint_text.setAntiAlias(true);
        mPaint_text.setStrokeJoin(Paint.Join.ROUND);
        mPaint_text.setTextAlign(Paint.Align.CENTER);

        mPaint_scatter = new Paint();
        mPaint_scatter.setStyle(Paint.Style.STROKE);
        // A STROKE circle of radius r with stroke width 2r covers from 0 to 2r around the centre,
        // so each dot is drawn as a solid disc of radius 2 × circleRadius.
        mPaint_scatter.setStrokeWidth(circleRadius * 2);
        mPaint_scatter.setAlpha(255);
        mPaint_scatter.setAntiAlias(true);
        mPaint_scatter.setStrokeJoin(Paint.Join.ROUND);

        Log.w(TAG, "ChiefScatterChartLayout = ChiefScatterChart");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = measureWidth(widthMeasureSpec);
        measureHeight(heightMeasureSpec);
        mWidth = measuredWidth;

        // The height is always mHeight: the constructor's 220dp value, the value given to
        // setmHeight, or the one DrawData last worked out from the tags.
        setMeasuredDimension(measuredWidth, mHeight);
        Message mess = new Message();
        // Posted on every measure pass, but the handler draws only while drawData is set.
        mHandler.sendMessageDelayed(mess, 300);
        Log.w(TAG, "ChiefScatterChartLayout = onMeasure");
    }

    /**
     * In UNSPECIFIED mode the view keeps its current width, which is 0 before the first layout.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST, the chart fills the space it is offered.
                result = specSize;
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 12dp at density 1.5 is 18.0 + 0.5,
     * which becomes 18.
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keeps references to the caller's lists, so later changes to them appear in the next draw;
     * nothing is drawn until a later onMeasure posts its delayed message.
     */
    public void setData(ArrayList<Integer> xValue, ArrayList<String> yValue, ArrayList<String> tagList) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.tagList = tagList;
        drawData = true;
    }

    /**
     * DrawData replaces this value on its next run.
     */
    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * left_Margin depends on the longest tag once DrawData has run, so the value read here can
     * change after each draw.
     */
    public int getLeft_Margin() {
        return left_Margin;
    }

    public int getBottom_Margin() {
        return bottom_Margin;
    }

    public int getTop_Margin() {
        return top_Margin;
    }

    public int getRight_Margin() {
        return right_Margin;
    }

    public int getLine_Space() {
        return line_Space;
    }


    /**
     * One-shot flag: set by setData, cleared by the handler, so a burst of measure passes leads to
     * a single redraw.
     */
    private boolean drawData = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (drawData) {
                drawData = false;
                DrawData();
            }
        }
    };

    /**
     * The handler reaches this only after setData, so the three lists are set; a direct caller
     * must call setData first.
     */
    public void DrawData() {
        //初始化一个矩形区域
        mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
        // No canvas while the surface is not created yet or already destroyed.
        if (mCanvas == null) return;
        // Clearing to transparent removes the dots and lines of the previous draw.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //1.自定义画线 并赋值Y轴文字数组
        /**
         *  1，获取最大字符长度，求出左内补丁值
         *  2，根据间距和行数，初始化画背景线
         */
        line_Count = tagList.size();
        // With no tags the chart falls back to the six default rows and a height of 220dp.
        if (line_Count == 0) {
            left_Margin = width_text * 4;
            mHeight = dip2px(220);
            line_Count = 6;
            for (int i = 0; i < line_Count; i++) {
                // Row i lies at top_Margin + line_Space × i, so row 0 sits on the top margin.
                mCanvas.drawLine(left_Margin, top_Margin + line_Space * (i), mWidth - right_Margin, top_Margin + line_Space * (i), mPaint_line);
                if (i < 2) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                } else if (2 <= i && i < 4) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                } else {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                }
                Rect rect = new Rect();
                mPaint_yText.getTextBounds(yText[i], 0, yText[i].length(), rect);
                // The text is centred in the left margin, and its baseline is moved down by a
                // third of the text height so the label sits roughly on its line.
                mCanvas.drawText(yText[i],
                        left_Margin / 2,
                        rect.height() / 3 + top_Margin + line_Space * (i),
                        mPaint_yText);
            }
        } else {
            // The margin is width_text times the character count of the longest tag, for example 5
            // characters × 24 = 120 pixels.
            left_Margin = width_text * getMaxTagLength(tagList);
            // With three tags at density 2 this is 40 + 48 + 2 × line_Space.
            mHeight = top_Margin + bottom_Margin + line_Space * (tagList.size() - 1);
            for (int i = 0; i < line_Count; i++) {
                mCanvas.drawLine(left_Margin, top_Margin + line_Space * (i), mWidth - right_Margin, top_Margin + line_Space * (i), mPaint_line);
                // The category check is a substring test on slash-separated names, so an empty tag
                // matches the first list, and a tag found in no list keeps the colour of the row
                // before it.
                if ("心悸/心痛/呼吸急促/发汗/眩晕/恶心/身体疼痛/焦虑/紧张/失眠/睡眠质量差/疲劳/食欲不振/体重增加/发热".contains(tagList.get(i))) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                } else if ("咖啡因/酒精".contains(tagList.get(i))) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                } else if ("单车/跑步/游泳/散步".contains(tagList.get(i))) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                }
                Rect rect = new Rect();
                mPaint_yText.getTextBounds(tagList.get(i), 0, tagList.get(i).length(), rect);
                mCanvas.drawText(tagList.get(i),
                        left_Margin / 2,
                        rect.height() / 3 + top_Margin + line_Space * (i),
                        mPaint_yText);
            }
        }
        //x轴点和数据初始化
        int xCount = xValue.size();
        //1，获取单个数据块的宽度
        int text_sp = (mWidth - left_Margin - right_Margin) / Math.max(xCount, 1);     //单个数据的宽度
        // Each column is (mWidth − left_Margin − right_Margin) / max(xCount, 1) wide, and its
        // label and dots sit at its centre; with width 720, margin 96 and 7 values that is 624 / 7
        // = 89, so column 0 is centred at 96 + 44 = 140, and labels sit bottom_Margin / 3 above
        // the bottom edge.
        for (int i = 0; i < xCount; i++) {
            //自定义X轴文字
            mCanvas.drawText(String.valueOf(xValue.get(i)),
                    left_Margin + text_sp * i + text_sp / 2,
                    mHeight - bottom_Margin / 3,
                    mPaint_xText);
            //画点
            String tagStr = yValue.get(i);
            // A null or empty tag string leaves the column without dots.
            if (!TextUtils.isEmpty(tagStr)) {
                for (int j = 0; j < tagList.size(); j++) {
                    String tag = tagList.get(j);
                    // This is a substring test, so one column string can name several tags and get
                    // one dot on each matching row.
                    if (tagStr.contains(tag)) {
                        // Dots take the same category colours as the row labels.
                        if ("心悸/心痛/呼吸急促/发汗/眩晕/恶心/身体疼痛/焦虑/紧张/失眠/睡眠质量差/疲劳/食欲不振/体重增加/发热".contains(tag)) {
                            mPaint_scatter.setColor(Color.parseColor(Coler_text[0]));
                        } else if ("咖啡因/酒精".contains(tag)) {
                            mPaint_scatter.setColor(Color.parseColor(Coler_text[1]));
                        } else if ("单车/跑步/游泳/散步".contains(tag)) {
                            mPaint_scatter.setColor(Color.parseColor(Coler_text[2]));
                        }
                        mCanvas.drawCircle(left_Margin + text_sp * i + text_sp / 2,
                                top_Margin + line_Space * (j),
                                circleRadius,
                                mPaint_scatter);
                    }
                }
            }
        }
        // Unlocking posts the finished frame to the surface.
        if (mCanvas != null) {
            mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    /**
     * Returns a character count, not a pixel width, and reads element 0, so the list must not be
     * empty; DrawData calls it only in the non-empty branch.
     */
    private int getMaxTagLength(ArrayList<String> list) {
        int len = list.get(0).length();
        for (int i = 0; i < list.size(); i++) {
            if (len < list.get(i).length()) {
                len = list.get(i).length();
            }
        }
        return len;
    }

    /**
     * Clears the surface and writes the placeholder text centred in the mWidth × mHeight area, in
     * mPaint_text's colour 0.
     */
    private void viewInit() {
        // 初始化一个矩形区域，画下面的文字
        mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawText("No chart data available", mWidth / 2, mHeight / 2, mPaint_text);
        if (mCanvas != null) {
            mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Log.w(TAG, "ChiefScatterChartLayout = draw");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.w(TAG, "ChiefScatterChartLayou = surfaceCreated");
        //初始画面
        viewInit();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w(TAG, "ChiefScatterChartLayout = surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w(TAG, "ChiefScatterChartLayout = surfaceDestroyed");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
