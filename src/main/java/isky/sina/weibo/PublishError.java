/*
 * Holds a failed publish's error code, request text and error message; the strings start empty and
 * the code starts at 0.
 */
package isky.sina.weibo;

/**
 * 微博发布失败错误信息对象
 */
public class PublishError {
	
	// 错误代码
	private int error_code;
	
	// 请求信息
	private String request = "";
	
	// 错误信息
	private String error = "";
	
	public void setRequestInfo(String requestInfo) {
		request = requestInfo;
	}
	
	public String getRequestInfo() {
		return request;
	}
	
	public void setErrorCode(int errorCode) {
		error_code = errorCode;
	}
	
	public int getErrorCode() {
		return error_code;
	}
	
	public void setErrorInfo(String errorInfo) {
		error = errorInfo;
	}
	
	public String getErrorInfo() {
		return error;
	}
}
