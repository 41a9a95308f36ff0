/*
 * Holds one request parameter as a name and value pair. FormatPostParams and FormatGetParams read
 * these in list order to build the form body or query string.
 */
package isky.sina.weibo;

/**
 * HTTP请求参数对象类
 * 
 * @see 定义HTTP请求参数名key和value的集合
 */
public class HttpParamater {
	
	// 参数名和参数值
	private String paramater_name = "";
	private String paramater_value = "";
	
	public HttpParamater(String paramaterName,String paramaterValue) {
		setParamaterName(paramaterName);
		setParamaterValue(paramaterValue);
	}
	
	public String getParamaterName() {
		return paramater_name;
	}

	public void setParamaterName(String paramaterName) {
		this.paramater_name = paramaterName;
	}

	public String getParamaterValue() {
		return paramater_value;
	}

	public void setParamaterValue(String paramaterValue) {
		this.paramater_value = paramaterValue;
	}
	
}
