/*
 * Draws a scatter chart with one horizontal grid row per tag, the tag labels on the left, one
 * column per x value with its label along the bottom, and a dot wherever a column's yValue string
 * contains a row's tag. setData stores the three lists and sets drawData, which makes onDraw call
 * DrawData instead of viewInit's white placeholder. Row and dot colours come from substring
 * matches against three slash-separated category strings. onMeasure reports mHeight as the height,
 * while DrawData recomputes mHeight and left_Margin as it draws, so a height computed there is
 * only reported at a later measure pass.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class ChiefScatterView extends View{

    private Context mContext;
    private int mWidth; //view宽高
    private int mHeight;
    /**
     * Vertical distance between grid rows, fixed in the constructor and never rescaled by the tag
     * count.
     */
    private int line_Space=0;
    private int bottom_Margin,left_Margin,right_Margin,top_Margin;
    private int line_Count=0;//线的数量
    private int x_text_size,y_text_size;
    private int width_text,height_text;
    private int circleRadius;

    private Paint mPaint_line;//画线Panit
    private Paint mPaint_scatter;//画点Panit
    private Paint mPaint_xText;//画x坐标轴文字Panit
    private Paint mPaint_yText;//画y坐标轴Panit
    private Paint mPaint_text;//画文字Panit

    private String Color_line="#D9D9D9";
    private String Color_text_x="#666666";

    /**
     * Index 0 colours symptom tags, index 1 caffeine/alcohol tags and index 2 the other list;
     * index 0 is also the placeholder text colour.
     */
    private String[] Coler_text={"#f7931e","#04d0ff","#666666"};
    private ArrayList<Integer> xValue;
    private ArrayList<String> yValue,tagList;
    /**
     * Row labels used when tagList is empty; the six entries match the line_Count of 6 set in that
     * branch.
     */
    private String[] yText = {"心悸","心痛","咖啡因","酒精","单车","跑步"};
    /**
     * Set by setData and never cleared, so once data has been given onDraw always takes the
     * DrawData path.
     */
    private boolean drawData = false;
    private static final String TAG = ChiefScatterView.class.getSimpleName()+"TAG";


    public ChiefScatterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        //获取上下文context;
        mContext=context;
        line_Count=6;
        x_text_size= dip2px(12);
        y_text_size=dip2px(12);
        circleRadius = dip2px(2);
        // At density 2 this gives width_text 24px, height_text 18px, left_Margin 96px,
        // bottom_Margin 48px and top_Margin 40px.
        width_text=y_text_size;
        height_text=width_text*3/4;
        left_Margin=width_text*4;
        bottom_Margin=x_text_size*2;
        top_Margin= dip2px(20);
        right_Margin=0;

        // Integer division of 220dp by 7: at density 2, 440 / 7 gives 62px per row.
        line_Space=DensityUtil.dip2px(mContext,220)/7;
        mHeight=DensityUtil.dip2px(mContext,220);

        //曲线panit
        mPaint_line=new Paint();
        //颜色
        mPaint_line.setColor(Color.parseColor(Color_line));
        //风格：空心
        mPaint_line.setStyle(Paint.Style.STROKE);
        //宽度
        mPaint_line.setStrokeWidth(dip2px(1));
        //画笔透明度
        mPaint_line.setAlpha(255);
        //抗锯齿
        mPaint_line.setAntiAlias(true);
        mPaint_line.setStrokeJoin(Paint.Join.ROUND);

        //x坐标轴文字panit
        mPaint_xText=new Paint();
        mPaint_xText.setColor(Color.parseColor(Color_text_x));
        //字体画笔
        mPaint_xText.setStyle(Paint.Style.FILL);
        //字体大小
        mPaint_xText.setTextSize(x_text_size);
        //画笔透明度
        mPaint_xText.setAlpha(255);
        //抗锯齿
        mPaint_xText.setAntiAlias(true);

        mPaint_xText.setTextAlign(Paint.Align.CENTER);

        //y坐标轴文字panit
        mPaint_yText=new Paint();
        mPaint_yText.setColor(Color.parseColor(Coler_text[1]));

        //字体画笔
        mPaint_yText.setStyle(Paint.Style.FILL);
        //字体大小
        mPaint_yText.setTextSize(y_text_size);
        //画笔透明度
        mPaint_yText.setAlpha(255);
        //抗锯齿
        mPaint_yText.setAntiAlias(true);
        mPaint_yText.setStrokeJoin(Paint.Join.ROUND);

        mPaint_yText.setTextAlign(Paint.Align.CENTER);

        //字体panit
        mPaint_text=new Paint();
        mPaint_text.setColor(Color.parseColor(Coler_text[0]));

        //字体画笔
        mPaint_text.setStyle(Paint.Style.FILL);
        //字体大小
        mPaint_text.setTextSize(y_text_size);
        //画笔透明度
        mPaint_text.setAlpha(255);
        //抗锯齿
        mPaint_text.setAntiAlias(true);
        mPaint_text.setStrokeJoin(Paint.Join.ROUND);

        mPaint_text.setTextAlign(Paint.Align.CENTER);

        //初始化散点图panit
        mPaint_scatter=new Paint();
        //格式：空心
        mPaint_scatter.setStyle(Paint.Style.STROKE);
        //宽度
        mPaint_scatter.setStrokeWidth(circleRadius*2);
        //画笔透明度
        mPaint_scatter.setAlpha(255);
        //抗锯齿
        mPaint_scatter.setAntiAlias(true);
        mPaint_scatter.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * dp转px
     * */
    private int dip2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 12dp at density 2.625 is 31.5,
        // giving 32.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 传入数据进绘图类
     * @param xValue x点
     * @param yValue y点
     * @param tagList 标签列表
     */
    public void setData(ArrayList<Integer> xValue,ArrayList<String> yValue,ArrayList<String> tagList){
        // The caller's lists are kept by reference and nothing here requests a redraw; drawing
        // waits for the next onDraw.
        this.xValue = xValue;
        this.yValue = yValue;
        this.tagList = tagList;
        drawData = true;
    }

    /**
     * 设置高度
     * @param mHeight 高度
     */
    public void setmHeight(int mHeight){
        // Only onMeasure reads this, and DrawData overwrites it whenever it runs.
        this.mHeight = mHeight;
    }

    /**
     * 获取左边距
     */
    public int getLeft_Margin() {
        return left_Margin;
    }

    /**
     * 获取下边距
     */
    public int getBottom_Margin(){
        return bottom_Margin;
    }

    /**
     * 获取上边距
     */
    public int getTop_Margin() {return top_Margin;}

    /**
     * 获取右边距
     */
    public int getRight_Margin() {
        return right_Margin;
    }

    /**
     * 获取线的间隔距离
     */
    public int getLine_Space() {
        return line_Space;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = measureWidth(widthMeasureSpec);
        // The height spec is ignored; the reported height is always mHeight.
        setMeasuredDimension(mWidth, mHeight);
        Log.w(TAG,"ChiefScatterViewChange = onMeasure");
    }

    /**
     * EXACTLY takes the spec size, AT_MOST gives min(2, size) and UNSPECIFIED gives 2, so a
     * wrap_content width is at most 2px.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 2;
        int specMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int specSize = View.MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {// match_parent , accurate
            result = specSize;
        } else {
            if (specMode == View.MeasureSpec.AT_MOST) {// wrap_content
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rule as measureWidth, applied to a height spec.
     */
    private int measureHeight(int measureSpec) {
        int result = 2;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return  result;
    }

    /**
     * 绘制数据
     * @param canvas 画布
     */
    public void DrawData(Canvas canvas) {
        // Clears to transparent first, so the white fill starts from an empty canvas rather than
        // blending with earlier content.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint mPaint=new Paint();
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,mWidth,mHeight,mPaint);

        line_Count = tagList.size();
        // With no tags, the default margin, the 220dp height and six rows are restored; colours
        // follow row position, with rows 0–1 using colour 0, rows 2–3 colour 1 and rows 4–5 colour
        // 2.
        if (line_Count == 0) {
            left_Margin=width_text*4;
            mHeight = dip2px(220);
            line_Count = 6;
            for (int i = 0; i < line_Count; i++) {
                //画线
                //左右间隔
                //第几条
                canvas.drawLine(left_Margin, (top_Margin+line_Space*i), mWidth-right_Margin, (top_Margin+line_Space*i), mPaint_line);
                if (i < 2) mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                else if (2 <= i && i < 4) mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                else mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                Rect rect=new Rect();//需画笔的高度
                mPaint_yText.getTextBounds(yText[i], 0, yText[i].length(), rect);
                // Text is centre-aligned at half the left margin; adding a third of the glyph
                // height lowers the baseline so the label sits roughly centred on its grid line.
                canvas.drawText(yText[i],left_Margin/2,((rect.height()/3)+top_Margin+line_Space*i),mPaint_yText);
            }
        } else {
            Logger.i("DrawData");
            // The margin scales with the character count of the longest tag, e.g. "睡眠质量差" has 5
            // characters × 24px = 120px.
            left_Margin=width_text*getMaxTagLength(tagList);
            // With 3 tags at density 2 this is 40 + 48 + 62 × 2 = 212px.
            mHeight = top_Margin+bottom_Margin+line_Space*(tagList.size()-1);
            for (int i = 0; i < line_Count; i++) {
                //画线
                //左右间隔
                //第几条
                canvas.drawLine(left_Margin, (top_Margin+line_Space*i), mWidth-right_Margin, (top_Margin+line_Space*i), mPaint_line);
                // A tag matching no category keeps whatever colour the paint last held, from the
                // previous row or an earlier draw.
                if (symptoms.contains(tagList.get(i))) mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                else if (coffeine.contains(tagList.get(i))) mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                else if (other.contains(tagList.get(i))) mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                Rect rect=new Rect();//需画笔的高度
                mPaint_yText.getTextBounds(tagList.get(i), 0, tagList.get(i).length(), rect);
                canvas.drawText(tagList.get(i),left_Margin/2,((rect.height()/3)+top_Margin+line_Space*i),mPaint_yText);
            }
        }

        //绘制点
        int xCount = xValue.size();
        // For example, 600px wide with a 96px margin and 10 values gives 50px columns, with dots
        // centred at 121, 171, and so on. With no values there are no columns.
        int text_sp=(mWidth-left_Margin-right_Margin)/Math.max(xCount,1);
        for (int i=0;i<xCount;i++){
            //画x标注文字
            canvas.drawText(String.valueOf(xValue.get(i)),(left_Margin+text_sp*i+text_sp/2),(mHeight-bottom_Margin/3),mPaint_xText);
            //画散点
            String tag_str = yValue.get(i);
            if(!TextUtils.isEmpty(tag_str)) {
                for (int j = 0; j < tagList.size(); j++) {
                    String tag = tagList.get(j);
                    // Matching is by substring, so one cell can produce several dots, one on each
                    // row whose tag appears anywhere in its string.
                    if (tag_str.contains(tag)) {
                        // The symptom list is tested first; a tag found in no list keeps the
                        // paint's previous colour.
                        if (symptoms.contains(tag))  mPaint_scatter.setColor(Color.parseColor(Coler_text[0]));
                        else if (coffeine.contains(tag))  mPaint_scatter.setColor(Color.parseColor(Coler_text[1]));
                        else if (other.contains(tag))  mPaint_scatter.setColor(Color.parseColor(Coler_text[2]));
                        canvas.drawCircle(left_Margin+text_sp*i+text_sp/2, top_Margin+line_Space*j, circleRadius, mPaint_scatter);
                    }
                }
            }
        }
    }

    /**
     * 获取最长tag文字长度
     * @param list tag列表
     */
    private int getMaxTagLength(ArrayList<String> list) {
        // Requires a non-empty list; the only caller reaches this after checking that
        // tagList.size() is not 0. The result is a character count, not a pixel width.
        int len = list.get(0).length();
        for (int i = 0; i < list.size(); i++) {
            if (len<list.get(i).length()) len = list.get(i).length();
        }
        return len;
    }

    /**
     * view初始化
     * @param canvas 画布
     */
    private void viewInit(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint mPaint=new Paint();
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,mWidth,mHeight,mPaint);
        // Centre-aligned paint puts the message's horizontal centre at mid-width, with its
        // baseline at mid-height.
        canvas.drawText("No chart data available",mWidth/2,mHeight/2,mPaint_text);
    }

    //标签分类，以"/"分隔，按子串匹配
    private String symptoms = "心悸/心痛/呼吸急促/发汗/眩晕/恶心/身体疼痛/焦虑/紧张/失眠/睡眠质量差/疲劳/食欲不振/体重增加/发热";

    /**
     * Tags found here, and not in the symptom list, use the second colour.
     */
    private String coffeine = "咖啡因/酒精";
    /**
     * Tags found in neither earlier list use the third colour.
     */
    private String other = "单车/跑步/游泳/散步";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawData) DrawData(canvas);
        else {
            Logger.i("viewInit");
            viewInit(canvas);
        }
        Log.w(TAG,"ChiefScatterViewChange = onDraw");
    }
}
