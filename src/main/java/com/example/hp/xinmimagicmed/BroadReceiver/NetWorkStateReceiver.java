/*
 * Tracks whether Wi-Fi and mobile data are connected, keeping the answer in two static flags that
 * the rest of the app reads through the static getters. Each broadcast delivered to onReceive
 * clears both flags and recomputes them from ConnectivityManager, so the getters reflect only the
 * most recent broadcast, and both read false before any broadcast arrives. Below API 21 it checks
 * the two network types directly and sets at most one flag; on API 21 and above it scans every
 * network and can set both.
 */
package com.example.hp.xinmimagicmed.BroadReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.orhanobut.logger.Logger;

public class NetWorkStateReceiver extends BroadcastReceiver
{
    //wifi连接状态(wifi是否已经连接)
    private static  boolean wifiNetWorkState = false;
    //移动数据连接状态(移动数据是否已经连接)
    private static boolean dataNetWorkState = false;

    public static boolean isWifiNetWorkState(){return wifiNetWorkState;}

    public static boolean isDataNetWorkState(){return dataNetWorkState;}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both flags are cleared first so that a network that dropped since the last broadcast
        // reads false; only a connected network found below turns a flag back on.
        wifiNetWorkState = false;
        dataNetWorkState = false;

        //android 5.0 以下
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // wifi与移动数据同时连接时，调用的是使用wifi
            if(wifiNetworkInfo.isConnected())
            {
                wifiNetWorkState = true;
                Logger.i("WIFI数据已连接");
            }
            else if(dataNetworkInfo != null && dataNetworkInfo.isConnected())
            {
                dataNetWorkState = true;
                Logger.i("移动数据已连接");
            }

        }
        //android 5.0 及以上
        else
        {
            Logger.i("API level 大于21");
            //获取手机所有连接管理对象
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取网络连接的信息
            Network[] networks = connMgr.getAllNetworks();
            //通过循环将网络信息逐个取出来
            StringBuilder sb = new StringBuilder();
            // Every network reported by getAllNetworks is examined, and its type name is logged
            // before the checks.
            for (int i = 0; i < networks.length; i++)
            {

                //获取ConnectivityManager对象对应的NetworkInfo对象
                //获取的是本地手机的无线网络使用情况
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                Logger.i(networkInfo.getTypeName());
                //判断移动数据的连接状态
                if(networkInfo.getTypeName().equals("MOBILE") && networkInfo.isConnected() && networkInfo.isAvailable())
                {
                    dataNetWorkState = true;
                    Logger.i("移动数据已连接");
                }

                if(networkInfo.getTypeName().equals("WIFI") &&networkInfo.isConnected() && networkInfo.isAvailable())
                {
                    wifiNetWorkState = true;
                    Logger.i("WIFI数据已连接");
                }

            }
        }


    }
}
