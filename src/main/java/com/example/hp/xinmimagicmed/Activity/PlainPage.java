/*
 * Shared layout for text-only pages. After BaseActivity's registration, onCreate inflates
 * activity_plain_page and fills the title and body from the two abstract methods each subclass
 * implements. The back arrow finishes the page.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

/**
 * 标题栏（返回箭头和页面标题）下显示一段正文的信息页面
 */
public abstract class PlainPage extends BaseActivity {

    /*页面标题*/
    protected abstract String pageTitle();

    /*页面正文*/
    protected abstract String pageText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // Both hooks run inside onCreate after super.onCreate, so an implementation may use the
        // Activity as a Context.
        tv_title.setText(pageTitle());
        ((TextView) findViewById(R.id.tv_page_text)).setText(pageText());
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
