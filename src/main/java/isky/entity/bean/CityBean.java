/*
 * Mutable city record whose accessors store and return values unchanged; the three-argument
 * constructor fills id, name and address through the setters and leaves the other fields at their
 * declared defaults.
 */
package isky.entity.bean;

public class CityBean 
{
    private int imageId = 0;
	/**
	 * Defaults to 1000 when no id is given, as with the no-argument constructor.
	 */
	private int cityId = 1000;
	private String cityName="";
	private String cityAddr="";
	private String cityAbbr = "";
	private int open_flage =0;
	private int info_type = 2;
	
	public CityBean()
	{
		
	}

	public CityBean(int p_cityId,String p_cityName,String p_cityAddr)
	{
		setCityId(p_cityId);
		setCityName(p_cityName);
		SetCityAddr(p_cityAddr);
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int id) {
		this.imageId = id;
	}
	
	public int getCityId() {
		return cityId;
	}

	public void setCityId(int pCityId) {
		this.cityId = pCityId;
	}

	public void setCityName(String p_cityName)
	{
		this.cityName = p_cityName;
	}
	
	public String getCityName()
	{
		return cityName;
	}
	
	/**
	 * Note the capitalised SetCityAddr and GetCityAddr, unlike the other accessors; callers must
	 * use these exact names.
	 */
	public void SetCityAddr(String p_cityAddr)
	{
		this.cityAddr = p_cityAddr;
	}
	
	public String GetCityAddr()
	{
		return cityAddr;
	}
	
	//缩写
	public void setCityAbbr(String city_abbr)
	{
		this.cityAbbr=city_abbr;
	}
	
	public String getCityAbbr()
	{
		return this.cityAbbr;
	}
	
	public void setOpenFlag(int openFlag)
	{
		this.open_flage = openFlag;
	}
	
	public int getOpenFlag()
	{
		return this.open_flage;
	}
	
	public void setInfoType(int infoType)
	{
		this.info_type = infoType;
	}
	
	public int getInfoType()
	{
		return this.info_type ;
	}
}
