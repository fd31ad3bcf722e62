/*
 * Computes the bootloader protocol's checksums: a plain byte sum for row checks, a two-byte packet
 * checksum (sum complement or CRC-16), and a byte swap for 16-bit values.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

/**
 * Bootloader协议的校验计算
 */
public class BootLoaderUtils {
    public static final int CHECKSUM_TYPE_SUM = 0;
    public static final int CHECKSUM_TYPE_CRC = 1;

    /**
     * 前len个字节的和（校验行时使用，调用者取低字节）
     */
    public static int calculateCheckSumVerifyRow(int len, byte[] data) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF adds each byte as 0–255, so a byte of -1 counts as 255.
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    /**
     * 交换16位数的高低字节
     */
    public static int swap(int value) {
        return ((value & 0xFF) << 8) | ((value >> 8) & 0xFF);
    }

    /**
     * 数据包的校验：type 0为字节和的补码，type 1为CRC-16；结果的低16位，低字节先发送
     */
    public static int calculateCheckSum2(int type, int len, byte[] data) {
        if (type == CHECKSUM_TYPE_CRC) {
            int crc = 0xFFFF;
            for (int i = 0; i < len; i++) {
                int tmp = data[i] & 0xFF;
                for (int bit = 0; bit < 8; bit++, tmp >>= 1) {
                    if (((crc & 0x0001) ^ (tmp & 0x0001)) != 0) {
                        crc = (crc >> 1) ^ 0x8408;
                    } else {
                        crc >>= 1;
                    }
                }
            }
            crc = ~crc & 0xFFFF;
            // Swaps the CRC's two bytes, so CRC 0x1234 returns 0x3412, and buildPacket, writing
            // the low byte first, sends 0x12 then 0x34.
            return ((crc << 8) | (crc >> 8)) & 0xFFFF;
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xFF;
        }
        // Two's complement of the sum: bytes 01 38 00 00 add to 0x39, which gives 0xFFC7.
        return (1 + ~sum) & 0xFFFF;
    }
}
