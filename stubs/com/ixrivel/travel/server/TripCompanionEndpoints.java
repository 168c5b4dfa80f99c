/*
 * Part of the backend replacement (see BackendServer): the travel companion before and during a
 * trip. A member's trips are their customised journeys (JourneyEndpoints: "customJourneys" rows,
 * departureTime in unix seconds, one list of POI ids per day); dates are counted in China time,
 * the time the app shows. Before the trip: the member's trips that are not over, soonest first,
 * with the days left to departure, and the articles, shine topics, journeys and products of a
 * trip's country (the recommendations alone for a guest). During the trip: the trip whose days
 * cover today (a day is named by its id, journey id * 100 + day number), the seed city nearest to
 * the phone, and for a day or a city its POIs of the day, the kinds of POIs and products there and
 * the articles, topics, journeys and products of the city.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class TripCompanionEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    /** A phone farther than this from every seed city is in no city. */
    private static final double CITY_RADIUS_KM = 50;
    /** The colours of the kinds of POIs on a day (hex, no alpha), by "poiTypes" id. */
    private static final String[] COLORS = {"02b7f0", "f08c02", "6a4cc2", "2bb673", "e5407b"};

    @Override
    public void register(Router router) {
        router.add("obtainPreTravelInfo", this::obtainPreTravelInfo);
        router.add("obtainPreTravelMore", this::obtainPreTravelMore);
        router.add("obtainPreTravelRecommendInfo", this::obtainPreTravelRecommendInfo);
        router.add("obtainLocalInfo", this::obtainLocalInfo);
        router.add("obtainInTravelInfo", this::obtainInTravelInfo);
        router.add("obtainInTravelMore", this::obtainInTravelMore);
    }

    // ---------------------------------------------------------------------------------------------
    // Trips and their days

    private static LocalDate today(Store store) {
        return Instant.ofEpochSecond(store.now()).atZone(ZONE).toLocalDate();
    }

    /** The day of departure, or null for a trip without a date. */
    private static LocalDate departure(JsonObject trip) {
        long time = Json.l(trip, "departureTime");
        return time > 0 ? Instant.ofEpochSecond(time).atZone(ZONE).toLocalDate() : null;
    }

    /** Which day of the trip today is (0 the first), negative before it; 0 for a trip without a date. */
    private static int dayIndex(JsonObject trip, LocalDate today) {
        LocalDate start = departure(trip);
        return start == null ? 0 : (int) ChronoUnit.DAYS.between(start, today);
    }

    /** The member's trips that are not over, dated ones soonest first, then those without a date. */
    private static List<JsonObject> tripsAhead(Store store, int memberId) {
        LocalDate today = today(store);
        List<JsonObject> dated = new ArrayList<JsonObject>();
        List<JsonObject> undated = new ArrayList<JsonObject>();
        for (JsonObject trip : JourneyEndpoints.customJourneys(store, memberId)) {
            if (departure(trip) == null) {
                undated.add(trip);
            } else if (dayIndex(trip, today) < JourneyEndpoints.dayPois(trip).size()) {
                dated.add(trip);
            }
        }
        dated.sort((a, b) -> Long.compare(Json.l(a, "departureTime"), Json.l(b, "departureTime")));
        dated.addAll(undated);
        return dated;
    }

    /** The member's trip under way today (the given one only, when journeyId is set), or null. */
    private static JsonObject tripOfToday(Store store, int memberId, String journeyId) {
        LocalDate today = today(store);
        for (JsonObject trip : tripsAhead(store, memberId)) {
            int day = dayIndex(trip, today);
            if (departure(trip) != null && day >= 0 && (journeyId == null || journeyId.equals(Json.s(trip, "id")))) {
                return trip;
            }
        }
        return null;
    }

    private static int dayId(JsonObject trip, int dayNum) {
        return Json.i(trip, "id") * 100 + dayNum;
    }

    /** The POIs of the trip's day (1 the first) that the seed has. */
    private static List<JsonObject> poisOfDay(Store store, JsonObject trip, int dayNum) {
        List<JsonObject> pois = new ArrayList<JsonObject>();
        List<List<Integer>> days = JourneyEndpoints.dayPois(trip);
        if (dayNum >= 1 && dayNum <= days.size()) {
            for (int id : days.get(dayNum - 1)) {
                JsonObject poi = store.find("pois", id);
                if (poi != null) {
                    pois.add(poi);
                }
            }
        }
        return pois;
    }

    /** The cities the trip visits, in the order of its days. */
    private static List<JsonObject> citiesOf(Store store, JsonObject trip) {
        List<JsonObject> cities = new ArrayList<JsonObject>();
        for (int d = 1; d <= JourneyEndpoints.dayPois(trip).size(); d++) {
            for (JsonObject poi : poisOfDay(store, trip, d)) {
                JsonObject city = store.find("cities", Json.i(poi, "cityId"));
                if (city != null && !cities.contains(city)) {
                    cities.add(city);
                }
            }
        }
        return cities;
    }

    /** The city of the trip's day: that of its first POI, else the first of the trip. */
    private static JsonObject cityOfDay(Store store, JsonObject trip, int dayNum) {
        List<JsonObject> pois = poisOfDay(store, trip, dayNum);
        if (!pois.isEmpty()) {
            return store.find("cities", Json.i(pois.get(0), "cityId"));
        }
        List<JsonObject> cities = citiesOf(store, trip);
        return cities.isEmpty() ? null : cities.get(0);
    }

    // ---------------------------------------------------------------------------------------------
    // Before the trip

    private Object obtainPreTravelInfo(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        LocalDate today = today(store);
        JsonArray lines = new JsonArray();
        for (JsonObject trip : tripsAhead(store, Json.i(user, "id"))) {
            List<JsonObject> cities = citiesOf(store, trip);
            JsonObject country = cities.isEmpty() ? null : store.find("countries", Json.i(cities.get(0), "countryId"));
            JsonObject line = store.find("journeys", Json.i(trip, "fromLineId"));
            String pic = line != null ? Json.s(line, "pic") : cities.isEmpty() ? "" : Json.s(cities.get(0), "pic");
            int poiCount = 0;
            List<List<Integer>> days = JourneyEndpoints.dayPois(trip);
            for (int d = 1; d <= days.size(); d++) {
                poiCount += poisOfDay(store, trip, d).size();
            }
            lines.add(Json.obj("id", Json.s(trip, "id"), "countryId", Json.i(country, "id"), "days", days.size(),
                    "title", Json.s(trip, "title"), "pic", pic, "cityCount", cities.size(), "poiCount", poiCount,
                    "countdown", Math.max(0, -dayIndex(trip, today)), "updateTime", Json.l(trip, "updateTime"),
                    "departureTime", Json.l(trip, "departureTime"),
                    "recommendTitle", country == null ? "" : Json.s(country, "cnName") + "精选推荐"));
        }
        return Json.obj("lineList", lines);
    }

    /** One page of what there is to read and book for a trip to the country. */
    private Object obtainPreTravelMore(Request q) throws ApiException {
        return Page.of(items(q.store, q.integer("countryId", 0), 0), q.page(), PAGE_SIZE).json("list", row -> row);
    }

    /** The journeys of the seed, the most beautiful first, for one without a trip of their own. */
    private Object obtainPreTravelRecommendInfo(Request q) throws ApiException {
        Store store = q.store;
        List<JsonObject> lines = new ArrayList<JsonObject>(store.table("journeys"));
        lines.sort((a, b) -> Json.i(b, "mostbeautiful") - Json.i(a, "mostbeautiful"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject line : lines) {
            rows.add(journeyItem(store, line));
        }
        JsonObject page = Page.of(rows, q.page(), PAGE_SIZE).json("list", row -> row);
        page.addProperty("remark", "还没有行程？看看规划师推荐的路线");
        return page;
    }

    // ---------------------------------------------------------------------------------------------
    // During the trip

    /** Where the phone is: the seed city near it; and, but for the index page, the day of the member's trip today. */
    private Object obtainLocalInfo(Request q) {
        Store store = q.store;
        double lat = q.dbl("lat", 0);
        double lng = q.dbl("lng", 0);
        JsonObject nearest = null;
        double best = CITY_RADIUS_KM;
        for (JsonObject city : store.table("cities")) {
            double km = km(lat, lng, Json.d(city, "lat"), Json.d(city, "lng"));
            if (km <= best) {
                best = km;
                nearest = city;
            }
        }
        JsonObject location = nearest == null ? new JsonObject()
                : Json.obj("type", 2, "id", Json.i(nearest, "id"), "name", Json.s(nearest, "cnName"));
        JsonObject data = Json.obj("location", location);
        if (!q.bool("isIndex")) {
            JsonObject user = q.user();
            JsonObject trip = user == null ? null : tripOfToday(store, Json.i(user, "id"), q.str("journeyId"));
            if (trip == null) {
                data.add("todaysline", new JsonObject());
            } else {
                int dayNum = dayIndex(trip, today(store)) + 1;
                data.add("todaysline", Json.obj("type", 1, "id", dayId(trip, dayNum),
                        "name", Json.s(cityOfDay(store, trip, dayNum), "cnName")));
            }
        }
        return data;
    }

    /** A day of the member's trip (type 1) or a city (type 2): what the companion page shows of it. */
    private Object obtainInTravelInfo(Request q) throws ApiException {
        Store store = q.store;
        int id = q.integer("id", 0);
        JsonObject city;
        JsonObject dayDetail = null;
        if (q.integer("type", 0) == 1) {
            JsonObject user = q.self();
            JsonObject trip = store.find("customJourneys", id / 100);
            int dayNum = id % 100;
            int days = trip == null ? 0 : JourneyEndpoints.dayPois(trip).size();
            if (trip == null || Json.i(trip, "memberId") != Json.i(user, "id") || dayNum < 1 || dayNum > days) {
                throw new ApiException("行程不存在");
            }
            city = cityOfDay(store, trip, dayNum);
            JsonArray pois = new JsonArray();
            for (JsonObject poi : poisOfDay(store, trip, dayNum)) {
                List<JsonObject> products = store.where("products", "cityId", Json.i(poi, "cityId"));
                pois.add(Json.obj("poiId", Json.i(poi, "id"), "cnName", Json.s(poi, "cnName"), "enName", Json.s(poi, "enName"),
                        "route", Json.s(poi, "address"), "pic", Json.s(poi, "pic"),
                        "productId", Json.i(poi, "type") == 1 && !products.isEmpty() ? Json.i(products.get(0), "id") : 0,
                        "typeColor", COLORS[Json.i(poi, "type") % COLORS.length], "lat", Json.s(poi, "lat"), "lng", Json.s(poi, "lng")));
            }
            dayDetail = Json.obj("dayId", id, "prevDayId", dayNum > 1 ? id - 1 : 0, "nextDayId", dayNum < days ? id + 1 : 0,
                    "dayNum", dayNum, "lineId", Json.s(trip, "id"), "remark", "", "pois", pois);
        } else {
            city = store.find("cities", id);
        }
        if (city == null) {
            throw new ApiException("城市不存在");
        }
        int cityId = Json.i(city, "id");
        JsonObject country = store.find("countries", Json.i(city, "countryId"));
        JsonObject data = Json.obj("cityId", cityId, "countryId", Json.i(country, "id"), "cnName", Json.s(city, "cnName"),
                "enName", Json.s(city, "enName"), "picture", Json.s(city, "pic"), "language", Json.s(country, "language"),
                "greeting", greeting(store) + "，欢迎来到" + Json.s(city, "cnName"), "jumptehui", "");
        data.add("timeInfo", Json.obj("timestamp", store.now()));

        JsonArray tips = new JsonArray();
        for (JsonObject article : store.where("articles", "cityId", cityId)) {
            tips.add(Json.obj("title", Json.s(article, "title"), "type", "activity", "data", Json.s(article, "url")));
        }
        data.add("tips", tips);
        JsonArray kinds = new JsonArray();
        for (JsonObject type : store.table("poiTypes")) {
            for (JsonObject poi : store.where("pois", "cityId", cityId)) {
                if (Json.i(poi, "type") == Json.i(type, "id")) {
                    kinds.add(Json.obj("id", Json.i(type, "code"), "title", Json.s(type, "cnName"), "pic", Json.s(poi, "pic"),
                            "coordinates", 0));
                    break;
                }
            }
        }
        data.add("poiIcon", kinds);
        JsonArray productKinds = new JsonArray();
        List<Integer> seen = new ArrayList<Integer>();
        for (JsonObject product : store.where("products", "cityId", cityId)) {
            if (!seen.contains(Json.i(product, "tripType"))) {
                seen.add(Json.i(product, "tripType"));
                productKinds.add(Json.obj("id", Json.i(product, "tripType"), "option", Json.s(product, "tag"), "icon", "",
                        "type", "tehui"));
            }
        }
        data.add("productTypes", productKinds);
        if (dayDetail != null) {
            data.add("dayDetail", dayDetail);
        }
        return data;
    }

    /** One page of what there is to read and book in the city. */
    private Object obtainInTravelMore(Request q) throws ApiException {
        JsonObject city = q.store.find("cities", q.str("cityId"));
        if (city == null) {
            throw new ApiException("城市不存在");
        }
        JsonObject page = Page.of(items(q.store, Json.i(city, "countryId"), Json.i(city, "id")), q.page(), PAGE_SIZE)
                .json("list", row -> row);
        page.addProperty("title", "玩转" + Json.s(city, "cnName"));
        page.addProperty("titleDesc", "当地攻略、晒图、行程与产品");
        return page;
    }

    private static String greeting(Store store) {
        int hour = ZonedDateTime.ofInstant(Instant.ofEpochSecond(store.now()), ZONE).getHour();
        return hour < 5 ? "晚上好" : hour < 11 ? "早上好" : hour < 13 ? "中午好" : hour < 18 ? "下午好" : "晚上好";
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180;
        double a = 0.5 - Math.cos((lat2 - lat1) * p) / 2
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * (1 - Math.cos((lng2 - lng1) * p)) / 2;
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------------------------------------
    // The list items (index.IndexItem): 1 an article, 2 a shine topic, 3 a journey, 4 a product

    /** The articles, shine topics, journeys and products of the country (cityId 0) or of the city. */
    private static List<JsonObject> items(Store store, int countryId, int cityId) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject article : store.table("articles")) {
            if (in(article, countryId, cityId)) {
                items.add(Json.obj("id", Json.s(article, "id"), "type", 1, "title", Json.s(article, "title"),
                        "pic", Json.s(article, "pic"), "url", Json.s(article, "url"), "viewCount", Json.i(article, "views"),
                        "author", Json.s(article, "author")));
            }
        }
        for (JsonObject topic : store.table("topics")) {
            if (in(topic, countryId, cityId)) {
                JsonObject author = store.find("users", Json.i(topic, "memberId"));
                items.add(Json.obj("id", Json.s(topic, "id"), "type", 2, "title", Json.s(topic, "title"),
                        "pic", Json.s(topic, "pic"), "viewCount", Json.i(topic, "views"),
                        "picCount", ShineEndpoints.pictureCount(store, topic),
                        "memberId", Json.i(author, "id"), "memberName", Json.s(author, "nickname"), "memberIcon", Json.s(author, "avatar")));
            }
        }
        for (JsonObject line : store.table("journeys")) {
            if (cityId > 0 ? Json.ints(line, "cityIds").contains(cityId) : Json.i(line, "countryId") == countryId) {
                items.add(journeyItem(store, line));
            }
        }
        for (JsonObject product : store.table("products")) {
            if (in(product, countryId, cityId)) {
                items.add(Json.obj("id", Json.s(product, "id"), "type", 4, "title", Json.s(product, "title"),
                        "pic", Json.s(product, "pic"), "price", Json.i(product, "price"), "basePrice", Json.i(product, "marketPrice")));
            }
        }
        return items;
    }

    private static boolean in(JsonObject row, int countryId, int cityId) {
        return cityId > 0 ? Json.i(row, "cityId") == cityId : Json.i(row, "countryId") == countryId;
    }

    private static JsonObject journeyItem(Store store, JsonObject line) {
        StringBuilder place = new StringBuilder();
        for (int id : Json.ints(line, "cityIds")) {
            place.append(place.length() == 0 ? "" : "·").append(Json.s(store.find("cities", id), "cnName"));
        }
        JsonObject designer = store.find("users", Json.i(line, "memberId"));
        return Json.obj("id", Json.s(line, "id"), "type", 3, "title", Json.s(line, "title"), "pic", Json.s(line, "pic"),
                "place", place.toString(), "memberId", Json.i(designer, "id"), "memberName", Json.s(designer, "nickname"),
                "memberIcon", Json.s(designer, "avatar"));
    }
}
