/*
 * Part of the backend replacement (see BackendServer): what the start path asks for besides
 * StartEndpoints. The first-run guide's countries and travel types and a country's cities with
 * their hot POIs, the cities a member may live in (grouped: hot ones, then by initial), the
 * React Native bundle check, which offers the seed's bundle ("rnBundle") as a zip this server
 * makes, and the debug location of a device ("debugLocations", a row with deviceId "" for any
 * device). An endpoint that another group already answers is left to it.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StartPathEndpoints implements Endpoints {

    static final String RN_BUNDLE_PATH = "/rn/android.zip";

    /** The bundle zip, made once: its sha1 is what checkRnUpdate gives. */
    private byte[] rnZip;

    @Override
    public void register(Router router) {
        add(router, "getGuideData", this::getGuideData);
        add(router, "getGuideCitiesData", this::getGuideCitiesData);
        add(router, "getCitiesParams", this::getCitiesParams);
        add(router, "checkRnUpdate", this::checkRnUpdate);
        router.addPath(RN_BUNDLE_PATH, this::rnBundle);
        add(router, "getDebugLocationData", this::getDebugLocationData);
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

    /** The seed's bundle: {versionName, versionCode, androidUrl, androidMd5 (the zip's sha1), minAppVersionAndroid}. */
    private Object checkRnUpdate(Request q) throws ApiException {
        JsonObject bundle = (JsonObject) q.store.config("rnBundle");
        if (bundle == null) {
            throw new ApiException("暂无更新");
        }
        return Json.obj("versionName", Json.s(bundle, "versionName"), "versionCode", Json.i(bundle, "versionCode"),
                "androidUrl", q.store.url(RN_BUNDLE_PATH), "androidMd5", JourneyEndpoints.sha1(rnZip(bundle)),
                "minAppVersionAndroid", Json.i(bundle, "minAppVersionAndroid"));
    }

    private Object rnBundle(Request q) throws ApiException {
        JsonObject bundle = (JsonObject) q.store.config("rnBundle");
        if (bundle == null) {
            throw new ApiException("暂无更新");
        }
        return new Router.Raw("application/zip", rnZip(bundle));
    }

    /** version.txt ({versionName, versionCode}, one line) and index.android.bundle, as RnUpdateController unpacks them. */
    private byte[] rnZip(JsonObject bundle) {
        if (rnZip == null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((Router.GSON.toJson(Json.obj("versionName", Json.s(bundle, "versionName"),
                        "versionCode", Json.i(bundle, "versionCode"))) + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("index.android.bundle"));
                zip.write(Json.s(bundle, "bundle").getBytes(StandardCharsets.UTF_8));
                zip.close();
                rnZip = bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return rnZip;
    }

    /**
     * The place a device is set to: {latitude, longitude}. DebugLocationManager reads "status"
     * where other callers read "code", so the envelope carries both.
     */
    private Object getDebugLocationData(Request q) {
        String device = q.str("deviceId") == null ? "" : q.str("deviceId");
        JsonObject place = null;
        for (JsonObject row : q.store.table("debugLocations")) {
            String its = Json.s(row, "deviceId");
            place = its.equals(device) || (its.isEmpty() && place == null) ? row : place;
        }
        JsonObject answer = place == null
                ? Json.obj("code", 1, "status", 1, "msg", "该设备没有调试位置", "data", new JsonObject())
                : Json.obj("code", 0, "status", 0, "msg", "", "data", Json.obj("latitude", Json.d(place, "latitude"),
                        "longitude", Json.d(place, "longitude")));
        return new Router.Raw("application/json; charset=utf-8", Router.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
