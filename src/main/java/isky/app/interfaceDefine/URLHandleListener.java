/*
 * Outcome callbacks for one network request: the response text on success, or one of four failure
 * callbacks, three of which carry the exception.
 */
package isky.app.interfaceDefine;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 网络请求结果监听
 */
public interface URLHandleListener {
	void onURLConnected(String response);

	void onURLConnectFailed();

	void onURLConnectTimeOut(SocketTimeoutException e);

	void onURLLinkExcetpion(MalformedURLException e);

	void onURLIOException(IOException e);
}
