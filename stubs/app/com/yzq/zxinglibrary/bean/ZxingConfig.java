// Stand-in for the zxing scanner library (com.yzq.zxinglibrary.bean.ZxingConfig): the scanner
// settings passed to CaptureActivity as the "zxingConfig" extra.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean mPlayBeep;
    private boolean mShake;
    private boolean mDecodeBarCode;
    private int mReactColor;        // colour resource id
    private int mFrameLineColor;    // colour resource id
    private int mScanLineColor;     // colour resource id
    private boolean mFullScreenScan;

    public void setPlayBeep(boolean playBeep) {
        mPlayBeep = playBeep;
    }

    public void setShake(boolean shake) {
        mShake = shake;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        mDecodeBarCode = decodeBarCode;
    }

    public void setReactColor(int reactColor) {
        mReactColor = reactColor;
    }

    public void setFrameLineColor(int frameLineColor) {
        mFrameLineColor = frameLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        mScanLineColor = scanLineColor;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        mFullScreenScan = fullScreenScan;
    }
}
