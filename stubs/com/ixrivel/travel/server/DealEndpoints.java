/*
 * Part of the backend replacement (see BackendServer): deals and products. Tables:
 * "products" {id, title, pic, price, marketPrice, countryId, cityId, fromCityId (a "homeCities"
 * id), days, travelTypeId, tripType, tag, status, description, labels[], recommend, introduce,
 * cost, notice, departWeekdays[] (1 Monday .. 7 Sunday), otaName, otaPhone, hotels[], places[],
 * seats (how many are left)},
 * "customs" {id, memberId, fromCityId, destinationId, budgetId, daysId, startTime, endTime,
 * timeId, togetherId, favorIds, createTime} (a member's custom travel request).
 * A product departs every week on its departWeekdays, from today to six months ahead, at its
 * price: the price calendar, the "months" filter (a festival, a month or a time range) and the
 * detail's start dates are worked out from that. Destinations come as the filters write them:
 * "countryId-1", "cityId-101", a bare country id, or "0"/"areaId-0" for any.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers routed requests by reading the store's product, place, custom-request and config tables
 * and building JSON replies for deal lists, a deal's detail and price calendar, members' custom
 * requests and a destination's product screens. List handlers first turn request values into
 * filters: destination() parses a destination string into {kind, id}, optionRange() reads a number
 * range out of a budget or days option's name, and dateRange() turns a festival, month or time
 * range into milliseconds. A product then passes a date filter only if departures(), which walks
 * the days from today's start and keeps those on the product's departure weekdays, finds at least
 * one day in that range. Filtered lists are sorted and cut into pages of ten. makeCustom and
 * deleteCustom change the customs table in place, but only for the member who owns the request.
 */
final class DealEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;
    /** How far ahead departures are sold, as the price calendar shows them. */
    private static final int MONTHS_AHEAD = 6;
    /** A festival's departures: from its day to this many days after. */
    private static final int FESTIVAL_DAYS = 7;
    private static final int STATUS_VALID = 2;
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    @Override
    public void register(Router router) {
        router.add("obtainTehuiMallData", this::obtainTehuiMallData);
        router.add("obtainProductList", this::obtainProductList);
        router.add("obtainDestinationInfo", this::obtainDestinationInfo);
        router.add("obtainTehuiDetail", this::obtainTehuiDetail);
        router.add("obtainTehuiDetailCalenderData", this::obtainTehuiDetailCalenderData);
        router.add("obtainJourneyInfo", this::obtainJourneyInfo);
        router.add("makeCustom", this::makeCustom);
        router.add("obtainCustom", this::myCustoms);
        router.add("getMyTehui", this::myCustoms);
        router.add("obtainMyCustoms", this::obtainMyCustoms);
        router.add("deleteCustom", this::deleteCustom);
        router.add("obtainTravelProducts", this::obtainTravelProducts);
        router.add("obtainTravelChoiceProducts", this::obtainTravelChoiceProducts);
        router.add("obtainFilterTravelProducts", this::obtainFilterTravelProducts);
        router.add("obtainTravelProductsFilterData", this::obtainTravelProductsFilterData);
    }

    // ---------------------------------------------------------------------------------------------
    // Mall and deal lists

    /**
     * Page 1: {typeList:[{id, name, pic}], adList:[{pic, url, title}], indexAdList:[{id, pic, url,
     * title}], list:{nextPage, total, line:[deal]}}; later pages: {nextPage, total, line}.
     */
    private Object obtainTehuiMallData(Request q) throws ApiException {
        Store store = q.store;
        Page<JsonObject> page = Page.of(store.table("products"), q.page(), PAGE_SIZE);
        JsonObject list = page.json("line", product -> Json.obj("lineId", Json.s(product, "id"),
                "title", Json.s(product, "title"), "thumbPath", Json.s(product, "pic"),
                "toCity", placeName(store, product), "travelType", Json.s(product, "tag"),
                "price", Json.i(product, "price"), "basePrice", Json.i(product, "marketPrice"),
                "type", 2));
        if (page.page > 1) {
            return list;
        }
        JsonArray types = new JsonArray();
        for (JsonElement type : store.config("params").getAsJsonObject().getAsJsonArray("tripType")) {
            int id = Json.i(type.getAsJsonObject(), "id");
            if (id != 0) {
                types.add(Json.obj("id", id, "name", Json.s(type.getAsJsonObject(), "name"),
                        "pic", store.url(Pictures.PATH + "triptype-" + id + ".jpg")));
            }
        }
        JsonArray ads = new JsonArray();
        JsonArray gallery = new JsonArray();
        for (JsonObject banner : store.table("banners")) {
            ads.add(Json.obj("pic", Json.s(banner, "pic"), "url", Json.s(banner, "url"), "title", Json.s(banner, "title")));
            gallery.add(Json.obj("id", Json.i(banner, "id"), "pic", Json.s(banner, "pic"), "url", Json.s(banner, "url"),
                    "title", Json.s(banner, "title")));
        }
        return Json.obj("typeList", types, "adList", ads, "indexAdList", gallery, "list", list);
    }

    /**
     * {nextPage (text), line:[deal]}, the deals that pass every filter given: fromCityId, tripType,
     * destinationId, festivalId (or startTime/endTime), travelTypeId, budgetId, daysId;
     * orderId sorts (1 price up, 2 price down, 3 days up). A filter of "0" or none takes all.
     */
    private Object obtainProductList(Request q) throws ApiException {
        Store store = q.store;
        JsonObject params = store.config("params").getAsJsonObject();
        int[] destination = destination(q.str("destinationId"));
        long[] dates = dateRange(store, q.str("festivalId"), q.str("startTime"), q.str("endTime"));
        int[] budget = optionRange(params, "price", q.integer("budgetId", 0));
        int[] days = optionRange(params, "travelDays", q.integer("daysId", 0));
        int fromCityId = q.integer("fromCityId", 0);
        int travelTypeId = q.integer("travelTypeId", 0);
        int tripType = q.integer("tripType", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : store.table("products")) {
            if ((fromCityId == 0 || Json.i(product, "fromCityId") == fromCityId)
                    && (tripType == 0 || Json.i(product, "tripType") == tripType)
                    && inDestination(product, destination)
                    && (dates == null || !departures(product, dates[0], dates[1]).isEmpty())
                    && (travelTypeId == 0 || Json.i(product, "travelTypeId") == travelTypeId)
                    && within(Json.i(product, "price"), budget)
                    && within(Json.i(product, "days"), days)) {
                found.add(product);
            }
        }
        sort(found, q.str("orderId"));
        Page<JsonObject> page = Page.of(found, q.page(), PAGE_SIZE);
        return Json.obj("nextPage", String.valueOf(page.nextPage), "line", page.items(product -> line(store, product, 1)));
    }

    /**
     * What the deal list shows about its destination: names, cover, introduction, the deals to it,
     * the visa, its cities and places, and the lowest price (from the departure city when one is
     * given). {} when no destination is given or it is unknown.
     */
    private Object obtainDestinationInfo(Request q) {
        Store store = q.store;
        int[] destination = destination(q.str("toCityId"));
        JsonObject place = destination == null ? null
                : store.find(destination[0] == 1 ? "countries" : "cities", destination[1]);
        if (place == null) {
            return new JsonObject();
        }
        JsonObject country = destination[0] == 1 ? place : store.find("countries", Json.i(place, "countryId"));
        int fromCityId = q.integer("fromCityId", 0);
        List<JsonObject> deals = new ArrayList<JsonObject>();
        JsonObject cheapest = null;
        for (JsonObject product : store.table("products")) {
            if (inDestination(product, destination)) {
                deals.add(product);
                if ((fromCityId == 0 || Json.i(product, "fromCityId") == fromCityId)
                        && (cheapest == null || Json.i(product, "price") < Json.i(cheapest, "price"))) {
                    cheapest = product;
                }
            }
        }
        List<String> cities = new ArrayList<String>();
        for (JsonObject city : store.where("cities", "countryId", Json.i(country, "id"))) {
            if (destination[0] == 1 || Json.i(city, "id") == destination[1]) {
                cities.add(Json.s(city, "cnName"));
            }
        }
        List<String> pois = new ArrayList<String>();
        for (JsonObject poi : store.where("pois", destination[0] == 1 ? "countryId" : "cityId", destination[1])) {
            if (Json.i(poi, "type") == 1) {
                pois.add(Json.s(poi, "cnName"));
            }
        }
        JsonObject fromCity = cheapest == null ? null : store.find("homeCities", Json.i(cheapest, "fromCityId"));
        return Json.obj("cnName", Json.s(place, "cnName"), "enName", Json.s(place, "enName"), "pic", Json.s(place, "pic"),
                "description", Json.s(place, "description"), "journey", deals.isEmpty() ? "" : deals.size() + "条特惠线路",
                "price", cheapest == null ? "" : "¥" + Json.i(cheapest, "price") + "起",
                "traffic", "", "trafficTime", "",
                "visa", Json.i(country, "visaFree") == 1 ? "0" : "",
                "hotCity", String.join("、", cities), "hotPlace", String.join("、", pois), "hotelArea", "",
                "minPrice", cheapest == null ? "" : "¥" + Json.i(cheapest, "price"),
                "minPriceAt", fromCity == null ? "" : Json.s(fromCity, "cityName"));
    }

    /** A deal as the lists read it (a SimpleJourney); rank 1 is an exact match. */
    private static JsonObject line(Store store, JsonObject product, int rank) {
        JsonObject fromCity = store.find("homeCities", Json.i(product, "fromCityId"));
        return Json.obj("lineId", Json.s(product, "id"), "productType", Json.i(product, "tripType"),
                "titleDescribe", Json.s(product, "title"), "titleApp", Json.s(product, "title"),
                "thumbPath", Json.s(product, "pic"), "title", Json.s(product, "description"),
                "fromCity", Json.s(fromCity, "cityName"), "toCity", placeName(store, product),
                "travelType", Json.s(product, "tag"), "dataFromName", Json.s(product, "otaName"),
                "days", Json.i(product, "days"), "daysShow", Json.i(product, "days") + "天",
                "hotelStar", String.valueOf(topStar(product)), "price", Json.i(product, "price"),
                "basePrice", Json.i(product, "marketPrice"), "bit", Json.i(product, "seats"), "rn", String.valueOf(rank),
                "type", 2);
    }

    // ---------------------------------------------------------------------------------------------
    // Detail and price calendar

    /**
     * The detail as sections [{type, ...}]: base, recommend, tag, reserve (with the next start
     * dates), hotel, place, desc (introduction, costs, booking notes), share, poi (the hot places
     * of its country) and recommendTravel / recommendProducts (a journey and the other deals to
     * the same country).
     */
    private Object obtainTehuiDetail(Request q) throws ApiException {
        Store store = q.store;
        JsonObject product = store.find("products", q.str("id"));
        if (product == null) {
            throw new ApiException("该产品不存在或已下架");
        }
        String id = Json.s(product, "id");
        JsonObject user = q.user();
        boolean favorite = user != null && FavoriteEndpoints.isFavorite(store, Json.i(user, "id"), "new_product", id);
        JsonArray sections = new JsonArray();
        sections.add(Json.obj("type", "base", "data", Json.obj("productId", id, "productCode", "P" + id,
                "pic", Json.s(product, "pic"), "title", Json.s(product, "title"), "price", Json.i(product, "price"),
                "marketPrice", Json.i(product, "marketPrice"), "productType", Json.s(product, "tag"),
                "allowOrder", 1, "isFavorite", favorite ? 1 : 0, "h5Url", store.url("/web/book?"),
                "status", STATUS_VALID, "nights", Math.max(0, Json.i(product, "days") - 1),
                "otaName", Json.s(product, "otaName"), "otaPhone", Json.s(product, "otaPhone"))));
        sections.add(Json.obj("type", "recommend", "title", "推荐理由", "data", Json.s(product, "recommend")));
        sections.add(Json.obj("type", "tag", "data", Json.a(product, "labels")));
        JsonArray calendar = new JsonArray();
        Calendar today = today(store);
        for (long day : departures(product, today.getTimeInMillis(), monthsAhead(today))) {
            if (calendar.size() < 5) {
                calendar.add(day / 1000L);
            }
        }
        sections.add(Json.obj("type", "reserve", "data", weekdays(product), "calendar", calendar));
        sections.add(Json.obj("type", "hotel", "title", "酒店", "bi", "hotel", "data", Json.a(product, "hotels")));
        sections.add(Json.obj("type", "place", "title", "景点", "bi", "place", "data", Json.a(product, "places")));
        sections.add(Json.obj("type", "desc", "title", "产品介绍", "bi", "product", "data", Json.s(product, "introduce")));
        sections.add(Json.obj("type", "desc", "title", "费用说明", "bi", "charge", "data", Json.s(product, "cost")));
        sections.add(Json.obj("type", "desc", "title", "预订须知", "bi", "reserve", "data", Json.s(product, "notice")));
        sections.add(Json.obj("type", "share", "data", Json.obj("title", Json.s(product, "title"),
                "desc", Json.s(product, "recommend"), "url", store.url("/web/product/" + id), "pic", Json.s(product, "pic"))));
        JsonArray pois = new JsonArray();
        for (JsonObject poi : store.where("pois", "countryId", Json.i(product, "countryId"))) {
            if (Json.i(poi, "type") == 1 && pois.size() < 6) {
                pois.add(Json.obj("id", Json.i(poi, "id"), "name", Json.s(poi, "cnName"), "pic", Json.s(poi, "pic")));
            }
        }
        sections.add(Json.obj("type", "poi", "title", "热门目的地", "bi", "poi", "data", pois));
        for (JsonObject journey : store.where("journeys", "countryId", Json.i(product, "countryId"))) {
            JsonObject author = store.find("users", Json.i(journey, "memberId"));
            sections.add(Json.obj("type", "recommendTravel", "title", "推荐行程", "data", Json.obj(
                    "id", Json.s(journey, "id"), "pic", Json.s(journey, "pic"), "title", Json.s(journey, "title"),
                    "viewCount", 0, "memberId", Json.i(author, "id"), "memberName", Json.s(author, "nickname"),
                    "memberIcon", Json.s(author, "avatar"), "roleName", Json.s(author, "role"),
                    "countryId", Json.i(journey, "countryId"))));
            break;
        }
        JsonArray others = new JsonArray();
        for (JsonObject other : store.where("products", "countryId", Json.i(product, "countryId"))) {
            if (Json.i(other, "id") != Json.i(product, "id")) {
                others.add(Json.obj("id", Json.s(other, "id"), "title", Json.s(other, "title"), "pic", Json.s(other, "pic"),
                        "originPrice", Json.i(other, "price"), "marketPrice", Json.i(other, "marketPrice")));
            }
        }
        if (others.size() > 0) {
            sections.add(Json.obj("type", "recommendProducts", "title", "相关产品", "data", others));
        }
        return sections;
    }

    /**
     * {selected:{fromCity}, condition:[{name, title, value:[...]}], data:[{id, time (seconds, the
     * day's start), price}]}: the product's departures from today to six months ahead. The one
     * condition is the departure city; a selected city the product does not leave from gives no
     * dates.
     */
    private Object obtainTehuiDetailCalenderData(Request q) throws ApiException {
        Store store = q.store;
        JsonObject product = store.find("products", q.str("productId"));
        if (product == null) {
            throw new ApiException("该产品不存在或已下架");
        }
        String fromCity = Json.s(store.find("homeCities", Json.i(product, "fromCityId")), "cityName");
        String chosen = fromCity;
        String selected = q.str("selected");
        if (selected != null) {
            try {
                JsonObject json = com.google.gson.JsonParser.parseString(selected).getAsJsonObject();
                if (json.has("fromCity")) {
                    chosen = Json.s(json, "fromCity");
                }
            } catch (RuntimeException e) {
                throw new ApiException("筛选条件有误");
            }
        }
        JsonArray data = new JsonArray();
        if (chosen.equals(fromCity)) {
            Calendar today = today(store);
            for (long day : departures(product, today.getTimeInMillis(), monthsAhead(today))) {
                data.add(Json.obj("id", Json.i(product, "id") * 1000 + data.size() + 1, "time", day / 1000L,
                        "price", Json.i(product, "price")));
            }
        }
        JsonArray values = new JsonArray();
        values.add(fromCity);
        JsonArray condition = new JsonArray();
        condition.add(Json.obj("name", "fromCity", "title", "出发城市", "value", values));
        return Json.obj("selected", Json.obj("fromCity", chosen), "condition", condition, "data", data);
    }

    /** The old deal journey page: a product in the keys of that version, with its share text. */
    private Object obtainJourneyInfo(Request q) throws ApiException {
        Store store = q.store;
        JsonObject product = store.find("products", q.str("id"));
        if (product == null) {
            throw new ApiException("该线路不存在或已下架");
        }
        String id = Json.s(product, "id");
        JsonObject user = q.user();
        JsonObject fromCity = store.find("homeCities", Json.i(product, "fromCityId"));
        JsonObject country = store.find("countries", Json.i(product, "countryId"));
        JsonArray hotels = new JsonArray();
        for (JsonElement hotel : Json.a(product, "hotels")) {
            JsonObject h = hotel.getAsJsonObject();
            hotels.add(Json.obj("cnName", Json.s(h, "cnName"), "enName", Json.s(h, "enName"), "star", Json.i(h, "star"),
                    "live", Json.s(h, "sequenceName"), "days", nights(Json.s(h, "sequenceName")),
                    "area", placeName(store, product), "around", ""));
        }
        JsonArray spots = new JsonArray();
        for (JsonElement place : Json.a(product, "places")) {
            spots.add(Json.s(place.getAsJsonObject(), "title"));
        }
        JsonArray others = new JsonArray();
        for (JsonObject other : store.where("products", "countryId", Json.i(product, "countryId"))) {
            if (Json.i(other, "id") != Json.i(product, "id")) {
                others.add(line(store, other, 1));
            }
        }
        JsonObject journey = Json.obj("lineId", Json.i(product, "id"), "title", Json.s(product, "title"),
                "titleAll", Json.s(product, "title"), "picPath", Json.s(product, "pic"),
                "fromCity", Json.s(fromCity, "cityName"), "fromCityCode", String.valueOf(Json.i(product, "fromCityId")),
                "toCity", placeName(store, product), "toCityNameForOrder", placeName(store, product),
                "toCityForOrder", "cityId-" + Json.i(product, "cityId"), "travelType", Json.s(product, "tag"),
                "travelDepTimeShow", weekdays(product), "dataFromName", Json.s(product, "otaName"),
                "schedule", Json.s(product, "introduce").replace("\n", "<br>"), "teamTrip", "",
                "costInclude", Json.s(product, "cost"), "notes", Json.s(product, "notice"),
                "desHot", String.join("、", toStrings(spots)), "shareUrl", store.url("/web/product/" + id),
                "isBookWeb", 1, "fromUrl", store.url("/web/book?id=" + id), "isBookPhone", 1,
                "dataFromPhone", Json.s(product, "otaPhone"), "desc", Json.s(country, "description"),
                "days", Json.i(product, "days"), "daysShow", Json.i(product, "days") + "天",
                "hotelStar", topStar(product), "price", Json.i(product, "price"),
                "priceAnalysis", Json.i(product, "marketPrice"), "bit", Json.i(product, "seats"), "status", 1, "isDirect", 0,
                "isFavorite", user != null && FavoriteEndpoints.isFavorite(store, Json.i(user, "id"), "th_line", id) ? 1 : 0,
                "hotel", Json.obj("hotelNum", String.valueOf(hotels.size()), "list", hotels),
                "brightSpotTag", Json.a(product, "labels"), "hotPlace", spots, "browseLine", others,
                "alloworder", 1,
                "share", Json.obj("title", Json.s(product, "title"), "desc", Json.s(product, "recommend"),
                        "url", store.url("/web/product/" + id), "pic", Json.s(product, "pic")));
        if (Json.i(country, "visaFree") == 0) {
            journey.add("visa", Json.obj("title", Json.s(country, "cnName") + "签证", "days", 7, "cost", 350,
                    "url", store.url("/web/visa/" + Json.i(country, "id"))));
        }
        return journey;
    }

    // ---------------------------------------------------------------------------------------------
    // Custom requests

    /**
     * Keeps a member's custom request, new (id 0) or changed (the member's own id); [id]. As the
     * form asks: a departure city, and a destination or a budget.
     */
    private Object makeCustom(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        int fromCityId = q.integer("fromCityId", 0);
        if (fromCityId == 0) {
            throw new ApiException("请选择出发城市");
        }
        String destinationId = q.str("destinationId");
        int budgetId = q.integer("budgetId", 0);
        if (destination(destinationId) == null && budgetId == 0) {
            throw new ApiException("请选择目的地或预算");
        }
        int id = q.integer("id", 0);
        JsonObject custom = id == 0 ? null : store.find("customs", id);
        if (id != 0 && (custom == null || Json.i(custom, "memberId") != Json.i(user, "id"))) {
            throw new ApiException("定制不存在");
        }
        if (custom == null) {
            custom = store.insert("customs", Json.obj("memberId", Json.i(user, "id"), "createTime", store.now()));
        }
        custom.addProperty("fromCityId", fromCityId);
        // No destination chosen is the app's "unlimited" one (Destination.UNLIMITED_ID), by which
        // MyCustomTabView labels the request with its budget.
        custom.addProperty("destinationId", destinationId == null ? "areaId-0" : destinationId);
        custom.addProperty("budgetId", budgetId);
        custom.addProperty("daysId", q.integer("daysId", 0));
        custom.addProperty("startTime", q.str("startTime") == null ? "0" : q.str("startTime"));
        custom.addProperty("endTime", q.str("endTime") == null ? "0" : q.str("endTime"));
        custom.addProperty("timeId", q.integer("timeId", 0));
        custom.addProperty("togetherId", q.integer("togetherId", 0));
        custom.addProperty("favorIds", q.str("favorIds") == null ? "0" : q.str("favorIds"));
        JsonArray answer = new JsonArray();
        answer.add(Json.i(custom, "id"));
        return answer;
    }

    /** [custom] of the member, newest first (obtainCustom and getMyTehui). */
    private Object myCustoms(Request q) throws ApiException {
        JsonObject user = q.self();
        List<JsonObject> mine = new ArrayList<JsonObject>(q.store.where("customs", "memberId", Json.i(user, "id")));
        Collections.reverse(mine);
        JsonArray answer = new JsonArray();
        for (JsonObject custom : mine) {
            answer.add(custom(q.store, custom));
        }
        return answer;
    }

    /**
     * {nextPage (text), line:[deal]} for one custom request (orderId): first the deals that meet
     * all it asks (rank 1), then those that only go to its destination (rank 2).
     */
    private Object obtainMyCustoms(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        JsonObject custom = store.find("customs", q.integer("orderId", 0));
        if (custom == null || Json.i(custom, "memberId") != Json.i(user, "id")) {
            throw new ApiException("定制不存在");
        }
        JsonObject params = store.config("params").getAsJsonObject();
        int[] destination = destination(Json.s(custom, "destinationId"));
        int[] budget = optionRange(params, "price", Json.i(custom, "budgetId"));
        int[] days = optionRange(params, "travelDays", Json.i(custom, "daysId"));
        final List<JsonObject> exact = new ArrayList<JsonObject>();
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (JsonObject product : store.table("products")) {
            if (!inDestination(product, destination)) {
                continue;
            }
            if (Json.i(product, "fromCityId") == Json.i(custom, "fromCityId") && within(Json.i(product, "price"), budget)
                    && within(Json.i(product, "days"), days)) {
                exact.add(product);
            } else if (destination != null) {
                near.add(product);
            }
        }
        List<JsonObject> all = new ArrayList<JsonObject>(exact);
        all.addAll(near);
        Page<JsonObject> page = Page.of(all, q.page(), PAGE_SIZE);
        return Json.obj("nextPage", String.valueOf(page.nextPage),
                "line", page.items(product -> line(store, product, exact.contains(product) ? 1 : 2)));
    }

    private Object deleteCustom(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject custom = q.store.find("customs", q.integer("id", 0));
        if (custom == null || Json.i(custom, "memberId") != Json.i(user, "id")) {
            throw new ApiException("定制不存在");
        }
        q.store.table("customs").remove(custom);
        return new JsonObject();
    }

    /** A custom request in the keys the app reads, with the names of what was chosen. */
    private static JsonObject custom(Store store, JsonObject custom) {
        JsonObject params = store.config("params").getAsJsonObject();
        String destinationId = Json.s(custom, "destinationId");
        List<String> favorNames = new ArrayList<String>();
        for (String favor : Json.s(custom, "favorIds").split(",")) {
            JsonObject type = store.find("travelTypes", favor);
            if (type != null) {
                favorNames.add(Json.s(type, "name"));
            }
        }
        return Json.obj("id", Json.i(custom, "id"), "fromCityId", Json.i(custom, "fromCityId"),
                "fromCityName", Json.s(store.find("homeCities", Json.i(custom, "fromCityId")), "cityName"),
                "toCityCode", destinationId, "toCityName", destinationName(store, destination(destinationId)),
                "travelDate", Json.s(custom, "startTime"), "travelDateEnd", Json.s(custom, "endTime"),
                "days", Json.i(custom, "daysId"), "daysValue", optionName(params, "travelDays", Json.i(custom, "daysId")),
                "budget", Json.i(custom, "budgetId"), "budgetValue", optionName(params, "price", Json.i(custom, "budgetId")),
                "times", Json.i(custom, "timeId"), "timesValue", optionName(params, "times", Json.i(custom, "timeId")),
                "together", Json.i(custom, "togetherId"),
                "togetherValue", optionName(params, "together", Json.i(custom, "togetherId")),
                "travelType", favorNames.isEmpty() ? "0" : Json.s(custom, "favorIds"),
                "travelTypeValue", String.join(",", favorNames));
    }

    // ---------------------------------------------------------------------------------------------
    // Products of a destination (the old product screens)

    /**
     * The products of a country or city: {tid (the destination for the deal list), type:[{id
     * (trip type), name, pic}], topic:[product], recommend:[{title, data:[product]}], choice:{title,
     * nextPage, data:[product]}}.
     */
    private Object obtainTravelProducts(Request q) throws ApiException {
        Store store = q.store;
        int countryId = q.integer("countryId", 0);
        int cityId = q.integer("cityId", 0);
        List<JsonObject> found = products(store, countryId, cityId);
        JsonArray types = new JsonArray();
        for (JsonElement type : store.config("params").getAsJsonObject().getAsJsonArray("tripType")) {
            int id = Json.i(type.getAsJsonObject(), "id");
            if (id != 0) {
                types.add(Json.obj("id", id, "name", Json.s(type.getAsJsonObject(), "name"),
                        "pic", store.url(Pictures.PATH + "triptype-" + id + ".jpg")));
            }
        }
        JsonArray topics = new JsonArray();
        for (JsonObject product : found) {
            if (topics.size() < 3) {
                topics.add(product(store, product));
            }
        }
        List<JsonObject> popular = new ArrayList<JsonObject>(found);
        sort(popular, "1");
        JsonArray recommend = new JsonArray();
        recommend.add(Json.obj("title", "人气最高", "data", Page.of(popular, 1, 4).items(product -> product(store, product))));
        Page<JsonObject> page = Page.of(found, 1, PAGE_SIZE);
        JsonObject choice = Json.obj("title", "精选产品", "nextPage", page.nextPage,
                "data", page.items(product -> product(store, product)));
        return Json.obj("tid", cityId > 0 ? "cityId-" + cityId : countryId > 0 ? "countryId-" + countryId : "0",
                "type", types, "topic", topics, "recommend", recommend, "choice", choice);
    }

    /** {nextPage, data:[product]}: a page of the destination's products. */
    private Object obtainTravelChoiceProducts(Request q) throws ApiException {
        Store store = q.store;
        Page<JsonObject> page = Page.of(products(store, q.integer("countryId", 0), q.integer("cityId", 0)), q.page(), PAGE_SIZE);
        return Json.obj("nextPage", page.nextPage, "data", page.items(product -> product(store, product)));
    }

    /**
     * {nextPage, list:[product]}: the destination's products narrowed by tag (sortId, a trip
     * type), departure city, city (destinationId) and month (startTimeId).
     */
    private Object obtainFilterTravelProducts(Request q) throws ApiException {
        Store store = q.store;
        int tripType = q.integer("sortId", 0);
        int fromCityId = q.integer("fromCityId", 0);
        int cityId = q.integer("destinationId", 0);
        long[] dates = dateRange(store, q.str("startTimeId"), null, null);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : products(store, q.integer("countryId", 0), q.integer("cityId", 0))) {
            if ((tripType == 0 || Json.i(product, "tripType") == tripType)
                    && (fromCityId == 0 || Json.i(product, "fromCityId") == fromCityId)
                    && (cityId == 0 || Json.i(product, "cityId") == cityId)
                    && (dates == null || !departures(product, dates[0], dates[1]).isEmpty())) {
                found.add(product);
            }
        }
        Page<JsonObject> page = Page.of(found, q.page(), PAGE_SIZE);
        return Json.obj("nextPage", page.nextPage, "list", page.items(product -> product(store, product)));
    }

    /**
     * The filters of the product list: {tag:[trip types], fromCity, toCity, months}. Only this
     * screen asks for them, and it reads toCity as the travel destinations
     * (data/condition/Destination from travel), not in the deal filter's shape: "unlimited" (id
     * "0"), then the country asked for (all without one) with its cities, {cnName, id, cityList:[{id, name}]}.
     */
    private Object obtainTravelProductsFilterData(Request q) {
        Store store = q.store;
        int countryId = q.integer("countryId", 0);
        JsonArray toCity = new JsonArray();
        toCity.add(Json.obj("cnName", "不限", "id", "0", "mainType", "areaId", "cityList", new JsonArray()));
        for (JsonObject country : store.table("countries")) {
            if (countryId <= 0 || Json.i(country, "id") == countryId) {
                JsonArray cities = new JsonArray();
                for (JsonObject city : store.where("cities", "countryId", Json.i(country, "id"))) {
                    cities.add(Json.obj("id", Json.i(city, "id"), "name", Json.s(city, "cnName"), "enName", Json.s(city, "enName"),
                            "type", "cityId"));
                }
                toCity.add(Json.obj("cnName", Json.s(country, "cnName"), "enName", Json.s(country, "enName"),
                        "id", String.valueOf(Json.i(country, "id")), "mainType", "countryId", "cityList", cities));
            }
        }
        return Json.obj("tag", store.config("params").getAsJsonObject().get("tripType"),
                "fromCity", StartEndpoints.fromCities(store), "toCity", toCity, "months", StartEndpoints.months(store));
    }

    /** A product as the product screens read it. */
    private static JsonObject product(Store store, JsonObject product) {
        return Json.obj("id", Json.i(product, "id"), "title", Json.s(product, "title"), "pic", Json.s(product, "pic"),
                "label", Json.s(product, "tag"), "price", String.valueOf(Json.i(product, "price")),
                "url", store.url("/web/product/" + Json.i(product, "id")), "content", Json.s(product, "recommend"));
    }

    private static List<JsonObject> products(Store store, int countryId, int cityId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : store.table("products")) {
            if ((countryId <= 0 || Json.i(product, "countryId") == countryId)
                    && (cityId <= 0 || Json.i(product, "cityId") == cityId)) {
                found.add(product);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------------------------------------
    // Rules shared by the lists

    /**
     * {1, country id} or {2, city id} of a destination filter value, or null for any: "0",
     * "areaId-0" or nothing.
     */
    static int[] destination(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim().replace('_', '-');
        int kind = 1;
        if (text.startsWith("cityId-")) {
            kind = 2;
            text = text.substring("cityId-".length());
        } else if (text.startsWith("countryId-")) {
            text = text.substring("countryId-".length());
        } else if (text.contains("-")) {
            return null;
        }
        try {
            int id = Integer.parseInt(text);
            return id == 0 ? null : new int[]{kind, id};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean inDestination(JsonObject product, int[] destination) {
        return destination == null
                || Json.i(product, destination[0] == 1 ? "countryId" : "cityId") == destination[1];
    }

    private static String destinationName(Store store, int[] destination) {
        if (destination == null) {
            return "";
        }
        return Json.s(store.find(destination[0] == 1 ? "countries" : "cities", destination[1]), "cnName");
    }

    /** The city a product goes to, else its country. */
    private static String placeName(Store store, JsonObject product) {
        JsonObject city = store.find("cities", Json.i(product, "cityId"));
        return city != null ? Json.s(city, "cnName") : Json.s(store.find("countries", Json.i(product, "countryId")), "cnName");
    }

    private static int topStar(JsonObject product) {
        int star = 0;
        for (JsonElement hotel : Json.a(product, "hotels")) {
            star = Math.max(star, Json.i(hotel.getAsJsonObject(), "star"));
        }
        return star;
    }

    /** The nights a "第1-4晚" label covers (4), one for a single night. */
    private static int nights(String label) {
        Matcher m = NUMBER.matcher(label);
        List<Integer> numbers = new ArrayList<Integer>();
        while (m.find()) {
            numbers.add(Integer.parseInt(m.group()));
        }
        return numbers.size() >= 2 ? numbers.get(1) - numbers.get(0) + 1 : 1;
    }

    /** The option's range of numbers, from its name ("3000-6000元", "3000元以下", "10天以上"); null for any. */
    private static int[] optionRange(JsonObject params, String list, int id) {
        if (id == 0) {
            return null;
        }
        String name = optionName(params, list, id);
        Matcher m = NUMBER.matcher(name);
        List<Integer> numbers = new ArrayList<Integer>();
        while (m.find()) {
            numbers.add(Integer.parseInt(m.group()));
        }
        if (numbers.isEmpty()) {
            return null;
        }
        if (name.contains("以下")) {
            return new int[]{0, numbers.get(0)};
        }
        if (name.contains("以上")) {
            return new int[]{numbers.get(0), Integer.MAX_VALUE};
        }
        return new int[]{numbers.get(0), numbers.size() > 1 ? numbers.get(1) : numbers.get(0)};
    }

    private static String optionName(JsonObject params, String list, int id) {
        if (params.has(list)) {
            for (JsonElement item : params.getAsJsonArray(list)) {
                if (Json.i(item.getAsJsonObject(), "id") == id) {
                    return Json.s(item.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private static boolean within(int value, int[] range) {
        return range == null || (value >= range[0] && value <= range[1]);
    }

    private static void sort(List<JsonObject> products, String orderId) {
        final String order = orderId == null ? "0" : orderId;
        Comparator<JsonObject> comparator;
        if ("1".equals(order) || "2".equals(order)) {
            comparator = (a, b) -> Integer.compare(Json.i(a, "price"), Json.i(b, "price"));
        } else if ("3".equals(order)) {
            comparator = (a, b) -> Integer.compare(Json.i(a, "days"), Json.i(b, "days"));
        } else {
            return;
        }
        Collections.sort(products, "2".equals(order) ? comparator.reversed() : comparator);
    }

    /** Today's start, as the app counts days (the local time zone). */
    private static Calendar today(Store store) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(store.now() * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static long monthsAhead(Calendar today) {
        Calendar end = (Calendar) today.clone();
        end.add(Calendar.MONTH, MONTHS_AHEAD);
        return end.getTimeInMillis();
    }

    /** The start (ms) of each day from..to (inclusive) on which the product departs. */
    private static List<Long> departures(JsonObject product, long from, long to) {
        List<Integer> weekdays = Json.ints(product, "departWeekdays");
        List<Long> days = new ArrayList<Long>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (day.getTimeInMillis() <= to) {
            int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (weekdays.contains(weekday) && day.getTimeInMillis() >= from) {
                days.add(day.getTimeInMillis());
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** "每周五、六出发". */
    private static String weekdays(JsonObject product) {
        String[] names = {"", "一", "二", "三", "四", "五", "六", "日"};
        StringBuilder text = new StringBuilder("每周");
        List<Integer> weekdays = Json.ints(product, "departWeekdays");
        for (int i = 0; i < weekdays.size(); i++) {
            text.append(i == 0 ? "" : "、").append(names[weekdays.get(i)]);
        }
        return text.append("出发").toString();
    }

    /**
     * The departure days a "months" filter asks for, {from, to} in ms, or null for any: a festival
     * "f<id>" (its next day and the week after), a month "yyyyMM", a range "from-to" in seconds,
     * or startTime/endTime (seconds or yyyy-MM-dd).
     */
    private static long[] dateRange(Store store, String festivalId, String startTime, String endTime) throws ApiException {
        Calendar today = today(store);
        if (festivalId != null && !"0".equals(festivalId) && !"-10".equals(festivalId)) {
            if (festivalId.startsWith("f")) {
                JsonObject festival = store.find("festivals", festivalId.substring(1));
                if (festival == null) {
                    throw new ApiException("出发时间有误");
                }
                String[] monthDay = Json.s(festival, "date").split("-");
                Calendar day = (Calendar) today.clone();
                day.set(Calendar.MONTH, Integer.parseInt(monthDay[0]) - 1);
                day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(monthDay[1]));
                if (day.getTimeInMillis() + FESTIVAL_DAYS * 86400000L < today.getTimeInMillis()) {
                    day.add(Calendar.YEAR, 1);
                }
                return new long[]{day.getTimeInMillis(), day.getTimeInMillis() + FESTIVAL_DAYS * 86400000L};
            }
            if (festivalId.matches("\\d{6}")) {
                Calendar month = (Calendar) today.clone();
                month.set(Integer.parseInt(festivalId.substring(0, 4)), Integer.parseInt(festivalId.substring(4)) - 1, 1);
                long from = month.getTimeInMillis();
                month.add(Calendar.MONTH, 1);
                return new long[]{from, month.getTimeInMillis() - 1};
            }
            if (festivalId.matches("\\d+-\\d+")) {
                String[] range = festivalId.split("-");
                return new long[]{Long.parseLong(range[0]) * 1000L, Long.parseLong(range[1]) * 1000L};
            }
            throw new ApiException("出发时间有误");
        }
        long from = time(startTime);
        long to = time(endTime);
        if (from <= 0 && to <= 0) {
            return null;
        }
        return new long[]{from, to <= 0 ? Long.MAX_VALUE : to + 86400000L - 1};
    }

    /** Seconds or yyyy-MM-dd to ms; 0 for none. */
    private static long time(String value) throws ApiException {
        if (value == null || "0".equals(value)) {
            return 0;
        }
        if (value.matches("\\d+")) {
            return Long.parseLong(value) * 1000L;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(value).getTime();
        } catch (ParseException e) {
            throw new ApiException("出发时间有误");
        }
    }

    private static List<String> toStrings(JsonArray array) {
        List<String> strings = new ArrayList<String>();
        for (JsonElement e : array) {
            strings.add(e.getAsString());
        }
        return strings;
    }
}
