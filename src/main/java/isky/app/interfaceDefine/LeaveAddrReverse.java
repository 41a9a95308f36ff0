/*
 * Callback that receives the longitude and latitude, as strings, resolved from an address.
 */
package isky.app.interfaceDefine;

/**
 * 地址解析为经纬度后回调
 */
public interface LeaveAddrReverse {
	void OnReversed(String longi, String lati);
}
