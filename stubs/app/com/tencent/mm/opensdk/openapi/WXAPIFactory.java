// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). WeChat is an outside
// app, so this stand-in plays the installed WeChat app: sendReq(SendAuth.Req) answers as WeChat would
// after the user agrees, by starting <package>.wxapi.WXEntryActivity with an auth response (ERR_OK, a
// fresh random code, the request's state); handleIntent reads that response back for the handler.
// isWXAppInstalled asks the package manager for WeChat's package.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

/**
 * Unlike the real SDK, whose handle hands requests to the installed WeChat app and waits for the
 * user, this handle never leaves the app and answers a sign-in at once with success.
 */
public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERRCODE = "wxapi_resp_errcode";
    private static final String EXTRA_CODE = "wxapi_sendauth_resp_code";
    private static final String EXTRA_STATE = "wxapi_sendauth_resp_state";
    private static final SecureRandom sRandom = new SecureRandom();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            Log.i("WXAPI", "registerApp " + appId);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request other than a sign-in is refused here, where the real SDK also sends
            // messages and other request types.
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                code.append(Character.forDigit(sRandom.nextInt(16), 16));
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, SendAuth.TYPE);
            intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, code.toString());
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
