// Stand-in for the zxing scanner library (com.yzq.zxinglibrary.android.CaptureActivity). The camera
// is a device, so this screen takes the code as typed text and returns it as the result extra
// "codedContent" with RESULT_OK; back leaves with RESULT_CANCELED.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yzq.zxinglibrary.bean.ZxingConfig;

/**
 * A typed-code form in place of the library's camera scanner, returning the same result extra.
 */
public class CaptureActivity extends Activity {
    private ZxingConfig mConfig;
    private EditText mEditCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner settings are read but never applied, so beep, vibration and colours have no
        // effect, unlike the library.
        mConfig = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("请输入条码内容");
        layout.addView(hint);

        mEditCode = new EditText(this);
        mEditCode.setSingleLine(true);
        layout.addView(mEditCode);

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEditCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(CaptureActivity.this, "请输入条码内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("codedContent", code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(confirm);

        setContentView(layout);
    }
}
