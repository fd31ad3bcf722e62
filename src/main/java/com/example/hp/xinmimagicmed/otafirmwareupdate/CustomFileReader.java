/*
 * Parses a .cyacd firmware text file into header fields and flash row models. Each public method
 * reads the whole file again through readLines, which trims lines and drops blank ones, so the
 * header is list entry 0 and the data rows follow it. readDataLines turns each data line's hex
 * text into an OTAFlashRowModel and reports progress per line to the FileReadStatusUpdater, which
 * must be set before the call to receive updates.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 读取固件文件（.cyacd）：
 * 第一行：SiliconID(4字节) SiliconRev(1字节) 校验类型(1字节)，十六进制文本
 * 其余每行：':' ArrayID(1) 行号(2,高字节在前) 数据长度(2,高字节在前) 数据 行校验(1)，十六进制文本
 */
public class CustomFileReader {
    private String mFilePath;
    private FileReadStatusUpdater mFileReadStatusUpdater;

    public CustomFileReader(String filePath) {
        mFilePath = filePath;
    }

    public void setFileReadStatusUpdater(FileReadStatusUpdater fileReadStatusUpdater) {
        mFileReadStatusUpdater = fileReadStatusUpdater;
    }

    /**
     * @return [0] SiliconID, [1] SiliconRev, [2] 校验类型（"00"字节和，"01"CRC）；读不到文件时为空数组
     */
    public String[] analyseFileHeader() {
        ArrayList<String> lines = readLines();
        if (lines.isEmpty()) {
            // A missing or unreadable file yields an empty list and so an empty array; a header
            // under 12 characters throws StringIndexOutOfBoundsException.
            return new String[0];
        }
        String header = lines.get(0);
        return new String[]{header.substring(0, 8), header.substring(8, 10), header.substring(10, 12)};
    }

    /**
     * 文件的总行数（含文件头，不含空行）
     */
    public int getTotalLines() {
        return readLines().size();
    }

    /**
     * 读取所有数据行；每读一行（含文件头）回调一次进度
     */
    public ArrayList<OTAFlashRowModel> readDataLines() {
        ArrayList<OTAFlashRowModel> rows = new ArrayList<>();
        ArrayList<String> lines = readLines();
        // Counts from 1 so the header is skipped as a row but still reported, and the last
        // progress value equals getTotalLines().
        for (int lineNo = 1; lineNo <= lines.size(); lineNo++) {
            if (lineNo > 1) {
                String line = lines.get(lineNo - 1);
                // Example: ":000012000401020304F5" gives pos 1, arrayId 0, row "0012", length 4,
                // data in characters 11–18 and the checksum in characters 19–20.
                int pos = line.startsWith(":") ? 1 : 0;
                int arrayId = Integer.parseInt(line.substring(pos, pos + 2), 16);
                String rowNo = line.substring(pos + 2, pos + 6);
                // The length counts bytes, so the data takes twice as many hex characters; a short
                // line throws StringIndexOutOfBoundsException and bad hex throws
                // NumberFormatException.
                int dataLength = Integer.parseInt(line.substring(pos + 6, pos + 10), 16);
                byte[] data = new byte[dataLength];
                int dataPos = pos + 10;
                for (int i = 0; i < dataLength; i++) {
                    data[i] = (byte) Integer.parseInt(line.substring(dataPos + i * 2, dataPos + i * 2 + 2), 16);
                }
                int checksumPos = dataPos + dataLength * 2;
                int rowCheckSum = Integer.parseInt(line.substring(checksumPos, checksumPos + 2), 16);
                // 行号改为低字节在前
                rows.add(new OTAFlashRowModel(arrayId, rowNo.substring(2, 4) + rowNo.substring(0, 2), dataLength, data, rowCheckSum));
            }
            if (mFileReadStatusUpdater != null) {
                mFileReadStatusUpdater.onFileReadProgressUpdate(lineNo);
            }
        }
        return rows;
    }

    private ArrayList<String> readLines() {
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mFilePath));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // On failure the lines read so far are returned, so a read that stops midway gives a
            // partial list.
            Logger.i("固件文件读取失败：" + mFilePath);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }
}
