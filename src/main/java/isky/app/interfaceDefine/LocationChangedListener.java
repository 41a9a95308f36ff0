/*
 * Callbacks for each new location fix and for the reverse-geocoded street text, passed in a Bundle
 * under "street".
 */
package isky.app.interfaceDefine;

import android.location.Location;
import android.os.Bundle;

/**
 * 监听位置变化及位置反解析结果（"street"）
 */
public interface LocationChangedListener {
	void onChanged(Location location);

	void onResever(Bundle locationInfo);
}
