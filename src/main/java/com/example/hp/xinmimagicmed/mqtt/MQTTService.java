/*
 * Keeps at most one MQTT client in static fields and publishes raw frames to the topic on it.
 * setClientIdAndTopic must run before the service starts, because connect returns without a client
 * while either value is empty; each later start command retries. connect and the failure callback
 * change mClient under the class lock. publishBytes reads it once without locking and drops data
 * while not connected.
 */
package com.example.hp.xinmimagicmed.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.orhanobut.logger.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 实时心电转发：连接appConfigure中的MQTT服务器，把测量页面组好的心电帧发布到本用户的主题
 * 客户端ID为登录手机号，主题为appuserId（登录成功时由setClientIdAndTopic设置）
 */
public class MQTTService extends Service {
    private static String mClientId;
    private static String mTopic;
    private static MqttAsyncClient mClient;

    public static void setClientIdAndTopic(String phoneNo, String appuserId) {
        mClientId = phoneNo;
        // A new client ID only applies to the next client that connect creates; a new topic
        // applies to the next publish at once.
        mTopic = appuserId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        return START_STICKY;
    }

    private static synchronized void connect() {
        if (mClient != null) {
            return;
        }
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mTopic)) {
            Logger.i("MQTT未设置客户端ID和主题，不连接");
            return;
        }
        try {
            final MqttAsyncClient client = new MqttAsyncClient(appConfigure.MQTT_BROKER_URL, mClientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            // Lets the library reconnect by itself after a connection that succeeded is lost; a
            // clean session keeps no subscriptions or queued messages between connects.
            options.setAutomaticReconnect(true);
            // Stored before the asynchronous connect so that a second start arriving meanwhile
            // returns early instead of building another client.
            mClient = client;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.i("MQTT连接成功：" + appConfigure.MQTT_BROKER_URL);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.i("MQTT连接失败：" + exception);
                    // 下次启动服务时重新连接
                    synchronized (MQTTService.class) {
                        // Clears the field only if it still holds this client, so a failure from
                        // an old attempt cannot drop a newer one.
                        if (mClient == client) {
                            mClient = null;
                        }
                    }
                }
            });
        } catch (MqttException e) {
            Logger.i("MQTT连接异常：" + e);
            mClient = null;
        }
    }

    /**
     * 发布一帧数据（QoS 0），未连接时丢弃
     */
    public static void publishBytes(byte[] data) {
        MqttAsyncClient client = mClient;
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            // QoS 0 and not retained: each frame is sent at most once, and the broker keeps no
            // copy for late subscribers.
            client.publish(mTopic, data, 0, false);
        } catch (MqttException e) {
            Logger.i("MQTT发送失败：" + e);
        }
    }

    @Override
    public void onDestroy() {
        MqttAsyncClient client;
        synchronized (MQTTService.class) {
            // Swapped out under the lock so connect can build a fresh client while this one is
            // shut down.
            client = mClient;
            mClient = null;
        }
        if (client != null) {
            try {
                if (client.isConnected()) {
                    // Uses a quiesce time of 0 and a 1000 ms disconnect timeout; close then frees
                    // the client's resources whether or not it was connected.
                    client.disconnectForcibly(0, 1000);
                }
                client.close();
            } catch (MqttException e) {
                Logger.i("MQTT断开异常：" + e);
            }
        }
        super.onDestroy();
    }
}
