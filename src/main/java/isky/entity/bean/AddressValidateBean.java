/*
 * Holds the result of matching an address to a city: a city flag, the matched city name, and the
 * street part left after that name is removed.
 */
package isky.entity.bean;

public class AddressValidateBean
{
	private boolean isCityAddr=false;

	private String matchCityName="";
	/**
	 * Filled only by setStreetAddress, which strips whatever matchCityName holds at that moment,
	 * so set the city name first.
	 */
	private String street_address="";

	// 设置是否是城市
	public void setIsCityAddr(boolean isCity)
	{
		this.isCityAddr = isCity;
	}
	// 获取是否是城市
	public boolean getIsCityAddr()
	{
		return isCityAddr;
	}
	
	// 设置城市名称
	public void setMatchCityName(String cityName)
	{
		this.matchCityName = cityName;
	}
	// 获取城市名称
	public String getMatchCityName()
	{
		return matchCityName;
	}
	
	// 设置街道地址
	public void setStreetAddress(String address)
	{
		// 去除匹配城市和“市” 字符串
		this.street_address = address.replace(matchCityName, "").replace("市","").trim();
	}
	// 获取街道地址
	public String getStreetAddress()
	{
		return street_address;
	}
}
