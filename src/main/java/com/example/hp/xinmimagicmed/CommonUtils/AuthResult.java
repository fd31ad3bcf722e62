/*
 * Parses an authorization result map once, in the constructor, into four fields read through
 * getters; any value not found stays null.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果（AuthTask.authV2返回的Map）解析：
 * resultStatus，以及result中"&"分隔的 result_code、alipay_open_id、user_id
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String alipayOpenId;
    private String alipayUserId;

    /**
     * @param rawResult      authV2的返回
     * @param removeBrackets 是否去掉取值两端的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        // Keys other than resultStatus and result are ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
        if (result == null) {
            return;
        }
        for (String item : result.split("&")) {
            // Splits at the first '=', so a value may itself contain '='. Items without '=' are
            // skipped, and a repeated name keeps its last value.
            int index = item.indexOf('=');
            if (index < 0) {
                continue;
            }
            String name = item.substring(0, index);
            String value = item.substring(index + 1);
            // With removeBrackets set, user_id="abc" yields abc.
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if (name.equals("result_code")) {
                resultCode = value;
            } else if (name.equals("alipay_open_id")) {
                alipayOpenId = value;
            } else if (name.equals("user_id")) {
                alipayUserId = value;
            }
        }
    }

    private String removeBrackets(String str) {
        // Strips at most one quote at each end, so a value that is a single quote becomes empty.
        if (str.startsWith("\"")) {
            str = str.substring(1);
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }
}
