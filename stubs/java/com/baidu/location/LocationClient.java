// Stand-in for Baidu location's LocationClient: start() gives one fixed fix to each listener.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each listener gets one fix, posted to the main thread: those registered before start() get it
 * from start(), those registered while started get it from registerLocationListener. Nothing is
 * delivered after stop() or to a listener removed before its turn.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
        if (started) {
            deliver(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            deliver(l);
        }
    }

    public void stop() {
        started = false;
    }

    private void deliver(final BDLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listeners.contains(listener)) {
                    listener.onReceiveLocation(new BDLocation());
                }
            }
        });
    }
}
