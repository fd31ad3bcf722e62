/*
 * Builds a popup menu from pop_menu_layout with five text items, wires them all to one click
 * listener from the caller, and recolours them so the selected item stands out. The constructor
 * inflates the layout, finds the items and, when a listener is given, sets the popup's size and
 * content. setItemindex then paints the chosen item in the bule colour and the other four in gray.
 * Indices 0 to 4 map in order to allRecord, remarRecord, reportRecord, diagRecord and historyList.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.R;

public class TopPopMenu extends PopupWindow {
    /**
     * Item views found once in the constructor and recoloured on each setItemindex call.
     */
    private TextView allRecord;
    private TextView diagRecord;
    private TextView historyList;
    private TextView remarRecord;
    private TextView reportRecord;
    /**
     * Used only to look up the colour resources in setItemindex.
     */
    private Context mContext;
    private View mView;

    public TopPopMenu(Context context, View.OnClickListener onClickListener) {
        this.mContext = context;
        // With a null root, the layout's own root layout parameters are not applied, so the
        // popup's size comes only from the setWidth and setHeight calls.
        this.mView = LayoutInflater.from(this.mContext).inflate(R.layout.pop_menu_layout, null);
        this.allRecord = (TextView) this.mView.findViewById(R.id.tv_allrecord);
        this.remarRecord = (TextView) this.mView.findViewById(R.id.tv_remarrecord);
        this.reportRecord = (TextView) this.mView.findViewById(R.id.tv_reportrecord);
        this.diagRecord = (TextView) this.mView.findViewById(R.id.tv_diagrecord);
        this.historyList = (TextView) this.mView.findViewById(R.id.tv_historylist);

        //添加按键事件监听
        if (onClickListener != null) {
            // One listener receives clicks from all five items, so it has to check which view was
            // clicked to tell them apart.
            this.allRecord.setOnClickListener(onClickListener);
            this.remarRecord.setOnClickListener(onClickListener);
            this.reportRecord.setOnClickListener(onClickListener);
            this.diagRecord.setOnClickListener(onClickListener);
            this.historyList.setOnClickListener(onClickListener);
            // The popup sizes itself to the inflated layout.
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Size and content are set only inside this branch, so a null listener leaves the
            // popup with no content view.
            setContentView(mView);
        }
    }
    /**
     * An index outside 0 to 4 matches no case and leaves every colour unchanged.
     */
    public void setItemindex(int index) {
        switch (index) {
            case 0: {
                // Each case sets all five items, so the previous highlight is always replaced
                // rather than left behind.
                this.allRecord.setTextColor(mContext.getResources().getColor(R.color.bule));

                this.remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            }
            case 1: {
                allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));

                this.remarRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                this.reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            }
            case 2: {
                this.allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));

                this.reportRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                this.diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            }
            case 3: {
                this.allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                this.reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));

                this.diagRecord.setTextColor(mContext.getResources().getColor(R.color.bule));
                this.historyList.setTextColor(mContext.getResources().getColor(R.color.gray));
                break;
            }
            case 4: {
                allRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                remarRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                reportRecord.setTextColor(mContext.getResources().getColor(R.color.gray));
                diagRecord.setTextColor(mContext.getResources().getColor(R.color.gray));

                this.historyList.setTextColor(mContext.getResources().getColor(R.color.bule));
                break;
            }
        }
    }
}
