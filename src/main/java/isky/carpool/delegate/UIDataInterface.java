/*
 * Callbacks through which the service layer hands full results, per-item refreshes, empty results
 * and failures to a screen, each tagged by msgId.
 */
package isky.carpool.delegate;

/**
 * 服务层把数据交给界面
 */
public interface UIDataInterface {
	void onDataArrived(Object obj, int msgId);

	void onItemRefreshDataArrived(int index, Object obj, int msgId, int dataType);

	void onDataEmpty(String message, int msgId);

	void onRequestFailed(String message, int msgId);
}
