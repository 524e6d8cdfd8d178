// Stand-in for AMap's map SDK (a native GL renderer, not available here): map option constants.
package com.amap.api.maps;

public final class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    private AMapOptions() {
    }
}
