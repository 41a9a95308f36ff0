/*
 * Click callback for a list item that passes the clicked view and that item's data as a Bundle.
 */
package isky.app.interfaceDefine;

import android.os.Bundle;
import android.view.View;

/**
 * 列表项点击监听
 */
public interface OnItemClickListener {
	void onClick(View view, Bundle data);
}
