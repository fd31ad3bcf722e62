// Stand-in for the Alipay SDK (com.alipay.sdk.app.AuthTask). Alipay is an outside sign-in service, so
// authV2 answers as Alipay does when the user agrees: the success map (resultStatus "9000", memo "",
// result "success=true&result_code=200&app_id=..&auth_code=..&user_id=..&alipay_open_id=.."). The
// user_id and alipay_open_id are derived from the authInfo's target_id (or the whole authInfo), so the
// same authInfo always gives the same user; the auth_code is fresh each time.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static final SecureRandom sRandom = new SecureRandom();
    private final Activity mActivity;

    public AuthTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (authInfo == null ? "" : authInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        String target = params.get("target_id");
        byte[] hash = sha256(target != null ? target : String.valueOf(authInfo));

        StringBuilder userId = new StringBuilder("2088");
        for (int i = 0; i < 12; i++) {
            userId.append((hash[i] & 0xff) % 10);
        }
        StringBuilder openId = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            openId.append(String.format("%02x", hash[i + 16] & 0xff));
        }
        StringBuilder authCode = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            authCode.append(Character.forDigit(sRandom.nextInt(16), 16));
        }
        String appId = params.containsKey("app_id") ? params.get("app_id") : "";

        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=true&result_code=200&app_id=" + appId + "&auth_code=" + authCode
                + "&user_id=" + userId + "&alipay_open_id=" + openId);
        return result;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
