package com.example.hp.xinmimagicmed.otafirmwareupdate;

/**
 * 固件文件（.cyacd）读取进度的回调
 */
public interface FileReadStatusUpdater {
    /**
     * @param fileLine 已读取的行数（含文件头），读完时等于总行数
     */
    void onFileReadProgressUpdate(int fileLine);
}
