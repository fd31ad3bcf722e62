/*
 * Callbacks for a file download: completion, percentage progress updates, and failure.
 */
package com.example.hp.xinmimagicmed.Interface;

/**
 * HttpMethod.download的下载回调（在OkHttp线程中调用）
 */
public interface DownloadListener {
    void DownloadSuccess();

    /** @param progress 下载进度（百分比） */
    void Downloading(int progress);

    void DownloadFailed();
}
