// Stand-in data for AMap's place services (AMap servers are not available here): a small fixed
// list of public places, shared by the search and location stand-ins. Coordinates are approximate.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    /** Columns of each DATA line (tab-separated). */
    public static final int ID = 0, NAME = 1, TYPE = 2, LAT = 3, LNG = 4, ADDRESS = 5, PROVINCE = 6,
            CITY = 7, CITY_CODE = 8, DISTRICT = 9, AREA = 10, TEL = 11;

    static final String DATA =
        "P0001\t天安门广场\t风景名胜;风景名胜;国家级景点\t39.90307\t116.39773\t北京市东城区东长安街\t北京市\t北京市\t010\t东城区\t天安门\t\n"
      + "P0002\t故宫博物院\t风景名胜;风景名胜;世界遗产\t39.91634\t116.39715\t北京市东城区景山前街4号\t北京市\t北京市\t010\t东城区\t故宫\t010-85007421\n"
      + "P0003\t天坛公园\t风景名胜;公园广场;公园\t39.88224\t116.40663\t北京市东城区天坛东里甲1号\t北京市\t北京市\t010\t东城区\t天坛\t\n"
      + "P0004\t北京站\t交通设施服务;火车站;火车站\t39.90290\t116.42721\t北京市东城区毛家湾胡同甲13号\t北京市\t北京市\t010\t东城区\t建国门\t\n"
      + "P0005\t北京西站\t交通设施服务;火车站;火车站\t39.89491\t116.32150\t北京市丰台区莲花池东路118号\t北京市\t北京市\t010\t丰台区\t六里桥\t\n"
      + "P0006\t颐和园\t风景名胜;风景名胜;世界遗产\t39.99997\t116.27550\t北京市海淀区新建宫门路19号\t北京市\t北京市\t010\t海淀区\t\t\n"
      + "P0007\t国家体育场(鸟巢)\t体育休闲服务;体育场馆;体育场馆\t39.99290\t116.39650\t北京市朝阳区国家体育场南路1号\t北京市\t北京市\t010\t朝阳区\t奥运村\t\n"
      + "P0008\t北京首都国际机场\t交通设施服务;机场相关;飞机场\t40.07990\t116.60310\t北京市顺义区首都机场路\t北京市\t北京市\t010\t顺义区\t\t\n"
      + "P0009\t外滩\t风景名胜;风景名胜;风景名胜\t31.23970\t121.49060\t上海市黄浦区中山东一路\t上海市\t上海市\t021\t黄浦区\t外滩\t\n"
      + "P0010\t人民广场\t风景名胜;公园广场;城市广场\t31.23110\t121.47520\t上海市黄浦区人民大道\t上海市\t上海市\t021\t黄浦区\t人民广场\t\n"
      + "P0011\t豫园\t风景名胜;风景名胜;国家级景点\t31.22720\t121.49210\t上海市黄浦区安仁街218号\t上海市\t上海市\t021\t黄浦区\t豫园\t\n"
      + "P0012\t东方明珠广播电视塔\t风景名胜;风景名胜;国家级景点\t31.23970\t121.49970\t上海市浦东新区世纪大道1号\t上海市\t上海市\t021\t浦东新区\t陆家嘴\t\n"
      + "P0013\t上海中心大厦\t商务住宅;楼宇;商务写字楼\t31.23350\t121.50550\t上海市浦东新区银城中路501号\t上海市\t上海市\t021\t浦东新区\t陆家嘴\t\n"
      + "P0014\t上海站\t交通设施服务;火车站;火车站\t31.24970\t121.45580\t上海市静安区秣陵路303号\t上海市\t上海市\t021\t静安区\t不夜城\t\n"
      + "P0015\t上海虹桥站\t交通设施服务;火车站;火车站\t31.19440\t121.32060\t上海市闵行区申贵路1500号\t上海市\t上海市\t021\t闵行区\t虹桥\t\n"
      + "P0016\t上海浦东国际机场\t交通设施服务;机场相关;飞机场\t31.14340\t121.80830\t上海市浦东新区启航路900号\t上海市\t上海市\t021\t浦东新区\t\t\n";

    private static List<String[]> rows;

    private Places() {}

    public static synchronized List<String[]> all() {
        if (rows == null) {
            rows = new ArrayList<>();
            for (String line : DATA.split("\n")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    public static PoiItem poi(String[] r) {
        return new PoiItem(r[ID], r[NAME], r[TYPE], new LatLonPoint(Double.parseDouble(r[LAT]),
                Double.parseDouble(r[LNG])), r[ADDRESS], r[CITY], r[DISTRICT], r[AREA], r[TEL]);
    }

    /** The place nearest to (lat, lng) within maxMetres, or null. */
    public static String[] nearest(double lat, double lng, double maxMetres) {
        String[] best = null;
        double bestD = maxMetres;
        for (String[] r : all()) {
            double d = metres(lat, lng, Double.parseDouble(r[LAT]), Double.parseDouble(r[LNG]));
            if (d <= bestD) { best = r; bestD = d; }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1) / 2, q = Math.toRadians(lng2 - lng1) / 2;
        double a = Math.sin(p) * Math.sin(p)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q) * Math.sin(q);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
