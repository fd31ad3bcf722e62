/*
 * Writes an int as four little-endian bytes.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

/**
 * 字节转换
 */
public class ByteUtil {

    /**
     * int转4字节小端序（低字节在前），如0x12345678为 78 56 34 12
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        // The mask after each shift drops the sign-extension bits, so -1 gives ff ff ff ff.
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }
}
