// Stand-in for versionchecklib v2 (com.allenliu.versionchecklib.v2.callback.ForceUpdateListener):
// called when the user leaves a forced update dialog without updating.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
