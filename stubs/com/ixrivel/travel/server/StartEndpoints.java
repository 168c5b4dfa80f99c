/*
 * Part of the backend replacement (see BackendServer): what the app asks for as it starts. Server
 * time, the splash cover (one per call, in turn for each device) and its likes, the option lists of
 * the deal filters and of the trip customisation, the place and POI-type resource file, and the
 * home feed built from the member's trip (country, cities, days, travel types).
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StartEndpoints implements Endpoints {

    static final String RESOURCE_PATH = "/res/config.json";

    /** deviceId → how many covers it was shown. */
    private final Map<String, Integer> coverTurns = new HashMap<String, Integer>();

    @Override
    public void register(Router router) {
        router.add("getServerTime", this::getServerTime);
        router.add("getSplashData", this::getSplashData);
        router.add("setSplashFavorite", this::setSplashFavorite);
        router.add("obtainFilterParams", this::obtainFilterParams);
        router.add("getCommonParams", this::getCommonParams);
        router.add("obtainResources", this::obtainResources);
        router.addPath(RESOURCE_PATH, this::resourceFile);
        router.add("obtainIndex", this::obtainIndex);
        router.add("obtainTopicHistory", this::obtainTopicHistory);
    }

    /** ["<unix seconds>"]. */
    private Object getServerTime(Request q) {
        JsonArray data = new JsonArray();
        data.add(String.valueOf(q.store.now()));
        return data;
    }

    private Object getSplashData(Request q) throws ApiException {
        List<JsonObject> covers = q.store.table("covers");
        if (covers.isEmpty()) {
            throw new ApiException("暂无封面");
        }
        String device = q.str("deviceId") == null ? "" : q.str("deviceId");
        Integer turn = coverTurns.get(device);
        turn = turn == null ? 0 : turn;
        coverTurns.put(device, turn + 1);
        JsonObject cover = covers.get(turn % covers.size());
        String id = Json.s(cover, "id");
        JsonObject data = cover.deepCopy();
        List<JsonObject> likes = likes(q.store, id);
        data.addProperty("likeCount", likes.size());
        boolean liked = false;
        for (JsonObject like : likes) {
            liked |= device.length() > 0 && device.equals(Json.s(like, "deviceId"));
        }
        data.addProperty("liked", liked ? 1 : 0);
        return data;
    }

    /** Covers are liked per device: the app sends its device id in loginToken. */
    private Object setSplashFavorite(Request q) throws ApiException {
        String device = q.required("loginToken", "封面不存在");
        String coverId = q.required("coverId", "封面不存在");
        if (q.store.find("covers", coverId) == null) {
            throw new ApiException("封面不存在");
        }
        JsonObject mine = null;
        for (JsonObject like : likes(q.store, coverId)) {
            if (device.equals(Json.s(like, "deviceId"))) {
                mine = like;
            }
        }
        if (q.bool("isFavorite") && mine == null) {
            q.store.insert("likes", Json.obj("deviceId", device, "type", "cover", "dataId", coverId,
                    "createTime", q.store.now()));
        } else if (!q.bool("isFavorite") && mine != null) {
            q.store.table("likes").remove(mine);
        }
        return Json.obj("liked", q.bool("isFavorite") ? 1 : 0, "likeCount", likes(q.store, coverId).size());
    }

    private static List<JsonObject> likes(Store store, String coverId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject like : store.where("likes", "dataId", coverId)) {
            if ("cover".equals(Json.s(like, "type"))) {
                result.add(like);
            }
        }
        return result;
    }

    /** The deal list filters: {fromCity, toCity, travelType, months, tripType, extend}. */
    private Object obtainFilterParams(Request q) {
        Store store = q.store;
        JsonObject params = store.config("params").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("fromCity", fromCities(store));
        data.add("toCity", destinations(store));
        data.add("travelType", travelTypes(store));
        data.add("months", months(store));
        data.add("tripType", params.get("tripType"));
        JsonObject extend = new JsonObject();
        for (JsonElement type : params.getAsJsonArray("tripType")) {
            extend.add(Json.s(type.getAsJsonObject(), "id"), Json.obj("columns", params.get("filterColumns")));
        }
        data.add("extend", extend);
        return data;
    }

    /**
     * The option lists of the trip customisation and the deal filters, each an array, and the
     * months as obtainFilterParams sends them (both are cached as the festivals).
     */
    private Object getCommonParams(Request q) {
        Store store = q.store;
        JsonObject params = store.config("params").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("fromCity", fromCities(store));
        data.add("toCity", destinations(store));
        for (String key : new String[]{"price", "travelDays", "times", "together", "flightType", "hotelStar",
                "brightSpot", "tripType", "sortColumn"}) {
            data.add(key, params.get(key));
        }
        data.add("travelType", travelTypes(store));
        data.add("months", months(store));
        return data;
    }

    static JsonArray fromCities(Store store) {
        JsonArray array = new JsonArray();
        // "全国" (id 0: any) is the app's default departure city (default_location_city_name).
        array.add(Json.obj("id", 0, "areaId", 0, "cityName", "全国"));
        for (JsonObject city : store.table("homeCities")) {
            array.add(Json.obj("id", Json.i(city, "id"), "areaId", Json.i(city, "areaId"), "cityName", Json.s(city, "cityName")));
        }
        return array;
    }

    private static JsonArray travelTypes(Store store) {
        JsonArray array = new JsonArray();
        for (JsonObject type : store.table("travelTypes")) {
            array.add(Json.obj("id", Json.i(type, "id"), "name", Json.s(type, "name")));
        }
        return array;
    }

    /**
     * Destinations by country: "unlimited" first, then each country with its cities
     * (data/condition/Destination, as read from the cache).
     */
    static JsonArray destinations(Store store) {
        JsonArray array = new JsonArray();
        array.add(Json.obj("name", "不限", "mainType", "areaId", "mainId", "areaId-0", "cityList", new JsonArray()));
        for (JsonObject country : store.table("countries")) {
            JsonArray cities = new JsonArray();
            for (JsonObject city : store.where("cities", "countryId", Json.i(country, "id"))) {
                cities.add(Json.obj("id", "cityId-" + Json.i(city, "id"), "name", Json.s(city, "cnName"),
                        "enName", Json.s(city, "enName"), "type", "cityId"));
            }
            array.add(Json.obj("name", Json.s(country, "cnName"), "enName", Json.s(country, "enName"),
                    "mainType", "countryId", "mainId", "countryId-" + Json.i(country, "id"), "cityList", cities));
        }
        return array;
    }

    /**
     * The departure times as the festival filter reads them (tehui.home.filter.Festival), in both
     * answers that the splash caches under one key: {all: "any time", festival:[the festivals],
     * month:[the coming six months]} (ids "0", "f<id>" and "yyyyMM").
     */
    static JsonObject months(Store store) {
        JsonArray festivals = new JsonArray();
        for (JsonObject festival : store.table("festivals")) {
            festivals.add(Json.obj("id", "f" + Json.i(festival, "id"), "name", Json.s(festival, "name"),
                    "shortValue", Json.s(festival, "shortValue")));
        }
        JsonArray array = new JsonArray();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(store.now() * 1000L);
        for (int i = 0; i < 6; i++) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            array.add(Json.obj("id", String.format("%d%02d", year, month), "name", year + "年" + month + "月",
                    "shortValue", month + "月"));
            calendar.add(Calendar.MONTH, 1);
        }
        return Json.obj("all", Json.obj("id", "0", "name", "不限", "shortValue", "不限"), "festival", festivals,
                "month", array);
    }

    /** {json: address of the resource file, update: its version, jsonMd5}. */
    private Object obtainResources(Request q) {
        String md5 = Json.md5(resource(q.store));
        return Json.obj("json", q.store.url(RESOURCE_PATH), "update", md5.substring(0, 8), "jsonMd5", md5);
    }

    private Object resourceFile(Request q) {
        return new Router.Raw("application/json; charset=utf-8", resource(q.store));
    }

    /** Places (continents level 1, countries 2, cities 3) and POI types. */
    private static byte[] resource(Store store) {
        JsonArray places = new JsonArray();
        int rank = 0;
        for (JsonObject continent : store.table("continents")) {
            places.add(Json.obj("id", Json.i(continent, "id"), "pId", 0, "level", 1, "orderSort", ++rank,
                    "cnName", Json.s(continent, "cnName")));
        }
        for (JsonObject country : store.table("countries")) {
            places.add(Json.obj("id", Json.i(country, "id"), "pId", Json.i(country, "continentId"), "level", 2,
                    "orderSort", ++rank, "cnName", Json.s(country, "cnName")));
        }
        for (JsonObject city : store.table("cities")) {
            places.add(Json.obj("id", Json.i(city, "id"), "pId", Json.i(city, "countryId"), "level", 3,
                    "orderSort", ++rank, "cnName", Json.s(city, "cnName")));
        }
        JsonArray types = new JsonArray();
        for (JsonObject type : store.table("poiTypes")) {
            types.add(Json.obj("id", Json.i(type, "id"), "cnName", Json.s(type, "cnName")));
        }
        return Router.GSON.toJson(Json.obj("cityData", places, "poiTypeData", types)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The home feed for the member's trip: banners, the journeys that fit it (best match first),
     * the trip's cities, shine topics, articles and deals of the places (type "store": the card opens
     * them as products, as the deal list does). With no country chosen
     * every place counts.
     */
    private Object obtainIndex(Request q) {
        Store store = q.store;
        int countryId = q.integer("countryId", 0);
        List<Integer> cityIds = ints(q.str("cityIds"));
        List<Integer> types = ints(q.str("travelTypeIds"));
        int days = q.integer("days", 0);
        JsonArray groups = new JsonArray();

        JsonArray banners = new JsonArray();
        for (JsonObject banner : store.table("banners")) {
            banners.add(Json.obj("id", Json.i(banner, "id"), "pic", Json.s(banner, "pic"), "url", Json.s(banner, "url"),
                    "title", Json.s(banner, "title"), "content", Json.s(banner, "content")));
        }
        addGroup(groups, "activity", "", "", banners);

        List<JsonObject> journeys = new ArrayList<JsonObject>();
        final Map<JsonObject, Integer> match = new HashMap<JsonObject, Integer>();
        for (JsonObject journey : store.table("journeys")) {
            if (countryId > 0 && Json.i(journey, "countryId") != countryId) {
                continue;
            }
            if (days > 0 && Json.i(journey, "days") > days) {
                continue;
            }
            List<Integer> its = Json.ints(journey, "cityIds");
            List<Integer> itsTypes = Json.ints(journey, "travelTypeIds");
            int cities = 0;
            for (int id : cityIds) {
                cities += its.contains(id) ? 1 : 0;
            }
            int kinds = 0;
            for (int id : types) {
                kinds += itsTypes.contains(id) ? 1 : 0;
            }
            if (!cityIds.isEmpty() && cities == 0) {
                continue;
            }
            int score = 60 + (cityIds.isEmpty() ? 20 : 20 * cities / cityIds.size())
                    + (types.isEmpty() ? 20 : 20 * kinds / types.size());
            match.put(journey, score);
            journeys.add(journey);
        }
        journeys.sort((a, b) -> match.get(b) - match.get(a));
        JsonArray lines = new JsonArray();
        for (JsonObject journey : journeys) {
            JsonArray places = new JsonArray();
            for (int id : Json.ints(journey, "cityIds")) {
                places.add(Json.obj("id", id, "name", Json.s(store.find("cities", id), "cnName")));
            }
            lines.add(Json.obj("id", String.valueOf(Json.i(journey, "id")), "title", Json.s(journey, "title"),
                    "titleEn", Json.s(journey, "titleEn"), "description", Json.s(journey, "description"),
                    "pic", Json.s(journey, "pic"), "tripMatch", String.valueOf(match.get(journey)),
                    "countryCnName", Json.s(store.find("countries", Json.i(journey, "countryId")), "cnName"),
                    "mostbeautiful", Json.i(journey, "mostbeautiful"),
                    "author", AccountEndpoints.brief(store.find("users", Json.i(journey, "memberId"))), "place", places));
        }
        addGroup(groups, "line", "为你推荐的行程", "按你的目的地和偏好挑选", lines);

        JsonArray cities = new JsonArray();
        for (JsonObject city : store.table("cities")) {
            if (inTrip(city, "id", countryId, cityIds)) {
                cities.add(Json.obj("id", Json.i(city, "id"), "countryId", Json.i(city, "countryId"),
                        "name", Json.s(city, "cnName"), "enName", Json.s(city, "enName"), "pic", Json.s(city, "pic")));
            }
        }
        addGroup(groups, "cities", "目的地城市", "", cities);

        JsonArray shines = new JsonArray();
        for (JsonObject topic : store.table("topics")) {
            if (inTrip(topic, "cityId", countryId, cityIds)) {
                shines.add(Json.obj("id", Json.i(topic, "id"), "title", Json.s(topic, "title"), "type", "topic",
                        "pic", Json.s(topic, "pic"), "isTop", Json.i(topic, "isTop"), "isOfficial", Json.i(topic, "isofficial"),
                        "author", AccountEndpoints.brief(store.find("users", Json.i(topic, "memberId")))));
            }
        }
        addGroup(groups, "shine", "旅行者晒图", "", shines);

        JsonArray articles = new JsonArray();
        for (JsonObject article : store.table("articles")) {
            if (inTrip(article, "cityId", countryId, cityIds)) {
                articles.add(Json.obj("id", Json.i(article, "id"), "title", Json.s(article, "title"),
                        "titleEn", Json.s(article, "titleEn"), "description", Json.s(article, "description"),
                        "pic", Json.s(article, "pic"), "tag", Json.s(article, "tag"), "url", Json.s(article, "url"),
                        "view", Json.i(article, "views"), "author", Json.obj("nickName", Json.s(article, "author"))));
            }
        }
        addGroup(groups, "topic", "目的地专题", "", articles);

        JsonArray products = new JsonArray();
        for (JsonObject product : store.table("products")) {
            if (inTrip(product, "cityId", countryId, cityIds)) {
                products.add(Json.obj("id", String.valueOf(Json.i(product, "id")), "title", Json.s(product, "title"),
                        "price", String.valueOf(Json.i(product, "price")), "pic", Json.s(product, "pic"),
                        "tag", Json.s(product, "tag"), "type", "store"));
            }
        }
        JsonObject group = addGroup(groups, "travelLine", "精选特惠", "", products);
        if (group != null && countryId > 0) {
            group.add("ext", Json.obj("countryId", String.valueOf(countryId)));
        }
        return groups;
    }

    private static JsonObject addGroup(JsonArray groups, String type, String title, String desc, JsonArray data) {
        if (data.size() == 0) {
            return null;
        }
        JsonObject group = Json.obj("type", type, "title", title, "desc", desc, "data", data);
        groups.add(group);
        return group;
    }

    /**
     * The older home's list, one page of ten: the articles ("topic"), journeys ("travelLine"), deals
     * ("baokuan") and activities (the banners) that the home has shown, newest first.
     */
    private Object obtainTopicHistory(Request q) throws ApiException {
        Store store = q.store;
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject article : store.table("articles")) {
            items.add(Json.obj("id", Json.s(article, "id"), "type", "topic", "pic", Json.s(article, "pic"),
                    "title", Json.s(article, "title"), "description", Json.s(article, "description"), "tag", Json.s(article, "tag"),
                    "url", Json.s(article, "url"), "author", Json.obj("nickName", Json.s(article, "author")),
                    "createTime", Json.l(article, "createTime")));
        }
        for (JsonObject journey : store.table("journeys")) {
            StringBuilder tag = new StringBuilder();
            for (int type : Json.ints(journey, "travelTypeIds")) {
                tag.append(tag.length() == 0 ? "" : " ").append(Json.s(store.find("travelTypes", type), "name"));
            }
            items.add(Json.obj("id", Json.s(journey, "id"), "type", "travelLine", "pic", Json.s(journey, "pic"),
                    "title", Json.s(journey, "title"), "introduct", Json.s(journey, "description"), "tag", tag.toString(),
                    "author", AccountEndpoints.brief(store.find("users", Json.i(journey, "memberId"))),
                    "createTime", Json.l(journey, "createTime")));
        }
        for (JsonObject product : store.table("products")) {
            items.add(Json.obj("id", Json.s(product, "id"), "type", "baokuan", "pic", Json.s(product, "pic"),
                    "title", Json.s(product, "title"), "price", Json.i(product, "price"), "tag", Json.s(product, "tag")));
        }
        for (JsonObject banner : store.table("banners")) {
            items.add(Json.obj("id", Json.s(banner, "id"), "type", "activity", "pic", Json.s(banner, "pic"),
                    "title", Json.s(banner, "title"), "content", Json.s(banner, "content"), "url", Json.s(banner, "url")));
        }
        items.sort((a, b) -> Long.compare(Json.l(b, "createTime"), Json.l(a, "createTime")));
        return Page.of(items, q.page(), 10).json("list", row -> row);
    }

    /** Whether a row (by its city at cityKey) lies in the trip's country and cities. */
    private static boolean inTrip(JsonObject row, String cityKey, int countryId, List<Integer> cityIds) {
        if (!cityIds.isEmpty()) {
            return cityIds.contains(Json.i(row, cityKey));
        }
        return countryId <= 0 || Json.i(row, "countryId") == countryId;
    }

    /** The ints in a list param such as "101,102". */
    static List<Integer> ints(String text) {
        List<Integer> result = new ArrayList<Integer>();
        if (text != null) {
            for (String piece : text.split("[^0-9-]+")) {
                if (!piece.isEmpty() && !"-".equals(piece)) {
                    result.add(Integer.parseInt(piece));
                }
            }
        }
        return result;
    }
}
