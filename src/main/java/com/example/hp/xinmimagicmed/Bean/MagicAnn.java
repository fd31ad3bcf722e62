/*
 * Holds annotation fields that are set through setters. getBuff packs a fixed 30-byte record from
 * the name, id and float passed to it, writing both numbers little-endian.
 */
package com.example.hp.xinmimagicmed.Bean;

/**
 * 添加Magic的标注文件Struct结构体
 */
public class MagicAnn {
    int offset;         //	心拍标注相对记录起始位置的偏移
    char anntype ;      //	心类型
    char subype ;       //	次类型
    int usertype ;      //	用户类型
    byte[] buff = new byte[30];

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAnntype(char anntype) {
        this.anntype = anntype;
    }

    public void setSubype(char subype) {
        this.subype = subype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    /**
     * Low byte first: 0x01020304 becomes 04 03 02 01.
     */
    private static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Writes the float's raw IEEE 754 bits, so 1.0f gives 00 00 80 3F.
     */
    private static byte[] toLH(float f) {
        return toLH(Float.floatToRawIntBits(f));
    }

    /**
     * Name bytes use the platform default charset and start at offset 0, id fills bytes 20–23 and
     * salary fills 24–27. The returned array is the buff field itself, not a copy.
     */
    public byte[] getBuff(String name, int id, float salary) {
        byte[] temp;
        temp = name.getBytes();
        System.arraycopy(temp, 0, buff, 0, temp.length);
        temp = toLH(id);
        System.arraycopy(temp, 0, buff, 20, temp.length);
        temp = toLH(salary);
        System.arraycopy(temp, 0, buff, 24, temp.length);
        return buff;
    }
}
