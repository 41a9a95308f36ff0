// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): a device with no audio and no VoIP
// server. An outgoing call to a phone number proceeds, rings and is answered; a call while offline,
// without a network connection or to something that is not a number fails. incomingCall plays a
// caller from the network: it opens the PendingIntent given to setIncomingIntent, with the call id
// and the caller as extras.
package com.brinofen.phone.core.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Device {
    public enum CallType { VOICEP2L }

    public enum State { ONLINE, OFFLINE }

    public static final String CALLID = "com.ccp.phone.callid";
    public static final String CALLER = "com.ccp.phone.caller";

    private final DeviceListener listener;
    private PendingIntent incomingIntent;
    private boolean mute;
    private boolean loudSpeaker;
    private int lastCallId;
    volatile State state = State.OFFLINE;

    Device(DeviceListener listener) {
        this.listener = listener;
    }

    public void setIncomingIntent(PendingIntent intent) {
        this.incomingIntent = intent;
    }

    public void enableLog(boolean enable) {
    }

    public State isOnline() {
        return state;
    }

    public synchronized String makeCall(CallType type, final String number) {
        final String callid = "call" + (++lastCallId);
        NetworkInfo network = ((ConnectivityManager) CCPCall.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (state != State.ONLINE || network == null || !network.isConnected() || number == null
                || !number.matches("\\d{3,}")) {
            post(new Runnable() {
                public void run() {
                    listener.onMakeCallFailed(callid, DeviceListener.Reason.NOTRESPONSE);
                }
            });
            return callid;
        }
        post(new Runnable() {
            public void run() {
                listener.onCallProceeding(callid);
                listener.onCallAlerting(callid);
                listener.onCallAnswered(callid);
            }
        });
        return callid;
    }

    public void releaseCall(final String callid, int reason) {
        post(new Runnable() {
            public void run() {
                listener.onCallReleased(callid);
            }
        });
    }

    public void acceptCall(final String callid) {
        post(new Runnable() {
            public void run() {
                listener.onCallAnswered(callid);
            }
        });
    }

    public void rejectCall(String callid, int reason) {
        releaseCall(callid, reason);
    }

    public void setMute(boolean on) {
        mute = on;
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public void enableLoudsSpeaker(boolean on) {
        loudSpeaker = on;
    }

    public boolean getLoudsSpeakerStatus() {
        return loudSpeaker;
    }

    /** The network's part: a call from caller arrives. Returns its call id. */
    public synchronized String incomingCall(Context context, String caller) throws PendingIntent.CanceledException {
        String callid = "call" + (++lastCallId);
        Intent extras = new Intent();
        extras.putExtra(CALLID, callid);
        extras.putExtra(CALLER, caller);
        incomingIntent.send(context, 0, extras);
        return callid;
    }

    private static void post(Runnable r) {
        CCPCall.MAIN.post(r);
    }
}
