/*
 * Lists three map apps. Each constant returns its Android package name, which MapUtils uses to
 * direct a geo intent to that app.
 */
package elmevan.util.map;

public enum Map {
    /** 谷歌地图 */
    GOOGLE {
        @Override
        public String getPackageName() {
            return "com.google.android.apps.maps";
        }
    },
    /** 百度地图 */
    BAIDU {
        @Override
        public String getPackageName() {
            return "com.baidu.BaiduMap";
        }
    },
    /** 高德地图 */
    AMAP {
        @Override
        public String getPackageName() {
            return "com.autonavi.minimap";
        }
    };

    public abstract String getPackageName();
}
