/*
 * A started service that creates one looping player for a raw audio resource on its first start
 * and releases it on destroy; binding is not supported.
 */
package com.example.hp.xinmimagicmed.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

/**
 * 保活服务：循环播放一段无声音频，使进程不被系统回收
 */
public class KeepAliveService extends Service {
    private MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("KeepAliveService onStartCommand");
        // Repeated start commands reuse the existing player. MediaPlayer.create returns null on
        // failure, which leaves nothing to play.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.silent);
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
