/*
 * Regex checks for a mobile number and a login password; null fails both.
 */
package isky.help.tool;

/**
 * 输入验证
 */
public class ValidateTool {

	/**
	 * 11位手机号码
	 */
	public static boolean ValidateMobileNum(String mobileNum) {
		// matches needs the whole string to fit, for example 13812345678.
		return mobileNum != null && mobileNum.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码只能由6-16位字母数字组成
	 */
	public static boolean ValidateLoginPwd(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
	}
}
