/*
 * Two callbacks, one for the single inner carpool case and one for the single outside carpool
 * case.
 */
package isky.app.interfaceDefine;

/**
 * 只剩一条拼车信息时的监听
 */
public interface OnSingleCarpoolListener {
	void OnSingleInnerCarpool();

	void OnSignleOutsideCarpool();
}
