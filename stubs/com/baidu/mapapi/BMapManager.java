// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: the map engine needs
// no key and works offline.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(String key, Object listener) {
        return true;
    }
}
