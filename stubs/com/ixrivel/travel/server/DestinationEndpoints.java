/*
 * Part of the backend replacement (see BackendServer): destinations and POIs. The tables are the
 * seed's "countries", "cities", "pois" (type is a "poiTypes" id; a poiType's code is the number the
 * app knows that kind by), "poiTags" (a tag names the POIs that bear it) and, read for the lists
 * of a destination, "journeys", "products", "articles", "topics" and "posts". Besides the
 * country, city and POI pages: the destinations tab, the cities of a country, POI lists by type
 * (paged, with their type filters) and by tag, POIs near a place, the hotel rooms of a hotel POI,
 * the searches (by keyword, and the full search by tab), the hot countries, the topics lists, the
 * discovery pages (cards made of the articles, shine topics, products and journeys; the banners)
 * and the offline packages of a destination (a zip of its page, made when asked for) and the
 * external map apps that can route to a place. Lat/lng go out as text, the form the app's readers
 * take.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DestinationEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;
    /** A group of a destination's page shows this many items, and "more" opens the rest. */
    private static final int GROUP_SIZE = 3;
    /** The code of the hotel kind of POI, whose list has sub-filters. */
    private static final int HOTEL = 79;
    /** The path of an offline package: ?id=<countryId or cityId>&city=1|0. */
    static final String OFFLINE_PATH = "/offline/package";

    @Override
    public void register(Router router) {
        router.add("getDestinations", this::getDestinations);
        router.add("getCountry", this::getCountry);
        router.add("getCity", this::getCity);
        router.add("getCities", this::getCities);
        router.add("getCityList", this::getCityList);
        router.add("obtainOfflinesVersion", this::obtainOfflinesVersion);
        router.add("getPoiList", this::getPoiList);
        router.add("getPoiListFilter", this::getPoiListFilter);
        router.add("obtainPoiList", this::obtainPoiList);
        router.add("getPoiDetail", this::getPoiDetail);
        router.add("getPoiHotelRoomCode", this::getPoiHotelRoomCode);
        router.add("getPoiHotelRoomProductListData", this::getPoiHotelRoomProductListData);
        router.add("obtainNearListData", this::obtainNearListData);
        router.add("obtainNearFilterData", this::obtainNearFilterData);
        router.add("obtainExternalMapInfo", this::obtainExternalMapInfo);
        router.add("search", this::search);
        router.add("searchDestinationsAndPois", this::searchDestinationsAndPois);
        router.add("obtainHotCountries", this::obtainHotCountries);
        router.add("searchJourneies", this::searchJourneies);
        router.add("searchGoods", this::searchGoods);
        router.add("searchTopics", this::searchTopics);
        router.add("searchQingyouji", this::searchQingyouji);
        router.add("obtainTopics", this::obtainTopics);
        router.add("obtainTopicList", this::obtainTopicList);
        router.add("obtainDiscoveryDestData", this::obtainDiscoveryDestData);
        router.add("obtainDiscoveryAdsAndTagsData", this::obtainDiscoveryAdsAndTagsData);
        router.add("obtainDiscoveryIndexData", this::obtainDiscoveryIndexData);
        router.add("obtainDiscoveryTopicData", this::obtainDiscoveryTopicData);
        router.add("obtainDiscoveryData", this::obtainDiscoveryData);
        router.add("obtainChannelActivities", this::obtainChannelActivities);
        router.add("obtainSearchData", this::obtainSearchData);
        router.addPath(OFFLINE_PATH, this::offlinePackage);
    }

    // ---------------------------------------------------------------------------------------------
    // Rows to the app's keys

    /** The number the app knows a POI's kind by (data.PoiType), from its "poiTypes" row. */
    static int typeCode(Store store, JsonObject poi) {
        return Json.i(store.find("poiTypes", Json.i(poi, "type")), "code");
    }

    private static String typeName(Store store, JsonObject poi) {
        return Json.s(store.find("poiTypes", Json.i(poi, "type")), "cnName");
    }

    /** "95%" → "95". */
    private static String percent(JsonObject row) {
        return Json.s(row, "positive").replace("%", "");
    }

    /** "东京景点排名第1" → 1. */
    static int rank(JsonObject poi) {
        String text = Json.s(poi, "ranking").replaceAll("^.*?(\\d+)\\D*$", "$1");
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180;
        double a = 0.5 - Math.cos((lat2 - lat1) * p) / 2
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * (1 - Math.cos((lng2 - lng1) * p)) / 2;
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
    }

    private static boolean favorite(Request q, String type, int id) {
        JsonObject user = q.user();
        return user != null && FavoriteEndpoints.isFavorite(q.store, Json.i(user, "id"), type, id);
    }

    /** A POI as the lists read it (PoiListItem, PoiAddBean, data.Poi, Ambitus, the search rows). */
    private static JsonObject poiItem(Request q, JsonObject poi) {
        Store store = q.store;
        JsonObject city = store.find("cities", Json.i(poi, "cityId"));
        JsonObject country = store.find("countries", Json.i(poi, "countryId"));
        int code = typeCode(store, poi);
        return Json.obj("id", Json.i(poi, "id"), "poiId", Json.i(poi, "id"), "cnName", Json.s(poi, "cnName"),
                "enName", Json.s(poi, "enName"), "localName", Json.s(poi, "localName"), "picPath", Json.s(poi, "pic"),
                "lat", Json.s(poi, "lat"), "lng", Json.s(poi, "lng"), "typeId", code, "poiType", code,
                "type", code, "typeName", typeName(store, poi), "ranking", Json.s(poi, "ranking"), "rank", rank(poi),
                "positive", percent(poi), "positiveStar", Math.round(Integer.parseInt("0" + percent(poi)) / 20f),
                "desc", Json.s(poi, "description"), "description", Json.s(poi, "description"),
                "address", Json.s(poi, "address"), "ticket", Json.s(poi, "ticket"), "openTime", Json.s(poi, "openTime"),
                "playTime", Json.s(poi, "playTime"), "isRecommend", rank(poi) == 1 ? 1 : 0,
                "cityId", Json.i(poi, "cityId"), "cityCnName", Json.s(city, "cnName"), "cityName", Json.s(city, "cnName"),
                "countryId", Json.i(poi, "countryId"), "countryCnName", Json.s(country, "cnName"),
                "isFavorite", favorite(q, "yp_poi", Json.i(poi, "id")) ? 1 : 0);
    }

    /** A country as the destinations tab and the old country page read it (data.Country). */
    private static JsonObject countryItem(JsonObject country) {
        return Json.obj("id", String.valueOf(Json.i(country, "id")), "cnName", Json.s(country, "cnName"),
                "enName", Json.s(country, "enName"), "picture", Json.s(country, "pic"),
                "describe", Json.s(country, "description"), "tehuiUrl", "");
    }

    /** A city as the city lists read it (destination.City, city.City, data.City, the maps). */
    private static JsonObject cityItem(Store store, JsonObject city) {
        JsonArray hot = new JsonArray();
        for (JsonObject poi : store.where("pois", "cityId", Json.i(city, "id"))) {
            if (hot.size() < GROUP_SIZE) {
                hot.add(Json.obj("id", Json.i(poi, "id"), "name", Json.s(poi, "cnName")));
            }
        }
        return Json.obj("id", Json.i(city, "id"), "cid", Json.i(city, "countryId"), "countryId", Json.i(city, "countryId"),
                "name", Json.s(city, "cnName"), "cnName", Json.s(city, "cnName"), "enName", Json.s(city, "enName"),
                "pic", Json.s(city, "pic"), "picPath", Json.s(city, "pic"), "dayTag", Json.s(city, "dayTag"),
                "description", Json.s(city, "description"), "positive", percent(city), "isHot", Json.i(city, "isHot"),
                "hotPoi", hot, "lat", Json.s(city, "lat"), "lng", Json.s(city, "lng"), "tehuiUrl", "");
    }

    private static List<JsonObject> citiesOf(Store store, int countryId) {
        return store.where("cities", "countryId", countryId);
    }

    /** The POIs of a country (cityId 0) or of a city. */
    private static List<JsonObject> poisOf(Store store, int countryId, int cityId) {
        return cityId > 0 ? store.where("pois", "cityId", cityId) : store.where("pois", "countryId", countryId);
    }

    /** The rows of table whose place is the country (cityId 0) or the city. */
    private static List<JsonObject> rowsOf(Store store, String table, int countryId, int cityId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table(table)) {
            if (cityId > 0 ? Json.i(row, "cityId") == cityId
                    || Json.ints(row, "cityIds").contains(cityId) : Json.i(row, "countryId") == countryId) {
                rows.add(row);
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------------------------------------
    // The destinations tab, the country and city pages

    private Object getDestinations(Request q) {
        JsonArray list = new JsonArray();
        for (JsonObject country : q.store.table("countries")) {
            list.add(countryItem(country));
        }
        return list;
    }

    private Object getCountry(Request q) throws ApiException {
        // The old country page asks by "countryId" and reads the country with its top list.
        if (q.str("countryId") != null) {
            JsonObject country = q.store.find("countries", q.str("countryId"));
            if (country == null) {
                throw new ApiException("目的地不存在");
            }
            JsonObject json = countryItem(country);
            json.add("top", top(q.store, country));
            return json;
        }
        JsonObject country = q.store.find("countries", q.str("id"));
        if (country == null) {
            throw new ApiException("目的地不存在");
        }
        return page(q, country, null);
    }

    private Object getCity(Request q) throws ApiException {
        JsonObject city = q.store.find("cities", q.str("id"));
        if (city == null) {
            throw new ApiException("目的地不存在");
        }
        return page(q, q.store.find("countries", Json.i(city, "countryId")), city);
    }

    /** The top experiences of a country: its first POIs, ranked. */
    private static JsonArray top(Store store, JsonObject country) {
        JsonArray top = new JsonArray();
        for (JsonObject poi : poisOf(store, Json.i(country, "id"), 0)) {
            if (rank(poi) == 1) {
                top.add(Json.obj("cnName", Json.s(poi, "cnName"), "enName", Json.s(poi, "enName"), "pic", Json.s(poi, "pic"),
                        "top", top.size() + 1, "des", Json.s(poi, "description"), "poiId", Json.i(poi, "id"),
                        "poiName", Json.s(poi, "cnName"), "shareUrl", store.url("/web/poi/" + Json.i(poi, "id"))));
            }
        }
        return top;
    }

    /**
     * A country's (city null) or a city's page, in the keys of both its readers: the destination
     * page (DestinationData, at the top level) and the older one (destination.model.Country/City,
     * under "info", "options", "products", "shinepics").
     */
    private static JsonObject page(Request q, JsonObject country, JsonObject city) {
        Store store = q.store;
        JsonObject place = city == null ? country : city;
        int countryId = Json.i(country, "id");
        int cityId = city == null ? 0 : Json.i(city, "id");
        String name = Json.s(place, "cnName");
        List<JsonObject> pois = poisOf(store, countryId, cityId);
        JsonObject json = Json.obj("countryId", countryId, "cityId", cityId, "cnName", name, "enName", Json.s(place, "enName"),
                "picture", Json.s(place, "pic"), "picNum", rowsOf(store, "posts", countryId, cityId).size(),
                "picOwner", "", "language", Json.s(country, "language"), "jumptehui", "", "tripType", 0);
        String url = store.url((city == null ? "/web/country/" : "/web/city/") + Json.i(place, "id"));
        JsonObject share = Json.obj("title", name, "content", Json.s(place, "description"), "url", url,
                "coverUrl", Json.s(place, "pic"));
        json.add("share", share);
        long now = store.now();
        json.add("timeInfo", Json.obj("time", now, "timestamp", now));

        // Know before you go, guides, the kinds of POIs and products
        JsonArray know = new JsonArray();
        know.add(Json.obj("id", countryId, "type", "impression", "title", Json.s(country, "cnName") + "印象",
                "content", Json.s(country, "description"), "url", store.url("/web/summary?id=" + countryId)));
        know.add(Json.obj("id", countryId, "type", "visa", "title", "签证",
                "content", Json.i(country, "visaFree") == 1 ? "免签" : "需办理签证", "url", store.url("/web/visa?id=" + countryId)));
        json.add("knowDest", Json.obj("list", know));
        JsonArray poiTypes = new JsonArray();
        for (JsonObject type : store.table("poiTypes")) {
            int count = 0;
            JsonObject first = null;
            for (JsonObject poi : pois) {
                if (Json.i(poi, "type") == Json.i(type, "id")) {
                    count++;
                    first = first == null ? poi : first;
                }
            }
            if (count > 0) {
                poiTypes.add(Json.obj("id", Json.i(type, "code"), "type", String.valueOf(Json.i(type, "code")),
                        "title", Json.s(type, "cnName"), "content", String.valueOf(count), "picture", Json.s(first, "pic"),
                        "url", ""));
            }
        }
        json.add("poiTypes", poiTypes);
        json.add("productTypes", new JsonArray());

        // The groups: hot cities, journeys, topics, products, shines
        if (city == null) {
            json.add("topx", Json.obj("title", "TOP体验", "picture", Json.s(country, "pic")));
            List<JsonObject> cities = citiesOf(store, countryId);
            json.add("hotCities", group("热门城市", "查看全部城市", "hotCities", cities, row -> Json.obj("cityId", Json.i(row, "id"),
                    "cnName", Json.s(row, "cnName"), "picPath", Json.s(row, "pic"))));
        }
        json.add("line", group("推荐行程", "查看更多行程", "line", rowsOf(store, "journeys", countryId, cityId), row -> {
            JsonObject designer = store.find("users", Json.i(row, "memberId"));
            return Json.obj("id", String.valueOf(Json.i(row, "id")), "pic", Json.s(row, "pic"), "title", Json.s(row, "title"),
                    "viewCount", 0, "memberId", Json.i(designer, "id"), "memberName", Json.s(designer, "nickname"),
                    "memberIcon", Json.s(designer, "avatar"), "roleName", Json.s(designer, "role"));
        }));
        json.add("topic", group("旅行专题", "查看更多专题", "topic", rowsOf(store, "articles", countryId, cityId),
                row -> Json.obj("type", 1, "id", Json.i(row, "id"), "title", Json.s(row, "title"), "pic", Json.s(row, "pic"),
                        "viewCount", Json.i(row, "views"), "url", Json.s(row, "url"), "author", Json.s(row, "author"))));
        json.add("product", group("当地产品", "查看更多产品", "product", rowsOf(store, "products", countryId, cityId),
                row -> Json.obj("productId", String.valueOf(Json.i(row, "id")), "id", Json.i(row, "id"), "title", Json.s(row, "title"),
                        "pic", Json.s(row, "pic"), "price", Json.i(row, "price"), "basePrice", Json.i(row, "marketPrice"))));
        json.add("shinePic", group("旅行者晒图", "查看更多", "shinePic", rowsOf(store, "posts", countryId, cityId), row -> {
            JsonObject poi = store.find("pois", Json.i(row, "poiId"));
            JsonObject postCity = store.find("cities", Json.i(row, "cityId"));
            return Json.obj("picId", Json.i(row, "id"), "path", Json.s(row, "pic"), "poiCnName", Json.s(poi, "cnName"),
                    "cityCnName", Json.s(postCity, "cnName"));
        }));

        // The older page: info, menu groups, products, shines, the city's weather and tips
        JsonObject info = Json.obj("id", Json.i(place, "id"), "cnName", name, "enName", Json.s(place, "enName"),
                "describe", Json.s(place, "description"), "tlTitle", "", "language", ToolEndpoints.languageCode(store, country),
                "shareUrl", url, "picture", Json.s(place, "pic"));
        List<JsonObject> journeys = rowsOf(store, "journeys", countryId, cityId);
        info.add("line", journeys.isEmpty() ? Json.obj() : Json.obj("id", String.valueOf(Json.i(journeys.get(0), "id"))));
        if (city == null) {
            List<JsonObject> cities = citiesOf(store, countryId);
            info.addProperty("cityId", cities.isEmpty() ? 0 : Json.i(cities.get(0), "id"));
        } else {
            info.addProperty("topic", Json.s(city, "dayTag"));
        }
        json.add("info", info);
        JsonArray menus = new JsonArray();
        for (JsonObject type : store.table("poiTypes")) {
            for (JsonObject poi : pois) {
                if (Json.i(poi, "type") == Json.i(type, "id")) {
                    menus.add(Json.obj("type", menuType(Json.i(type, "code")), "id", Json.i(type, "code"),
                            "option", Json.s(type, "cnName"), "url", ""));
                    break;
                }
            }
        }
        for (JsonObject tag : store.table("poiTags")) {
            if (!poisOfTag(store, countryId, cityId, Json.i(tag, "id")).isEmpty()) {
                menus.add(Json.obj("type", "countryPark", "id", Json.i(tag, "id"), "option", Json.s(tag, "cnName"), "url", ""));
            }
        }
        if (city == null) {
            menus.add(Json.obj("type", "cityList", "id", countryId, "option", "城市", "url", ""));
        }
        JsonArray options = new JsonArray();
        options.add(Json.obj("title", "玩在" + name, "options", menus));
        JsonArray guides = new JsonArray();
        guides.add(Json.obj("type", "countryImpress", "id", countryId, "option", Json.s(country, "cnName") + "印象",
                "url", store.url("/web/summary?id=" + countryId)));
        guides.add(Json.obj("type", "visa", "id", countryId, "option", "签证", "url", store.url("/web/visa?id=" + countryId)));
        guides.add(Json.obj("type", "travel", "id", countryId, "option", "行前清单", "url", ""));
        if (!ToolEndpoints.languageCode(store, country).isEmpty()) {
            guides.add(Json.obj("type", "language", "id", countryId, "option", "翻译", "url", ""));
        }
        if (!store.where("currencies", "countryId", countryId).isEmpty()) {
            guides.add(Json.obj("type", "currency", "id", countryId, "option", "汇率", "url", ""));
        }
        options.add(Json.obj("title", "出行指南", "options", guides));
        json.add("options", options);
        List<JsonObject> products = rowsOf(store, "products", countryId, cityId);
        if (!products.isEmpty()) {
            JsonObject product = products.get(0);
            json.add("products", Json.obj("title", "当地产品", "product", Json.obj("id", Json.i(product, "id"),
                    "title", Json.s(product, "title"), "description", Json.s(product, "description"),
                    "price", Json.i(product, "price"), "destinationId", (city == null ? "countryId-" : "cityId-") + Json.i(place, "id"))));
        }
        JsonArray shinepics = new JsonArray();
        for (JsonObject post : rowsOf(store, "posts", countryId, cityId)) {
            shinepics.add(Json.obj("id", Json.i(post, "id"), "userName", Json.s(store.find("users", Json.i(post, "memberId")), "nickname"),
                    "picture", Json.s(post, "pic")));
        }
        json.add("shinepics", shinepics);
        if (city != null) {
            json.add("weatherInfo", Json.obj("temp", Json.s(city, "temperature"), "iconCode", 0, "weather", Json.s(city, "weather"),
                    "icon", ""));
            if (!pois.isEmpty()) {
                json.add("recommend1", Json.obj("id", Json.i(pois.get(0), "id"), "title", Json.s(pois.get(0), "cnName")));
            }
            if (pois.size() > 1) {
                json.add("recommend2", Json.obj("id", Json.i(pois.get(1), "id"), "title", Json.s(pois.get(1), "cnName")));
            }
        }
        json.add("nextFewDays", new JsonArray());
        return json;
    }

    /** The menu type of the older page (destination.model.MenuItem) of a POI kind. */
    private static String menuType(int code) {
        switch (code) {
            case 10:
                return "scenic";
            case 68:
                return "restaurant";
            case 41:
                return "shopping";
            case 51:
                return "experience";
            default:
                return "hot";
        }
    }

    /** A titled group of a destination's page: its first items and whether there are more. */
    private static JsonObject group(String title, String moreTitle, String typeName, List<JsonObject> rows,
            Page.Mapper<JsonObject> mapper) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size() && i < GROUP_SIZE; i++) {
            try {
                list.add(mapper.map(rows.get(i)));
            } catch (ApiException e) {
                throw new IllegalStateException(e);
            }
        }
        return Json.obj("title", title, "moreTitle", moreTitle, "desc", "定制我的行程", "typeName", typeName,
                "isShowMore", rows.size() > GROUP_SIZE ? 1 : 0, "list", list);
    }

    /** One page of a group of a destination's (countryId, cityId) or a POI's (poiId) page. */
    private Object obtainTopicList(Request q) throws ApiException {
        final Store store = q.store;
        int countryId = q.integer("countryId", 0);
        int cityId = q.integer("cityId", 0);
        JsonObject poi = store.find("pois", q.str("poiId"));
        if (poi != null) {
            cityId = Json.i(poi, "cityId");
        }
        String typeName = q.required("typeName", "列表类型不能为空");
        List<JsonObject> rows;
        Page.Mapper<JsonObject> mapper;
        switch (typeName) {
            case "line":
                rows = rowsOf(store, "journeys", countryId, cityId);
                mapper = row -> {
                    JsonObject designer = store.find("users", Json.i(row, "memberId"));
                    return Json.obj("id", String.valueOf(Json.i(row, "id")), "pic", Json.s(row, "pic"), "title", Json.s(row, "title"),
                            "viewCount", 0, "memberId", Json.i(designer, "id"), "memberName", Json.s(designer, "nickname"),
                            "memberIcon", Json.s(designer, "avatar"), "roleName", Json.s(designer, "role"));
                };
                break;
            case "topic":
                rows = rowsOf(store, "articles", countryId, cityId);
                mapper = row -> Json.obj("type", 1, "id", Json.i(row, "id"), "title", Json.s(row, "title"),
                        "pic", Json.s(row, "pic"), "viewCount", Json.i(row, "views"), "url", Json.s(row, "url"),
                        "author", Json.s(row, "author"));
                break;
            default:
                rows = rowsOf(store, "products", countryId, cityId);
                mapper = row -> Json.obj("productId", String.valueOf(Json.i(row, "id")), "id", Json.i(row, "id"),
                        "title", Json.s(row, "title"), "pic", Json.s(row, "pic"), "price", Json.i(row, "price"),
                        "basePrice", Json.i(row, "marketPrice"));
                break;
        }
        JsonObject json = Page.of(rows, q.page(), PAGE_SIZE).json("list", mapper);
        json.addProperty("typeName", typeName);
        return json;
    }

    /** The topics (articles) of a destination; asked by keyword (the shine search), the shine topics that hold it. */
    private Object obtainTopics(Request q) throws ApiException {
        int countryId = q.integer("countryId", 0);
        int cityId = q.integer("cityId", 0);
        String keyword = q.str("keyword");
        if (keyword != null) {
            return ShineEndpoints.topicsFound(q, keyword);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject article : q.store.table("articles")) {
            boolean place = cityId > 0 ? Json.i(article, "cityId") == cityId : countryId <= 0 || Json.i(article, "countryId") == countryId;
            if (place) {
                rows.add(article);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", row -> Json.obj("id", String.valueOf(Json.i(row, "id")),
                "type", "topic", "pic", Json.s(row, "pic"), "title", Json.s(row, "title"),
                "description", Json.s(row, "description"), "tag", Json.s(row, "tag"), "url", Json.s(row, "url")));
    }

    // ---------------------------------------------------------------------------------------------
    // Cities

    /** The cities of a country ("countryId") or of some ("countryIds"), whose names hold the keyword. */
    private Object getCities(Request q) throws ApiException {
        final Store store = q.store;
        List<Integer> countries = Ids.of(q.str("countryIds") != null ? q.str("countryIds") : q.str("countryId"));
        String keyword = q.str("keyword");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject city : store.table("cities")) {
            if ((countries.isEmpty() || countries.contains(Json.i(city, "countryId")))
                    && Json.matches(city, keyword, "cnName", "enName")) {
                rows.add(city);
            }
        }
        // The older list (asked by "countryId") names the hot POIs only.
        final boolean names = q.str("countryIds") == null;
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", city -> {
            JsonObject item = cityItem(store, city);
            if (names) {
                JsonArray hot = new JsonArray();
                for (JsonElement poi : item.getAsJsonArray("hotPoi")) {
                    hot.add(Json.s(poi.getAsJsonObject(), "name"));
                }
                item.add("hotPoi", hot);
            }
            return item;
        });
    }

    /** The cities of a country, in the older list's keys. */
    private Object getCityList(Request q) throws ApiException {
        final Store store = q.store;
        List<JsonObject> rows = citiesOf(store, q.integer("countryId", 0));
        JsonObject page = Page.of(rows, q.page(), PAGE_SIZE).json("cityList", city -> cityItem(store, city));
        page.addProperty("total", rows.size());
        return page;
    }

    // ---------------------------------------------------------------------------------------------
    // Offline packages

    /** The package of each id asked for: a city's when a city has that id, else a country's. */
    private Object obtainOfflinesVersion(Request q) {
        Store store = q.store;
        JsonArray list = new JsonArray();
        for (int id : Ids.of(q.str("ids"))) {
            JsonObject city = store.find("cities", id);
            JsonObject country = city == null ? store.find("countries", id) : store.find("countries", Json.i(city, "countryId"));
            if (country == null) {
                continue;
            }
            JsonObject place = city == null ? country : city;
            StringBuilder cityIds = new StringBuilder();
            for (JsonObject row : city == null ? citiesOf(store, id) : Collections.singletonList(city)) {
                cityIds.append(cityIds.length() == 0 ? "" : ",").append(Json.i(row, "id"));
            }
            byte[] zip = zip(q, country, city);
            list.add(Json.obj("countryId", Json.i(country, "id"), "cityId", city == null ? 0 : id,
                    "cnName", Json.s(place, "cnName"), "enName", Json.s(place, "enName"), "pic", Json.s(place, "pic"),
                    "url", store.url(OFFLINE_PATH + "?id=" + id + "&city=" + (city == null ? 0 : 1)), "sha1", "",
                    "cityIds", cityIds.toString(), "size", zip.length, "updateTime", 1));
        }
        return list;
    }

    private Object offlinePackage(Request q) throws ApiException {
        JsonObject city = q.bool("city") ? q.store.find("cities", q.str("id")) : null;
        JsonObject country = city == null ? q.store.find("countries", q.str("id")) : q.store.find("countries", Json.i(city, "countryId"));
        if (country == null) {
            throw new ApiException("离线包不存在");
        }
        return new Router.Raw("application/zip", zip(q, country, city));
    }

    /** The package of a destination: <id>/<id>.json, its page in the envelope the app reads. */
    private static byte[] zip(Request q, JsonObject country, JsonObject city) {
        int id = Json.i(city == null ? country : city, "id");
        JsonObject envelope = Json.obj("code", 0, "msg", "", "data", page(q, country, city));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(id + "/" + id + ".json"));
            zip.write(Router.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // POI lists

    /** The POIs of a country or a city of one kind ("type", a code; 0 or less: every kind). */
    private static List<JsonObject> poisOfType(Store store, int countryId, int cityId, int code) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : poisOf(store, countryId, cityId)) {
            if (code <= 0 || typeCode(store, poi) == code) {
                rows.add(poi);
            }
        }
        return rows;
    }

    /** The POIs of a country or a city that bear a tag (a "poiTags" row names its POIs). */
    private static List<JsonObject> poisOfTag(Store store, int countryId, int cityId, int tagId) {
        List<Integer> ids = Json.ints(store.find("poiTags", tagId), "pois");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : poisOf(store, countryId, cityId)) {
            if (ids.contains(Json.i(poi, "id"))) {
                rows.add(poi);
            }
        }
        return rows;
    }

    /**
     * POIs by interest: with a tag ("tagId" above 0), one page of the POIs that bear it; with type
     * -2 or less, the kinds of the place ("poiType") and the first page of each ("interest"); else
     * one page of one kind.
     */
    private Object getPoiList(Request q) throws ApiException {
        int countryId = q.integer("countryId", 0);
        int cityId = q.integer("cityId", 0);
        int type = q.integer("type", 0);
        int tagId = q.integer("tagId", 0);
        if (tagId > 0) {
            JsonObject page = Page.of(poisOfTag(q.store, countryId, cityId, tagId), q.page(), PAGE_SIZE)
                    .json("list", poi -> poiItem(q, poi));
            page.addProperty("type", type);
            return page;
        }
        if (type <= -2) {
            JsonArray kinds = new JsonArray();
            JsonArray interest = new JsonArray();
            for (JsonObject kind : q.store.table("poiTypes")) {
                int code = Json.i(kind, "code");
                List<JsonObject> rows = poisOfType(q.store, countryId, cityId, code);
                if (rows.isEmpty()) {
                    continue;
                }
                kinds.add(Json.obj("name", Json.s(kind, "cnName"), "type", code, "isLabel", 0));
                JsonObject page = Page.of(rows, 1, PAGE_SIZE).json("list", poi -> poiItem(q, poi));
                page.addProperty("type", code);
                interest.add(page);
            }
            return Json.obj("poiType", kinds, "interest", interest);
        }
        JsonObject page = Page.of(poisOfType(q.store, countryId, cityId, type), q.page(), PAGE_SIZE)
                .json("list", poi -> poiItem(q, poi));
        page.addProperty("type", type);
        return page;
    }

    /** The kinds of POIs of a city, or of the places near a point, with their sorts and tags. */
    private Object getPoiListFilter(Request q) {
        Store store = q.store;
        int cityId = q.integer("cityId", 0);
        double[] point = point(q.str("location"));
        JsonArray filters = new JsonArray();
        String[] colors = {"02b7f0", "f08c02", "6a4cc2", "2bb673", "e5407b"};
        for (JsonObject kind : store.table("poiTypes")) {
            boolean any = false;
            for (JsonObject poi : near(store, cityId, point)) {
                any |= Json.i(poi, "type") == Json.i(kind, "id");
            }
            if (!any) {
                continue;
            }
            JsonArray sorts = new JsonArray();
            sorts.add(Json.obj("id", "rank", "type", "sort", "name", "按排名"));
            if (point != null) {
                sorts.add(Json.obj("id", "distance", "type", "sort", "name", "按距离"));
            }
            filters.add(Json.obj("id", Json.i(kind, "code"), "name", Json.s(kind, "cnName"),
                    "bgColor", colors[filters.size() % colors.length], "sort", sorts, "tagFilters", new JsonArray(),
                    "subFilter", Json.i(kind, "code") == HOTEL ? hotelFilters(store) : null));
        }
        return filters;
    }

    /**
     * A hotel list's two sub-filters, read by position: star and price (the phone offers the stars
     * and the price bar itself), then the facilities, of which several can be chosen ("0" is all).
     */
    private static JsonArray hotelFilters(Store store) {
        JsonArray facilities = new JsonArray();
        facilities.add(Json.obj("id", "0", "name", "不限"));
        for (JsonObject facility : store.table("hotelFacilities")) {
            facilities.add(Json.obj("id", String.valueOf(Json.i(facility, "id")), "name", Json.s(facility, "name")));
        }
        JsonArray sub = new JsonArray();
        sub.add(Json.obj("type", "星级价格", "filters", new JsonArray()));
        sub.add(Json.obj("type", "酒店设施", "filters", facilities));
        return sub;
    }

    /**
     * Whether a POI fits the hotel filters asked for: "hotelstar" 1-5 (its star), "minprice" and
     * "maxprice" (its cheapest room; -1 no upper bound), "facility" ids (it has all of them).
     */
    private static boolean hotelFits(Store store, JsonObject poi, Request q) {
        int star = q.integer("hotelstar", 0);
        String stars = Json.s(poi, "hotelStar");
        if (star > 0 && (stars.isEmpty() || "一二三四五".indexOf(stars.charAt(0)) + 1 != star)) {
            return false;
        }
        if (q.str("minprice") != null) {
            int cheapest = Integer.MAX_VALUE;
            for (JsonElement room : Json.a(poi, "rooms")) {
                cheapest = Math.min(cheapest, Json.i(room.getAsJsonObject(), "price"));
            }
            int max = q.integer("maxprice", -1);
            if (cheapest < q.integer("minprice", 0) || (max >= 0 && cheapest > max)) {
                return false;
            }
        }
        for (int id : Ids.of(q.str("facility"))) {
            if (!Json.a(poi, "facilities").contains(new JsonPrimitive(Json.s(store.find("hotelFacilities", id), "name")))) {
                return false;
            }
        }
        return true;
    }

    /** "lat,lng" → {lat, lng}, or null. */
    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The POIs of a city, or with a point those within 10 km of it, nearest first. */
    static List<JsonObject> near(Store store, int cityId, final double[] point) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : store.table("pois")) {
            if (point != null ? km(point[0], point[1], Json.d(poi, "lat"), Json.d(poi, "lng")) <= 10 : Json.i(poi, "cityId") == cityId) {
                rows.add(poi);
            }
        }
        if (point != null) {
            Collections.sort(rows, (a, b) -> Double.compare(km(point[0], point[1], Json.d(a, "lat"), Json.d(a, "lng")),
                    km(point[0], point[1], Json.d(b, "lat"), Json.d(b, "lng"))));
        }
        return rows;
    }

    /**
     * One page of the POIs of the cities given ("cityIds"), or near a point ("lat", "lng"; the POI
     * "poiid" itself left out), of one kind ("poiType" a code, 0 every kind), whose names hold "kw"
     * (hotels: fitting the hotel filters, see hotelFits);
     * sorted by "sort" (rank, or distance from the point). Pages hold "limit" POIs, at most 10.
     */
    private Object obtainPoiList(Request q) throws ApiException {
        final Store store = q.store;
        List<Integer> cities = Ids.of(q.str("cityIds"));
        List<Integer> countries = Ids.of(q.str("countryIds"));
        int code = q.integer("poiType", 0);
        final double[] point = q.str("lat") != null && q.str("lng") != null ? new double[]{q.dbl("lat", 0), q.dbl("lng", 0)} : null;
        int poiId = q.integer("poiid", 0);
        String keyword = q.str("kw");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : store.table("pois")) {
            boolean place = point != null && cities.isEmpty() && countries.isEmpty()
                    ? km(point[0], point[1], Json.d(poi, "lat"), Json.d(poi, "lng")) <= 10
                    : (cities.isEmpty() || cities.contains(Json.i(poi, "cityId")))
                    && (countries.isEmpty() || countries.contains(Json.i(poi, "countryId")));
            if (place && Json.i(poi, "id") != poiId && (code <= 0 || typeCode(store, poi) == code)
                    && Json.matches(poi, keyword, "cnName", "enName") && hotelFits(store, poi, q)) {
                rows.add(poi);
            }
        }
        if (point != null && !"rank".equals(q.str("sort"))) {
            Collections.sort(rows, (a, b) -> Double.compare(km(point[0], point[1], Json.d(a, "lat"), Json.d(a, "lng")),
                    km(point[0], point[1], Json.d(b, "lat"), Json.d(b, "lng"))));
        } else {
            Collections.sort(rows, (a, b) -> Integer.compare(rank(a), rank(b)));
        }
        int size = Math.min(PAGE_SIZE, Math.max(1, q.integer("limit", PAGE_SIZE)));
        JsonObject page = Page.of(rows, q.page(), size).json("list", poi -> {
            JsonObject item = poiItem(q, poi);
            if (point != null) {
                item.addProperty("distance", distance(km(point[0], point[1], Json.d(poi, "lat"), Json.d(poi, "lng"))));
            }
            return item;
        });
        JsonObject city = cities.size() == 1 ? store.find("cities", cities.get(0)) : null;
        if (city != null) {
            page.add("share", Json.obj("title", Json.s(city, "cnName") + "好去处", "content", Json.s(city, "description"),
                    "url", store.url("/web/city/" + Json.i(city, "id") + "/pois"), "coverUrl", Json.s(city, "pic")));
        }
        return page;
    }

    /** POIs near a point ("lat", "lng"), of a kind ("typeId"), within "distId" km, nearest first. */
    private Object obtainNearListData(Request q) throws ApiException {
        final double lat = q.dbl("lat", 0);
        final double lng = q.dbl("lng", 0);
        int code = q.integer("typeId", -2);
        double dist = q.integer("distId", -2) > 0 ? q.integer("distId", 0) : 10;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : near(q.store, 0, new double[]{lat, lng})) {
            if ((code <= 0 || typeCode(q.store, poi) == code) && km(lat, lng, Json.d(poi, "lat"), Json.d(poi, "lng")) <= dist) {
                rows.add(poi);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", poi -> {
            JsonObject item = poiItem(q, poi);
            item.addProperty("distance", distance(km(lat, lng, Json.d(poi, "lat"), Json.d(poi, "lng"))));
            return item;
        });
    }

    private Object obtainNearFilterData(Request q) {
        JsonArray dist = new JsonArray();
        for (int km : new int[]{1, 3, 5, 10}) {
            dist.add(Json.obj("id", String.valueOf(km), "name", km + "公里"));
        }
        JsonArray types = new JsonArray();
        for (JsonObject kind : q.store.table("poiTypes")) {
            types.add(Json.obj("id", String.valueOf(Json.i(kind, "code")), "name", Json.s(kind, "cnName")));
        }
        JsonArray sort = new JsonArray();
        sort.add(Json.obj("id", "distance", "name", "距离最近"));
        sort.add(Json.obj("id", "rank", "name", "排名最高"));
        return Json.obj("dist", dist, "poiType", types, "sort", sort);
    }

    /** The map apps that can route to a place: [{name, package, url}], url with #1..#6 to fill. */
    private Object obtainExternalMapInfo(Request q) {
        JsonArray maps = new JsonArray();
        for (JsonObject map : q.store.table("externalMaps")) {
            maps.add(Json.obj("name", Json.s(map, "name"), "package", Json.s(map, "package"), "url", Json.s(map, "url")));
        }
        return maps;
    }

    // ---------------------------------------------------------------------------------------------
    // POI detail and hotel rooms

    /**
     * A POI's page, in the keys of both its readers: the POI page (PoiDetail, at the top level)
     * and, when asked with "itemSize", the older one (data.Place under "poiInfo", with its
     * comments and the POIs of its city by kind).
     */
    private Object getPoiDetail(Request q) throws ApiException {
        Store store = q.store;
        JsonObject poi = store.find("pois", q.str("poiId"));
        if (poi == null) {
            throw new ApiException("地点不存在");
        }
        int id = Json.i(poi, "id");
        JsonObject city = store.find("cities", Json.i(poi, "cityId"));
        JsonObject country = store.find("countries", Json.i(poi, "countryId"));
        boolean isFavorite = favorite(q, "yp_poi", id);
        String url = store.url("/web/poi/" + id);
        JsonObject share = Json.obj("title", Json.s(poi, "cnName"), "content", Json.s(poi, "description"), "url", url,
                "coverUrl", Json.s(poi, "pic"));
        if (q.str("itemSize") != null) {
            JsonObject info = poiItem(q, poi);
            info.addProperty("localAddress", Json.s(poi, "address"));
            info.addProperty("poiTotal", poisOf(store, 0, Json.i(poi, "cityId")).size());
            info.addProperty("percent", Integer.parseInt("0" + percent(poi)));
            info.addProperty("playTime", Json.s(poi, "playTime").replaceAll("小时$", ""));   // this page adds 小时 itself
            info.addProperty("traffic", "");
            info.addProperty("tips", "");
            info.addProperty("spot", Json.s(poi, "description"));
            JsonArray pics = new JsonArray();
            pics.add(Json.s(poi, "pic"));
            info.add("picPath", pics);
            JsonArray interest = new JsonArray();
            for (JsonObject kind : store.table("poiTypes")) {
                List<JsonObject> rows = poisOfType(store, 0, Json.i(poi, "cityId"), Json.i(kind, "code"));
                if (!rows.isEmpty()) {
                    interest.add(Json.obj("typeName", Json.s(kind, "cnName"), "type", Json.i(kind, "code"), "total", rows.size(),
                            "interest", Page.of(rows, 1, PAGE_SIZE).items(row -> poiItem(q, row))));
                }
            }
            return Json.obj("poiInfo", info, "shareUrl", url, "comment", new JsonArray(), "interest", interest);
        }

        JsonArray pics = new JsonArray();
        pics.add(Json.s(poi, "pic"));
        JsonObject json = Json.obj("poiId", id, "poiType", typeCode(store, poi), "countryId", Json.i(poi, "countryId"),
                "countryName", Json.s(country, "cnName"), "cityId", Json.i(poi, "cityId"), "cityName", Json.s(city, "cnName"),
                "jumptehui", "", "tripType", 0, "cnName", Json.s(poi, "cnName"), "enName", Json.s(poi, "enName"),
                "localName", Json.s(poi, "localName"), "picPath", pics, "picNums", 1, "picOwner", "",
                "ranking", Json.s(poi, "ranking"), "positiveStar", Math.round(Integer.parseInt("0" + percent(poi)) / 20f),
                "positive", percent(poi), "isRecommend", rank(poi) == 1 ? 1 : 0, "hotelStar", Json.s(poi, "hotelStar"),
                "hoteltype", "", "spot", Json.s(poi, "description"), "spotTitle", "推荐：",
                "desc", Json.s(poi, "description"), "descTitle", "简介", "tips", Json.s(poi, "tips"), "tipsTitle", "贴士：",
                "playTime", Json.s(poi, "playTime"), "playTimeTitle", "建议游玩：", "isFavorite", isFavorite ? 1 : 0,
                "address", Json.s(poi, "address"), "localAddress", Json.s(poi, "localAddress"), "phone", Json.s(poi, "phone"),
                "lat", Json.s(poi, "lat"), "lng", Json.s(poi, "lng"));
        json.add("share", share);
        JsonArray rows = new JsonArray();
        addInfo(rows, "openTime", "开放时间：", Json.s(poi, "openTime"));
        addInfo(rows, "ticket", "门票：", Json.s(poi, "ticket"));
        addInfo(rows, "traffic", "位置：", Json.s(poi, "lat") + ", " + Json.s(poi, "lng"));
        json.add("info", rows);
        List<JsonObject> articles = rowsOf(store, "articles", 0, Json.i(poi, "cityId"));
        json.add("topic", group("相关专题", "查看更多专题", "topic", articles, row -> Json.obj("type", 1,
                "id", Json.i(row, "id"), "title", Json.s(row, "title"), "pic", Json.s(row, "pic"),
                "viewCount", Json.i(row, "views"), "url", Json.s(row, "url"), "author", Json.s(row, "author"))));
        JsonArray dishes = Json.a(poi, "dishes");
        if (dishes.size() > 0) {
            JsonObject menu = Json.obj("title", "推荐菜", "moreTitle", "查看全部菜品", "typeName", "menu",
                    "isShowMore", dishes.size() > GROUP_SIZE ? 1 : 0, "list", dishes);
            json.add("menu", menu);
        }
        JsonArray rooms = Json.a(poi, "rooms");
        if (rooms.size() > 0) {
            JsonArray roomPics = new JsonArray();
            for (JsonElement room : rooms) {
                JsonObject row = room.getAsJsonObject();
                roomPics.add(Json.obj("typeId", Json.i(row, "id"), "type", Json.s(row, "name"), "pic", Json.s(row, "pic")));
            }
            json.add("hotelpic", Json.obj("title", "房型图片", "moreTitle", "查看全部房型", "typeName", "hotelpic",
                    "isShowMore", rooms.size() > GROUP_SIZE ? 1 : 0, "list", roomPics));
            JsonArray facilities = new JsonArray();
            for (JsonElement facility : Json.a(poi, "facilities")) {
                facilities.add(Json.obj("name", facility.getAsString()));
            }
            JsonArray policy = new JsonArray();
            policy.add(Json.obj("title", "入住：", "content", "14:00以后"));
            policy.add(Json.obj("title", "退房：", "content", "12:00以前"));
            json.add("hotel", Json.obj("faciTitle", "酒店设施", "facilities", facilities, "policyTitle", "酒店政策",
                    "policylist", policy));
        }
        return json;
    }

    private static void addInfo(JsonArray rows, String type, String title, String content) {
        if (!content.trim().isEmpty() && !", ".equals(content)) {
            rows.add(Json.obj("type", type, "title", title, "content", content));
        }
    }

    /** The rooms of a hotel POI that can be booked, at their price. */
    private Object getPoiHotelRoomProductListData(Request q) throws ApiException {
        JsonObject poi = q.store.find("pois", q.str("poiId"));
        if (poi == null) {
            throw new ApiException("地点不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement room : Json.a(poi, "rooms")) {
            JsonObject row = room.getAsJsonObject();
            list.add(Json.obj("roomId", Json.i(row, "id"), "hotelId", Json.i(poi, "id"), "roomName", Json.s(row, "name"),
                    "salePrice", Json.i(row, "price"), "price", Json.i(row, "price"), "personCount", Json.s(row, "personCount"),
                    "bedType", Json.s(row, "bed"), "breakfastId", Json.s(row, "breakfast"), "extraBed", Json.s(row, "extraBed"),
                    "refundType", Json.s(row, "refundType"), "refund", Json.s(row, "refund"), "reserveType", Json.s(row, "reserveType"),
                    "reserveContent", Json.s(row, "reserveContent"), "json", Router.GSON.toJson(Json.obj("roomId", String.valueOf(Json.i(row, "id"))))));
        }
        return list;
    }

    /** The code that books a room for the stay: poi-room-end, as the order takes it. */
    private Object getPoiHotelRoomCode(Request q) throws ApiException {
        JsonObject poi = q.store.find("pois", q.str("poiId"));
        if (poi == null) {
            throw new ApiException("地点不存在");
        }
        String room = "";
        try {
            room = Json.s(com.google.gson.JsonParser.parseString(q.required("jsonParams", "房间不能为空")).getAsJsonObject(), "roomId");
        } catch (RuntimeException e) {
            throw new ApiException("房间不存在");
        }
        return Json.i(poi, "id") + "-" + room + "-" + q.longInteger("endTime", 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Searches

    /** Countries, cities and POIs whose names hold the words, in that order. */
    private static List<JsonObject> places(Store store, String keyword) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject country : store.table("countries")) {
            if (Json.matches(country, keyword, "cnName", "enName")) {
                rows.add(Json.obj("kind", "country", "row", country));
            }
        }
        for (JsonObject city : store.table("cities")) {
            if (Json.matches(city, keyword, "cnName", "enName")) {
                rows.add(Json.obj("kind", "city", "row", city));
            }
        }
        for (JsonObject poi : store.table("pois")) {
            if (Json.matches(poi, keyword, "cnName", "enName")) {
                rows.add(Json.obj("kind", "poi", "row", poi));
            }
        }
        return rows;
    }

    /** A place found, as the search rows read it (search.SearchResult, index.search.DestinationItem). */
    private static JsonObject place(Request q, JsonObject found) {
        Store store = q.store;
        String kind = Json.s(found, "kind");
        JsonObject row = found.getAsJsonObject("row");
        if ("poi".equals(kind)) {
            JsonObject item = poiItem(q, row);
            item.addProperty("type", "poi");
            return item;
        }
        JsonObject country = "country".equals(kind) ? row : store.find("countries", Json.i(row, "countryId"));
        JsonObject city = "city".equals(kind) ? row : null;
        return Json.obj("type", kind, "id", Json.i(row, "id"), "countryId", Json.i(country, "id"),
                "countryCnName", Json.s(country, "cnName"), "cityId", city == null ? 0 : Json.i(city, "id"),
                "cityCnName", city == null ? "" : Json.s(city, "cnName"), "cnName", Json.s(row, "cnName"),
                "picPath", Json.s(row, "pic"), "isFavorite", 0, "rank", 0, "poiType", 0);
    }

    /**
     * The keyword search: the places whose names hold the words ({nextPage, res}); with a type
     * ("shineloc" and the like) and a point, the POIs near it, nearest first.
     */
    private Object search(Request q) throws ApiException {
        if (q.str("type") != null) {
            final double lat = q.dbl("lat", 0);
            final double lng = q.dbl("lng", 0);
            int size = Math.max(1, q.integer("size", PAGE_SIZE));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject poi : near(q.store, 0, new double[]{lat, lng})) {
                if (Json.matches(poi, q.str("keyword"), "cnName", "enName")) {
                    rows.add(poi);
                }
            }
            return Page.of(rows, q.page(), size).json("res", poi -> {
                JsonObject item = poiItem(q, poi);
                item.addProperty("type", "poi");
                item.addProperty("distance", distance(km(lat, lng, Json.d(poi, "lat"), Json.d(poi, "lng"))));
                return item;
            });
        }
        return Page.of(places(q.store, q.str("keyword")), q.page(), PAGE_SIZE).json("res", found -> place(q, found));
    }

    /** The full search's destination tab: the places whose names hold the keyword. */
    private Object searchDestinationsAndPois(Request q) throws ApiException {
        String keyword = q.str("keyword");
        List<JsonObject> rows = keyword == null ? new ArrayList<JsonObject>() : places(q.store, keyword);
        return Page.of(rows, q.page(), PAGE_SIZE).json("res", found -> place(q, found));
    }

    private Object obtainHotCountries(Request q) {
        JsonArray hot = new JsonArray();
        for (JsonObject country : q.store.table("countries")) {
            if (Json.i(country, "isHot") == 1) {
                hot.add(Json.obj("id", Json.i(country, "id"), "name", Json.s(country, "cnName")));
            }
        }
        return Json.obj("hotPlaces", hot);
    }

    /** The full search's journey tab. */
    private Object searchJourneies(Request q) throws ApiException {
        final Store store = q.store;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject journey : store.table("journeys")) {
            if (q.str("keyword") != null && Json.matches(journey, q.str("keyword"), "title", "description")) {
                rows.add(journey);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", row -> Json.obj("id", String.valueOf(Json.i(row, "id")),
                "title", Json.s(row, "title"), "pic", Json.s(row, "pic"), "cityNum", Json.a(row, "cityIds").size(),
                "poiNum", Json.a(row, "poiIds").size(), "days", Json.i(row, "days")));
    }

    /** The full search's product tab. */
    private Object searchGoods(Request q) throws ApiException {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject product : q.store.table("products")) {
            if (q.str("keyword") != null && Json.matches(product, q.str("keyword"), "title", "description")) {
                rows.add(product);
            }
        }
        JsonObject page = Page.of(rows, q.page(), PAGE_SIZE).json("line", row -> Json.obj("lineId", Json.i(row, "id"),
                "travelTypeId", Json.i(row, "tripType"), "title", Json.s(row, "title"), "thumbPath", Json.s(row, "pic"),
                "isFavorite", 0, "basePrice", Json.i(row, "marketPrice"), "price", Json.i(row, "price")));
        return page;
    }

    /** The full search's topic tab: the topics (articles) whose titles hold the keyword. */
    private Object searchTopics(Request q) throws ApiException {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject article : q.store.table("articles")) {
            if (q.str("keyword") != null && Json.matches(article, q.str("keyword"), "title", "description")) {
                rows.add(article);
            }
        }
        JsonObject page = Page.of(rows, q.page(), PAGE_SIZE).json("content", row -> Json.obj("id", Json.i(row, "id"),
                "title", Json.s(row, "title"), "pic", Json.s(row, "pic"), "author", Json.s(row, "author"),
                "url", Json.s(row, "url")));
        page.addProperty("nextPage", String.valueOf(page.get("nextPage").getAsInt()));
        return page;
    }

    /** The full search's travel-note tab: the shine topics whose titles hold the keyword. */
    private Object searchQingyouji(Request q) throws ApiException {
        final Store store = q.store;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : store.table("topics")) {
            if (q.str("keyword") != null && Json.matches(topic, q.str("keyword"), "title", "description")
                    && (!q.bool("isBest") || Json.i(topic, "isbest") == 1)) {
                rows.add(topic);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", row -> {
            JsonObject author = store.find("users", Json.i(row, "memberId"));
            return Json.obj("topicId", Json.i(row, "id"), "title", Json.s(row, "title"), "coverpic", Json.s(row, "pic"),
                    "memberId", Json.i(author, "id"), "nickName", Json.s(author, "nickname"), "avatar", Json.s(author, "avatar"));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // The discovery pages

    /** The destinations tab of discovery: the hot places, the visa-free countries, each country's cities. */
    private Object obtainDiscoveryDestData(Request q) {
        Store store = q.store;
        JsonArray hot = new JsonArray();
        JsonArray free = new JsonArray();
        JsonArray countries = new JsonArray();
        for (JsonObject country : store.table("countries")) {
            JsonObject item = Json.obj("id", Json.i(country, "id"), "cnName", Json.s(country, "cnName"), "type", "country",
                    "pic", Json.s(country, "pic"));
            if (Json.i(country, "isHot") == 1) {
                hot.add(item);
            }
            if (Json.i(country, "visaFree") == 1) {
                free.add(item);
            }
            JsonArray cities = new JsonArray();
            for (JsonObject city : citiesOf(store, Json.i(country, "id"))) {
                cities.add(Json.obj("id", Json.i(city, "id"), "cnName", Json.s(city, "cnName"), "type", "city",
                        "pic", Json.s(city, "pic")));
            }
            countries.add(Json.obj("title", Json.s(country, "cnName"), "list", cities));
        }
        return Json.obj("hot", Json.obj("title", "热门目的地", "list", hot), "visaFree", Json.obj("title", "免签目的地", "list", free),
                "countryList", countries);
    }

    /** The banners (the seed's "banners") as the galleries read them (index.GalleryItem). */
    private static JsonArray gallery(Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject banner : store.table("banners")) {
            list.add(Json.obj("id", Json.i(banner, "id"), "pic", Json.s(banner, "pic"), "url", Json.s(banner, "url"),
                    "title", Json.s(banner, "title"), "type", "web"));
        }
        return list;
    }

    /** The discovery page's banners and tabs: the home list, then one tab a tag of the topics. */
    private Object obtainDiscoveryAdsAndTagsData(Request q) {
        JsonArray tags = new JsonArray();
        tags.add(Json.obj("id", 0, "name", "推荐", "type", "index"));
        List<String> names = new ArrayList<String>();
        for (JsonObject article : q.store.table("articles")) {
            if (!names.contains(Json.s(article, "tag"))) {
                names.add(Json.s(article, "tag"));
                tags.add(Json.obj("id", names.size(), "name", Json.s(article, "tag"), "type", "tag"));
            }
        }
        return Json.obj("indexAdList", gallery(q.store), "tags", tags);
    }

    /** The promotions shown once when the app comes from a new channel: the banners, each with an icon of its own. */
    private Object obtainChannelActivities(Request q) {
        JsonArray list = new JsonArray();
        for (JsonObject banner : q.store.table("banners")) {
            list.add(Json.obj("title", Json.s(banner, "title"), "url", Json.s(banner, "url"), "icon", Json.s(banner, "icon")));
        }
        return Json.obj("list", list);
    }

    /** The places to pick from (data.condition.Destination): each country with its cities. */
    private Object obtainSearchData(Request q) {
        JsonArray array = new JsonArray();
        for (JsonObject country : q.store.table("countries")) {
            JsonArray cities = new JsonArray();
            for (JsonObject city : citiesOf(q.store, Json.i(country, "id"))) {
                cities.add(Json.obj("id", Json.i(city, "id"), "name", Json.s(city, "cnName"), "enName", Json.s(city, "enName"),
                        "type", "city"));
            }
            array.add(Json.obj("mainId", String.valueOf(Json.i(country, "id")), "mainType", "country",
                    "name", Json.s(country, "cnName"), "enName", Json.s(country, "enName"), "cityList", cities));
        }
        return array;
    }

    /** A discovery card (discovery.data): a topic (article), a shine topic, a product or a journey. */
    private static JsonObject card(Store store, String type, JsonObject row) {
        JsonObject city = store.find("cities", Json.i(row, "cityId"));
        JsonObject country = store.find("countries", Json.i(row, "countryId"));
        JsonObject author = store.find("users", Json.i(row, "memberId"));
        JsonObject card = Json.obj("type", type, "showtype", 2, "id", String.valueOf(Json.i(row, "id")), "title", Json.s(row, "title"),
                "pic", Json.s(row, "pic"), "views", Json.i(row, "views"), "comments", 0, "author", Json.s(row, "author"),
                "countryId", Json.i(country, "id"), "countryName", Json.s(country, "cnName"), "cityId", Json.i(city, "id"),
                "cityName", Json.s(city, "cnName"), "url", Json.s(row, "url"), "price", Json.i(row, "price"),
                "marketPrice", Json.i(row, "marketPrice"));
        if (author != null) {
            card.add("memberInfo", Json.obj("memberId", Json.i(author, "id"), "nickName", Json.s(author, "nickname"),
                    "avatar", Json.s(author, "avatar")));
        }
        return card;
    }

    private static List<JsonObject> cards(Store store, String tag) {
        List<JsonObject> cards = new ArrayList<JsonObject>();
        for (JsonObject article : store.table("articles")) {
            if (tag == null || tag.equals(Json.s(article, "tag"))) {
                cards.add(card(store, "topic", article));
            }
        }
        if (tag == null) {
            for (JsonObject topic : store.table("topics")) {
                cards.add(card(store, "shTopic", topic));
            }
            for (JsonObject product : store.table("products")) {
                cards.add(card(store, "product", product));
            }
            for (JsonObject journey : store.table("journeys")) {
                cards.add(card(store, "line", journey));
            }
        }
        return cards;
    }

    /** The home list of discovery, page by page ({nextTime, nextPage, list}). */
    private Object obtainDiscoveryIndexData(Request q) throws ApiException {
        JsonObject page = Page.of(cards(q.store, null), q.page(), PAGE_SIZE).json("list", card -> card);
        page.addProperty("nextTime", 0);
        return page;
    }

    /** The list of one tag of discovery ("tagId", as obtainDiscoveryAdsAndTagsData numbers them). */
    private Object obtainDiscoveryTopicData(Request q) throws ApiException {
        List<String> names = new ArrayList<String>();
        for (JsonObject article : q.store.table("articles")) {
            if (!names.contains(Json.s(article, "tag"))) {
                names.add(Json.s(article, "tag"));
            }
        }
        int tagId = q.integer("tagId", 0);
        String tag = tagId > 0 && tagId <= names.size() ? names.get(tagId - 1) : "";
        JsonObject page = Page.of(cards(q.store, tag), q.page(), PAGE_SIZE).json("list", card -> card);
        page.addProperty("nextTime", 0);
        return page;
    }

    /** The older discovery tab: its banners (first page) and its items (index.IndexItem). */
    private Object obtainDiscoveryData(Request q) throws ApiException {
        final Store store = q.store;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject article : store.table("articles")) {
            rows.add(Json.obj("kind", 1, "row", article));
        }
        for (JsonObject topic : store.table("topics")) {
            rows.add(Json.obj("kind", 2, "row", topic));
        }
        for (JsonObject journey : store.table("journeys")) {
            rows.add(Json.obj("kind", 3, "row", journey));
        }
        for (JsonObject product : store.table("products")) {
            rows.add(Json.obj("kind", 4, "row", product));
        }
        JsonObject page = Page.of(rows, q.page(), PAGE_SIZE).json("list", item -> {
            JsonObject row = item.getAsJsonObject("row");
            JsonObject city = store.find("cities", Json.i(row, "cityId"));
            JsonObject author = store.find("users", Json.i(row, "memberId"));
            return Json.obj("id", String.valueOf(Json.i(row, "id")), "type", Json.i(item, "kind"), "title", Json.s(row, "title"),
                    "pic", Json.s(row, "pic"), "url", Json.s(row, "url"), "place", Json.s(city, "cnName"),
                    "viewCount", Json.i(row, "views"), "picCount", Json.i(item, "kind") == 2 ? ShineEndpoints.pictureCount(store, row) : 0,
                    "basePrice", Json.i(row, "marketPrice"), "price", Json.i(row, "price"),
                    "memberId", Json.i(author, "id"), "memberName", Json.s(author, "nickname"),
                    "memberIcon", Json.s(author, "avatar"), "author", Json.s(row, "author"));
        });
        if (q.page() == 1) {
            page.add("indexAdList", gallery(store));
        }
        return page;
    }

    /** Ids from a list written with any separators, e.g. "101,102"; 0 (none) is left out. */
    private static final class Ids {
        static List<Integer> of(String text) {
            List<Integer> ids = new ArrayList<Integer>();
            if (text != null) {
                for (String part : text.split("[^0-9]+")) {
                    if (!part.isEmpty() && Integer.parseInt(part) != 0) {
                        ids.add(Integer.parseInt(part));
                    }
                }
            }
            return ids;
        }
    }
}
