// Stand-in for versionchecklib v2 (com.allenliu.versionchecklib.v2.callback.RequestVersionListener):
// gets the body of the version request (on the main thread) and may return a UIData to show.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
