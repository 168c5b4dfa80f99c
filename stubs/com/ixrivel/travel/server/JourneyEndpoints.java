/*
 * Part of the backend replacement (see BackendServer): journeys and the trip planner.
 *
 * A journey of the seed ("journeys") is a designer's line: its days are "dayPois", one list of POI
 * ids per day (when absent, its "poiIds" are spread over its "days"). What a member makes of one
 * is a "customJourneys" row {id, memberId, fromLineId, parentId, source ("edit" or "plan"), title,
 * dayPois, departureTime, backTime, departureCityId, backCityId, prefIds, updateTime}: an edited
 * journey saved by modifyJourney, or a trip the planner built (obtainPlanBuildData, which links
 * each build to the one it was rebuilt from by parentId). "My customised journeys" are the
 * member's rows no later build was made from. A question to the designer about a journey is a
 * "consultings" row {id, memberId, lineId, content, reply, createTime, replyTime}.
 *
 * The same journey is answered in the keys of the older detail (com.ixrivel.travel.data.Journey)
 * and of the newer one (journey.detail.JourneyDetail) at once, as both ask getJourneyDetail.
 * Numbers the app reads with Tools.getFloat/getDouble go as text.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class JourneyEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;
    private static final String CUSTOM = "customJourneys";
    /** The path of a journey's offline package: ?id=<journey id>. */
    private static final String OFFLINE_PATH = "/offline/journey";
    /** Colours of the cities of a journey, in turn (hex, no alpha). */
    private static final String[] COLORS = {"02b7f0", "f08c02", "6a4cc2", "2bb673", "e5407b"};

    @Override
    public void register(Router router) {
        router.add("getJourneyDetail", q -> detail(q, isCustom(q)));
        router.add("getJourneyModifyDetail", q -> detail(q, true));
        router.add("getLineDetail", q -> detail(q, false));
        router.add("getJourneyDetailPrice", this::getJourneyDetailPrice);
        router.add("getJourneyMapInfo", q -> map(q, false));
        router.add("getJourneyMapModifyInfo", q -> map(q, true));
        router.add("obtainEditJourneyOriginal", q -> edit(q, isCustom(q)));
        router.add("obtainEditJourneyModify", q -> edit(q, true));
        router.add("modifyJourney", this::modifyJourney);
        router.add("deleteJourney", this::deleteJourney);
        router.add("obtainModifyJourneys", this::obtainModifyJourneys);
        router.add("improveJourney", this::improveJourney);
        router.add("obtainMyConsultings", this::obtainMyConsultings);
        router.add("searchPois", this::searchPois);
        router.add("obtianOfflineInfo", this::obtianOfflineInfo);
        router.addPath(OFFLINE_PATH, this::offlineJourney);

        router.add("obtainOnlineCountries1", this::obtainOnlineCountries1);
        router.add("obtainContinentsAndCountries", this::obtainContinentsAndCountries);
        router.add("obtainCities", this::obtainCities);
        router.add("getCityListFilter", this::getCityListFilter);
        router.add("searchPlanDestinations", this::searchPlanDestinations);
        router.add("obtainRoundtripCities", this::obtainRoundtripCities);
        router.add("obtainPreferences", this::obtainPreferences);
        router.add("obtainPlanBuildData", this::obtainPlanBuildData);

        router.add("getTravelMakeOptions", this::getTravelMakeOptions);
        router.add("getTravelDaysOptions", q -> daysOption());
        router.add("getTravelMakeCityOptions", this::getTravelMakeCityOptions);
        router.add("getTravelMakePoiOptions", this::getTravelMakePoiOptions);
        router.add("getTravelMakeList", this::getTravelMakeList);
        router.add("getTravelMakeRecommend", this::getTravelMakeRecommend);
        router.add("getTravelBestLine", this::getTravelBestLine);
        router.add("obtainGuideCustomization", this::obtainGuideCustomization);
    }

    // ---------------------------------------------------------------------------------------------
    // A journey and its days

    /** The journey of the seed, or the customised one; refused when there is none. */
    private static JsonObject journey(Request q, boolean custom) throws ApiException {
        JsonObject row = q.store.find(custom ? CUSTOM : "journeys", q.str("id"));
        if (row == null) {
            throw new ApiException("行程不存在");
        }
        return row;
    }

    /**
     * A journey by id for the pages that ask one address for every journey: a line of the seed,
     * else a customised journey (their ids do not meet).
     */
    private static boolean isCustom(Request q) {
        return q.store.find("journeys", q.str("id")) == null && q.store.find(CUSTOM, q.str("id")) != null;
    }

    /** The POI ids of each day. */
    static List<List<Integer>> dayPois(JsonObject row) {
        List<List<Integer>> days = new ArrayList<List<Integer>>();
        if (row.has("dayPois")) {
            for (JsonElement day : Json.a(row, "dayPois")) {
                List<Integer> ids = new ArrayList<Integer>();
                for (JsonElement id : day.getAsJsonArray()) {
                    ids.add(id.getAsInt());
                }
                days.add(ids);
            }
        } else {
            List<Integer> pois = Json.ints(row, "poiIds");
            int count = Math.max(1, Json.i(row, "days"));
            for (int d = 0; d < count; d++) {
                days.add(new ArrayList<Integer>());
            }
            for (int i = 0; i < pois.size(); i++) {
                days.get(i * count / Math.max(1, pois.size())).add(pois.get(i));
            }
        }
        return days;
    }

    private static JsonArray dayPoisJson(List<List<Integer>> days) {
        JsonArray array = new JsonArray();
        for (List<Integer> day : days) {
            JsonArray ids = new JsonArray();
            for (int id : day) {
                ids.add(id);
            }
            array.add(ids);
        }
        return array;
    }

    /** The cities of a journey in the order its days visit them. */
    private static List<Integer> cityIds(Store store, JsonObject row, List<List<Integer>> days) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (List<Integer> day : days) {
            for (int poi : day) {
                JsonObject p = store.find("pois", poi);
                if (p != null) {
                    ids.add(Json.i(p, "cityId"));
                }
            }
        }
        if (ids.isEmpty()) {
            ids.addAll(Json.ints(row, "cityIds"));
        }
        return new ArrayList<Integer>(ids);
    }

    /** How many POIs a journey visits (one visited on two days counts once). */
    private static int poiCount(List<List<Integer>> days) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (List<Integer> day : days) {
            ids.addAll(day);
        }
        return ids.size();
    }

    /** The line a customised journey was made from, if any. */
    private static JsonObject source(Store store, JsonObject row, boolean custom) {
        return custom ? store.find("journeys", Json.i(row, "fromLineId")) : row;
    }

    private static String typeName(Store store, int type) {
        return Json.s(store.find("poiTypes", type), "cnName");
    }

    /** "东京景点排名第1" → 1. */
    private static int rank(JsonObject poi) {
        String text = Json.s(poi, "ranking").replaceAll("^.*?(\\d+)\\D*$", "$1");
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A POI in the keys of com.ixrivel.travel.data.Poi (the map and the add-POI list). */
    static JsonObject poiJson(Store store, JsonObject poi) {
        JsonObject city = store.find("cities", Json.i(poi, "cityId"));
        return Json.obj("poiId", Json.i(poi, "id"), "id", Json.i(poi, "id"), "cnName", Json.s(poi, "cnName"),
                "enName", Json.s(poi, "enName"), "typeName", typeName(store, Json.i(poi, "type")),
                "typeId", Json.i(poi, "type"), "address", Json.s(poi, "address"), "positive", Json.s(poi, "positive"),
                "description", Json.s(poi, "description"), "lat", Json.s(poi, "lat"), "lng", Json.s(poi, "lng"),
                "ticket", Json.s(poi, "ticket"), "playTime", Json.s(poi, "playTime"), "openTime", Json.s(poi, "openTime"),
                "rank", rank(poi), "picPath", Json.s(poi, "pic"), "cityId", Json.i(poi, "cityId"),
                "cityName", Json.s(city, "cnName"));
    }

    private Object detail(Request q, boolean custom) throws ApiException {
        Store store = q.store;
        JsonObject row = journey(q, custom);
        JsonObject line = source(store, row, custom);
        String id = String.valueOf(Json.i(row, "id"));
        List<List<Integer>> days = dayPois(row);
        List<Integer> cityIds = cityIds(store, line == null ? row : line, days);
        int pois = poiCount(days);
        // a customised journey is its member's own; a line is its designer's
        JsonObject designer = store.find("users", Json.i(custom ? row : line, "memberId"));
        JsonObject user = q.user();
        String title = Json.s(row, "title");
        String pic = line != null ? Json.s(line, "pic") : cityIds.isEmpty() ? "" : Json.s(store.find("cities", cityIds.get(0)), "pic");
        String description = line != null ? Json.s(line, "description") : "";
        int price = Json.i(line, "price");

        JsonObject json = Json.obj("id", id, "title", title, "spot", description,
                "shareUrl", store.url("/web/journey/" + id), "days", days.size(), "nights", Math.max(0, days.size() - 1),
                "allPoiIds", pois, "poiNums", pois, "sPrice", price * 9 / 10, "ePrice", price * 11 / 10,
                "isFavorite", user != null && FavoriteEndpoints.isFavorite(store, Json.i(user, "id"), "yp_line", id) ? "1" : "0",
                "isRecommend", Json.i(line, "mostbeautiful"), "mostbeautiful", Json.i(line, "mostbeautiful"),
                "linePic", pic, "productOverview", description, "totalPrice", price, "showPrice", 0, "isRecommendGoods", 0,
                "departureTime", Json.l(row, "departureTime"), "departureCityId", Json.s(row, "departureCityId"),
                "backCityId", Json.s(row, "backCityId"));
        json.add("share", Json.obj("title", title, "desc", description, "pic", pic, "url", store.url("/web/journey/" + id)));
        json.add("isSuperjourney", Json.obj("boolSuperjourney", 0, "superjourneyId", ""));
        if (designer != null) {
            JsonObject old = Json.obj("memberId", Json.i(designer, "id"), "nickName", Json.s(designer, "nickname"),
                    "picPath", Json.s(designer, "avatar"), "description", Json.s(designer, "description"));
            json.add("memberId", old);
            json.add("memberInfo", AccountEndpoints.brief(designer));
        }
        JsonArray tags = new JsonArray();
        for (int type : Json.ints(line, "travelTypeIds")) {
            tags.add(Json.s(store.find("travelTypes", type), "name"));
        }
        json.add("tag", tags);
        json.add("together", new JsonArray());

        // the cities: the older detail's places, the newer one's city line
        JsonArray placeName = new JsonArray();
        JsonArray placeId = new JsonArray();
        JsonArray cityLine = new JsonArray();
        Set<Integer> countries = new LinkedHashSet<Integer>();
        for (int i = 0; i < cityIds.size(); i++) {
            JsonObject city = store.find("cities", cityIds.get(i));
            countries.add(Json.i(city, "countryId"));
            placeName.add(Json.s(city, "cnName"));
            placeId.add(Json.obj("cnName", Json.s(city, "cnName"), "enName", Json.s(city, "enName"), "picPath", Json.s(city, "pic")));
            int stay = 0;
            for (List<Integer> day : days) {
                for (int poi : day) {
                    if (Json.i(store.find("pois", poi), "cityId") == cityIds.get(i)) {
                        stay++;
                        break;
                    }
                }
            }
            cityLine.add(Json.obj("placeId", cityIds.get(i), "placeName", Json.s(city, "cnName"), "pic", Json.s(city, "pic"),
                    "desc", Json.s(city, "description"), "color", COLORS[i % COLORS.length], "days", stay));
        }
        json.add("placeName", placeName);
        json.add("placeId", placeId);
        json.add("cityLine", cityLine);
        JsonArray countryIds = new JsonArray();
        for (int country : countries) {
            countryIds.add(String.valueOf(country));
        }
        json.add("countryIds", countryIds);
        json.addProperty("isMulti", countries.size() > 1 ? 1 : 0);
        json.add("kinds", Json.arr(listOf(Json.obj("num", cityIds.size(), "tip", "个城市", "icon", ""),
                Json.obj("num", pois, "tip", "个地点", "icon", ""))));

        // the days
        JsonArray lineDay = new JsonArray();
        JsonArray lineDays = new JsonArray();
        long start = Json.l(row, "departureTime");
        for (int d = 0; d < days.size(); d++) {
            JsonArray cityNames = new JsonArray();
            JsonArray poiNames = new JsonArray();
            JsonArray places = new JsonArray();
            JsonArray dayPoiJson = new JsonArray();
            Set<Integer> dayCities = new LinkedHashSet<Integer>();
            for (int poiId : days.get(d)) {
                JsonObject poi = store.find("pois", poiId);
                if (poi == null) {
                    continue;
                }
                poiNames.add(Json.s(poi, "cnName"));
                dayCities.add(Json.i(poi, "cityId"));
                dayPoiJson.add(Json.obj("poiId", poiId, "poiType", DestinationEndpoints.typeCode(store, poi), "lat", Json.s(poi, "lat"),
                        "lng", Json.s(poi, "lng"), "cnName", Json.s(poi, "cnName"), "enName", Json.s(poi, "enName"),
                        "pic", Json.s(poi, "pic"), "ranking", Json.s(poi, "ranking"), "route", Json.s(poi, "address"),
                        "typeColor", COLORS[Json.i(poi, "type") % COLORS.length], "positiveStar", rank(poi) > 0 ? 10 - Math.min(9, rank(poi)) : 0,
                        "isHotel", Json.i(poi, "type") == 4 ? 1 : 0, "star", 0, "price", 0, "traffic", new JsonObject()));
            }
            int colorIndex = 0;
            for (int city : dayCities) {
                JsonObject c = store.find("cities", city);
                cityNames.add(Json.s(c, "cnName"));
                places.add(Json.obj("name", Json.s(c, "cnName"), "countryName", Json.s(store.find("countries", Json.i(c, "countryId")), "cnName")));
                colorIndex = Math.max(0, cityIds.indexOf(city));
            }
            lineDay.add(Json.obj("id", d + 1, "days", d + 1, "distance", "", "cityName", cityNames, "cnName", poiNames));
            lineDays.add(Json.obj("id", d + 1, "days", d + 1, "tipTitle", "", "tips", "", "notes", "", "remark", "", "playTime", "",
                    "playTip", "", "color", COLORS[colorIndex % COLORS.length],
                    "travelTime", start > 0 ? start + d * 86400L : 0, "places", places, "pois", dayPoiJson,
                    "cityTraffic", new JsonObject()));
        }
        json.add("lineDay", lineDay);
        json.add("lineDays", lineDays);
        return json;
    }

    private static List<JsonObject> listOf(JsonObject... items) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            list.add(item);
        }
        return list;
    }

    private Object getJourneyDetailPrice(Request q) throws ApiException {
        JsonObject row = journey(q, false);
        return Json.obj("totalPrice", Json.i(row, "price"), "showButton", 0, "showPrice", Json.i(row, "price") > 0 ? 1 : 0);
    }

    /** One day of a journey on the map: its POIs in order. */
    private Object map(Request q, boolean custom) throws ApiException {
        Store store = q.store;
        JsonObject row = journey(q, custom);
        List<List<Integer>> days = dayPois(row);
        int day = Math.min(Math.max(1, q.integer("day", 1)), days.size());
        JsonArray pois = new JsonArray();
        for (int id : days.get(day - 1)) {
            JsonObject poi = store.find("pois", id);
            if (poi != null) {
                pois.add(poiJson(store, poi));
            }
        }
        return Json.obj("lineId", String.valueOf(Json.i(row, "id")), "days", day, "allDays", days.size(),
                "remark", "", "tips", "", "dayPoi", pois);
    }

    // ---------------------------------------------------------------------------------------------
    // Editing

    /** A journey as the editor reads it: its days with their POIs and countries. */
    private Object edit(Request q, boolean custom) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        JsonObject row = journey(q, custom);
        if (custom && Json.i(row, "memberId") != Json.i(user, "id")) {
            throw new ApiException("只能编辑自己的行程");
        }
        JsonArray lineInfo = new JsonArray();
        List<List<Integer>> days = dayPois(row);
        for (int d = 0; d < days.size(); d++) {
            JsonArray pois = new JsonArray();
            Set<String> countries = new LinkedHashSet<String>();
            for (int id : days.get(d)) {
                JsonObject poi = store.find("pois", id);
                if (poi == null) {
                    continue;
                }
                pois.add(Json.obj("poiId", id, "cnName", Json.s(poi, "cnName"), "lat", Json.s(poi, "lat"), "lng", Json.s(poi, "lng"),
                        "cityId", Json.i(poi, "cityId"), "cityName", Json.s(store.find("cities", Json.i(poi, "cityId")), "cnName")));
                countries.add(String.valueOf(Json.i(poi, "countryId")));
            }
            JsonArray countryIds = new JsonArray();
            for (String country : countries) {
                countryIds.add(country);
            }
            lineInfo.add(Json.obj("days", d + 1, "pois", pois, "countryId", countryIds));
        }
        return Json.obj("id", String.valueOf(Json.i(row, "id")), "title", Json.s(row, "title"), "lineInfo", lineInfo);
    }

    /**
     * Saves an edited journey: as a new customised journey of the member (from a line), or over
     * the member's own customised journey named by originalId.
     */
    private Object modifyJourney(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        JsonObject edited;
        try {
            edited = JsonParser.parseString(q.required("journeyJson", "行程内容不能为空")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException("行程内容有误");
        }
        String title = Json.s(edited, "title").trim();
        if (title.isEmpty()) {
            throw new ApiException("标题不能为空");
        }
        JsonArray days = new JsonArray();
        for (JsonElement day : Json.a(edited, "days")) {
            JsonArray pois = new JsonArray();
            for (JsonElement poi : Json.a(day.getAsJsonObject(), "pois")) {
                if (store.find("pois", poi.getAsInt()) == null) {
                    throw new ApiException("地点不存在");
                }
                pois.add(poi.getAsInt());
            }
            if (pois.size() == 0) {
                throw new ApiException("第" + (days.size() + 1) + "天还没有安排地点");
            }
            days.add(pois);
        }
        if (days.size() == 0) {
            throw new ApiException("行程至少要有一天");
        }
        String originalId = q.str("originalId");
        // a customised journey edited as its own original (its owner's, from the newer journey
        // page) is saved over itself
        if (originalId == null && store.find(CUSTOM, Json.s(edited, "fromlineId")) != null) {
            originalId = Json.s(edited, "fromlineId");
        }
        JsonObject row;
        if (originalId != null) {
            row = store.find(CUSTOM, originalId);
            if (row == null || Json.i(row, "memberId") != Json.i(user, "id")) {
                throw new ApiException("只能编辑自己的行程");
            }
        } else {
            JsonObject line = store.find("journeys", Json.s(edited, "fromlineId"));
            row = store.insert(CUSTOM, Json.obj("id", nextId(store), "memberId", Json.i(user, "id"), "fromLineId", Json.i(line, "id"),
                    "parentId", 0, "source", "edit"));
        }
        row.addProperty("title", title);
        row.add("dayPois", days);
        row.addProperty("departureTime", Json.l(edited, "departureTime"));
        row.addProperty("backTime", Json.l(edited, "backTime"));
        row.addProperty("departureCityId", Json.i(edited, "departureCityId"));
        row.addProperty("backCityId", Json.i(edited, "backCityId"));
        row.addProperty("updateTime", store.now());
        return Json.obj("lineId", Json.i(row, "id"));
    }

    /** Customised journeys are numbered from 9001, apart from the lines of the seed. */
    private static int nextId(Store store) {
        return Math.max(9001, store.nextId(CUSTOM));
    }

    /** The member's customised journeys no later build was made from, newest first. */
    static List<JsonObject> customJourneys(Store store, int memberId) {
        Set<Integer> parents = new LinkedHashSet<Integer>();
        for (JsonObject row : store.table(CUSTOM)) {
            parents.add(Json.i(row, "parentId"));
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.where(CUSTOM, "memberId", memberId)) {
            if (!parents.contains(Json.i(row, "id"))) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    private Object obtainModifyJourneys(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        Page<JsonObject> page = Page.of(customJourneys(store, Json.i(user, "id")), q.page(), PAGE_SIZE);
        return page.json("list", row -> {
            List<List<Integer>> days = dayPois(row);
            List<Integer> cities = cityIds(store, row, days);
            String pic = cities.isEmpty() ? "" : Json.s(store.find("cities", cities.get(0)), "pic");
            JsonObject line = store.find("journeys", Json.i(row, "fromLineId"));
            Set<Integer> countries = new LinkedHashSet<Integer>();
            for (int city : cities) {
                countries.add(Json.i(store.find("cities", city), "countryId"));
            }
            // with the keys of My journeys' rows (MyJourneyItem) as well
            return Json.obj("id", Json.i(row, "id"), "title", Json.s(row, "title"), "pic", line != null ? Json.s(line, "pic") : pic,
                    "days", days.size(), "poiCount", poiCount(days), "updateTime", Json.l(row, "updateTime"),
                    "lineId", Json.i(row, "id"), "countryCount", countries.size(), "cityCount", cities.size(),
                    "departureTime", Json.l(row, "departureTime"), "departureCityId", Json.i(row, "departureCityId"),
                    "backCityId", Json.i(row, "backCityId"));
        });
    }

    /** Deletes the member's customised journey "id", with the builds it was rebuilt from. */
    private Object deleteJourney(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject row = q.store.find(CUSTOM, q.str("id"));
        if (row == null || Json.i(row, "memberId") != Json.i(user, "id")) {
            throw new ApiException("行程不存在");
        }
        while (row != null) {
            q.store.table(CUSTOM).remove(row);
            row = q.store.find(CUSTOM, Json.i(row, "parentId"));
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Asking the designer

    private Object improveJourney(Request q) throws ApiException {
        JsonObject user = q.self();
        String content = q.required("content", "请填写你的需求").trim();
        if (content.isEmpty()) {
            throw new ApiException("请填写你的需求");
        }
        JsonObject line = q.store.find("journeys", q.str("id"));
        if (line == null) {
            throw new ApiException("行程不存在");
        }
        q.store.insert("consultings", Json.obj("memberId", Json.i(user, "id"), "lineId", Json.i(line, "id"),
                "content", content, "reply", "", "createTime", q.store.now(), "replyTime", 0));
        return new JsonObject();
    }

    /** The member's questions, newest first; the first page also names the designers asked. */
    private Object obtainMyConsultings(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.where("consultings", "memberId", Json.i(user, "id"))) {
            rows.add(0, row);
        }
        Page<JsonObject> page = Page.of(rows, q.page(), PAGE_SIZE);
        JsonObject json = page.json("line", row -> {
            JsonObject line = store.find("journeys", Json.i(row, "lineId"));
            List<List<Integer>> days = dayPois(line);
            JsonArray tags = new JsonArray();
            for (int type : Json.ints(line, "travelTypeIds")) {
                tags.add(Json.s(store.find("travelTypes", type), "name"));
            }
            JsonObject item = Json.obj("improveInfo", Json.obj("id", Json.i(row, "id"), "improve", Json.s(row, "content"),
                            "improveTime", Json.l(row, "createTime"), "reply", Json.s(row, "reply"),
                            "replyTime", Json.l(row, "replyTime")),
                    "designerInfo", AccountEndpoints.brief(store.find("users", Json.i(line, "memberId"))));
            // The line comes with the designer's answer; a question not answered yet has none.
            if (Json.l(row, "replyTime") > 0) {
                item.add("newLineInfo", Json.obj("id", String.valueOf(Json.i(line, "id")), "title", Json.s(line, "title"),
                        "pic", Json.s(line, "pic"), "days", days.size(), "poiCount", poiCount(days), "tags", tags));
            }
            return item;
        });
        if (q.page() == 1) {
            Map<Integer, JsonObject> designers = new LinkedHashMap<Integer, JsonObject>();
            for (JsonObject row : rows) {
                int id = Json.i(store.find("journeys", Json.i(row, "lineId")), "memberId");
                designers.put(id, AccountEndpoints.brief(store.find("users", id)));
            }
            json.add("designerList", Json.arr(new ArrayList<JsonObject>(designers.values())));
        }
        return json;
    }

    // ---------------------------------------------------------------------------------------------
    // Adding POIs to a day

    /** POIs of the countries or cities given whose names hold the keyword. */
    private Object searchPois(Request q) throws ApiException {
        final Store store = q.store;
        List<Integer> countries = ids(q.str("countryIds"));
        List<Integer> cities = ids(q.str("cityIds"));
        String keyword = q.str("keyword");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : store.table("pois")) {
            if ((cities.isEmpty() || cities.contains(Json.i(poi, "cityId")))
                    && (countries.isEmpty() || countries.contains(Json.i(poi, "countryId")))
                    && Json.matches(poi, keyword, "cnName", "enName")) {
                rows.add(poi);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", poi -> poiJson(store, poi));
    }

    static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<Integer>();
        if (text != null) {
            for (String part : text.split("[^0-9]+")) {
                if (!part.isEmpty()) {
                    ids.add(Integer.parseInt(part));
                }
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------------------
    // The planner: countries, cities, preferences, the built trip

    private static JsonObject countryJson(JsonObject country) {
        return Json.obj("id", Json.i(country, "id"), "cnName", Json.s(country, "cnName"), "enName", Json.s(country, "enName"),
                "pic", Json.s(country, "pic"), "isnew", 0);
    }

    /**
     * The countries to plan in: the hot ones, the visa-free ones, and all of them grouped by the
     * first letter of their English name (isLetters) or by continent.
     */
    private Object obtainOnlineCountries1(Request q) {
        Store store = q.store;
        boolean isLetters = q.bool("isLetters");
        JsonArray hot = new JsonArray();
        JsonArray free = new JsonArray();
        Map<String, JsonArray> groups = new java.util.TreeMap<String, JsonArray>();
        for (JsonObject country : store.table("countries")) {
            if (Json.i(country, "isHot") == 1) {
                hot.add(countryJson(country));
            }
            if (Json.i(country, "visaFree") == 1) {
                free.add(countryJson(country));
            }
            String title = isLetters ? Json.s(country, "enName").substring(0, 1).toUpperCase(Locale.ROOT)
                    : Json.s(store.find("continents", Json.i(country, "continentId")), "cnName");
            if (!groups.containsKey(title)) {
                groups.put(title, new JsonArray());
            }
            groups.get(title).add(countryJson(country));
        }
        JsonArray countryList = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            countryList.add(Json.obj("title", group.getKey(), "list", group.getValue()));
        }
        return Json.obj("hot", Json.obj("title", "热门", "list", hot), "visaFree", Json.obj("title", "免签", "list", free),
                "countryList", countryList);
    }

    /** The continents with their countries, for the older planner. */
    private Object obtainContinentsAndCountries(Request q) {
        Store store = q.store;
        JsonArray array = new JsonArray();
        for (JsonObject continent : store.table("continents")) {
            JsonArray countries = new JsonArray();
            for (JsonObject country : store.where("countries", "continentId", Json.i(continent, "id"))) {
                countries.add(countryJson(country));
            }
            array.add(Json.obj("id", Json.i(continent, "id"), "cnName", Json.s(continent, "cnName"),
                    "enName", Json.s(continent, "enName"), "countries", countries));
        }
        return array;
    }

    /** "建议游玩3-5天" → {3, 5}; "建议游玩2天" → {2, 2}. */
    private static int[] playDays(JsonObject city) {
        List<Integer> numbers = ids(Json.s(city, "dayTag"));
        if (numbers.isEmpty()) {
            return new int[]{1, 1};
        }
        return new int[]{numbers.get(0), numbers.get(numbers.size() - 1)};
    }

    /** A city in the keys of plantrip.city.PlanCity. */
    private static JsonObject cityJson(Store store, JsonObject city) {
        int[] days = playDays(city);
        return Json.obj("id", Json.i(city, "id"), "countryId", Json.i(city, "countryId"),
                "countryName", Json.s(store.find("countries", Json.i(city, "countryId")), "cnName"),
                "pic", Json.s(city, "pic"), "cnName", Json.s(city, "cnName"), "name", Json.s(city, "cnName"), "enName", Json.s(city, "enName"),
                "desc", Json.s(city, "description"), "positive", Json.s(city, "positive").replace("%", ""),
                "travelDayStart", days[0], "travelDayEnd", days[1], "isPort", Json.i(city, "isHot"),
                "lat", Json.s(city, "lat"), "lng", Json.s(city, "lng"));
    }

    private Object obtainCities(Request q) {
        Store store = q.store;
        JsonArray cities = new JsonArray();
        for (JsonObject city : store.where("cities", "countryId", q.integer("countryId", 0))) {
            cities.add(cityJson(store, city));
        }
        return Json.obj("cities", cities);
    }

    /** The cities of the countries given within dist km of latLng (any distance when 0). */
    private Object getCityListFilter(Request q) {
        Store store = q.store;
        List<Integer> countries = ids(q.str("countryId"));
        String latLng = q.str("latLng");
        double dist = q.dbl("dist", 0);
        JsonArray cities = new JsonArray();
        for (JsonObject city : store.table("cities")) {
            if (!countries.isEmpty() && !countries.contains(Json.i(city, "countryId"))) {
                continue;
            }
            if (latLng != null && dist > 0) {
                String[] parts = latLng.split(",");
                if (parts.length == 2 && km(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                        Json.d(city, "lat"), Json.d(city, "lng")) > dist) {
                    continue;
                }
            }
            cities.add(cityJson(store, city));
        }
        return Json.obj("nextPage", -1, "cities", cities);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Countries and cities whose names hold the keyword. */
    private Object searchPlanDestinations(Request q) throws ApiException {
        Store store = q.store;
        String keyword = q.str("keyword");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (keyword != null) {
            for (JsonObject country : store.table("countries")) {
                if (Json.matches(country, keyword, "cnName", "enName")) {
                    rows.add(Json.obj("type", "country", "id", Json.i(country, "id"), "cnName", Json.s(country, "cnName"),
                            "enName", Json.s(country, "enName"), "countryId", Json.i(country, "id"),
                            "countryName", Json.s(country, "cnName"),
                            "areaName", Json.s(store.find("continents", Json.i(country, "continentId")), "cnName"),
                            "lat", Json.s(country, "lat"), "lng", Json.s(country, "lng")));
                }
            }
            for (JsonObject city : store.table("cities")) {
                if (Json.matches(city, keyword, "cnName", "enName")) {
                    JsonObject country = store.find("countries", Json.i(city, "countryId"));
                    rows.add(Json.obj("type", "city", "id", Json.i(city, "id"), "cnName", Json.s(city, "cnName"),
                            "enName", Json.s(city, "enName"), "countryId", Json.i(country, "id"),
                            "countryName", Json.s(country, "cnName"), "areaName", Json.s(country, "cnName"),
                            "lat", Json.s(city, "lat"), "lng", Json.s(city, "lng")));
                }
            }
        }
        return Page.of(rows, q.page(), 20).json("list", row -> row);
    }

    /** The cities a trip can start from and return to. */
    private Object obtainRoundtripCities(Request q) {
        JsonArray cities = new JsonArray();
        for (JsonObject city : q.store.table("homeCities")) {
            cities.add(Json.obj("id", Json.i(city, "id"), "cityName", Json.s(city, "cityName")));
        }
        return Json.obj("fromCity", cities);
    }

    /** The travel preferences to choose from, with how many POIs of the cities suit each. */
    private Object obtainPreferences(Request q) {
        Store store = q.store;
        JsonArray tags = new JsonArray();
        for (JsonObject type : store.table("travelTypes")) {
            tags.add(Json.obj("id", Json.i(type, "id"), "tagName", Json.s(type, "name"),
                    "uspic", store.url("/pic/preference-" + Json.i(type, "id") + ".png"),
                    "pic", store.url("/pic/preference-" + Json.i(type, "id") + "-selected.png")));
        }
        JsonArray groups = new JsonArray();
        groups.add(Json.obj("title", "旅行偏好", "tags", tags));
        return groups;
    }

    /**
     * Builds a trip: each city for its days (a city without days gets the days suggested for it),
     * or, with no city given, the hot cities of the countries, first those whose journeys suit the
     * preferences. The POIs of each city fill its days. The trip is kept as a customised journey of
     * the member (when signed in), built from the one named by parentId.
     */
    private Object obtainPlanBuildData(Request q) throws ApiException {
        Store store = q.store;
        JsonObject user = q.user();
        List<Integer> countries = ids(q.str("countryIds") != null ? q.str("countryIds") : q.str("countryId"));
        List<Integer> prefs = ids(q.str("prefIds"));
        List<int[]> cities = new ArrayList<int[]>();
        String text = q.str("cities");
        if (text != null) {
            for (JsonElement item : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject city = item.getAsJsonObject();
                if (store.find("cities", Json.i(city, "id")) != null) {
                    cities.add(new int[]{Json.i(city, "id"), Json.i(city, "days")});
                }
            }
        }
        for (int pass = 0; pass < 2 && cities.isEmpty(); pass++) {
            // the cities that suit the preferences; when none does, the hot cities alone
            for (JsonObject city : store.table("cities")) {
                if (countries.contains(Json.i(city, "countryId")) && Json.i(city, "isHot") == 1
                        && (pass == 1 || suits(store, city, prefs))) {
                    cities.add(new int[]{Json.i(city, "id"), 0});
                }
            }
        }
        if (cities.isEmpty()) {
            throw new ApiException("请至少选择一个城市");
        }
        JsonArray cityList = new JsonArray();
        JsonArray dayPois = new JsonArray();
        Set<Integer> countryIds = new LinkedHashSet<Integer>();
        for (int[] item : cities) {
            JsonObject city = store.find("cities", item[0]);
            int days = item[1] > 0 ? item[1] : playDays(city)[0];
            JsonObject country = store.find("countries", Json.i(city, "countryId"));
            countryIds.add(Json.i(country, "id"));
            cityList.add(Json.obj("id", item[0], "dayCount", days, "name", Json.s(city, "cnName"), "isPort", Json.i(city, "isHot"),
                    "cid", Json.i(country, "id"), "countryName", Json.s(country, "cnName")));
            List<JsonObject> pois = store.where("pois", "cityId", item[0]);
            for (int d = 0; d < days; d++) {
                JsonArray day = new JsonArray();
                for (int p = d; p < pois.size(); p += days) {
                    day.add(Json.i(pois.get(p), "id"));
                }
                dayPois.add(day);
            }
        }
        int totalDays = dayPois.size();
        StringBuilder title = new StringBuilder();
        for (int country : countryIds) {
            title.append(Json.s(store.find("countries", country), "cnName"));
        }
        title.append(totalDays).append("日游");
        long depart = q.longInteger("departSec", 0);
        JsonObject row = store.insert(CUSTOM, Json.obj("id", nextId(store), "memberId", Json.i(user, "id"), "fromLineId", 0,
                "parentId", q.longInteger("parentId", 0), "source", "plan", "title", title.toString(), "dayPois", dayPois,
                "departureTime", depart, "backTime", depart > 0 ? depart + (totalDays - 1) * 86400L : 0,
                "departureCityId", q.integer("departCityId", 0), "backCityId", q.integer("backCityId", 0),
                "prefIds", q.str("prefIds"), "updateTime", store.now()));
        return Json.obj("customInfoId", Json.i(row, "id"), "lineTitle", title.toString(), "cityList", cityList);
    }

    /** With no preference every city suits; else one that a journey of the preferences visits. */
    private static boolean suits(Store store, JsonObject city, List<Integer> prefs) {
        if (prefs.isEmpty()) {
            return true;
        }
        for (JsonObject journey : store.table("journeys")) {
            if (Json.ints(journey, "cityIds").contains(Json.i(city, "id"))) {
                for (int type : Json.ints(journey, "travelTypeIds")) {
                    if (prefs.contains(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Customisation: the questions of the custom-trip wizard, and the designers' lines that fit

    /** A question: its name and its answers ({id, value}). */
    private static JsonObject question(String name, JsonArray answers) {
        return Json.obj("name", name, "data", answers);
    }

    /** The answers of a list of the seed's "params" ({id, name}). */
    private static JsonArray answers(Store store, String param) {
        JsonArray answers = new JsonArray();
        JsonElement list = store.config("params") == null ? null : store.config("params").getAsJsonObject().get(param);
        if (list != null) {
            for (JsonElement item : list.getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                answers.add(Json.obj("id", String.valueOf(Json.i(o, "id")), "value", Json.s(o, "name")));
            }
        }
        return answers;
    }

    private static JsonObject daysOption() {
        JsonArray answers = new JsonArray();
        int[] days = {3, 5, 7, 10, 14};
        for (int d : days) {
            answers.add(Json.obj("id", String.valueOf(d), "value", d + "天"));
        }
        return question("玩几天", answers);
    }

    /** The cities of a country as the wizard lists them. */
    private static JsonArray cityOptions(Store store, int countryId) {
        JsonArray cities = new JsonArray();
        for (JsonObject city : store.where("cities", "countryId", countryId)) {
            cities.add(Json.obj("id", Json.i(city, "id"), "cnName", Json.s(city, "cnName"), "name", Json.s(city, "cnName"),
                    "enName", Json.s(city, "enName"), "countryId", countryId, "dayTag", Json.s(city, "dayTag"),
                    "description", Json.s(city, "description"), "positive", Json.s(city, "positive").replace("%", ""),
                    "isHot", Json.i(city, "isHot"), "pic", Json.s(city, "pic")));
        }
        return cities;
    }

    /** The questions of the wizard for a country: how long, been before, with whom, what kind, where. */
    private Object getTravelMakeOptions(Request q) {
        Store store = q.store;
        int countryId = q.integer("countryId", 0);
        JsonArray types = new JsonArray();
        for (JsonObject type : store.table("travelTypes")) {
            types.add(Json.obj("id", String.valueOf(Json.i(type, "id")), "value", Json.s(type, "name")));
        }
        JsonArray countries = new JsonArray();
        for (JsonObject country : store.table("countries")) {
            countries.add(Json.obj("id", String.valueOf(Json.i(country, "id")), "value", Json.s(country, "cnName")));
        }
        JsonObject option = Json.obj("dayLine", Json.obj("name", "玩几天", "minDay", 3, "maxDay", 15),
                "days", daysOption(), "times", question("去过几次", answers(store, "times")),
                "together", question("和谁去", answers(store, "together")), "travelType", question("喜欢什么", types),
                "toCity", Json.obj("name", "想去哪", "option", cityOptions(store, countryId)),
                "country", question("去哪个国家", countries));
        return Json.obj("html", store.url("/web/customization/" + countryId), "option", option);
    }

    private Object getTravelMakeCityOptions(Request q) {
        JsonArray cities = cityOptions(q.store, q.integer("countryId", 0));
        return Json.obj("name", "想去哪", "option", cities);
    }

    private Object getTravelMakePoiOptions(Request q) {
        Store store = q.store;
        List<Integer> cities = ids(q.str("cityIds"));
        JsonArray pois = new JsonArray();
        for (JsonObject poi : store.where("pois", "countryId", q.integer("countryId", 0))) {
            if (cities.isEmpty() || cities.contains(Json.i(poi, "cityId"))) {
                pois.add(Json.obj("id", Json.i(poi, "id"), "cnName", Json.s(poi, "cnName")));
            }
        }
        return Json.obj("name", "想去的地方", "option", pois);
    }

    /** How well a line fits the answers, in percent: the cities wanted, the kinds of trip, the days. */
    private static int match(JsonObject line, List<Integer> cities, List<Integer> types, int minDay, int maxDay) {
        List<Integer> its = Json.ints(line, "cityIds");
        int found = 0;
        for (int city : cities) {
            found += its.contains(city) ? 1 : 0;
        }
        int kinds = 0;
        for (int type : types) {
            kinds += Json.ints(line, "travelTypeIds").contains(type) ? 1 : 0;
        }
        int days = Json.i(line, "days");
        return 40 + (cities.isEmpty() ? 30 : 30 * found / cities.size()) + (types.isEmpty() ? 20 : 20 * kinds / types.size())
                + (maxDay <= 0 || days >= minDay && days <= maxDay ? 10 : 0);
    }

    /** A line in the keys of customization.result.CustomizationResult (and data.Line). */
    private static JsonObject lineJson(Store store, JsonObject line, int match) {
        JsonObject designer = store.find("users", Json.i(line, "memberId"));
        JsonArray places = new JsonArray();
        for (int city : Json.ints(line, "cityIds")) {
            places.add(Json.obj("placeId", city, "placeName", Json.s(store.find("cities", city), "cnName")));
        }
        List<List<Integer>> days = dayPois(line);
        return Json.obj("id", String.valueOf(Json.i(line, "id")), "title", Json.s(line, "title"), "spot", Json.s(line, "description"),
                "picPath", Json.s(line, "pic"), "tripMatch", String.valueOf(match), "Rank", 0, "places", places,
                "memberId", Json.i(designer, "id"), "nickName", Json.s(designer, "nickname"), "memberPic", Json.s(designer, "avatar"),
                "days", days.size(), "poiCount", poiCount(days));
    }

    /**
     * The designers' lines of the country that fit the answers, best first. The older wizard asks
     * by countryId and cityId and reads a bare list.
     */
    private Object getTravelMakeList(Request q) {
        final Store store = q.store;
        boolean older = q.str("id") == null;
        int countryId = older ? q.integer("countryId", 0) : q.integer("id", 0);
        List<Integer> cities = ids(q.str("toCity"));
        if (older && q.integer("cityId", 0) > 0) {
            cities.add(q.integer("cityId", 0));
        }
        List<Integer> types = ids(q.str("travelType"));
        int minDay = q.integer("minDay", 0);
        int maxDay = q.integer("maxDay", 0);
        final Map<JsonObject, Integer> matches = new LinkedHashMap<JsonObject, Integer>();
        for (JsonObject line : store.where("journeys", "countryId", countryId)) {
            matches.put(line, match(line, cities, types, minDay, maxDay));
        }
        List<JsonObject> lines = new ArrayList<JsonObject>(matches.keySet());
        lines.sort((a, b) -> matches.get(b) - matches.get(a));
        JsonArray array = new JsonArray();
        int min = 0;
        int max = 0;
        for (JsonObject line : lines) {
            array.add(lineJson(store, line, matches.get(line)));
            int days = Json.i(line, "days");
            min = min == 0 ? days : Math.min(min, days);
            max = Math.max(max, days);
        }
        if (older) {
            return array;
        }
        return Json.obj("bubbleTips", Json.obj("min", min, "max", max), "lines", array);
    }

    /** The lines of a country (parentId 0) or through a city (parentId its country), with their designers. */
    private Object getTravelMakeRecommend(Request q) {
        Store store = q.store;
        int id = q.integer("id", 0);
        boolean city = q.integer("parentId", 0) > 0;
        JsonArray lines = new JsonArray();
        JsonArray designers = new JsonArray();
        Set<Integer> seen = new LinkedHashSet<Integer>();
        for (JsonObject line : store.table("journeys")) {
            if (city ? Json.ints(line, "cityIds").contains(id) : Json.i(line, "countryId") == id) {
                lines.add(lineJson(store, line, 0));
                if (seen.add(Json.i(line, "memberId"))) {
                    JsonObject designer = AccountEndpoints.brief(store.find("users", Json.i(line, "memberId")));
                    designer.addProperty("memberPic", Json.s(designer, "avatar"));
                    designers.add(designer);
                }
            }
        }
        return Json.obj("line", lines, "designer", designers);
    }

    /** The lines the designers rate best for the place (the one named first). */
    private Object getTravelBestLine(Request q) {
        Store store = q.store;
        JsonArray lines = new JsonArray();
        List<JsonObject> rows = new ArrayList<JsonObject>(store.table("journeys"));
        rows.sort((a, b) -> Json.i(b, "mostbeautiful") - Json.i(a, "mostbeautiful"));
        JsonObject best = store.find("journeys", q.str("bestLineId"));
        if (best != null) {
            rows.remove(best);
            rows.add(0, best);
        }
        for (JsonObject line : rows) {
            if (Json.i(line, "countryId") == q.integer("id", 0) || line == best) {
                lines.add(lineJson(store, line, 100));
            }
        }
        return Json.obj("lines", lines);
    }

    /** The cover of the customisation page, and the designers of the place's lines. */
    private Object obtainGuideCustomization(Request q) {
        Store store = q.store;
        int countryId = q.integer("countryId", 0);
        JsonObject country = store.find("countries", countryId);
        Map<Integer, JsonObject> designers = new LinkedHashMap<Integer, JsonObject>();
        for (JsonObject line : store.where("journeys", "countryId", countryId)) {
            JsonObject user = store.find("users", Json.i(line, "memberId"));
            designers.put(Json.i(user, "id"), AccountEndpoints.brief(user));
        }
        return Json.obj("guardInfo", Json.obj("pic", Json.s(country, "pic")),
                "designers", Json.arr(new ArrayList<JsonObject>(designers.values())));
    }

    // ---------------------------------------------------------------------------------------------
    // Offline package of a journey

    /** Where a journey's package is, its size, SHA-1 ("hash") and version ("updateTime"). */
    private Object obtianOfflineInfo(Request q) throws ApiException {
        String id = q.required("journeyId", "行程不存在");
        byte[] zip = offlineZip(q, id);
        JsonObject row = q.store.find("journeys", id);
        if (row == null) {
            row = q.store.find(CUSTOM, id);
        }
        long version = Math.max(1, Json.l(row, "updateTime"));
        return Json.obj("downurl", q.store.url(OFFLINE_PATH + "?id=" + id), "size", zip.length,
                "hash", sha1(zip), "updateTime", String.valueOf(version));
    }

    private Object offlineJourney(Request q) throws ApiException {
        return new Router.Raw("application/zip", offlineZip(q, q.required("id", "行程不存在")));
    }

    /**
     * The package: J<id>/lineInfo.json, the journey's detail in the envelope the app reads, asked
     * with no member so that the same bytes answer whoever asks.
     */
    private byte[] offlineZip(Request q, String id) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        Request plain = new Request(q.router, q.path, params, q.files);
        Object detail = detail(plain, isCustom(plain));
        JsonObject envelope = Json.obj("code", 0, "msg", "", "data", detail);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("J" + id + "/lineInfo.json");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(Router.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
