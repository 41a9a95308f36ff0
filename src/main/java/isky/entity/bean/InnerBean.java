package isky.entity.bean;

import java.io.Serializable;

/**
 * Serializable carpool record; keep serialVersionUID unchanged or previously serialized instances
 * stop deserializing. String setters that map null to "" let the trimming getters run without
 * failing.
 */
public class InnerBean implements Serializable
{
	/**
	 * 实体数据模型简单Bean对象的序列化ID
	 */
	private static final long serialVersionUID = 201209021L;

	/**
	 * City defaults to id 1000 with name 北京; setCityName maps null to "" so getCityName can always
	 * trim.
	 */
	private int info_id=0;
	private int city_id=1000;
	private String city_name="北京";
	private String leave_place="";
	/**
	 * 181 and 91 lie outside the longitude and latitude ranges, so they mark a coordinate that was
	 * never set; the arrive pair uses the same values.
	 */
	private double leave_Longititude=181;
	private double leave_Latitude=91;
	private String arrive_Place="";
	private double arrive_Longititude=181;
	private double arrive_Latitude=91;
	private int split_Fee=0;
	private String leave_Time="";
	private int seat_Num=0;
	private int passenger_Num=0;
	private int return_Flag=0;
	private String return_Time="";
	private String info_Des="";
	private String way_Info="";
	private String car_Type="";
	private String car_Color="";
	private String car_Num="";
	private int isOverdue=0;
	// 用户属性
	private int user_id = 0;
	private String nick_name="";
	private String mobile_num="";
	private int head_id = 2;
	private String QQ_Num = "";
	private int gender=0;
	private int isSave = 0;
	// 相应车主手机
	private String b_mobile_num="";
	
	//信息类型
	private int info_type = 1;
	//申明本条信息的本人当前状态
	private int declare_status = 0 ;
	//申明状态时间
	private String declare_time="";
	// 出发点附近 乘客 与 目的地的距离
	private int start_distance=0;
	// 目的地 附近乘客与 出发点的距离
	private int end_distance=0;
	//每周相同日期
	private String leave_date=""; 
	//日期
	private String pin_date=""; 
	//有效时长
	private int duration_type = 0; 
	
	/**
	 * Plain fields; nothing here keeps unread_suite_count within suite_count.
	 */
	private boolean isSuiteable = false;
	private int suite_count = 0;
	private int unread_suite_count = 0;
	public int getInfoId()
	{
		return info_id;
	}
	/**
	 * @param infoId the info_id to set
	 */
	public void setInfoId(int infoId)
	{
		info_id = infoId;
	}
	
	
	public int getCityId()
	{
		return city_id;
	}
	
	public void setCityId(int cityId)
	{
		city_id = cityId;
	}
	public String getCityName()
	{
		// Stored text is kept untrimmed; trimming happens on every read.
		return city_name.trim();
	}
	
	public void setCityName(String cityName)
	{
		city_name = cityName == null ? "" : cityName;
	}
	
	public String getLeavePlace()
	{
		return leave_place.trim();
	}
	/**
	 * @param leavePlace the leave_place to set
	 */
	public void setLeavePlace(String leavePlace)
	{
		leave_place = leavePlace == null ? "" : leavePlace;
	}
	public double getLeaveLongi()
	{
		return leave_Longititude;
	}

	public void setLeaveLongi(double longi)
	{
		try
		{
			leave_Longititude = longi;
		} catch (Exception e)
		{
			leave_Longititude = 181;
		}
	}

	public double getLeaveLati()
	{
		return leave_Latitude;
	}
	

	public void setLeaveLati(double lati)
	{
		try
		{
			leave_Latitude = lati;
		} catch (Exception e)
		{
			leave_Latitude = 91;
		}
	}
	
	public String getArrivePlace()
	{
		return arrive_Place.trim();
	}
	/**
	 * @param arrivePlace the arrive_Place to set
	 */
	public void setArrivePlace(String arrivePlace)
	{
		arrive_Place =arrivePlace == null ? "" : arrivePlace;
	}
	public double getArriveLongi()
	{
		return arrive_Longititude;
	}

	public void setArriveLongi(double longi)
	{
		try
		{
			arrive_Longititude =longi;
		} catch (Exception e)
		{
			arrive_Longititude = 181;
		}
	}

	public double getArriveLati()
	{
		return arrive_Latitude;
	}

	public void setArriveLati(double lati)
	{
		try
		{
			arrive_Latitude = lati;
		} catch (Exception e)
		{
			arrive_Latitude = 91;
		}
	}
	
	/**
	 * @return the split_Fee
	 */
	public int getSplitFee()
	{
		return split_Fee;
	}
	/**
	 * @param fee the split_Fee to set
	 */
	public void setSplitFee(int fee)
	{
		this.split_Fee = fee;
	}
	/**
	 * @return the leave_Time
	 */
	public String getLeaveTime()
	{
		return leave_Time.trim();
	}
	/**
	 * @param leaveTime the leave_Time to set
	 */
	public void setLeaveTime(String leaveTime)
	{
		leave_Time = leaveTime == null ? "" : leaveTime;
	}
	/**
	 * @return the seat_Num
	 */
	public int getSeatNum()
	{
		return seat_Num;
	}
	/**
	 * @param seatNum the seat_Num to set
	 */
	public void setSeatNum(int seatNum)
	{
		seat_Num = seatNum;
	}
	/**
	 * @return the passenger_Num
	 */
	public int getPassengerNum()
	{
		return passenger_Num;
	}
	/**
	 * @param passengerNum the passenger_Num to set
	 */
	public void setPassengerNum(int passengerNum)
	{
		passenger_Num = passengerNum;
	}
	/**
	 * @return the return_Flag
	 */
	public int getReturnFlag()
	{
		return return_Flag;
	}
	/**
	 * @param returnFlag the return_Flag to set
	 */
	public void setReturnFlag(int returnFlag)
	{
		return_Flag = returnFlag;
	}
	/**
	 * @return the return_Time
	 */
	public String getReturnTime()
	{
		return return_Time.trim();
	}
	/**
	 * @param returnTime the return_Time to set
	 */
	public void setReturnTime(String returnTime)
	{
		return_Time = returnTime == null ? "" : returnTime;
	}
	/**
	 * @return the info_Des
	 */
	public String getRemark()
	{
		return info_Des.trim();
	}
	/**
	 * @param remark the info_Des to set
	 */
	public void setRemark(String remark)
	{
		info_Des = remark == null ? "" : remark;
	}
	/**
	 * @return the way_Info
	 */
	public String getWayInfo()
	{
		return way_Info == null ? "" : way_Info.trim();
	}
	/**
	 * @param route the way_Info to set
	 */
	public void setWayInfo(String route)
	{
		way_Info = route == null ? "" : route;
	}
	/**
	 * @return the car_Type
	 */
	public String getCarType()
	{
		return car_Type.trim();
	}
	/**
	 * @param carType the car_Type to set
	 */
	public void setCarType(String carType)
	{
		car_Type = carType == null ? "" : carType;
	}
	/**
	 * @return the car_Color
	 */
	public String getCarColor()
	{
		return car_Color.trim();
	}
	/**
	 * @param carColor the car_Color to set
	 */
	public void setCarColor(String carColor)
	{
		car_Color = carColor == null ? "" : carColor;
	}
	/**
	 * @return the car_Num
	 */
	public String getCarNum()
	{
		return car_Num.trim();
	}
	/**
	 * @param carNum the car_Num to set
	 */
	public void setCarNum(String carNum)
	{
		car_Num = carNum == null ? "" : carNum;
	}
	public int getIsOverdue()
	{
		return isOverdue;
	}
	public void setIsOverdue(int isOverdue)
	{
		this.isOverdue = isOverdue;
	}
	/**
	 * @return the user_id
	 */
	public int getUserId()
	{
		return user_id;
	}
	/**
	 * @param userId the user_id to set
	 */
	public void setUserId(int userId)
	{
		user_id = userId;
	}
	/**
	 * @return the nick_name
	 */
	public String getNickName()
	{
		return nick_name.trim();
	}
	/**
	 * @param nickName the nick_name to set
	 */
	public void setNickName(String nickName)
	{
		// Stored without a null check, and getNickName trims it, so callers must pass a non-null
		// string; the same holds for the mobile, QQ, b_mobile and declare time setters.
		nick_name = nickName;
	}
	/**
	 * @return the mobile_num
	 */
	public String getMobileNum()
	{
		return mobile_num.trim();
	}
	/**
	 * @param mobileNum the mobile_num to set
	 */
	public void setMobileNum(String mobileNum)
	{
		mobile_num = mobileNum;
	}
	/**
	 * @return the head_id
	 */
	public int getHeadId()
	{
		return head_id;
	}
	/**
	 * @param headId the head_id to set
	 */
	public void setHeadId(int headId)
	{
		head_id = headId;
	}
	/**
	 * @return the QQ_Num
	 */
	public String getQQNum()
	{
		return QQ_Num.trim();
	}
	/**
	 * @param QQNum the QQ_Num to set
	 */
	public void setQQNum(String QQNum)
	{
		QQ_Num = QQNum;
	}
	/**
	 * @return the gender
	 */
	public int getGender()
	{
		return gender;
	}
	/**
	 * @param sex the gender to set
	 */
	public void setGender(int sex)
	{
		this.gender = sex;
	}
	
	/**
	 * @return the isSave
	 */
	public int getIsSave()
	{
		return isSave;
	}
	/**
	 * @param isSaved the isSave to set
	 */
	public void setIsSave(int isSaved)
	{
		this.isSave = isSaved;
	}
		
	/**
	 * @return the b_mobile_num
	 */
	public String getBMobileNum()
	{
		return b_mobile_num.trim();
	}
	/**
	 * @param bMobileNum the b_mobile_num to set
	 */
	public void setBMobileNum(String bMobileNum)
	{
		b_mobile_num = bMobileNum;
	}
	
	//信息类型
	public int getInfoType()
	{
		return this.info_type ;
	}
	public void setInfoType(int infoType)
	{
		this.info_type = infoType;
	}
	
	//申明本条信息的本人当前状态
    public int getDeclareStatus()
    {
    	// An overdue record always reports status 5, and the 5 is written back, so a status set
    	// earlier is replaced on this read.
    	if(isOverdue>0)
    		declare_status=5;
    	
    	return this.declare_status;
    }
    
    public void setDeclareStatus(int status)
    {
    	this.declare_status = status ;
    }
    //申明状态时间
    public String getDeclareTime()
    {
    	return this.declare_time.trim();
    }
    public void setDeclareTime(String declareTime)
    {
    	this.declare_time = declareTime;
    }
    //出发点附近 乘客 与 目的地的距离
    public int getStartDistance()
    {
    	// Values above 3000 become -1 and stay -1: 3000 is returned as is, 3001 as -1.
    	// getEndDistance follows the same rule.
    	if(start_distance>3000)
    		start_distance = -1;
    	
    	return this.start_distance ;
    }
    public void setStartDistance(int distance)
    {
    	this.start_distance = distance;
    }
    
    //目的地 附近乘客与 出发点的距离
    public int getEndDistance()
    {
    	if(end_distance>3000)
    		end_distance = -1;
    	
    	return this.end_distance ;
    }
    public void setEndDistance(int distance)
    {
    	this.end_distance = distance;
    }
    
    //每周相同日期
    public String getLeaveDate()
    {
    	// An explicitly set leave date wins; otherwise the date is built from pin_date and cached,
    	// so later pin_date changes are not reflected once built.
    	if(this.leave_date!=null&&this.leave_date.length()>0)
  			 return this.leave_date.trim();
  		  //获取存储的 日期数字
	  		String periodInfo = this.pin_date;
	  		// A blank pin_date leaves leave_date empty.
	  		if(periodInfo!= null&&periodInfo.trim().length()>0)
	  		{
					char[] days = periodInfo.toCharArray();

					if (days != null)
					{
						String periodInfoFormat = "每周";
						// Each '1' at index i adds weekday i+1: "1010100" gives "每周1,3,5"; a
						// pin_date with no '1' gives just "每周".
						for (int i = 0; i < days.length; i++)
						{
							if (days[i] == '1')
							{
								// Only the first day goes in without a leading comma.
								if (periodInfoFormat.equals("每周"))
									periodInfoFormat += (i + 1);
								else
									periodInfoFormat += "," + (i + 1);
							}
						}
						
						this.leave_date = periodInfoFormat;
					}
				}
	  		
	  		return this.leave_date.trim();
    }
    
    public void setLeaveDate(String leaveDate)
    {
    	this.leave_date = leaveDate==null?"":leaveDate;
    }
    
    //日期
    public String getPinDate()
    {
    	return this.pin_date.trim();
    }
    
    public void setPinDate(String pinDate)
    {
    	this.pin_date = pinDate==null?"":pinDate;
    }
    
    //有效时长
    public int getDurationType()
    {
    	return this.duration_type;
    }
    
    public void setDurationType(int durationType)
    {
    	this.duration_type = durationType;
    }
    
	public boolean getIsSuiteAble()
	{
		return this.isSuiteable ;
	}
	
	public void setIsSuiteable(boolean isSuited)
	{
		this.isSuiteable = isSuited ;
	}
	
	public int getSuiteCount()
	{
		return this.suite_count;
	}

	public void setSuiteCount(int suiteCount)
	{
		this.suite_count = suiteCount;
	}
	
	public int getUnReadSuiteCount()
	{
		return this.unread_suite_count;
	}

	public void setUnReadSuiteCount(int unReadSuiteCount)
	{
		this.unread_suite_count = unReadSuiteCount;
	}
	
}
