/*
 * Screen whose creation only defers to BaseActivity, adding no behaviour of its own.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;

public class ScanActivity extends BaseActivity{
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
}
