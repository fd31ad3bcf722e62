// Stand-in for versionchecklib v2 (com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder):
// takes the version URL; request(listener) starts the GET and returns the DownloadBuilder.
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    private String mRequestUrl;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        mRequestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        DownloadBuilder builder = new DownloadBuilder(listener);
        builder.requestVersion(mRequestUrl);
        return builder;
    }
}
