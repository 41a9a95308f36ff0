package com.WELVIZA.phone;

/**
 * Implementers must supply every callback, since the interface gives no default bodies; most
 * callbacks identify the call by sessionId.
 */
public interface CCPCallEvent {
	//附加串的类型
	public final static int	USERDATA_FOR_TOKEN = 0;
	/**
	 * The attached-string type codes are distinct consecutive ints starting at 0, so a new type
	 * needs an unused value.
	 */
	public final static int	USERDATA_FOR_USER_AGENT = 1;
	public final static int	USERDATA_FOR_INVITE = 2;
	//类型0这里为Token
	//类型1UA
	//类型2INVITE
	
	/**
	 * 收到来电通知
	 * @param type
	 * @param sessionId
	 * @param mySelf
	 */
	void onIncomingCallReceived(int type, String sessionId, String mySelf);
	
	/**
	 * 来电回复通知
	 * @param type
	 * @param reason
	 * @param sessionId
	 */
	void onCallBacking(int type, String reason, String sessionId);
	
	/**
	 * 内部通话已建立
	 * @param sessionId
	 */
	void onCallAnswered(String sessionId);
	
	/**
	 * 连接成功
	 */
	void onConnected();
	
	/**
	 * 主动连未被接受,手动挂机,网络断开,连接异常断开
	 */
	void onDisconnect();
	
	/**
	 * 连接服务器异常，error为错误码
	 * @param error
	 */
	void onConnectError(int error);
	
	/**
	 * 消息发送响应处理
	 */
	void onMessageSendReport(String msgId, int state);
	
	/**
	 * 收到文本消息回调
	 */
	void onTextMessageReceived(String msgId, String msg);
	
	/**
	 * 正在响铃
	 * @param sessionId
	 */
	void onCallAlerting(String sessionId);
	
	/**
	 * 挂机
	 * @param sesionId
	 */
	void onCallReleased(String sesionId);
	
	/**
	 * 呼叫失败
	 * @param sessionId
	 * @param reason
	 */
	void onMakeCallFailed(String sessionId, int reason);
	
	void onLogInfo(String msg);
	
	void onCallProceeding(String sessionId);
	
	void onCallTransfered(String sessionId, String status);
	
	/**
	 * Each call carries a single DTMF character.
	 */
	void onDtmfReceived(String sessionId, char c);
	
	void onCallPaused(String sessionId);
	
	void onCallPausedByRemote(String sessionId);
}
