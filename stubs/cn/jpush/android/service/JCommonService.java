// Stand-in for JPush's JCommonService: the service the app subclasses and declares in its
// manifest. There is no push connection to keep, so it does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
