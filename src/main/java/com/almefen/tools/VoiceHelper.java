/*
 * Connects a voice-calling SDK device and relays its events to an Android Handler. The constructor
 * starts SDK initialisation with this object as listener. onInitialized then creates the Device
 * from a fixed capability token, the server address and port shared with RestHelper and
 * credentials from CCPConfig, and registers a PendingIntent that opens CallInActivity for incoming
 * calls. Device callbacks become Handler messages tagged with the WHAT_ON codes, carrying a call
 * id, reason or Bundle. Network presence events track connectivity and trigger reconnects, and a
 * single ongoing status-bar notification can be shown and cancelled.
 */
package com.almefen.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;

import isky.app.config.MyApp;
import isky.user.view.CallInActivity;
import isky.user.view.R;

import java.util.HashMap;
import java.util.Map;

public class VoiceHelper implements CCPCall.InitListener,DeviceListener {
    /**
     * Values stored in Notification.iconLevel by showNotification to pick the level of the
     * status_level icon.
     */
    public static final int ICON_LEVEL_ORANGE = 0;
    public static final int ICON_LEVEL_GREEN = 1;
    public static final int ICON_LEVEL_RED = 2;
    public static final int ICON_LEVEL_BLACK = 3;
    /**
     * Id shared by notify and cancel, so repeated calls replace one notification rather than
     * stacking several.
     */
    public static final int SDK_NOTIFICATION = 99;
    
    
    /**
     * Message what codes sent through sendTarget; the obj each carries is set by the callback that
     * sends it.
     */
    public static final int WHAT_ON_CONNECT                 = 0x02000;
    public static final int WHAT_ON_DISCONNECT              = 0x02001;
    public static final int WHAT_ON_CALL_ALERTING           = 0x02002;
    public static final int WHAT_ON_CALL_ANSWERED           = 0x02003;
    public static final int WHAT_ON_CALL_PAUSED             = 0x02004;
    public static final int WHAT_ON_CALL_PAUSED_REMOTE      = 0x02005;
    public static final int WHAT_ON_CALL_RELEASED           = 0x02006;
    public static final int WHAT_ON_CALL_PROCEEDING         = 0x02007;
    public static final int WHAT_ON_CALL_TRANSFERED         = 0x02008;
    public static final int WHAT_ON_CALL_MAKECALL_FAILED    = 0x02009;
    
    public static final int WHAT_ON_TEXT_MESSAGE_RECEIVED   = 0x0201a;
    public static final int WHAT_ON_CALL_BACKING          = 0x0201b;
    public static final int WHAT_ON_ERROR                 = 0x0201c;
    
    /**
     * Null until onInitialized succeeds and again after release; each reconnect replaces it with a
     * new Device.
     */
    private Device device;
    /**
     * May be null, in which case events are dropped; setHandler can switch the receiver at any
     * time.
     */
    private Handler handler;
    private Context context;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    public VoiceHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Connection waits for the SDK to call onInitialized, or onError if initialisation fails.
        CCPCall.init(context, this);
        LogUtil.e("CCPCallService init");
    }
    
    @Override
    public void onInitialized() {
        ConnectVoIPServer();
    }
    
    /**
     * Called from onInitialized, onDisconnect and receivePresenceEvents; any failure is rethrown
     * as a RuntimeException carrying only the message, so it escapes into whichever SDK callback
     * invoked it.
     */
    private void ConnectVoIPServer(){
        try {
            String token = onGetCapabilityToken();
            Map<String,String> maps = new HashMap <String,String>();
            // The device reads these map keys; address and port come from RestHelper, so changing
            // them there moves both sub-account creation and the voice connection.
            maps.put("ccp_key_ip", RestHelper.REST_SERVER_ADDRESS);
            maps.put("ccp_key_port", RestHelper.REST_SERVER_PORT);
            maps.put("ccp_key_sid", CCPConfig.VoIP_ID);
            maps.put("ccp_key_pwd", CCPConfig.VoIP_PWD);
            
            maps.put("ccp_key_subid", CCPConfig.Sub_Account);
            maps.put("ccp_key_subpwd", CCPConfig.Sub_Token);
        
            maps.put("ccp_key_useragent", MyApp.getInstance().getUser_Agent());
            device = CCPCall.createDevice(token, this, maps);
            Intent intent = new Intent(context,CallInActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every reconnect reuse and update the
            // same PendingIntent instead of creating another.
            PendingIntent pi = PendingIntent.getActivity(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
            device.setIncomingIntent(pi);
            device.enableLog(true);
            LogUtil.e("[onInitialized] sdk init success. finsh...");
        
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
    
    @Override
    public void onError(Exception excep) {
        LogUtil.e("[onError] SDK初始化错误, " + excep.getMessage());
        sendTarget(WHAT_ON_ERROR, excep);
    }
    
    
    public void setHandler(Handler handler){
        this.handler = handler;
    }
    
    public Device getDevice(){
        return device;
    }
    
    /**
     * Messages are delivered on the Handler's thread through its queue; with no handler set the
     * event is lost.
     */
    private void sendTarget(int what,Object obj){
        if(handler != null)
            handler.obtainMessage(what, obj).sendToTarget();
    }

    @Override
    public String onGetCapabilityToken() {
        return "eyJjYWxsaW5nIjoiMSIsIm1lc3NhZ2UiOiIxIiwiY3JlYXRlY29uZiI6IjEiLCJqb2luY29uZiI6IjEiLCJ0aW1lc3RhbXAiOiIxMzUxMTUwOTY5MDAwIiwiZXhwaXJlcyI6IjM2MDAifQ==";
    }

    @Override
    public void onConnected() {
        LogUtil.e("已经成功连接上云通讯平台");
        sendTarget(WHAT_ON_CONNECT, null);
    }

    @Override
    public void onDisconnect(Reason error) {
        // The cases only choose a log line; every reason, including unlisted ones, is then
        // forwarded with the Reason as obj.
        switch (error) {
            case NOTRESPONSE:
                LogUtil.e("云讯通服务器无响应，请检查网络是否可用!");
                
                break;
            case AUTHFAILED:
                LogUtil.e("云讯通账号认证失败!");
                break;
            case DECLINED:
                LogUtil.e("连接云讯通服务器被拒绝!");
                break;
            case CALLMISSED:
                LogUtil.e("未接!");
                break;
            case BUSY:
                LogUtil.e("服务器繁忙，请稍后在连接!");
                break;
            case UNKNOWN:
            default:
                LogUtil.e("未与云通讯平台进行连接,请重试");
                break;
        }
        sendTarget(WHAT_ON_DISCONNECT, error);
        // Reconnects only while the last presence event reported CONNECTED; before any presence
        // event isConnected is false, so a disconnect then is not retried.
        if(isConnected){
            ConnectVoIPServer();
        }
    }
    
    private boolean isConnected = false;

    @Override
    public void onCallAlerting(String callid) {
        // Single-value call events carry the call id string as obj.
        sendTarget(WHAT_ON_CALL_ALERTING, callid);
    }
    
    @Override
    public void onCallAnswered(String callid) {
        sendTarget(WHAT_ON_CALL_ANSWERED, callid);
    }

    @Override
    public void onCallPaused(String callid) {
        
    }

    @Override
    public void onCallPausedByRemote(String callid) {
        
    }

    @Override
    public void onCallProceeding(String callid) {
        sendTarget(WHAT_ON_CALL_PROCEEDING, callid);
    }

    @Override
    public void onCallReleased(String callid) {
        sendTarget(WHAT_ON_CALL_RELEASED, callid);
    }

    @Override
    public void onCallTransfered(String callid, String destination) {
        Bundle b = new Bundle();
        // Receivers must read these Bundle entries with the exact key strings used here, including
        // destionation.
        b.putString("com.ccp.phone.callid", callid);
        b.putString("com.ccp.phone.destionation", destination);
        sendTarget(WHAT_ON_CALL_TRANSFERED, b);
    }

    @Override
    public void onMakeCallFailed(String callid, Reason reason) {
        Bundle b = new Bundle();
        b.putString("com.ccp.phone.callid", callid);
        // Reason is stored as Serializable, so it is read back with getSerializable and a cast.
        b.putSerializable("com.ccp.phone.reason", reason);
        sendTarget(WHAT_ON_CALL_MAKECALL_FAILED, b);
    }

    @Override
    public void onMessageSendReport(int msgid, ReportState state) {
        
    }

    @Override
    public void onTextMessageReceived(String from, String text) {
        Bundle b = new Bundle();
        b.putString("com.ccp.phone.sender", from);
        b.putString("com.ccp.phone.message", text);
        sendTarget(WHAT_ON_TEXT_MESSAGE_RECEIVED, b);
    }
    
    
    @Override
    public void onCallBacking(CBState status, String selfPhone, String dstPhone) {
        Bundle b = new Bundle();
        b.putSerializable("com.ccp.phone.cbstate", status);
        b.putString("com.ccp.phone.selfphone", selfPhone);
        b.putString("com.ccp.phone.destphone", dstPhone);
        sendTarget(WHAT_ON_CALL_BACKING, b);
    }
    
    
    @Override
    public void receivePresenceEvents(APN name, NetworkState code) {
        if(code == NetworkState.CONNECTED){
            isConnected = true;
            // The condition amounts to: no device yet, or a device reporting OFFLINE; a device in
            // any other state is left alone when the network returns.
            if(getDevice() == null || (getDevice() != null && getDevice().isOnline() == Device.State.OFFLINE)){//处理网络切换对SDK的需求
                ConnectVoIPServer();
            }
        }else{
            isConnected = false;
        }
    }
    @Override
    public void onLogInfo(String msg) {
        // Uses the info level, so SDK log lines reach the Android log but never LogUtil's error
        // buffer.
        if(!TextUtils.isEmpty(msg)){
            LogUtil.i(msg);
        }
    }
    
    /**
     * Drops the context and device but keeps the handler; showNotification must not run afterwards
     * because it reads context.
     */
    public void release(){
        cancelNotification();
        context = null;
        device = null;
        mNotification = null;
    }
    
    /**
     * One Notification object is built on first use, with this text as its ticker, and then
     * reused; iconId is a string resource used as the title, not an icon.
     */
    public synchronized void showNotification(int iconLevel,int iconId,String notificationText) {
        if(mNotification == null) {
            mNotification = new Notification(R.drawable.status_level,
                    notificationText, System.currentTimeMillis());
        }
        String title = context.getResources().getString(iconId);
        mNotification.iconLevel = iconLevel;
        // Marks it ongoing while keeping any flags set earlier, so users cannot swipe it away.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.when = System.currentTimeMillis();
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(context, title, notificationText, notifyIntent);
        mNotificationManager.notify(SDK_NOTIFICATION, mNotification);
    }
    
    public void cancelNotification(){
        if(mNotificationManager != null)
            mNotificationManager.cancel(SDK_NOTIFICATION);
    }

}
