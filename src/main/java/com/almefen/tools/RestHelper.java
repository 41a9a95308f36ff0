/*
 * Creates a sub-account through a REST call over HTTPS, signed with an MD5 of account id, token
 * and a formatted timestamp and authorised by a Base64 header of id and timestamp, with an escaped
 * XML body. The reply text is parsed into a SubAccount, and any failure during the request or
 * parsing yields null. The server address and port are public mutable fields that VoiceHelper also
 * reads when connecting.
 */
package com.almefen.tools;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.brinofen.phone.core.voice.HttpHelper;
import com.brinofen.phone.core.voice.Log4Util;
import com.brinofen.phone.core.voice.RestApiParser;
import com.brinofen.phone.core.voice.VoiceUtil;
import com.brinofen.phone.core.voice.model.SubAccount;
import com.brinofen.phone.core.voice.token.Base64;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 
 * 类说明： 创建子账号帮助类
 */
public class RestHelper {
    public static final String TAG = RestHelper.class.getSimpleName();
    
    //云通讯REST服务器地址
    public static String REST_SERVER_ADDRESS = "app.cloopen.com";
    //REST服务器端口
    public static String REST_SERVER_PORT = "8883";
    
    private RestHelper() {};
    /**
     * 创建子账号
     * @param accountSid 主帐号
     * @param authToken 主帐号Token
     * @param appId 应用ID
     * @param nikename 子账号名称（昵称）
     * @return 创建的子账号，失败时为null
     */
    public static SubAccount createSubAccount(String accountSid, String authToken, String appId, String nikename) {
        // The same timestamp must feed both the signature and the Authorization header, so it is
        // computed once here.
        long time = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(time);
        
        String sig = VoiceUtil.md5(accountSid + authToken + timestamp);
        

        StringBuffer buffer = new StringBuffer("https://" + REST_SERVER_ADDRESS + ":" + REST_SERVER_PORT);
        buffer.append("/cloudcom/2012-08-20/SubAccounts");
        buffer.append("?sig=");
        buffer.append(sig);
        Log4Util.w("SDK_DEVICE", "url: "+buffer+"\r\n");
        //判断地址是否合法
        if (!URLUtil.isHttpsUrl(buffer.toString())) {
            throw new RuntimeException("address invalid.");
        }

        String auth = Base64.encode((accountSid+":" + timestamp).getBytes());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/xml");
        headers.put("Content-Type", "application/xml;charset=utf-8");
        headers.put("Authorization", auth);
	        
        String body = "<SubAccount>"+
					"<appId>"+escapeXml(appId)+"</appId>"+
					"<friendlyName>"+escapeXml(nikename)+"</friendlyName>"+
					"<parentAccountSid>"+escapeXml(accountSid)+"</parentAccountSid>"+
					"<type>1</type>"+
					"<status>1</status>"+
				      "</SubAccount>";
          Log4Util.i(TAG, body);
        try {
            String result = HttpHelper.httpPost(buffer.toString(), headers, body);
            Log4Util.w("SDK_DEVICE", result+"\r\n");
            // A null reply or an unexpected parse result throws inside the try and ends in the
            // null return below.
            return (SubAccount) RestApiParser.doParser(980102, new ByteArrayInputStream(result.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (headers != null) {
                headers.clear();
            }
        }

        return null;
    }

    // 转义XML特殊字符，null保持不变
    private static String escapeXml(String value) {
        // htmlEncode escapes characters such as < and &; a null value stays null, and the string
        // concatenation above then writes the text null into the element.
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
