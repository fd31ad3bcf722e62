/*
 * Turns raw values into numbers: two little-endian bytes into a signed 16-bit value, and
 * heart-rate text in either decimal or hexadecimal form into an int array. The text parsers return
 * an empty array for null.
 */
package com.example.hp.xinmimagicmed.Common;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据转换：蓝牙数据字节转数值，XML心率文本转心率数组
 */
public class DataConvert {

    /**
     * b[0]为低字节，b[1]为高字节，按有符号16位数返回
     */
    public static int BytestoShort(byte[] b) {
        // Needs at least two bytes. For example, {0x34, 0x12} gives 0x1234 = 4660, and {0x00,
        // 0x80} gives -32768 because the cast to short keeps the sign.
        return (short) (((b[1] & 0xFF) << 8) | (b[0] & 0xFF));
    }

    /**
     * 新版XML的HeartRate/Data：十进制数，以逗号、空格等分隔
     */
    public static int[] StringToInt(String str) {
        ArrayList<Integer> list = new ArrayList<>();
        if (str != null) {
            // Each run of digits, with an optional leading minus, is one value: "72, 75 -1" gives
            // [72, 75, -1]. A run too large for int makes parseInt throw.
            Matcher matcher = Pattern.compile("-?\\d+").matcher(str);
            while (matcher.find()) {
                list.add(Integer.parseInt(matcher.group()));
            }
        }
        int[] data = new int[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = list.get(i);
        }
        return data;
    }

    /**
     * 旧版XML的HeartRate/HR：十六进制文本，每两位一个心率值；若有分隔符，则每段一个值
     */
    public static int[] hexStringToInt(String str) {
        if (str == null)
            return new int[0];
        str = str.trim();
        String[] items;
        if (str.matches(".*[\\s,;].*")) {
            items = str.split("[\\s,;]+");
        } else {
            // Without separators the text is read in character pairs: "4B50" gives [75, 80], an
            // odd last character is dropped and "" gives an empty array.
            items = new String[str.length() / 2];
            for (int i = 0; i < items.length; i++) {
                items[i] = str.substring(i * 2, i * 2 + 2);
            }
        }
        int[] data = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            data[i] = Integer.parseInt(items[i], 16);
        }
        return data;
    }
}
