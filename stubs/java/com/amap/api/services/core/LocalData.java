// Stand-in for the AMap search service (not served here): the small local list of districts and
// places that the stand-in search classes answer from, and the distance they compute.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.district.DistrictItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AMap search service, which asks its servers, every district, place and distance here
 * comes only from the two fixed tables below, so a name or adcode outside them finds nothing.
 */
public final class LocalData {
    // level name,adcode,citycode,lat,lng (level 0 country, 1 province, 2 city, 3 district)
    private static final String[][] D = rows("0中国,100000,,39.904989,116.405285/"
            + "1北京市,110000,010,39.904989,116.405285/2北京城区,110100,010,39.904989,116.405285/"
            + "3东城区,110101,010,39.917544,116.418757/3西城区,110102,010,39.915309,116.366794/"
            + "3朝阳区,110105,010,39.921489,116.486409/3海淀区,110108,010,39.956074,116.310316/"
            + "1上海市,310000,021,31.231706,121.472644/2上海城区,310100,021,31.231706,121.472644/"
            + "3黄浦区,310101,021,31.222771,121.490317/3徐汇区,310104,021,31.179973,121.43752/"
            + "3浦东新区,310115,021,31.245944,121.567706/"
            + "1广东省,440000,,23.125178,113.280637/2广州市,440100,020,23.125178,113.280637/"
            + "3越秀区,440104,020,23.125624,113.280714/3天河区,440106,020,23.13559,113.335367/"
            + "2深圳市,440300,0755,22.547,114.085947/3福田区,440304,0755,22.541009,114.050096/"
            + "3南山区,440305,0755,22.531221,113.92943/"
            + "1浙江省,330000,,30.287459,120.153576/2杭州市,330100,0571,30.287459,120.153576/"
            + "3上城区,330102,0571,30.242,120.169/3西湖区,330106,0571,30.272934,120.147376/"
            + "1四川省,510000,,30.659462,104.065735/2成都市,510100,028,30.659462,104.065735/"
            + "3锦江区,510104,028,30.657689,104.080989/3武侯区,510107,028,30.630862,104.05167");
    // title,typeCode,typeDes,lat,lng,adcode,address,tel
    private static final String[][] P = rows("故宫博物院,140100,科教文化服务;博物馆,39.916345,116.397155,110101,景山前街4号,010-85007938/"
            + "天安门广场,110200,风景名胜;风景名胜,39.903182,116.397755,110101,东长安街,/"
            + "王府井百货大楼,060101,购物服务;商场;购物中心,39.914135,116.410919,110101,王府井大街255号,010-65126677/"
            + "全聚德(前门店),050100,餐饮服务;中餐厅,39.897963,116.398338,110101,前门大街30号,010-67011379/"
            + "北京饭店,100100,住宿服务;宾馆酒店,39.909985,116.408224,110101,东长安街33号,010-65137766/"
            + "西单大悦城,060101,购物服务;商场;购物中心,39.910796,116.372848,110102,西单北大街131号,/"
            + "麦颂KTV(西单店),080302,体育休闲服务;娱乐场所;KTV,39.9089,116.3742,110102,西单北大街120号,/"
            + "三里屯太古里,060101,购物服务;商场;购物中心,39.933508,116.454567,110105,三里屯路19号,/"
            + "星巴克(国贸店),050500,餐饮服务;咖啡厅,39.909652,116.460047,110105,建国门外大街1号,/"
            + "朝阳公园,110101,风景名胜;公园广场;公园,39.943912,116.478783,110105,朝阳公园南路1号,/"
            + "万达影城(CBD店),080601,体育休闲服务;影剧院;电影院,39.907887,116.474306,110105,建国路93号,/"
            + "中关村广场购物中心,060101,购物服务;商场;购物中心,39.983436,116.307999,110108,中关村大街15号,/"
            + "海底捞火锅(中关村店),050100,餐饮服务;中餐厅;火锅店,39.9822,116.3114,110108,中关村大街19号,/"
            + "颐和园,110200,风景名胜;风景名胜,39.999982,116.275461,110108,新建宫门路19号,010-62881144/"
            + "外滩,110200,风景名胜;风景名胜,31.240186,121.490479,310101,中山东一路,/"
            + "上海博物馆,140100,科教文化服务;博物馆,31.228325,121.475572,310101,人民大道201号,/"
            + "港汇恒隆广场,060101,购物服务;商场;购物中心,31.1955,121.4375,310104,虹桥路1号,/"
            + "正大广场,060101,购物服务;商场;购物中心,31.236,121.4978,310115,陆家嘴西路168号,/"
            + "正佳广场,060101,购物服务;商场;购物中心,23.1326,113.3271,440106,天河路228号,/"
            + "花城广场,110101,风景名胜;公园广场;城市广场,23.1192,113.3256,440106,珠江新城,/"
            + "星河COCO Park,060101,购物服务;商场;购物中心,22.5335,114.0555,440304,福华三路268号,/"
            + "深圳湾公园,110101,风景名胜;公园广场;公园,22.5237,113.9464,440305,滨海大道,/"
            + "西湖,110200,风景名胜;风景名胜,30.2431,120.1502,330106,龙井路1号,/"
            + "春熙路,060101,购物服务;商业街,30.657,104.081,510104,春熙路,/"
            + "武侯祠,110200,风景名胜;风景名胜,30.6463,104.0478,510107,武侯祠大街231号,");

    private LocalData() {
    }

    private static String[][] rows(String s) {
        String[] r = s.split("/");
        String[][] out = new String[r.length][];
        for (int i = 0; i < r.length; i++) out[i] = r[i].split(",", -1);
        return out;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Great-circle distance in meters. */
    public static float meters(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (float) (12742000 * Math.asin(Math.sqrt(a)));
    }

    public static float meters(LatLonPoint a, LatLonPoint b) {
        return meters(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    private static int level(int i) {
        return D[i][0].charAt(0) - '0';
    }

    private static double num(String[] r, int i) {
        return Double.parseDouble(r[i]);
    }

    /** Index of the district nearest to the point. */
    public static int nearest(double lat, double lng) {
        int best = 0;
        float min = Float.MAX_VALUE;
        for (int i = 0; i < D.length; i++) {
            float m = meters(lat, lng, num(D[i], 3), num(D[i], 4));
            if (level(i) == 3 && m < min) {
                min = m;
                best = i;
            }
        }
        return best;
    }

    /** {province, city, district, citycode, adcode} of a district; a municipality is its own city. */
    public static String[] region(int i) {
        String[] out = {"", "", D[i][0].substring(1), D[i][2], D[i][1]};
        for (int j = i; j > 0; j--) {
            int l = level(j);
            if (l < 3 && out[l - 1].isEmpty()) out[l - 1] = D[j][0].substring(1);
        }
        if (out[1].endsWith("城区")) out[1] = out[0];
        return out;
    }

    private static DistrictItem item(int i, int depth) {
        DistrictItem d = new DistrictItem();
        d.setName(D[i][0].substring(1));
        d.setAdcode(D[i][1]);
        d.setCitycode(D[i][2]);
        d.setCenter(new LatLonPoint(num(D[i], 3), num(D[i], 4)));
        d.setLevel(new String[]{"country", "province", "city", "district"}[level(i)]);
        List<DistrictItem> sub = new ArrayList<>();
        for (int j = i + 1; depth > 0 && j < D.length && level(j) > level(i); j++) {
            if (level(j) == level(i) + 1) sub.add(item(j, depth - 1));
        }
        d.setSubDistrict(sub);
        return d;
    }

    /** The district named by keyword (name or adcode), with depth levels below it; empty if unknown. */
    public static ArrayList<DistrictItem> district(String keyword, int depth) {
        ArrayList<DistrictItem> out = new ArrayList<>();
        for (int i = 0; i < D.length && out.isEmpty(); i++) {
            if (D[i][0].substring(1).equals(keyword) || D[i][1].equals(keyword)) out.add(item(i, depth));
        }
        return out;
    }

    /** Every place of the list, as new items. */
    public static List<PoiItem> pois() {
        List<PoiItem> out = new ArrayList<>();
        for (int i = 0; i < P.length; i++) {
            String[] p = P[i];
            PoiItem poi = new PoiItem(String.format("B0%03d", i + 1), new LatLonPoint(num(p, 3), num(p, 4)), p[0], p[6]);
            int d = 0;
            while (!D[d][1].equals(p[5])) d++;
            String[] r = region(d);
            poi.typeCode = p[1];
            poi.typeDes = p[2];
            poi.provinceName = r[0];
            poi.setCityName(r[1]);
            poi.adName = r[2];
            poi.cityCode = r[3];
            poi.adCode = r[4];
            poi.tel = p[7];
            out.add(poi);
        }
        return out;
    }

    /** Whether the place lies in the area given by name, adcode or citycode. */
    public static boolean inArea(PoiItem p, String area) {
        if (area == null || area.isEmpty()) return true;
        if (area.matches("\\d+")) {
            return area.equals(p.cityCode) || p.adCode.startsWith(area.replaceAll("(00)+$", ""));
        }
        return area.equals(p.provinceName) || area.equals(p.getCityName()) || area.equals(p.adName);
    }
}
