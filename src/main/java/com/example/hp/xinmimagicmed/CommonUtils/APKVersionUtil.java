/*
 * Reads this app's version name and compares version strings segment by segment.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class APKVersionUtil {

    /**
     * 本应用的版本名（versionName）
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty name signals that the package lookup failed.
            return "";
        }
    }

    /**
     * 按点分的各段数字比较两个版本名，如 1.10.0 比 1.9.0 新；缺的段按 0 算。返回负数、0 或正数
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Returns the first non-zero difference rather than just its sign: "1.10.0" against
            // "1.9" gives 10 - 9 = 1, and "1.0" against "1" gives 0.
            int diff = versionPart(parts1, i) - versionPart(parts2, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Drops the non-digits in a segment, so "0-beta" counts as 0 and a segment with no digits
        // at all counts as 0. A null argument throws in split.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
