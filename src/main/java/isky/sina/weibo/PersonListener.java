/*
 * Reports the outcome of SinaWeibo.GetUserInfo: the parsed user, a failure message, or the
 * exception raised, split by type.
 */
package isky.sina.weibo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public interface PersonListener {
	public abstract void onCompleted(SinaWeiboUser sinaUser);
	
	public abstract void onGetFailed(String errorInfomation);
	
	public abstract void onSocketTimeoutException(SocketTimeoutException e);
	
	public abstract void onMalformedURLException(MalformedURLException e);
	
	public abstract void onIOException(IOException e);
	
	public abstract void onException(Exception e);
}
