// Stand-in for versionchecklib v2 (com.allenliu.versionchecklib.v2.builder.UIData):
// what the update dialog shows and where its button downloads from.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    String mTitle;
    String mContent;
    String mDownloadUrl;

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        mTitle = title;
        return this;
    }

    public UIData setContent(String content) {
        mContent = content;
        return this;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }
}
