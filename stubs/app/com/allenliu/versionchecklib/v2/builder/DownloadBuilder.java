// Stand-in for versionchecklib v2 (com.allenliu.versionchecklib.v2.builder.DownloadBuilder):
// requests the version URL (okhttp GET on a worker thread), hands the body to the listener on the
// main thread, and once excuteMission(context) has been called shows the returned UIData as a
// dialog whose button downloads the file (okhttp) into the app's external files or cache dir.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static final String TAG = "versionchecklib";
    private static final OkHttpClient sClient = new OkHttpClient();

    private final RequestVersionListener mRequestVersionListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mForceRedownload;
    private ForceUpdateListener mForceUpdateListener;
    private Context mContext;   // set by excuteMission
    private UIData mUIData;     // set when the request succeeded with an update to show

    DownloadBuilder(RequestVersionListener listener) {
        mRequestVersionListener = listener;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        mForceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        mForceUpdateListener = forceUpdateListener;
        return this;
    }

    /**
     * The version request already started in request() in this stub, and excuteMission only
     * supplies the context, so the dialog shows once both the context and a UIData are there; in
     * the library, executeMission is the call that starts the request.
     */
    public void excuteMission(Context context) {
        mContext = context;
        showIfReady();
    }

    void requestVersion(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            final String message = e.getMessage();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRequestVersionListener.onRequestVersionFailure(message);
                }
            });
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String message = e.getMessage();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestVersionListener.onRequestVersionFailure(message);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                final String body = ok ? response.body().string() : response.code() + " " + response.message();
                response.close();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            mRequestVersionListener.onRequestVersionFailure(body);
                            return;
                        }
                        mUIData = mRequestVersionListener.onRequestVersionSuccess(body);
                        showIfReady();
                    }
                });
            }
        });
    }

    private void showIfReady() {
        if (mContext == null || mUIData == null) {
            return;
        }
        final UIData uiData = mUIData;
        mUIData = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(uiData.mTitle)
                .setMessage(uiData.mContent)
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(uiData.mDownloadUrl);
                    }
                });
        if (mForceUpdateListener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mForceUpdateListener.onShouldForceUpdate();
                }
            });
        } else {
            builder.setNegativeButton("取消", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void download(String url) {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        final File file = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
        if (!mForceRedownload && file.exists()) {
            Log.i(TAG, "already downloaded: " + file);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            Log.w(TAG, "bad download url: " + url);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "download failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.w(TAG, "download failed: " + response.code());
                    response.close();
                    return;
                }
                File part = new File(file.getPath() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                response.close();
                if (!part.renameTo(file)) {
                    Log.w(TAG, "could not save " + file);
                    return;
                }
                // The stub only logs the saved file and shows no download progress, whereas the
                // library goes on to open the installer for the downloaded APK.
                Log.i(TAG, "downloaded " + file);
            }
        });
    }
}
