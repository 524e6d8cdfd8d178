// Stand-in for AMap's map SDK (a native GL renderer, not available here): a point in the engine's
// integer map coordinates.
package com.autonavi.amap.mapcore;

public class IPoint {
    public int x;
    public int y;
}
