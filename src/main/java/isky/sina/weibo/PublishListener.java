/*
 * Reports the outcome of SinaWeibo.PublishWeiboInfo: success, a failure message with the HTTP
 * code, or the exception, split by type.
 */
package isky.sina.weibo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 微博信息发布状态监听接口
 */
public interface PublishListener {
	public abstract void onPublished();
	
	public abstract void onPublishFailed(String errorInfomation);
	
	public abstract void onSocketTimeoutException(SocketTimeoutException e);
	
	public abstract void onMalformedURLException(MalformedURLException e);
	
	public abstract void onIOException(IOException e);
	
	public abstract void onException(Exception e);
}
