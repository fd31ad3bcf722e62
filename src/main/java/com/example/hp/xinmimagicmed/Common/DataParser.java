/*
 * Single helper that round-trips text through UTF-8 bytes.
 */
package com.example.hp.xinmimagicmed.Common;

import java.nio.charset.Charset;

/**
 * 文本转换：写入XML（MgcMeasure）和表单的中文文本统一按UTF-8编码
 */
public class DataParser {

    /**
     * 按UTF-8编码再解码，得到同样的文本；null返回null
     */
    public static String toUtf8(String str) {
        if (str == null)
            return null;
        Charset utf8 = Charset.forName("UTF-8");
        // Well-formed text comes back equal; unpaired surrogates are replaced during encoding, so
        // only those characters change.
        return new String(str.getBytes(utf8), utf8);
    }
}
