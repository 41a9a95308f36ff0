// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): starts the engine and creates the Device.
// There is no VoIP server here: the Device plays the network's part itself. Events are posted to the
// main thread, never reported from inside the call that causes them.
package com.brinofen.phone.core.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class CCPCall {
    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static Context context;

    public static void init(Context context, final InitListener listener) {
        CCPCall.context = context.getApplicationContext();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static Device createDevice(String capabilityToken, final DeviceListener listener, Map<String, String> params) {
        final Device device = new Device(listener);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                device.state = Device.State.ONLINE;
                listener.onConnected();
            }
        });
        return device;
    }
}
