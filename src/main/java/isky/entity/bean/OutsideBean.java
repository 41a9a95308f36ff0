/*
 * Serializable data holder for one out-of-town carpool listing: route cities, fee, dates, seats,
 * car, the poster's contact details, overdue and match counters, and start and end coordinates.
 * Most string getters trim on read, so those fields must hold non-null text. Two getters write
 * back into their fields: getLeaveDate builds and caches a weekly schedule text from pin_date, and
 * getDeclareStatus forces status 5 once isOverdue is positive. The coordinate defaults lie outside
 * the valid longitude and latitude ranges, so a position that was never set can be told apart from
 * a real one.
 */
package isky.entity.bean;

import java.io.Serializable;

/**
 * 外地拼车对象
 */
public class OutsideBean implements Serializable {
	private static final long serialVersionUID = 201209022L;

	private int info_type = 0;// 大类
	private int leave_city_id = 0;// 出发所在城市ID
	private String leave_city_name = "";// 出发所在城市名称
	private int arrive_city_id = 0;// 到达所在城市ID
	private String arrive_city_name = "";// 到达所在城市名称
	private int split_fee = 0;// 分摊费用
	private String leave_date = "";// 出发日期
	private String leave_time = "";// 出发时间段
	private int trip_time = 0;// 行程时长
	private int seat_num = 0;// 可搭载人数
	private int passenger_num = 0;// 拼车人数
	private int return_flag = 0;// 是否需要返程
	private String return_date = "";// 返程日期
	private String info_des = "";// 信息备注
	/**
	 * Has no initializer, so it starts at 0; it is read and written only through getSmart and
	 * setSmart.
	 */
	private int flexible_flag;// 信息是否可以灵活调整
	private String car_type = "";// 车型
	private String car_color = "";// 车辆颜色
	private int info_id = 0;// 信息ID
	/**
	 * Can be overwritten to 5 by getDeclareStatus whenever isOverdue is positive.
	 */
	private int declare_status = 0;// 信息报名状态，过期时为5
	private String declare_time = "";// 申请时间
	private int user_id = 0;// 发布人用户ID
	private String nick_name = "";// 发布人呢称
	private String mobile_num = "";// 发布人手机号码
	private int head_id = 0;// 发布人头像
	private String QQ_Num = "";// 发布人QQ号码
	private int gender = 0;// 发布人性别
	private int isSaved = 0;// 是否收藏
	private int isOverdue = 0;// 信息是否过期
	private String bMobileNum = "";// 申请人手机号
	private int isSmartOverdue = 0;// 智能信息是否过期
	private int isPassengerOverdue = 0;// 只针对乘客信息的过期
	private String way_Info = "";// 途径地地名
	/**
	 * Character i stands for weekday i + 1, so "0100100" marks days 2 and 5.
	 */
	private String pin_date = "";// 间隔日期，按位标记一周中的拼车日，'1'为拼车
	private int duration_type = 0;// 持续类型
	private String leave_place = "";// 出发点
	/**
	 * 181 and 91 are one past the largest valid longitude and latitude, so these defaults can
	 * never be real coordinates.
	 */
	private double leave_Longititude = 181.0D;// 出发点经度
	private double leave_Latitude = 91.0D;// 出发点纬度
	private String arrive_Place = "";// 目的地
	private double arrive_Longititude = 181.0D;// 目的地经度
	private double arrive_Latitude = 91.0D;// 目的地纬度
	private boolean isSuiteable = false;// 是否有符合用户的该信息,false 无，true 有
	private int suite_count = 0;// 符合用户的该信息个数
	private int unread_suite_count = 0;// 符合用户的该信息未读个数

	public int getInfoType() {
		return info_type;
	}

	public void setInfoType(int infoType) {
		info_type = infoType;
	}

	public int getLeaveCityId() {
		return leave_city_id;
	}

	public void setLeaveCityId(int leaveCityId) {
		leave_city_id = leaveCityId;
	}

	public String getLeaveCityName() {
		// The setter stores its argument unchanged, so callers must pass non-null text or this
		// trim throws NullPointerException.
		return leave_city_name.trim();
	}

	public void setLeaveCityName(String leaveCityName) {
		leave_city_name = leaveCityName;
	}

	public int getArriveCityId() {
		return arrive_city_id;
	}

	public void setArriveCityId(int arriveCityId) {
		arrive_city_id = arriveCityId;
	}

	public String getArriveCityName() {
		return arrive_city_name.trim();
	}

	public void setArriveCityName(String arriveCityName) {
		arrive_city_name = arriveCityName;
	}

	public int getSplitFee() {
		return split_fee;
	}

	public void setSplitFee(int fee) {
		split_fee = fee;
	}

	/**
	 * Returns the stored date when there is one; otherwise it formats pin_date as weekday numbers
	 * after the "每周" prefix. If pin_date is empty too, the empty leave_date comes back.
	 */
	public String getLeaveDate() {
		if (leave_date != null && leave_date.length() > 0) {
			return leave_date.trim();
		}
		// 无出发日期时，由间隔日期生成“每周1,3”形式的文字
		String periodInfo = pin_date;
		if (periodInfo != null && periodInfo.trim().length() > 0) {
			// Trace for pin_date "1010000": index 0 gives "每周1", index 2 gives "每周1,3", and the
			// zeros add nothing.
			char[] duration = periodInfo.toCharArray();
			String periodInfoFormat = "每周";
			if (duration != null) {
				for (int i = 0; i < duration.length; i++) {
					if (duration[i] == '1') {
						// The first marked day is appended straight after the prefix; each later
						// day gets a leading comma.
						if (periodInfoFormat.equals("每周"))
							periodInfoFormat += (i + 1);
						else {
							periodInfoFormat += ("," + (i + 1));
						}
					}
				}
			}
			// Caches the text in leave_date, so later calls take the first branch and ignore any
			// later change to pin_date. A pin_date with no '1' caches just "每周".
			leave_date = periodInfoFormat;
		}
		return leave_date.trim();
	}

	public void setLeaveDate(String leaveDate) {
		leave_date = leaveDate;
	}

	public String getLeaveTime() {
		return leave_time.trim();
	}

	public void setLeaveTime(String leaveTime) {
		leave_time = leaveTime;
	}

	public int getTripTime() {
		return trip_time;
	}

	public void setTripTime(int tripTime) {
		trip_time = tripTime;
	}

	public int getSeatNum() {
		return seat_num;
	}

	public void setSeatNum(int seatNum) {
		seat_num = seatNum;
	}

	public int getPassengerNum() {
		return passenger_num;
	}

	public void setPassengerNum(int passengerNum) {
		passenger_num = passengerNum;
	}

	public int getReturnFlag() {
		return return_flag;
	}

	public void setReturnFlag(int returnFlag) {
		return_flag = returnFlag;
	}

	public String getReturnDate() {
		return return_date.trim();
	}

	public void setReturnDate(String returnDate) {
		return_date = returnDate;
	}

	public String getInfoDes() {
		return info_des.trim();
	}

	public void setInfoDes(String remark) {
		info_des = remark;
	}

	/**
	 * Reads and writes flexible_flag despite the method name.
	 */
	public int getSmart() {
		return flexible_flag;
	}

	public void setSmart(int smart) {
		flexible_flag = smart;
	}

	public String getCarType() {
		return car_type.trim();
	}

	public void setCarType(String carType) {
		car_type = carType;
	}

	public String getCarColor() {
		return car_color.trim();
	}

	public void setCarColor(String carColor) {
		car_color = carColor;
	}

	public int getInfoId() {
		return info_id;
	}

	public void setInfoId(int infoId) {
		info_id = infoId;
	}

	/**
	 * The overwrite is permanent: setting isOverdue back to 0 afterwards leaves declare_status at
	 * 5 until setDeclareStatus is called again.
	 */
	public int getDeclareStatus() {
		if (isOverdue > 0) {
			declare_status = 5;
		}
		return declare_status;
	}

	public void setDeclareStatus(int status) {
		declare_status = status;
	}

	public String getDeclareTime() {
		return declare_time.trim();
	}

	public void setDeclareTime(String declareTime) {
		declare_time = declareTime;
	}

	public int getUserId() {
		return user_id;
	}

	public void setUserId(int userId) {
		user_id = userId;
	}

	public String getNickName() {
		return nick_name.trim();
	}

	public void setNickName(String nickName) {
		nick_name = nickName;
	}

	public String getMobileNum() {
		return mobile_num.trim();
	}

	public void setMobileNum(String mobileNum) {
		mobile_num = mobileNum;
	}

	public int getHeadId() {
		return head_id;
	}

	public void setHeadId(int headId) {
		head_id = headId;
	}

	public String getQQNum() {
		return QQ_Num.trim();
	}

	public void setQQNum(String QQNum) {
		QQ_Num = QQNum;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIsSaved() {
		return isSaved;
	}

	public void setIsSaved(int saved) {
		isSaved = saved;
	}

	public int getIsOverdue() {
		return isOverdue;
	}

	public void setIsOverdue(int isOverdue) {
		this.isOverdue = isOverdue;
	}

	public String getBMobileNum() {
		return bMobileNum.trim();
	}

	public void setBMobileNum(String mobileNum) {
		bMobileNum = mobileNum;
	}

	public int getIsSmartOverdue() {
		return isSmartOverdue;
	}

	public void setIsSmartOverdue(int isOverdue) {
		this.isSmartOverdue = isOverdue;
	}

	/**
	 * Backs the isPassengerOverdue field; the spelling of the accessor names must be kept for
	 * callers.
	 */
	public int getPasengerOverdue() {
		return isPassengerOverdue;
	}

	public void setPasengerOverdue(int isOverdue) {
		this.isPassengerOverdue = isOverdue;
	}

	public String getWayInfo() {
		// Unlike most getters, this one guards against null before trimming.
		return way_Info == null ? "" : way_Info.trim();
	}

	public void setWayInfo(String route) {
		way_Info = route == null ? "" : route;
	}

	public String getPinDate() {
		return pin_date.trim();
	}

	public void setPinDate(String pinDate) {
		// This setter and the place and route setters turn null into "", so their getters can trim
		// safely; the other string setters store null as given.
		pin_date = pinDate == null ? "" : pinDate;
	}

	public int getDurationType() {
		return duration_type;
	}

	public void setDurationType(int durationType) {
		this.duration_type = durationType;
	}

	public String getLeavePlace() {
		return leave_place.trim();
	}

	public void setLeavePlace(String leavePlace) {
		leave_place = leavePlace == null ? "" : leavePlace;
	}

	public double getLeaveLongi() {
		return leave_Longititude;
	}

	public void setLeaveLongi(double longi) {
		try {
			leave_Longititude = longi;
		} catch (Exception e) {
			leave_Longititude = 181;
		}
	}

	public double getLeaveLati() {
		return leave_Latitude;
	}

	public void setLeaveLati(double lati) {
		try {
			leave_Latitude = lati;
		} catch (Exception e) {
			leave_Latitude = 91;
		}
	}

	public String getArrivePlace() {
		return arrive_Place.trim();
	}

	public void setArrivePlace(String arrivePlace) {
		arrive_Place = arrivePlace == null ? "" : arrivePlace;
	}

	public double getArriveLongi() {
		return arrive_Longititude;
	}

	public void setArriveLongi(double longi) {
		try {
			arrive_Longititude = longi;
		} catch (Exception e) {
			arrive_Longititude = 181;
		}
	}

	public double getArriveLati() {
		return arrive_Latitude;
	}

	public void setArriveLati(double lati) {
		try {
			arrive_Latitude = lati;
		} catch (Exception e) {
			arrive_Latitude = 91;
		}
	}

	/**
	 * The getter name differs in case from the setter name, so reflective property lookups will
	 * not pair them.
	 */
	public boolean getIsSuiteAble() {
		return isSuiteable;
	}

	public void setIsSuiteable(boolean isSuited) {
		isSuiteable = isSuited;
	}

	public int getSuiteCount() {
		return suite_count;
	}

	public void setSuiteCount(int suiteCount) {
		suite_count = suiteCount;
	}

	public int getUnReadSuiteCount() {
		return unread_suite_count;
	}

	public void setUnReadSuiteCount(int unReadSuiteCount) {
		unread_suite_count = unReadSuiteCount;
	}

}
