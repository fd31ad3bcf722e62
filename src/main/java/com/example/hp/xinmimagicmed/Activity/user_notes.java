package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

/**
 * 会员服务用户须知页面
 */
public class user_notes extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("用户须知");
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
