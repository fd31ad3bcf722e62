/*
 * Holds one parsed data row of a firmware file as public fields, stored exactly as passed to the
 * constructor.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

/**
 * 固件文件中的一行（一个flash行）
 */
public class OTAFlashRowModel {
    public int mArrayId;
    /**
     * 行号的十六进制文本，低字节在前（文件中的"0012"在这里是"1200"），按此顺序发送给设备
     */
    public String mRowNo;
    public int mDataLength;
    public byte[] mData;
    /**
     * The row checksum byte from the file, 0–255.
     */
    public int mRowCheckSum;

    public OTAFlashRowModel(int arrayId, String rowNo, int dataLength, byte[] data, int rowCheckSum) {
        mArrayId = arrayId;
        mRowNo = rowNo;
        mDataLength = dataLength;
        mData = data;
        mRowCheckSum = rowCheckSum;
    }
}
