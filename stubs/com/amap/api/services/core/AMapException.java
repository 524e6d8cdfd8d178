// Stand-in for AMap's search SDK (AMap servers are not available here): the result codes the
// search stand-ins answer with.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
    /** Stand-in's own code: nothing found within the query's radius. */
    public static final int CODE_AMAP_NO_RESULT = 1903;
}
