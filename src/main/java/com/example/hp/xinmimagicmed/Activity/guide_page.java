/*
 * Shows a three-page swipeable introduction with a row of dot indicators, and the last page's
 * start image opens the login screen. onCreate finds the pager and indicator row, builds the page
 * list, adds the dots and then sets the adapter, in that order, because each step uses fields set
 * by the one before it. The dot for the current page is kept disabled and every other dot enabled,
 * and indacator_index tracks which one that is. Tapping start records app_first_start as true in
 * shared preferences before launching login_page.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.hp.xinmimagicmed.Adapter.ViewPagerAdapter;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.R;

import java.util.ArrayList;
import java.util.List;

public class guide_page extends BaseActivity {

    private static final String TAG = guide_page.class.getSimpleName() ;

    private List<View> mViewlist ;

    private LinearLayout linear_indicator ;
    private ViewPager mViewPager ;
    private ImageView mImageStart ;

    /**
     * Starts at 0 to match indicatorInit, which leaves the first dot disabled.
     */
    private int indacator_index = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        viewInit();
        viewListInit();
        indicatorInit();
        viewPagerInit();
    }

    private void viewInit() {

        linear_indicator = (LinearLayout) findViewById(R.id.main_linear);
        mViewPager = (ViewPager) findViewById(R.id.vpager_guide);
        // A limit of 3 covers all three pages, so none of them is destroyed while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-enables the old page's dot and disables the new one, keeping exactly one
                // disabled dot to mark the current page.
                linear_indicator.getChildAt(indacator_index).setEnabled(true);
                linear_indicator.getChildAt(position).setEnabled(false);
                indacator_index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void viewListInit() {

        // All three pages come from a single inflated layout and are picked out by id in display
        // order, which sets the pager's page order.
        View mview = View.inflate(this,R.layout.layout_guide_page,null);
        RelativeLayout layout = (RelativeLayout) mview.findViewById(R.id.layout_1);
        mViewlist = new ArrayList<>();
        mViewlist.add(layout);
        RelativeLayout layout1 = (RelativeLayout) mview.findViewById(R.id.layout_2);
        mViewlist.add(layout1);
        RelativeLayout layout2 = (RelativeLayout) mview.findViewById(R.id.layout_3);
        mImageStart = (ImageView) layout2.findViewById(R.id.image_start);
        mViewlist.add(layout2);

         mImageStart.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Sets app_first_start to true before moving to the login screen.
                 Utils.setBooleanSharedPreference(guide_page.this, "app_first_start", true);
                 Intent intent = new Intent(guide_page.this,login_page.class);
                 startActivity(intent);
             }
         });
    }

    private void indicatorInit() {

        // Adds three dots, each 10 dp square with a 3 dp left margin after the first, one for each
        // page in mViewlist.
        for (int i=0; i<3; i++){
            View view = new View(this);
            view.setBackgroundResource(R.drawable.guide_indicator);
            view.setEnabled(false);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
            if(i>0){
                layoutParams.leftMargin= DensityUtil.dip2px(this,3);
            }
            linear_indicator.addView(view,layoutParams);
            // The first dot is disabled to mark page 0 and the others are enabled, which is the
            // same rule onPageSelected follows.
            if(i==0){
                linear_indicator.getChildAt(i).setEnabled(false);
            }else {
                linear_indicator.getChildAt(i).setEnabled(true);
            }
        }
    }

    private void viewPagerInit() {

        mViewPager.setAdapter(new ViewPagerAdapter(mViewlist));
    }

    @Override
    protected void onDestroy() {
        mViewPager.removeAllViews();
        super.onDestroy();
    }
}
