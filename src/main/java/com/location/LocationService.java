/*
 * A started Service that runs a continuous, high-accuracy AMap location client from onCreate and
 * copies each successful fix into GlobalVariables. When the close action broadcast arrives, the
 * service stops itself, and onDestroy then unregisters the receiver and stops location, undoing
 * what onCreate set up.
 */
package com.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.evsatro.global.GlobalVariables;

/**
 * 骑手位置服务：持续定位，把最新的经纬度放进 GlobalVariables；
 * 收到 Utils.getCloseBroadcastIntent() 的广播时停止
 */
public class LocationService extends Service {

    private AMapLocationClient mLocationClient;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate and unregistered in onDestroy, so each service instance holds the
        // receiver exactly once.
        registerReceiver(closeReceiver, new IntentFilter(Utils.CLOSE_BROADCAST_INTENT_ACTION_NAME));
        mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous mode: the client keeps delivering fixes until stopLocation is called.
        option.setOnceLocation(false);
        option.setNeedAddress(false);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(location -> {
            // 定位失败（errorCode 不为 0）时保留上次的位置
            if (location != null && location.getErrorCode() == 0) {
                GlobalVariables.INSTANCE.setLatitude(location.getLatitude());
                GlobalVariables.INSTANCE.setLongitude(location.getLongitude());
            }
        });
        mLocationClient.startLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, and a recreated
        // service runs onCreate again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient = null;
        }
        super.onDestroy();
    }
}
