/*
 * Mutable holder for a user's profile, car, social-account and login fields. Ids that arrive as
 * text are parsed in setUserId, setGender and setHeadId, falling back to 0, -1 and 0 when parsing
 * fails. Profile and car setters replace null with "", while the token, social and password
 * setters store their argument as given and most getters trim on read.
 */
package isky.entity.bean;

/**
 * 用户信息对象
 */
public class User {
	private int userId = 0;// 用户id
	private String mobileNum = "";// 用户手机
	private String emailAddr = "";// 用户邮箱
	private String nick_name = "";// 用户呢称
	private int gender = -1;// 用户性别
	private int head_id = 0;// 用户头像
	private String car_type = "";// 车型
	private String car_color = "";// 颜色
	private String car_num = "";// 车牌
	private String oauth_token = "";// 用户分享token
	private String oauth_secret = "";// 用户分享secret
	/**
	 * Held as text with default "0", unlike the numeric userId.
	 */
	private String social_Id = "0";// 用户社区id
	private String social_Name = "";// 用户社区呢称
	private int social_Type = 1;// 社区类型
	private int user_type = 1;// 用户验证类型
	private String user_pwd = "";// 用户验证密码
	private int pwd_set_flag = 0;// 是否设置过密码。0：否。大于0：是。
	private int user_role = 0;// 标记用户系统角色

	public void setUserId(String p_user_id) {
		try {
			// Trims before parsing, so " 42 " becomes 42. Null or non-numeric input makes trim or
			// parseInt throw, and the catch stores 0.
			userId = Integer.parseInt(p_user_id.trim());
		} catch (Exception e) {
			userId = 0;
		}
	}

	public int getUserId() {
		return userId;
	}

	public void setMobileNum(String p_mobileNum) {
		mobileNum = p_mobileNum == null ? "" : p_mobileNum;
	}

	public String getMobileNum() {
		return mobileNum.trim();
	}

	public void setEmailAddr(String p_email_addr) {
		emailAddr = p_email_addr == null ? "" : p_email_addr;
	}

	public String getEmailAddr() {
		return emailAddr.trim();
	}

	public void setNickName(String p_nickName) {
		nick_name = p_nickName == null ? "" : p_nickName;
	}

	public String getNickName() {
		return nick_name.trim();
	}

	public void setGender(String p_gender) {
		try {
			// No trim here, so " 1" fails to parse and the gender falls back to -1.
			gender = Integer.parseInt(p_gender);
		} catch (Exception e) {
			gender = -1;
		}
	}

	public int getGender() {
		return gender;
	}

	public void setHeadId(String p_headId) {
		try {
			head_id = Integer.parseInt(p_headId);
		} catch (Exception e) {
			head_id = 0;
		}
	}

	public int getHeadId() {
		return head_id;
	}

	public void setCarType(String p_carType) {
		car_type = p_carType == null ? "" : p_carType;
	}

	public String getCarType() {
		return car_type.trim();
	}

	public void setCarColor(String p_carColor) {
		car_color = p_carColor == null ? "" : p_carColor;
	}

	public String getCarColor() {
		return car_color.trim();
	}

	public void setCarNum(String p_carNum) {
		car_num = p_carNum == null ? "" : p_carNum;
	}

	public String getCarNum() {
		return car_num.trim();
	}

	public String getOauthToken() {
		return oauth_token.trim();
	}

	public void setOauthToken(String token) {
		this.oauth_token = token;
	}

	public String getOauthSecret() {
		return oauth_secret.trim();
	}

	public void setOauthSecret(String secret) {
		this.oauth_secret = secret;
	}

	public String getSocialId() {
		return social_Id.trim();
	}

	public void setSocialId(String socialId) {
		this.social_Id = socialId;
	}

	public String getSocialName() {
		return social_Name.trim();
	}

	public void setSocialName(String socialName) {
		this.social_Name = socialName;
	}

	public int getSocialType() {
		return social_Type;
	}

	public void setSocialType(int socialType) {
		this.social_Type = socialType;
	}

	public int getUserType() {
		return user_type;
	}

	public void setUserType(int userType) {
		this.user_type = userType;
	}

	public String getUserPwd() {
		// The only string getter that returns its value untrimmed.
		return user_pwd;
	}

	public void setUserPwd(String userPwd) {
		this.user_pwd = userPwd;
	}

	public boolean getIsModifyed() {
		// Any positive flag counts as set: 2 gives true, while 0 or a negative value gives false.
		return pwd_set_flag > 0;
	}

	public void setIsModifyed(int isModify) {
		this.pwd_set_flag = isModify;
	}
	public int getUserRole() {
		return user_role;
	}

	public void setUserRole(int userRole) {
		this.user_role = userRole;
	}
}
