/*
 * Shows a help screen whose back icon returns to the previous screen. Each of its two TextViews
 * gets HTML text with an inline image, built by Html.fromHtml with an ImageGetter that turns the
 * img tag into a sized drawable.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.R;

public class fast_operate extends BaseActivity {

    private ImageView image_back;
    private TextView tv_text1,tv_text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_operate);
        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fast_operate.this.onBackPressed();
            }
        });
        /*设置图文混排*/
        tv_text1 = (TextView)findViewById(R.id.tv_text1);
        String html = "<font>注：</font><img src='fast_img5'/><font>凸起为佩戴标记</font>";
        // The getter gives a drawable only for the source "fast_img5", sized 10 by 8 dp; other
        // sources get null.
        CharSequence text = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                if(source.equals("fast_img5")){
                    drawable = getResources().getDrawable(R.drawable.fast_img5);
                    drawable.setBounds(0, 0, DensityUtil.dip2px(fast_operate.this, 10), DensityUtil.dip2px(fast_operate.this,8));
                }
                return  drawable;
            }
        },null);
        tv_text1.setText(text);

        tv_text2 = (TextView)findViewById(R.id.tv_text2);
        String html2 = "<font>手机蓝牙开启，进入“心电监\n测”页面点击“</font><img src='fast_img5'/><font>icon”，监\n测开始后，绿色指示灯变为\n以约10秒间隔慢速闪烁</font>";
        // The same source name here is mapped to fast_img4, sized 10 by 10 dp, so each getter
        // decides its own image for the tag.
        CharSequence text2 = Html.fromHtml(html2, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                if(source.equals("fast_img5")){
                    drawable = getResources().getDrawable(R.drawable.fast_img4);
                    drawable.setBounds(0, 0, DensityUtil.dip2px(fast_operate.this, 10), DensityUtil.dip2px(fast_operate.this,10));
                }
                return  drawable;
            }
        },null);
        tv_text2.setText(text2);
    }
}
