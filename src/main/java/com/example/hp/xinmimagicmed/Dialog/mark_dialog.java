/*
 * Lets the user tick complaint tags and type a free note. The boxes are seeded from a bit mask,
 * and on confirm the ticked boxes are folded back into a mask. Where the result goes depends on
 * the host: a measure_result context gets it through a static setter, an active measurement has it
 * merged into the running EcgAlgorithm state, and in any other case it is discarded.
 */
package com.example.hp.xinmimagicmed.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;

import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Bean.CheifTag;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mgcmonitor.EcgAlgorithm;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.orhanobut.logger.Logger;

/**
 * 主诉标记对话框：21个主诉标签（第i位对应CheifTag[i]）和其他说明
 * 在测量结果页面确认时保存到该记录；在测量页面确认时加入本次测量的标记并写入标注
 */
public class mark_dialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Bit mask of tags: bit i set means box i starts checked.
     */
    private int mMark;
    private String mOther;
    private CheckBox[] mTagBoxes = new CheckBox[CheifTag.CheifTag.length];
    private EditText et_other;

    public mark_dialog(Context context, int mark, String other) {
        super(context);
        mContext = context;
        mMark = mark;
        mOther = other;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is when the window's features are fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mark);
        // Set after setContentView so the dialog spans the full screen width instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        GridLayout gl_symptom = (GridLayout) findViewById(R.id.gl_symptom);
        GridLayout gl_diet = (GridLayout) findViewById(R.id.gl_diet);
        GridLayout gl_activity = (GridLayout) findViewById(R.id.gl_activity);
        // 0-14 症状，15-16 饮食，17-20 运动
        for (int i = 0; i < CheifTag.CheifTag.length; i++) {
            CheckBox box = new CheckBox(mContext);
            box.setText(CheifTag.CheifTag[i]);
            // Example: mark 5 (binary 101) checks boxes 0 and 2.
            box.setChecked((1 << i & mMark) != 0);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Zero width with column weight 1 makes the boxes in a row share the grid width
            // equally.
            params.width = 0;
            if (i <= 14) {
                gl_symptom.addView(box, params);
            } else if (i <= 16) {
                gl_diet.addView(box, params);
            } else {
                gl_activity.addView(box, params);
            }
            mTagBoxes[i] = box;
        }

        et_other = (EditText) findViewById(R.id.et_other);
        if (mOther != null) {
            et_other.setText(mOther);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                int tag = 0;
                for (int i = 0; i < mTagBoxes.length; i++) {
                    if (mTagBoxes[i].isChecked()) {
                        // Example: ticking boxes 1 and 3 gives 2 | 8 = 10.
                        tag |= 1 << i;
                    }
                }
                String other = et_other.getText().toString().trim();
                Logger.i("主诉标记 = " + tag + " " + other);
                if (mContext instanceof measure_result) {
                    measure_result.setTagdata(tag, other);
                } else if (MagitorMonitorControl.isMonitorInMeasuring()) {
                    // 测量中：标记随本次记录保存，并在当前位置写入标注
                    EcgAlgorithm.markTags |= tag;
                    EcgAlgorithm.addMeasurChif(tag);
                    // An empty note never overwrites an earlier one, and nothing is written before
                    // the record object exists.
                    if (!TextUtils.isEmpty(other) && EcgAlgorithm.ecgdata != null) {
                        EcgAlgorithm.ecgdata.setECGDATA_cheifother(other);
                    }
                }
                dismiss();
                break;
        }
    }
}
