/*
 * Part of the backend replacement (see BackendServer): what the start path asks for besides
 * StartEndpoints. The first-run guide's countries and travel types and a country's cities with
 * their hot POIs, the cities a member may live in (grouped: hot ones, then by initial), and the
 * React Native bundle check, which answers that no newer bundle exists. An endpoint that another
 * group already answers is left to it.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

final class StartPathEndpoints implements Endpoints {

    @Override
    public void register(Router router) {
        add(router, "getGuideData", this::getGuideData);
        add(router, "getGuideCitiesData", this::getGuideCitiesData);
        add(router, "getCitiesParams", this::getCitiesParams);
        add(router, "checkRnUpdate", this::checkRnUpdate);
    }

    private static void add(Router router, String name, Router.Handler handler) {
        try {
            router.add(name, handler);
        } catch (IllegalStateException e) {
            // registered by an earlier group
        }
    }

    /** {countries: [Country], travelType: [OptionItem]}. */
    private Object getGuideData(Request q) {
        JsonArray countries = new JsonArray();
        for (JsonObject country : q.store.table("countries")) {
            countries.add(Json.obj("id", String.valueOf(Json.i(country, "id")), "cnName", Json.s(country, "cnName"),
                    "enName", Json.s(country, "enName"), "picture", Json.s(country, "pic"),
                    "describe", Json.s(country, "description")));
        }
        JsonArray types = new JsonArray();
        for (JsonObject type : q.store.table("travelTypes")) {
            types.add(Json.obj("id", Json.i(type, "id"), "name", Json.s(type, "name")));
        }
        return Json.obj("countries", countries, "travelType", types);
    }

    /** {list: [city with its hot POIs]} of one country. */
    private Object getGuideCitiesData(Request q) {
        int countryId = q.integer("countryId", 0);
        JsonArray list = new JsonArray();
        for (JsonObject city : q.store.where("cities", "countryId", countryId)) {
            JsonArray pois = new JsonArray();
            for (JsonObject poi : q.store.where("pois", "cityId", Json.i(city, "id"))) {
                pois.add(Json.obj("id", Json.i(poi, "id"), "name", Json.s(poi, "cnName")));
            }
            list.add(Json.obj("id", Json.i(city, "id"), "name", Json.s(city, "cnName"), "enName", Json.s(city, "enName"),
                    "countryId", countryId, "dayTag", Json.s(city, "dayTag"), "description", Json.s(city, "description"),
                    "positive", Json.s(city, "positive").replace("%", ""), "isHot", Json.i(city, "isHot"),
                    "pic", Json.s(city, "pic"), "hotPoi", pois));
        }
        return Json.obj("list", list);
    }

    /** [{title, cities: [{id, areaId, cityName}]}]: "热门" first, then one group per initial. */
    private Object getCitiesParams(Request q) {
        JsonArray hot = new JsonArray();
        Map<String, JsonArray> byInitial = new TreeMap<String, JsonArray>();
        for (JsonObject city : q.store.table("homeCities")) {
            JsonObject item = Json.obj("id", Json.i(city, "id"), "areaId", Json.i(city, "areaId"),
                    "cityName", Json.s(city, "cityName"));
            if (Json.i(city, "isHot") == 1) {
                hot.add(item);
            }
            String initial = Json.s(city, "pinyin").substring(0, 1).toUpperCase();
            if (!byInitial.containsKey(initial)) {
                byInitial.put(initial, new JsonArray());
            }
            byInitial.get(initial).add(item.deepCopy());
        }
        JsonArray groups = new JsonArray();
        groups.add(Json.obj("title", "热门", "cities", hot));
        for (Map.Entry<String, JsonArray> group : byInitial.entrySet()) {
            groups.add(Json.obj("title", group.getKey(), "cities", group.getValue()));
        }
        return groups;
    }

    /** No bundle newer than the one the app carries: version 0, nothing to download. */
    private Object checkRnUpdate(Request q) {
        return Json.obj("versionName", "0", "versionCode", 0, "androidUrl", "", "androidMd5", "",
                "minAppVersionAndroid", 0);
    }
}
