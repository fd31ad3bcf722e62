/*
 * Wraps a request body and counts bytes as OkHttp writes them, reporting each chunk to the
 * subclass's loading method; type and length come straight from the wrapped body.
 */
package com.example.hp.xinmimagicmed.Http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带上传进度的请求体：包装另一个RequestBody，每写出一段数据调用一次loading
 */
public abstract class ProgressRequestBody extends RequestBody {
    private final RequestBody mRequestBody;

    public ProgressRequestBody(RequestBody requestBody) {
        mRequestBody = requestBody;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // When the wrapped body reports -1, done never becomes true, since the running count
        // cannot equal it.
        final long total = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            private long mCurrent = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mCurrent += byteCount;
                loading(mCurrent, total, mCurrent == total);
            }
        });
        mRequestBody.writeTo(bufferedSink);
        // The flush pushes the last buffered bytes through the counting sink, so the final
        // callback fires before writeTo returns.
        bufferedSink.flush();
    }

    /**
     * 上传进度
     *
     * @param current 已写出字节数
     * @param total   总字节数（未知时为-1）
     * @param done    是否已全部写出
     */
    public abstract void loading(long current, long total, boolean done);
}
