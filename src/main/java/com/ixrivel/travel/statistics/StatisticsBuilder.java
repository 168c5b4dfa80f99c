/*
 * Builds single analytics records as JSON for the app's pages. Most builder methods fill a small
 * data object (type, name, value, index, plus channel ids) and hand it to init. init wraps it with
 * the user id, IP, server-adjusted time in seconds, the prefixed page name, the device id and the
 * channel, and stores the result as a one-element JSONArray. Every caller reaches one shared
 * instance through getIntstance, and each record replaces the last in the array field, so a caller
 * builds a record and reads it with toJsonString before building the next. Builders return this so
 * the two calls chain. Nested enums implementing StatisticsType pair event names with their page,
 * and StatisticsObject holds data prepared ahead of sending.
 */
package com.ixrivel.travel.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;

import elmevan.system.ELog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计构造
 */
public class StatisticsBuilder {

    /**
     * Created lazily in getIntstance under the class lock; every caller shares this one instance
     * and so shares one array.
     */
    private static StatisticsBuilder instance;

    /**
     * Holds the last record built by init as a one-element array. Each init call replaces it, so
     * an earlier record is lost unless toJsonString read it first; reset sets it to null.
     */
    private JSONArray array;

    /**
     * Index sent for records not tied to a position in a list; the simpleStatisticsBuilder
     * overloads pass the same value as a bare -1.
     */
    public static final int INDEX_EMPTY = -1;

    /**
     * The null check and the assignment both run under the class lock, so two threads asking at
     * once still get the same instance.
     */
    public static StatisticsBuilder getIntstance() {
        synchronized (StatisticsBuilder.class) {
            if (instance == null) {
                instance = new StatisticsBuilder();
            }

            return instance;
        }
    }

    /**
     * 返回的json的string
     */
    public String toJsonString() {
        // Serializes the current record, using the instrumented toString helper when array is a
        // JSONArray. Read it right after a builder call, because the next builder call replaces
        // the record.
        synchronized (this) {
            if (!(array instanceof JSONArray)) {
                return array.toString();
            } else {
                return NBSJSONArrayInstrumentation.toString(array);
            }
        }
    }

    /**
     * Drops the stored record; returns this so a new builder call can be chained after it.
     */
    public StatisticsBuilder reset() {
        synchronized (this) {
            array = null;
            return this;
        }
    }

    /**
     * init
     * 
     * @param mid
     * @param viewType
     * @param identity
     * @param data
     * @throws JSONException
     */
    private void init(int mid, String viewType, String identity, Object data) throws JSONException {
        // Starts a new one-element array, so a record from an earlier call is replaced rather than
        // appended. Time is (currentTimeMillis + SERVER_TIME_OFFSET) / 1000 with integer division:
        // 10,500 ms plus an offset of 1,200 gives 11. Callers pass 0 as mid when App.SELF is null.
        synchronized (this) {
            array = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("mid", mid);
            json.put("ip", App.PHONE.getIp());
            json.put("time", (System.currentTimeMillis() + App.SERVER_TIME_OFFSET) / 1000);
            // The page name is always prefixed, so callers pass the bare name: "poi_detail" goes
            // out as "a2.poi_detail".
            json.put("viewType", "a2." + viewType);
            json.put("identity", identity);
            // data must be non-null. It is stored as its JSON text, so the record's data field is
            // a string that holds nested JSON, not an object.
            json.put("data", data.toString());
            // 增加渠道号
            json.put("fromid", App.getChannel());
            // The single record goes in as element 0; toJsonString returns this array.
            array.put(json);
            // Logs the whole serialized record each time one is built, choosing between the
            // instrumented and plain toString the same way toJsonString does.
            ELog.w("Time:" + ((!(array instanceof JSONArray)) ? array.toString() : NBSJSONArrayInstrumentation
                    .toString(array)));
        }

    }

    /**
     * 无需要提交的数据
     * 
     * @param type 统计的type "type"
     * @throws JSONException
     */
    private JSONObject createEmptyData(String type) throws JSONException {
        // Type-only payload with empty strings for name and value and INDEX_EMPTY for index. It is
        // used for taps that carry nothing else, such as close, home search or shine add.
        return createNameValuePairData(type, "", "", INDEX_EMPTY);
    }

    /**
     * "type", "name", "value"
     * 
     * @param type
     * @param name
     * @param value
     * @param index
     * @throws JSONException
     */
    public JSONObject createNameValuePairData(String type, Object name, Object value, int index) throws JSONException {
        // Builds the per-event data that init stores. The public builders lock the same monitor,
        // and Java monitors are reentrant, so calling this from inside them does not block.
        // fromIdA and fromIdC are added only when the channel and child channel strings are
        // non-empty, so either key may be missing.
        synchronized (this) {
            JSONObject data = new JSONObject();
            // name and value may be plain values or two parallel JSONArrays in which names[i]
            // labels values[i]; the builders below use both forms.
            data.put(KEY_TYPE, type);
            data.put(KEY_NAME, name);
            data.put(KEY_VALUE, value);
            data.put(KEY_INDEX, index);
            if (!TextUtils.isEmpty(App.getChannel())) {
                data.put("fromIdA", App.getChannel());
            }
            if (!TextUtils.isEmpty(App.getChildChannel())) {
                data.put("fromIdC", App.getChildChannel());
            }
            return data;
        }
    }

    /**
     * Same fields as createNameValuePairData, but static and without checked exceptions: a
     * JSONException is printed and the object is returned with the keys put so far.
     * StatisticsObject needs this because a this(...) call must be a constructor's first statement
     * and so cannot sit inside a try.
     */
    public static JSONObject createNameValuePairDataFroStat(String type, Object name, Object value, int index) {
        JSONObject data = new JSONObject();
        try {
            data.put(KEY_TYPE, type);
            data.put(KEY_NAME, name);
            data.put(KEY_VALUE, value);
            data.put(KEY_INDEX, index);
            if (!TextUtils.isEmpty(App.getChannel())) {
                data.put("fromIdA", App.getChannel());
            }
            if (!TextUtils.isEmpty(App.getChildChannel())) {
                data.put("fromIdC", App.getChildChannel());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 统计构造 统计给定page字段,方便扩展, 直接使用
     * 
     * @param viewType
     * @param type
     * @param value
     * @param value2
     * @param index
     */
    public StatisticsBuilder statistics(Context context, String viewType, String type, Object value, Object value2,
            int index) {
        // General entry point: value becomes the data's name and value2 its value. For example,
        // tehuiDetailContent(ctx, "hotel") sends type "content", name "type" and value "hotel" on
        // page tehui_detail. On a JSON error the failure is reported to MobclickAgent and printed,
        // and this is still returned.
        synchronized (this) {
            try {
                JSONObject data = createNameValuePairData(type, value, value2, index);
                init(App.SELF == null ? 0 : App.SELF.getId(), viewType,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * statistics
     * 
     * @param page
     * @param data
     */
    public StatisticsBuilder statistics(Context context, String page, JSONObject data) {
        // Sends a caller-built data object unchanged under the given page, for payloads whose
        // shape is not name/value/index.
        synchronized (this) {
            try {
                init(App.SELF == null ? 0 : App.SELF.getId(), page,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // Viewtype
    public static final String VIEWTYPE_POI_DETAIL = "poi_detail";

    /**
     * Page names for destination records: destination, destinationLine and destinationShine pick
     * this one for a city and VIEWTYPE_DESTINATION_COUNTRY for a country.
     */
    public static final String VIEWTYPE_DESTINATION_CITY = "city";

    public static final String VIEWTYPE_DESTINATION_COUNTRY = "destination";

    // 通用
    public static final String TYPE_DESTINATION_SHARE = "share";

    /**
     * These strings go into the data's type field. In this class destinationCity, destinationLine
     * and destinationShine use TYPE_DESTINATION_HOT_CITY, TYPE_DESTINATION_LINE and
     * TYPE_DESTINATION_SHINE.
     */
    public static final String TYPE_DESTINATION_OVERVIEW = "overview";

    public static final String TYPE_DESTINATION_PRODUCT = "product";

    public static final String TYPE_DESTINATION_CITY_MESSAGE = "message";

    public static final String TYPE_DESTINATION_CUSTOM_JOURNEY = "plan_journey";

    public static final String TYPE_DESTINATION_CITY_STRATEGY = "strategy";

    public static final String TYPE_DESTINATION_SEARCH = "search";

    public static final String TYPE_DESTINATION_HOT_CITY = "hot_city";

    public static final String TYPE_DESTINATION_VISA = "visa";

    public static final String TYPE_DESTINATION_SHINE = "shine";

    public static final String TYPE_DESTINATION_LINE = "journey";

    public static final String TYPE_DESTINATION_TOPIC = "topic";

    public static final String TYPE_DESTINATION_HEADER_SHINE = "shine_list";

    /**
     * 目的地下的更多topic
     */
    public static final String TYPE_DESTINATION_MORE_TOPCI = "more_topic";

    public static final String TYPE_DESTINATION_MORE_CITY = "more_city";

    public static final String TYPE_DESTINATION_MORE_LINE = "more_journey";

    public static final String TYPE_DESTINATION_MORE_PRODUCT = "more_product";

    public static final String TYPE_DESTINATION_MORE_SHINE = "more_shine";

    public static final String TYPE_DESTINATION_TOPX = "top_experience";

    // poi detail
    public static final String TYPE_POI_DETAIL_PRODUCT = "product_click";

    public static final String TYPE_POI_DETAIL_TOPIC = "light_travel";

    public static final String REGISTER_MOBILE = "mobile";
    public static final String REGISTER_EMAIL = "email";
    private static final String REGISTER = "register";

    /**
     * Keys of the per-event data object written by both createNameValuePairData variants; renaming
     * one changes the shape of every record sent.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String KEY_INDEX = "index"; //列表数据的index

    // 目的地统计，国家用countryId，城市用cityId
    public StatisticsBuilder destination(Context context, String type, boolean isCountry, int countryId, int cityId) {
        // isCountry decides both the page and which id is sent. True with countryId 12 gives page
        // "destination" and value 12; false sends cityId on page "city". The other id is ignored,
        // and the name is always "id".
        synchronized (this) {
            try {
                String viewType;
                int id;
                if (isCountry) {
                    viewType = VIEWTYPE_DESTINATION_COUNTRY;
                    id = countryId;
                } else {
                    viewType = VIEWTYPE_DESTINATION_CITY;
                    id = cityId;
                }
                JSONObject data = createNameValuePairData(type, "id", id, INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), viewType,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // hot_city 参数（countryId， cityId）
    public StatisticsBuilder destinationCity(Context context, int countryId, int cityId) {
        // Sends both ids as parallel arrays, names ["countryId","cityId"] and values [countryId,
        // cityId], under type hot_city. The page is always the country page, whichever id is set.
        synchronized (this) {
            try {
                JSONArray jsonArrayName = new JSONArray();
                jsonArrayName.put("countryId");
                jsonArrayName.put("cityId");
                JSONArray jsonArrayValue = new JSONArray();
                jsonArrayValue.put(countryId);
                jsonArrayValue.put(cityId);
                JSONObject data = createNameValuePairData(TYPE_DESTINATION_HOT_CITY, jsonArrayName, jsonArrayValue,
                        INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), VIEWTYPE_DESTINATION_COUNTRY,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // journey 参数（id， lineId）
    public StatisticsBuilder destinationLine(Context context, boolean isCountry, int countryId, int cityId,
            String lineId) {
        // Makes the same country/city choice as destination, then pairs the chosen id with lineId.
        // A country with id 12 gives names ["id","lineId"] and values [12, lineId].
        synchronized (this) {
            try {
                String viewType;
                int id;
                if (isCountry) {
                    viewType = VIEWTYPE_DESTINATION_COUNTRY;
                    id = countryId;
                } else {
                    viewType = VIEWTYPE_DESTINATION_CITY;
                    id = cityId;
                }
                JSONArray jsonArrayName = new JSONArray();
                jsonArrayName.put("id");
                jsonArrayName.put("lineId");
                JSONArray jsonArrayValue = new JSONArray();
                jsonArrayValue.put(id);
                jsonArrayValue.put(lineId);
                JSONObject data = createNameValuePairData(TYPE_DESTINATION_LINE, jsonArrayName, jsonArrayValue,
                        INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), viewType,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // shine 参数（id， shineId）
    public StatisticsBuilder destinationShine(Context context, boolean isCountry, int countryId, int cityId,
            int shineId) {
        // Same pattern as destinationLine, with shineId in place of lineId and type shine.
        synchronized (this) {
            try {
                String viewType;
                int id;
                if (isCountry) {
                    viewType = VIEWTYPE_DESTINATION_COUNTRY;
                    id = countryId;
                } else {
                    viewType = VIEWTYPE_DESTINATION_CITY;
                    id = cityId;
                }
                JSONArray jsonArrayName = new JSONArray();
                jsonArrayName.put("id");
                jsonArrayName.put("shineId");
                JSONArray jsonArrayValue = new JSONArray();
                jsonArrayValue.put(id);
                jsonArrayValue.put(shineId);
                JSONObject data = createNameValuePairData(TYPE_DESTINATION_SHINE, jsonArrayName, jsonArrayValue,
                        INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), viewType,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // journey_detail desiger 参数（id， desigerId）
    public StatisticsBuilder journeyDetailDesigner(Context context, String id, int designerId) {
        // Both type and page come from JourneyDetail.desiger: name() gives "desiger" and
        // viewType() gives "journey_detail". The names ["id","desigerId"] pair with the values
        // [id, designerId].
        synchronized (this) {
            try {
                JSONArray jsonArrayName = new JSONArray();
                jsonArrayName.put("id");
                jsonArrayName.put("desigerId");
                JSONArray jsonArrayValue = new JSONArray();
                jsonArrayValue.put(id);
                jsonArrayValue.put(designerId);
                JSONObject data = createNameValuePairData(JourneyDetail.desiger.name(), jsonArrayName,
                        jsonArrayValue, INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), JourneyDetail.desiger.viewType(),
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // journey_detail poi 参数（id， poiId）
    public StatisticsBuilder journeyDetailOpenPoi(Context context, String id, int poiId) {
        // Same shape as journeyDetailDesigner but uses JourneyDetail.poi, so it sends type "poi"
        // on page journey_detail with names ["id","poiId"].
        synchronized (this) {
            try {
                JSONArray jsonArrayName = new JSONArray();
                jsonArrayName.put("id");
                jsonArrayName.put("poiId");
                JSONArray jsonArrayValue = new JSONArray();
                jsonArrayValue.put(id);
                jsonArrayValue.put(poiId);
                JSONObject data = createNameValuePairData(JourneyDetail.poi.name(), jsonArrayName,
                        jsonArrayValue, INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), JourneyDetail.poi.viewType(),
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // poi_detail_hotel_image 参数（poiId， roomTypeId）
    public StatisticsBuilder poiDetailHotelImage(Context context, int poiId, int hotelRoomType) {
        // Type is PoiDetail.hotel_image.name(), that is "hotel_image", on page poi_detail. The
        // names ["poiId","roomTypeId"] take poiId and hotelRoomType in that order.
        synchronized (this) {
            try {
                JSONArray jsonArrayName = new JSONArray();
                jsonArrayName.put("poiId");
                jsonArrayName.put("roomTypeId");
                JSONArray jsonArrayValue = new JSONArray();
                jsonArrayValue.put(poiId);
                jsonArrayValue.put(hotelRoomType);
                JSONObject data = createNameValuePairData(PoiDetail.hotel_image.name(), jsonArrayName,
                        jsonArrayValue, INDEX_EMPTY);
                init(App.SELF == null ? 0 : App.SELF.getId(), VIEWTYPE_POI_DETAIL,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    // register 参数（userId）
    public StatisticsBuilder registerSuccess(Context context, int userId, String type) {
        // This method takes no lock of its own, but createNameValuePairData and init each lock
        // while they run. The caller's type becomes the data type, with name "userId" and the id
        // as value, on page "register".
        try {
            JSONObject data = createNameValuePairData(type, "userId", userId, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "register",
                    App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    // 编辑
    private StatisticsBuilder planBuildUpdate(Context context, long pid, long id, String firstType,
            Object firstValue) {
        // Shared by every planBuildUpdate method. It wraps pid, id, the change kind and its value
        // into one object and sends it as the value of name "data", under type "update" on page
        // journey_plan_build. Because init stores data as text, this object ends up nested inside
        // that string.
        try {
            JSONObject object = new JSONObject();
            object.put("pid", pid);
            object.put("id", id);
            object.put("type", firstType);
            object.put("data", firstValue);
            JSONObject data = createNameValuePairData("update", "data", object, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(),
                    "journey_plan_build", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 往返城市的修改
     * 
     * @param pid
     * @param id
     * @param cid
     */
    public StatisticsBuilder planBuildUpdateRoundtripCity(Context context, long pid, long id, boolean depart,
            int cid) {
        // depart true records the change kind as "depart", false as "back"; cid is the new city.
        return planBuildUpdate(context, pid, id, depart ? "depart" : "back", cid);
    }

    /**
     * 修改上车时间
     * 
     * @param pid
     * @param id
     * @param startDate
     */
    public StatisticsBuilder planBuildUpdateRoundtripStartDate(Context context, long pid, long id,
            long startDate) {
        // Milliseconds are cut to whole seconds by integer division, so 90,500 becomes 90.
        return planBuildUpdate(context, pid, id, "departDate", startDate / 1000);
    }

    /**
     * 修改下车时间
     * 
     * @param pid
     * @param id
     * @param arriveDate
     */
    public StatisticsBuilder planBuildUpdateRoundtripArriveDate(Context context, long pid, long id, long arriveDate) {
        // Same conversion to seconds as the start date, under change kind "arrive".
        return planBuildUpdate(context, pid, id, "arrive", arriveDate / 1000);
    }

    /**
     * 目的地更改
     * 
     * @param pid
     * @param id
     */
    public StatisticsBuilder planBuildUpdateOrder(Context context, long pid, long id, int from, int to) {
        // from and to are wrapped in an object that becomes the change value. If a put fails, the
        // error is reported and the partly filled object is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("from", from);
            data.put("to", to);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return planBuildUpdate(context, pid, id, "order", data);
    }

    /**
     * 目的地更改
     * 
     * @param pid
     * @param id
     */
    public StatisticsBuilder planBuildUpdateDeleteCity(Context context, long pid, long id, int did) {
        // did goes out as the value of change kind "delete".
        return planBuildUpdate(context, pid, id, "delete", did);
    }

    /**
     * recommend_list_item 参数（int: 行号）
     * 
     * @param viewType
     * @param line
     */
    public StatisticsBuilder commonRecommendListItem(Context context, int viewType, int line) {
        // line becomes the index, with empty name and value, under type recommend_list_item.
        try {
            JSONObject data = createNameValuePairData("recommend_list_item", "", "", line);
            String viewPageType;
            // Maps the numeric page code to a page name: 1 to "discovery", 2 to "pre_travel", 3 to
            // "in_travel". Any other code, VIEW_TYPE_CODE_TOPIC_LIST (4) included, falls through
            // to "topic_list".
            switch (viewType) {
                case VIEW_TYPE_CODE_DISCOVERY:
                    viewPageType = VIEW_TYPE_DISCOVERY;
                    break;
                case VIEW_TYPE_CODE_PRE_TRAVEL:
                    viewPageType = "pre_travel";
                    break;
                case VIEW_TYPE_CODE_IN_TRAVEL:
                    viewPageType = "in_travel";
                    break;
                default:
                    viewPageType = "topic_list";
                    break;
            }
            init(App.SELF == null ? 0 : App.SELF.getId(),
                    viewPageType, App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Uses index -1, the same value as INDEX_EMPTY.
     */
    public StatisticsBuilder simpleStatisticsBuilder(Context context, StatisticsType statisticsType, String value,
            String value2) {

        return simpleStatisticsBuilder(context, statisticsType, value, value2, -1);
    }

    /**
     * Splits the enum constant into page and type: PoiDetail.hotel_image gives page "poi_detail"
     * and type "hotel_image".
     */
    public StatisticsBuilder simpleStatisticsBuilder(Context context, StatisticsType statisticsType, String value,
            String value2, int index) {
        return simpleStatisticsBuilder(context, statisticsType.viewType(), statisticsType.name(), value, value2, index);
    }

    /**
     * Passes null arguments, which the full overload then leaves out.
     */
    public StatisticsBuilder simpleStatisticsBuilder(Context context, String viewType, String type, String value,
            String value2, int index) {
        return simpleStatisticsBuilder(context, viewType, type, value, value2, index, null);
    }

    /**
     * The "arguments" key is added only when arguments is non-empty, so these records may lack it.
     * open, by contrast, always writes it.
     */
    public StatisticsBuilder simpleStatisticsBuilder(Context context, String viewType, String type, String value,
            String value2, int index, String arguments) {
        try {
            JSONObject data = createNameValuePairData(type, value, value2, index);
            if (!TextUtils.isEmpty(arguments)) {
                data.put("arguments", arguments);
            }
            init(App.SELF == null ? 0 : App.SELF.getId(),
                    viewType, App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Sends data prepared earlier in a StatisticsObject. User id, IP, time and device id are read
     * now, while the channel keys inside data were read when the object was built. No Context is
     * passed, so errors are reported against App.getApp().
     */
    public StatisticsBuilder simpleStatisticsBuilder(StatisticsObject statisticsObject) {
        try {
            init(App.SELF == null ? 0 : App.SELF.getId(),
                    statisticsObject.viewType, App.PHONE.getDeviceId(), statisticsObject.data);
        } catch (JSONException e) {
            MobclickAgent.reportError(App.getApp(), e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type "open" with the caller's index. arguments is always written, as "" when it is null or
     * empty.
     */
    public StatisticsBuilder open(Context context, String viewType, int index, String arguments) {
        synchronized (this) {
            try {
                JSONObject data = createNameValuePairData("open", "", "", index);
                data.put("arguments", TextUtils.isEmpty(arguments) ? "" : arguments);
                init(App.SELF == null ? 0 : App.SELF.getId(), viewType,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * Type-only "close" record for the given page.
     */
    public StatisticsBuilder close(Context context, String viewType) {
        synchronized (this) {
            try {
                JSONObject data = createEmptyData("close");
                init(App.SELF == null ? 0 : App.SELF.getId(), viewType,
                        App.PHONE.getDeviceId(), data);
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * Home page tap with type near and no payload.
     */
    public StatisticsBuilder homeNear(Context context) {
        try {
            JSONObject data = createEmptyData("near");
            init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same as homeNear with type search.
     */
    public StatisticsBuilder homeSearch(Context context) {
        try {
            JSONObject data = createEmptyData("search");
            init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same as homeNear with type location.
     */
    public StatisticsBuilder homeLocation(Context context) {
        try {
            JSONObject data = createEmptyData("location");
            init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The shared item's String id goes under name "id" with no list position.
     */
    public StatisticsBuilder homeShare(Context context, String id) {
        try {
            JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The type is built by prefixing, so type "hotel" becomes "recommendation_hotel"; index is the
     * item's list position.
     */
    public StatisticsBuilder homeRecommendation(Context context, String type, String id, int index) {
        try {
            JSONObject data = createNameValuePairData("recommendation_" + type, "id", id, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The type gets a "navigation_bar_" prefix, the same form as the Home enum constants such as
     * navigation_bar_shine.
     */
    public StatisticsBuilder homeNagvigationBar(Context context, String type) {
        try {
            JSONObject data = createEmptyData("navigation_bar_" + type);
            init(App.SELF == null ? 0 : App.SELF.getId(), "home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type is "mode_" followed by mode, on page "near".
     */
    public StatisticsBuilder nearMode(Context context, String mode) {
        try {
            JSONObject data = createEmptyData("mode_" + mode);
            init(App.SELF == null ? 0 : App.SELF.getId(), "near", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type search with no payload, on page near rather than home.
     */
    public StatisticsBuilder nearSearch(Context context) {
        try {
            JSONObject data = createEmptyData("search");
            init(App.SELF == null ? 0 : App.SELF.getId(), "near", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Here the id is an int and index is the item's list position. The page "destination" equals
     * VIEWTYPE_DESTINATION_COUNTRY's value.
     */
    public StatisticsBuilder destinationItem(Context context, int id, int index) {
        try {
            JSONObject data = createNameValuePairData("item", "id", id, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "destination", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type is "item_" plus the given type, so "order" gives "item_order", the same form as the
     * UserCenter constants.
     */
    public StatisticsBuilder userCenterItem(Context context, String type) {
        try {
            JSONObject data = createEmptyData("item_" + type);
            init(App.SELF == null ? 0 : App.SELF.getId(), "user_center", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same payload as homeShare, on page tehui_detail.
     */
    public StatisticsBuilder tehuiDetailShare(Context context, String id) {
        try {
            JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "tehui_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Parallel names ["id","designer_id"] pair with values [id, designerId]. These labels use
     * snake_case, while journeyDetailDesigner sends "desigerId" under type desiger.
     */
    public StatisticsBuilder journeyDetailConsulting(Context context, String id, int designerId) {
        try {
            JSONArray names = new JSONArray();
            names.put("id");
            names.put("designer_id");
            JSONArray values = new JSONArray();
            values.put(id);
            values.put(designerId);
            JSONObject data = createNameValuePairData("consulting", names, values, StatisticsBuilder.INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same payload as homeShare, on page journey_detail.
     */
    public StatisticsBuilder journeyDetailShare(Context context, String id) {
        try {
            JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type view_all with the journey's String id under name "id".
     */
    public StatisticsBuilder journeyDetailViewAll(Context context, String id) {
        try {
            JSONObject data = createNameValuePairData("view_all", "id", id, StatisticsBuilder.INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The day's route id is paired with the journey id, as in journeyDetailConsulting, and the
     * day's position is sent as the index.
     */
    public StatisticsBuilder journeyDetailMap(Context context, String id, int routeId, int index) {
        try {
            JSONArray names = new JSONArray();
            names.put("id");
            names.put("route_id");
            JSONArray values = new JSONArray();
            values.put(id);
            values.put(routeId);
            JSONObject data = createNameValuePairData("map", names, values, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "journey_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type address with no payload; the page literal equals VIEWTYPE_POI_DETAIL.
     */
    public StatisticsBuilder poiDetailAddress(Context context) {
        try {
            final JSONObject data = createEmptyData("address");
            init(App.SELF == null ? 0 : App.SELF.getId(), "poi_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type map with no payload on poi_detail.
     */
    public StatisticsBuilder poiDetailMap(Context context) {
        try {
            final JSONObject data = createEmptyData("map");
            init(App.SELF == null ? 0 : App.SELF.getId(), "poi_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Here the id is an int, unlike the String ids of homeShare and journeyDetailShare.
     */
    public StatisticsBuilder poiDetailShare(Context context, int id) {
        try {
            JSONObject data = createNameValuePairData("share", "id", id, StatisticsBuilder.INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "poi_detail", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The destination id goes under name "dest_id" with type "do".
     */
    public StatisticsBuilder preCustomJourneyDo(Context context, int id) {
        try {
            JSONObject data = createNameValuePairData("do", "dest_id", id, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Names ["dest_id","designer_id"] pair with values [destId, designerId] under type
     * header_designer.
     */
    public StatisticsBuilder preCustomJourneyHeaderDesigner(Context context, int destId, int designerId) {
        try {
            JSONArray names = new JSONArray();
            names.put("dest_id");
            names.put("designer_id");
            JSONArray values = new JSONArray();
            values.put(destId);
            values.put(designerId);
            JSONObject data = createNameValuePairData("header_designer", names, values, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Three parallel entries: names ["dest_id","journey_id","designer_id"] line up with values
     * [destId, journeyId, designerId], and index is the list position.
     */
    public StatisticsBuilder preCustomJourneyItemDesigner(Context context,
            int destId, String journeyId, int designerId, int index) {
        try {
            JSONArray names = new JSONArray();
            names.put("dest_id");
            names.put("journey_id");
            names.put("designer_id");
            JSONArray values = new JSONArray();
            values.put(destId);
            values.put(journeyId);
            values.put(designerId);
            JSONObject data = createNameValuePairData("item_designer", names, values, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same as preCustomJourneyItemDesigner without the designer entry, under type item.
     */
    public StatisticsBuilder preCustomJourneyItem(Context context, int destId, String journeyId, int index) {
        try {
            JSONArray names = new JSONArray();
            names.put("dest_id");
            names.put("journey_id");
            JSONArray values = new JSONArray();
            values.put(destId);
            values.put(journeyId);
            JSONObject data = createNameValuePairData("item", names, values, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "pre_custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The String id goes under name "dest_id" with type dest.
     */
    public StatisticsBuilder customJourneyDestination(Context context, String id) {
        try {
            final JSONObject data = createNameValuePairData("dest", "dest_id", id, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The caller's type names the choice; "dest_id" and "select_id" pair with destId and selectId.
     */
    public StatisticsBuilder customJourneySelect(Context context, String type, int destId, String selectId) {
        try {
            JSONArray names = new JSONArray();
            names.put("dest_id");
            names.put("select_id");
            JSONArray values = new JSONArray();
            values.put(destId);
            values.put(selectId);
            JSONObject data = createNameValuePairData(type, names, values, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Caller's type, with destId under name "dest_id" on page custom_journey.
     */
    public StatisticsBuilder customJourneyAction(Context context, String type, int destId) {
        try {
            JSONObject data = createNameValuePairData(type, "dest_id", destId, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type result_item with the String id and its list position.
     */
    public StatisticsBuilder customJourneyResultItem(Context context, String id, int index) {
        try {
            JSONObject data = createNameValuePairData("result_item", "id", id, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey_result", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Names ["id","designer_id"] pair with values [id, designerId], and index is the list
     * position.
     */
    public StatisticsBuilder customJourneyResultItemDesigner(Context context, int destId, String id, int designerId, int index) {
        try {
            JSONArray names = new JSONArray();
            names.put("id");
            names.put("designer_id");
            JSONArray values = new JSONArray();
            values.put(id);
            values.put(designerId);
            JSONObject data = createNameValuePairData("result_item_designer", names, values, index);
            init(App.SELF == null ? 0 : App.SELF.getId(), "custom_journey_result", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type is "tab_" plus the given type, on page shine_home.
     */
    public StatisticsBuilder shineTab(Context context, String type) {
        try {
            JSONObject data = createEmptyData("tab_" + type);
            init(App.SELF == null ? 0 : App.SELF.getId(), "shine_home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type add with no payload on shine_home.
     */
    public StatisticsBuilder shineAdd(Context context) {
        try {
            JSONObject data = createEmptyData("add");
            init(App.SELF == null ? 0 : App.SELF.getId(), "shine_home", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type location on shine_publish, a different page from homeLocation's.
     */
    public StatisticsBuilder shinePublishLocation(Context context) {
        try {
            JSONObject data = createEmptyData("location");
            init(App.SELF == null ? 0 : App.SELF.getId(), "shine_publish", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Type is "channel_" plus channel, the same form as the Share enum constants such as
     * channel_weibo. from is sent as the name and fromId as the value, so the name field carries
     * the source instead of a fixed label.
     */
    public StatisticsBuilder share(Context context, String channel, String from, String fromId) {
        try {
            JSONObject data = createNameValuePairData("channel_" + channel, from, fromId, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "share", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Names ["line_id","poi_id"] pair with the two String ids under type poi.
     */
    public StatisticsBuilder journeyMapPoi(Context context, String line_id, String poi_id) {
        try {
            JSONArray names = new JSONArray();
            names.put("line_id");
            names.put("poi_id");
            JSONArray values = new JSONArray();
            values.put(line_id);
            values.put(poi_id);
            JSONObject data = createNameValuePairData("poi", names, values, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "journey_map", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The caller's type, with the String id under name "line_id" on page journey_map.
     */
    public StatisticsBuilder journeyMapAction(Context context, String type, String id) {
        try {
            JSONObject data = createNameValuePairData(type, "line_id", id, INDEX_EMPTY);
            init(App.SELF == null ? 0 : App.SELF.getId(), "journey_map", App.PHONE.getDeviceId(), data);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return this;
    }

    // 特惠详情页的按钮，与 tehuiDetailShare 同属 tehui_detail
    public StatisticsBuilder tehuiDetailConsult(Context context) {
        // Type-only record sent through statistics with empty name and value.
        return statistics(context, "tehui_detail", "consult", "", "", INDEX_EMPTY);
    }

    public StatisticsBuilder tehuiDetailBook(Context context) {
        return statistics(context, "tehui_detail", "book", "", "", INDEX_EMPTY);
    }

    public StatisticsBuilder tehuiDetailDate(Context context) {
        return statistics(context, "tehui_detail", "date", "", "", INDEX_EMPTY);
    }

    public StatisticsBuilder tehuiDetailFlight(Context context) {
        return statistics(context, "tehui_detail", "flight", "", "", INDEX_EMPTY);
    }

    public StatisticsBuilder tehuiDetailHotel(Context context) {
        return statistics(context, "tehui_detail", "hotel", "", "", INDEX_EMPTY);
    }

    public StatisticsBuilder tehuiDetailPlace(Context context) {
        return statistics(context, "tehui_detail", "place", "", "", INDEX_EMPTY);
    }

    /**
     * The content block's click type is sent under "type".
     */
    public StatisticsBuilder tehuiDetailContent(Context context, String type) {
        return statistics(context, "tehui_detail", "content", "type", type, INDEX_EMPTY);
    }

    /**
     * Type two_pois_map with the journey id under name "id".
     */
    public StatisticsBuilder journeyDetailOpenTwoPoisMap(Context context, String id) {
        return statistics(context, "journey_detail", "two_pois_map", "id", id, INDEX_EMPTY);
    }

    /**
     * Type setting with the journey id under name "id".
     */
    public StatisticsBuilder journeyDetailSetting(Context context, String id) {
        return statistics(context, "journey_detail", "setting", "id", id, INDEX_EMPTY);
    }

    // 行程规划各步骤（viewType 为步骤页），与 plantrip.PlanStatistics 相同
    public StatisticsBuilder planBack(Context context, String viewType) {
        return statistics(context, viewType, "back", "", "", INDEX_EMPTY);
    }

    /**
     * Same as planBack with type skip.
     */
    public StatisticsBuilder planSkip(Context context, String viewType) {
        return statistics(context, viewType, "skip", "", "", INDEX_EMPTY);
    }

    // 旧版行程规划（plan.*）各步骤，与 plantrip.PlanStatistics 相同的记法
    public StatisticsBuilder planCountrySelect(Context context, String viewType, int id) {
        // The chosen int id goes under name "id" with type result_item.
        return statistics(context, viewType, "result_item", "id", id, INDEX_EMPTY);
    }

    /**
     * The typed search text goes under name "searchText".
     */
    public StatisticsBuilder planCountrySearch(Context context, String viewType, String keyWord) {
        return statistics(context, viewType, "search", "searchText", keyWord, INDEX_EMPTY);
    }

    /**
     * City search sends no text, unlike planCountrySearch.
     */
    public StatisticsBuilder planCitySearch(Context context, String viewType) {
        return statistics(context, viewType, "search", "", "", INDEX_EMPTY);
    }

    /**
     * Type country with the new country id under name "id".
     */
    public StatisticsBuilder planCityChangeCountry(Context context, String viewType, int countryId) {
        return statistics(context, viewType, "country", "id", countryId, INDEX_EMPTY);
    }

    /**
     * cityIds must be non-null. The ids are copied in order, so {3, 7} becomes [3,7] under name
     * "ids", and an empty array sends [].
     */
    public StatisticsBuilder planCitySelectResults(Context context, String viewType, int[] cityIds) {
        JSONArray array = new JSONArray();
        for (int id : cityIds) {
            array.put(id);
        }
        return statistics(context, viewType, "next", "ids", array, INDEX_EMPTY);
    }

    public StatisticsBuilder planDepartDateSelectResult(Context context, String viewType, long departTime) {
        // departTime is cut from milliseconds to seconds: 90,500 becomes 90.
        return statistics(context, viewType, "next", "timestamp", departTime / 1000, INDEX_EMPTY);
    }

    /**
     * Each timestamp is put exactly as passed, with no division by 1000 (unlike
     * planDepartDateSelectResult), as an array under name "timestamp".
     */
    public StatisticsBuilder planRoundtripDateSelectResult(Context context, String viewType, long[] timestamps) {
        JSONArray array = new JSONArray();
        for (long time : timestamps) {
            array.put(time);
        }
        return statistics(context, viewType, "next", "timestamp", array, INDEX_EMPTY);
    }

    /**
     * Each row is {id, index}: the preference and its place in the list.
     */
    public StatisticsBuilder planPreferenceSelectResult(Context context, String viewType, int[][] idsAndIndexs) {
        // Each row must have at least two entries, and only the first two are read. {{5,0},{9,2}}
        // becomes [[5,0],[9,2]] under name "ids".
        JSONArray array = new JSONArray();
        for (int[] item : idsAndIndexs) {
            JSONArray pair = new JSONArray();
            pair.put(item[0]);
            pair.put(item[1]);
            array.put(pair);
        }
        return statistics(context, viewType, "next", "ids", array, INDEX_EMPTY);
    }

    /**
     * The city ids, in order, become a JSONArray change value under kind "add".
     */
    public StatisticsBuilder planBuildUpdateAddCities(Context context, long pid, long id, int[] cityIds) {
        JSONArray array = new JSONArray();
        for (int city : cityIds) {
            array.put(city);
        }
        return planBuildUpdate(context, pid, id, "add", array);
    }

    /**
     * A city's arrive (arrive true) or leave day changed; both days go in seconds.
     */
    public StatisticsBuilder planBuildUpdateCityDate(Context context, long pid, long id, boolean arrive, long arriveDate,
            long leaveDate, int cityId) {
        // If a put fails, the error is reported and the partly filled object is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("cid", cityId);
            data.put("arrive", arriveDate / 1000);
            data.put("leave", leaveDate / 1000);
        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            e.printStackTrace();
        }
        return planBuildUpdate(context, pid, id, arrive ? "cityArrive" : "cityLeave", data);
    }

    /**
     * depart picks "departDate" or "backDate", and the date is cut to seconds by integer division.
     */
    public StatisticsBuilder planBuildUpdateRoundtripDate(Context context, long pid, long id, boolean depart, long date) {
        return planBuildUpdate(context, pid, id, depart ? "departDate" : "backDate", date / 1000);
    }

    /**
     * Type finish on journey_plan_build, the page every planBuildUpdate record uses.
     */
    public StatisticsBuilder planBuildFinish(Context context) {
        return statistics(context, "journey_plan_build", "finish", "", "", INDEX_EMPTY);
    }

    // 发现页
    public StatisticsBuilder discoverySearch(Context context) {
        // The data is built inside the init call, so a JSONException from either step lands in the
        // same catch.
        synchronized (this) {
            try {
                init(App.SELF == null ? 0 : App.SELF.getId(), "discovery",
                        App.PHONE.getDeviceId(), createEmptyData("search"));
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * Gallery tap with the int id under name "id" and index as its position.
     */
    public StatisticsBuilder discoveryGallery(Context context, int id, int index) {
        synchronized (this) {
            try {
                init(App.SELF == null ? 0 : App.SELF.getId(), "discovery",
                        App.PHONE.getDeviceId(), createNameValuePairData("gallery", "id", id, index));
            } catch (JSONException e) {
                MobclickAgent.reportError(context, e);
                e.printStackTrace();
            }
            return this;
        }
    }



    /**
     * When passed to simpleStatisticsBuilder or StatisticsObject, a constant's name() becomes the
     * type and viewType() the page; every constant here goes out on page "ShineBase".
     */
    public static enum ShineBase implements StatisticsType {
        refreshUsers, topedTopic, feeds, location, focusUser, recommendUser;

        @Override
        public String viewType() {
            return "ShineBase";
        }

    }

    /**
     * Its single constant goes out on page "editTopic".
     */
    public static enum editTopic implements StatisticsType {
        editPicClick;

        @Override
        public String viewType() {
            return "editTopic";
        }
    }

    /**
     * All three constants go out on page "editPic".
     */
    public static enum editPic implements StatisticsType {
        changeCoverClick, deletePic, commit;

        @Override
        public String viewType() {
            return "editPic";
        }
    }

    /**
     * hotOrNew goes out on page "shine_world_city".
     */
    public static enum shineWorldCity implements StatisticsType {
        hotOrNew;

        @Override
        public String viewType() {
            return "shine_world_city";
        }

    }

    /**
     * Constants share page "topic_detail". waterflow and iconClick also appear in PicDetail, so
     * only the page tells those records apart.
     */
    public static enum topicDetail implements StatisticsType {
        share, takePhoto, syncTopic, iconClick, itemShare, focus, waterflow, location, pic, uploadPic;

        @Override
        public String viewType() {
            return "topic_detail";
        }
    }

    public static enum PicDetail implements StatisticsType {
        chatMoreClick, waterflow, focusClick, iconClick;

        @Override
        public String viewType() {
            return "picDetail";
        }

    }

    /**
     * takePhoto also appears in topicDetail; here it is sent on page "shineMaster".
     */
    public static enum ShineMaster implements StatisticsType {
        takePhoto;

        @Override
        public String viewType() {
            return "shineMaster";
        }
    }

    /**
     * Constants go out on page "sendTopic".
     */
    public static enum SendShineStatisticsType implements StatisticsType {
        publish, changeCover, addMorePic, saveToDraft, stopSync;

        @Override
        public String viewType() {
            return "sendTopic";
        }
    }

    /**
     * Page journey_map is also the page of journeyMapPoi and journeyMapAction, and poi matches the
     * literal type journeyMapPoi sends.
     */
    public static enum JourneyDetailMapStatisticsType implements StatisticsType {
        prev_link, poi, mapPoi;

        @Override
        public String viewType() {
            return "journey_map";
        }
    }

    /**
     * Page "add_poiSearch"; the constant names carry their addPoi_ prefix into the type field.
     */
    public static enum JourneyEditAddPoiSearchStatisticsType implements StatisticsType {
        addPoi_search, addPoi_cancel, addPoi_selectPoi;

        @Override
        public String viewType() {
            return "add_poiSearch";
        }
    }

    /**
     * Its single constant goes out on page "add_Memo".
     */
    public static enum JourneyEditAddNoteStatisticsType implements StatisticsType {
        dayMemo_sureClick;

        @Override
        public String viewType() {
            return "add_Memo";
        }
    }

    /**
     * Constants go out on page "add_city".
     */
    public static enum JourneyEditAddCityStatisticsType implements StatisticsType {

        addCity_cityCellClick, addCity_cityAddClick, addCity_sureClick, addCity_search;

        @Override
        public String viewType() {
            return "add_city";
        }
    }

    /**
     * Constants go out on page "add_poi", including changeLine_ names that also use the
     * change_line prefix.
     */
    public static enum JourneyEditAddPoiStatisticsType implements StatisticsType {

        addpoi_searchClick, addpoi_showMapOrList, addPoi_poiMapClick, addPoi_poiCellClick, addPoi_sureClick,
        addPoi_showPoiLine, changeLine_mapSelectPoi, changeLine_tableSelectPoi, addPoi_cityClick, addPoi_poiTypeClick,
        addPoi_sortClick, addPoi_changeFilterType, addpoi_mapAnoClick, addpoi_poicellproduct;

        @Override
        public String viewType() {
            return "add_poi";
        }
    }

    /**
     * Constants go out on page "change_line".
     */
    public static enum JourneyEditMainStatisticsType implements StatisticsType {
        changeLine_back, changeLine_save, changeLine_hidMap, changeLine_addCity, changeLine_addDay,
        changeLine_addPoi, changeLine_addMemo, changeLine_deletePoi, changeLine_poiClick, changeLine_dayClick,
        changeLine_poiMove, changeLine_dayMove, changeLine_deleteDay;

        @Override
        public String viewType() {
            return "change_line";
        }
    }

    /**
     * 旅行中
     */
    public static enum InTravel implements StatisticsType {
        /**
         * Page "in_travel" is also what commonRecommendListItem produces for code 3.
         */
        journey, search, weather_icon, marqueee, map, journey_item_navigation, journey_item_ticket, full_journey,
        poi_menu_item, product_menu_item, tool_menu_translate, tool_menu_exchange, tool_menu_shine,
        tool_menu_favorite;

        @Override
        public String viewType() {
            return "in_travel";
        }

    }

    /**
     * search
     */
    public static enum Search implements StatisticsType {
        /**
         * Constants go out on page "search".
         */
        cancel, hot_country_item;

        @Override
        public String viewType() {
            return "search";
        }
    }

    /**
     * 分享渠道
     */
    public static enum Share implements StatisticsType {
        /**
         * The constant names already carry the channel_ prefix that share() adds by hand, so both
         * routes produce the same type strings on page "share".
         */
        channel_wx_contacts, channel_wx_circle, channel_weibo, channel_qq_contacts, channel_qq_zone;

        @Override
        public String viewType() {
            return "share";
        }
    }

    /**
     * type名字常量
     */
    public interface StatisticsType {
        /**
         * Enum constants meet this through Enum.name(), so the type sent is the constant's
         * identifier exactly as spelled, for example "hot_country_item".
         */
        String name();

        /**
         * The bare page name; init adds the prefix later.
         */
        String viewType();
    }

    /**
     * poi详情
     */
    public static enum PoiDetail implements StatisticsType {
        /**
         * hotel_image is also the type poiDetailHotelImage sends on this page.
         */
        share, header_image, collect, navigate, nearby, ask_road, make_call, hotel_image, more_light_travel,
        more_product, more_hotel_facilities, more_hotel_image, more_food, more_room_type, show_room_detail, room_order;

        @Override
        public String viewType() {
            return "poi_detail";
        }
    }

    /**
     * 订单中产品推荐
     */
    public static enum OrderJourneyProduct implements StatisticsType {
        /**
         * order goes out on page "journey_recommend_product".
         */
        order;

        @Override
        public String viewType() {
            return "journey_recommend_product";
        }
    }

    /**
     * journey详情
     */
    public static enum JourneyDetail implements StatisticsType {

        /**
         * desiger and poi give both type and page to journeyDetailDesigner and
         * journeyDetailOpenPoi.
         */
        share, map_detail, schedule, poi_map, setting, copy_line, modify, order, desiger, poi;

        @Override
        public String viewType() {
            return "journey_detail";
        }
    }

    public static enum InfoDetail implements StatisticsType {

        /**
         * share here goes out on page "ixrivel_shine".
         */
        share;

        @Override
        public String viewType() {
            return "ixrivel_shine";
        }
    }

    public static enum JourneyDetailSetting implements StatisticsType {

        /**
         * Constants go out on page "journey_detail_setting".
         */
        title, depart_date, depart_city, back_city, setting;

        @Override
        public String viewType() {
            return "journey_detail_setting";
        }
    }

    public static enum MyJourney implements StatisticsType {

        /**
         * Constants go out on page "my_journey".
         */
        item_click, item_long_click, modify, delete;

        @Override
        public String viewType() {
            return "my_journey";
        }
    }

    /**
     * 个人中心
     */
    public static enum UserCenter implements StatisticsType {
        /**
         * The item_ constants have the same form as userCenterItem's output, so
         * userCenterItem("order") and item_order send the same type.
         */
        item_msg, item_tehui, item_journey, item_favorite, item_personal_custom, item_shine, item_coupons,
        item_setting, item_order, item_tools, item_download, sign_in, invite;

        @Override
        public String viewType() {
            return "user_center";
        }
    }

    /**
     * home页
     */
    public static enum Home implements StatisticsType {
        /**
         * navigation_bar_ constants match homeNagvigationBar output, and location and share match
         * the types homeLocation and homeShare send.
         */
        location, share, openapp, navigation_bar_home, navigation_bar_shine, navigation_bar_dest, navigation_bar_tehui,
        navigation_bar_self;

        @Override
        public String viewType() {
            return "home";
        }
    }

    /**
     * 发现页
     */
    public static enum Discovery implements StatisticsType {
        /**
         * The page is VIEW_TYPE_DISCOVERY, the same "discovery" page that discoverySearch and
         * discoveryGallery use; search and gallery match their types.
         */
        search, gallery, menuBar, whither_whither, recent_place, feeds, recommend_whither;

        @Override
        public String viewType() {
            return VIEW_TYPE_DISCOVERY;
        }
    }

    /**
     * 其他分享类型
     */

    public static final String SHARE_FROM_HOME_HEADER = "home_header";

    public static final String SHARE_FROM_JOURNEY_DETAIL = "journey_detail";

    public static final String SHARE_FROM_POI_DETAIL = "poi_detail";

    public static final String SHARE_FROM_POI_LIST = "poi_list";

    public static final String SHARE_FROM_SHINE_HOME_ITEM = "shine_home_item";

    public static final String SHARE_FROM_SUMMARY_IMPRESSION = "summary_impression";

    public static final String SHARE_FROM_TOPX = "topx";

    /**
     * 统计类
     */
    public static class StatisticsObject {
        // viewtype 页面
        String viewType;

        // 页面对应的数据
        JSONObject data;

        /**
         * With no values the data has empty name and value and index -1.
         */
        public StatisticsObject(StatisticsType statisticsType) {
            this(statisticsType, "", "");
        }

        public StatisticsObject(StatisticsType statisticsType, String value, String value2) {
            // index -1 is the INDEX_EMPTY value.
            this(statisticsType, value, value2, -1);
        }

        public StatisticsObject(StatisticsType statisticsType, String value, String value2, int index) {
            // The page comes from viewType() and the type from name(). The data is built now, so
            // its channel keys reflect the channel at construction, not at sending.
            this(statisticsType.viewType(), StatisticsBuilder.createNameValuePairDataFroStat(
                    statisticsType.name(), value, value2, index));
        }

        public StatisticsObject(String viewType, JSONObject data) {
            super();
            // Package-private fields, read directly by simpleStatisticsBuilder(StatisticsObject).
            this.viewType = viewType;
            this.data = data;
        }

    }

    // 共同的viewpage
    public static final String VIEW_TYPE_DISCOVERY = "discovery";

    // 对应viewType的型
    public static final int VIEW_TYPE_CODE_TOPIC_LIST = 4;

    /**
     * Page codes for commonRecommendListItem's switch: only 1 to 3 have their own case, so 4 and
     * any other code map to "topic_list".
     */
    public static final int VIEW_TYPE_CODE_IN_TRAVEL = 3;

    public static final int VIEW_TYPE_CODE_PRE_TRAVEL = 2;

    public static final int VIEW_TYPE_CODE_DISCOVERY = 1;
}
