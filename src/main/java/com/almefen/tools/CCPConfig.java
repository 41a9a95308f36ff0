/*
 * Public, mutable static strings that hold the VoIP account ID and password, plus the sub-account
 * and sub-token.
 */
package com.almefen.tools;

/**
 * 云通讯账号配置（占位值，发布前填入自己的账号）
 */
public class CCPConfig {
	public static String VoIP_ID = "YOUR_VOIP_ID";
	public static String VoIP_PWD = "YOUR_VOIP_PWD";
	public static String Sub_Account = "YOUR_SUB_ACCOUNT";
	public static String Sub_Token = "YOUR_SUB_TOKEN";
}
