package com.example.hp.xinmimagicmed.Interface;

/**
 * 文件上传进度回调（在OkHttp线程中调用）
 */
public interface FilePostListener {
    /**
     * @param progress 已上传字节数
     * @param contentLength 总字节数
     */
    void RefreshProgress(long progress, long contentLength);
}
