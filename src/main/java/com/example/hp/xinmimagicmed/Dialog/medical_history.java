/*
 * Builds a checkbox grid from a fixed list of common illnesses, followed by any other names
 * already in the profile. The user can add more names, and on confirm every checked name is sent,
 * in grid order, to customer_paper.setTagdata. mBoxes mirrors the grid and is the only source read
 * on confirm; findIllness keeps names unique across it.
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
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.R;

import java.util.ArrayList;

/**
 * 病史选择对话框：勾选常见疾病或输入其他疾病名称，确认后更新个人档案的疾病标签
 */
public class medical_history extends Dialog implements View.OnClickListener {
    private static final String[] ILLNESS = {"高血压", "高血脂", "糖尿病", "冠心病", "心律失常", "心肌病", "心力衰竭", "脑卒中"};

    private Context mContext;
    private ArrayList<String> mList;
    private ArrayList<CheckBox> mBoxes = new ArrayList<>();
    private GridLayout gl_illness;
    private EditText et_illness;

    public medical_history(Context context, ArrayList<String> list) {
        super(context);
        mContext = context;
        // Works on a copy, so the caller's list is untouched; a null list is treated as empty.
        mList = list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_medical_history);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        gl_illness = (GridLayout) findViewById(R.id.gl_illness);
        et_illness = (EditText) findViewById(R.id.et_illness);
        for (String name : ILLNESS) {
            addIllness(name, mList.contains(name));
        }
        // 档案中已有的其他疾病
        for (String name : mList) {
            // Skips fixed names already shown and repeated entries, so each name gets one box.
            // Example: a list with the third fixed name and one custom name yields eight fixed
            // boxes with the third ticked, then a ninth ticked box for the custom name.
            if (findIllness(name) == null) {
                addIllness(name, true);
            }
        }
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    private void addIllness(String name, boolean checked) {
        CheckBox box = new CheckBox(mContext);
        box.setText(name);
        box.setChecked(checked);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        // Zero width with weight 1 spreads the boxes evenly across the grid columns.
        params.width = 0;
        gl_illness.addView(box, params);
        mBoxes.add(box);
    }

    private CheckBox findIllness(String name) {
        for (CheckBox box : mBoxes) {
            // An exact, case-sensitive match on the box label.
            if (box.getText().toString().equals(name)) {
                return box;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                String name = et_illness.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "请输入疾病名称", Toast.LENGTH_SHORT).show();
                    break;
                }
                CheckBox box = findIllness(name);
                // A name that already has a box is ticked again rather than added twice.
                if (box != null) {
                    box.setChecked(true);
                } else {
                    addIllness(name, true);
                }
                // Cleared after each add so the next name starts fresh; whitespace-only input
                // stops earlier with a toast.
                et_illness.setText("");
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Cancel discards any ticks or added names, so only this branch reports a result.
                // Unticked names, including ones that came from the profile, are left out of the
                // new list.
                ArrayList<String> list = new ArrayList<>();
                for (CheckBox item : mBoxes) {
                    if (item.isChecked()) {
                        list.add(item.getText().toString());
                    }
                }
                customer_paper.setTagdata(list);
                dismiss();
                break;
        }
    }
}
