// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): the events a Device reports.
package com.brinofen.phone.core.voice;

public interface DeviceListener {
    enum Reason { NOTRESPONSE, AUTHFAILED, DECLINED, CALLMISSED, BUSY, UNKNOWN, PAYMENT }

    enum CBState { SUCCESS, FAILED }

    enum APN { WIFI, MOBILE }

    enum NetworkState { CONNECTED, DISCONNECTED }

    enum ReportState { SUCCESS, FAILED }

    String onGetCapabilityToken();

    void onConnected();

    void onDisconnect(Reason reason);

    void onCallAlerting(String callid);

    void onCallAnswered(String callid);

    void onCallPaused(String callid);

    void onCallPausedByRemote(String callid);

    void onCallProceeding(String callid);

    void onCallReleased(String callid);

    void onCallTransfered(String callid, String destination);

    void onMakeCallFailed(String callid, Reason reason);

    void onMessageSendReport(int msgid, ReportState state);

    void onTextMessageReceived(String from, String text);

    void onCallBacking(CBState state, String selfPhone, String destPhone);

    void receivePresenceEvents(APN apn, NetworkState state);

    void onLogInfo(String msg);
}
