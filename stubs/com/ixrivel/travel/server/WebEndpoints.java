/*
 * Part of the backend replacement (see BackendServer): the web pages the app shows in its browsers,
 * as plain HTML built from the seed's rows, and the files it downloads. /web/<kind>/<id> answers
 * the addresses the other groups hand out (articles, shine topics and posts, places, deals,
 * journeys, covers, the sign-in and invite pages); a country's impression and visa pages and the
 * booking page take their id as ?id=, as the app adds &fromChannel= to those addresses. The pages
 * of the hosts the code names reach this server through the ixrivel.server setting, as the API
 * does: a line's days (/Index/mapLine), the places near a point (/index/nearByPoiMap/), a
 * country's or a city's impression and overview (/index/impressInfo, /index/impressOverview) and
 * the user agreement (/center/agreement, the seed's "agreement"); the places link to
 * /poiShow/?id=<id>, which those browsers open as the place's own screen. /apk/<name> is a file
 * of the apk folder beside seed.json.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class WebEndpoints implements Endpoints {

    private static final String APK_FOLDER = new File(BackendServer.SEED_PATH).getParent();
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router router) {
        router.addPath("/web/", this::webPage);
        router.addPath("/Index/mapLine", this::mapLine);
        router.addPath("/index/nearByPoiMap/", this::nearbyMap);
        router.addPath("/index/impressInfo", this::impressInfo);
        router.addPath("/index/impressOverview", this::impressOverview);
        router.addPath("/center/agreement", this::agreement);
        router.addPath("/apk/", this::apk);
    }

    /** /web/<kind>/<id>[/pois], or /web/<kind>?id=<id>. */
    private Object webPage(Request q) {
        Store store = q.store;
        String[] parts = q.path.substring("/web/".length()).split("/");
        String kind = parts[0];
        String id = parts.length > 1 ? parts[1] : q.str("id");
        List<String> lines = new ArrayList<String>();
        JsonObject row;
        switch (kind) {
            case "article":
                row = store.find("articles", id);
                if (row == null) {
                    break;
                }
                lines.add(esc(Json.s(row, "tag") + " · " + Json.s(row, "author")));
                lines.add(esc(Json.s(row, "description")));
                return html(Json.s(row, "title"), lines);
            case "topic":
                row = store.find("topics", id);
                if (row == null) {
                    break;
                }
                lines.add(esc(Json.s(row, "description")));
                for (JsonObject post : store.where("posts", "topicId", Json.i(row, "id"))) {
                    lines.add(esc(Json.s(post, "desc") + " —— " + Json.s(store.find("users", Json.i(post, "memberId")), "nickname")));
                }
                return html(Json.s(row, "title"), lines);
            case "shine":
                row = store.find("posts", id);
                if (row == null) {
                    break;
                }
                lines.add(esc(Json.s(row, "desc")));
                lines.add(esc(Json.s(store.find("pois", Json.i(row, "poiId")), "cnName")));
                return html(Json.s(store.find("users", Json.i(row, "memberId")), "nickname") + "的晒图", lines);
            case "poi":
                row = store.find("pois", id);
                if (row == null) {
                    break;
                }
                lines.add(esc(Json.s(row, "enName")));
                lines.add(esc(Json.s(row, "description")));
                lines.add(esc("地址：" + Json.s(row, "address")));
                lines.add(esc("开放时间：" + Json.s(row, "openTime")));
                lines.add(esc("门票：" + Json.s(row, "ticket")));
                return html(Json.s(row, "cnName"), lines);
            case "city":
                row = store.find("cities", id);
                if (row == null) {
                    break;
                }
                if (parts.length < 3) {
                    lines.add(esc(Json.s(row, "description")));
                    lines.add(esc(Json.s(row, "dayTag")));
                }
                for (JsonObject poi : store.where("pois", "cityId", Json.i(row, "id"))) {
                    lines.add(esc(Json.s(poi, "cnName") + "：" + Json.s(poi, "description")));
                }
                return html(Json.s(row, "cnName") + (parts.length < 3 ? "" : "好去处"), lines);
            case "country":
            case "summary":
                row = store.find("countries", id);
                if (row == null) {
                    break;
                }
                return html(impression(store, row, null, lines) + ("summary".equals(kind) ? "印象" : ""), lines);
            case "visa":
                row = store.find("countries", id);
                if (row == null) {
                    break;
                }
                lines.add(visa(row));
                return html(Json.s(row, "cnName") + "签证", lines);
            case "customization":
                row = store.find("countries", id);
                lines.add(esc(row == null ? "选择目的地和偏好，规划师为你定制行程。" : Json.s(row, "description")));
                return html(row == null ? "定制行程" : "定制" + Json.s(row, "cnName") + "行程", lines);
            case "product":
            case "book":
                row = store.find("products", id);
                if (row == null && id == null && "book".equals(kind)) {
                    // The deal page's 在线预订 opens h5Url as it is (book?), before a day is chosen.
                    for (JsonObject product : store.table("products")) {
                        lines.add("<a href=\"/web/book?id=" + Json.i(product, "id") + "\">" + esc(Json.s(product, "title"))
                                + "</a> " + esc("¥" + Json.i(product, "price") + "起"));
                    }
                    return html("在线预订", lines);
                }
                if (row == null) {
                    break;
                }
                lines.add(esc(Json.s(row, "description")));
                lines.add(esc("¥" + Json.i(row, "price") + "起 · " + Json.i(row, "days") + "天 · " + Json.s(row, "tag")));
                lines.add(esc("出发城市：" + Json.s(store.find("homeCities", Json.i(row, "fromCityId")), "cityName")));
                if ("book".equals(kind) && q.str("calendarid") != null) {
                    lines.add(esc("团期编号：" + q.str("calendarid")));
                }
                return html(("book".equals(kind) ? "预订：" : "") + Json.s(row, "title"), lines);
            case "journey":
                row = line(store, id);
                if (row == null) {
                    break;
                }
                lines.add(esc(Json.s(row, "description")));
                days(store, row, 0, lines);
                return html(Json.s(row, "title"), lines);
            case "cover":
                row = store.find("covers", id);
                if (row == null) {
                    break;
                }
                lines.add(esc("摄影：" + Json.s(row, "author")));
                lines.add(esc("地点：" + Json.s(row, "location")));
                return html(Json.s(row, "tag"), lines);
            case "signin":
            case "invite":
                for (JsonObject entry : store.table("signInActivities")) {
                    if (Json.s(entry, "url").endsWith("/web/" + kind)) {
                        lines.add(esc(Json.s(entry, "loginTip")));
                        lines.add(esc(Json.s(entry, "shareDesc")));
                        return html(Json.s(entry, "shareTitle"), lines);
                    }
                }
                break;
            default:
                break;
        }
        return html("页面不存在", lines);
    }

    /** A line's days and their places, the day asked for ("days", from 1) marked. */
    private Object mapLine(Request q) {
        JsonObject row = line(q.store, q.str("lineId"));
        if (row == null) {
            return html("行程不存在", new ArrayList<String>());
        }
        List<String> lines = new ArrayList<String>();
        days(q.store, row, q.integer("days", 0), lines);
        return html(Json.s(row, "title"), lines);
    }

    /**
     * The places within "dist" km (10 when not given) of "lat","lng" of a kind ("poitype", a
     * code), nearest first or by rank ("sort"), one page ("page") of ten.
     */
    private Object nearbyMap(Request q) throws ApiException {
        final double lat = q.dbl("lat", 0);
        final double lng = q.dbl("lng", 0);
        double dist = q.integer("dist", 0) > 0 ? q.integer("dist", 0) : 10;
        int code = q.integer("poitype", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject poi : DestinationEndpoints.near(q.store, 0, new double[]{lat, lng})) {
            if ((code <= 0 || DestinationEndpoints.typeCode(q.store, poi) == code)
                    && DestinationEndpoints.km(lat, lng, Json.d(poi, "lat"), Json.d(poi, "lng")) <= dist) {
                rows.add(poi);
            }
        }
        if ("rank".equals(q.str("sort"))) {
            Collections.sort(rows, (a, b) -> Integer.compare(DestinationEndpoints.rank(a), DestinationEndpoints.rank(b)));
        }
        List<String> lines = new ArrayList<String>();
        for (JsonObject poi : Page.of(rows, q.page(), PAGE_SIZE).rows) {
            lines.add(place(poi) + esc(" " + DestinationEndpoints.distance(
                    DestinationEndpoints.km(lat, lng, Json.d(poi, "lat"), Json.d(poi, "lng")))));
        }
        if (lines.isEmpty()) {
            lines.add(esc("附近没有地点"));
        }
        return html("周边地点", lines);
    }

    /** The impression of a country or a city ("placeId"). */
    private Object impressInfo(Request q) {
        JsonObject[] place = ToolEndpoints.place(q.store, q.str("placeId"));
        List<String> lines = new ArrayList<String>();
        if (place[0] == null) {
            return html("页面不存在", lines);
        }
        return html(impression(q.store, place[0], place[1], lines) + "印象", lines);
    }

    /** The overview of a country or a city ("id"): what it is, and the visa of its country. */
    private Object impressOverview(Request q) {
        JsonObject[] place = ToolEndpoints.place(q.store, q.str("id"));
        List<String> lines = new ArrayList<String>();
        if (place[0] == null) {
            return html("页面不存在", lines);
        }
        JsonObject shown = place[1] == null ? place[0] : place[1];
        lines.add(esc(Json.s(shown, "description")));
        lines.add(visa(place[0]));
        return html(Json.s(shown, "cnName") + "概况", lines);
    }

    /** The user agreement that registering accepts: the seed's "agreement" {title, paragraphs}. */
    private Object agreement(Request q) {
        JsonObject agreement = q.store.config("agreement").getAsJsonObject();
        List<String> lines = new ArrayList<String>();
        for (JsonElement paragraph : Json.a(agreement, "paragraphs")) {
            lines.add(esc(paragraph.getAsString()));
        }
        return html(Json.s(agreement, "title"), lines);
    }

    private Object apk(Request q) throws ApiException {
        File file = new File(APK_FOLDER + q.path);
        if (q.path.contains("..") || !file.isFile()) {
            throw new ApiException("文件不存在");
        }
        try {
            return new Router.Raw("application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new ApiException("文件不存在");
        }
    }

    /**
     * Adds what a country (city null) or a city is and its cities or its places; returns its name.
     */
    private static String impression(Store store, JsonObject country, JsonObject city, List<String> lines) {
        JsonObject shown = city == null ? country : city;
        lines.add(esc(Json.s(shown, "description")));
        List<JsonObject> parts = city == null ? store.where("cities", "countryId", Json.i(country, "id"))
                : store.where("pois", "cityId", Json.i(city, "id"));
        for (JsonObject part : parts) {
            lines.add(esc(Json.s(part, "cnName") + "：" + Json.s(part, "description")));
        }
        return Json.s(shown, "cnName");
    }

    /** Whether a Chinese citizen needs a visa for the country. */
    private static String visa(JsonObject country) {
        return esc("中国公民前往" + Json.s(country, "cnName")
                + (Json.i(country, "visaFree") == 1 ? "免签。" : "需办理签证，请在出发前向使领馆申请。"));
    }

    /** A designer's line, else a member's journey. */
    private static JsonObject line(Store store, String id) {
        JsonObject row = store.find("journeys", id);
        return row != null ? row : store.find("customJourneys", id);
    }

    /** "第N天" and the day's places, one line a day; day (from 1) is marked, 0 marks none. */
    private static void days(Store store, JsonObject row, int day, List<String> lines) {
        List<List<Integer>> days = JourneyEndpoints.dayPois(row);
        for (int d = 0; d < days.size(); d++) {
            StringBuilder text = new StringBuilder(esc("第" + (d + 1) + "天 "));
            for (int i = 0; i < days.get(d).size(); i++) {
                JsonObject poi = store.find("pois", days.get(d).get(i));
                if (poi != null) {
                    text.append(i == 0 ? "" : " → ").append(place(poi));
                }
            }
            lines.add(d + 1 == day ? "<b>" + text + "</b>" : text.toString());
        }
    }

    private static String place(JsonObject poi) {
        return "<a href=\"/poiShow/?id=" + Json.i(poi, "id") + "\">" + esc(Json.s(poi, "cnName")) + "</a>";
    }

    /** A page of a title and paragraphs (HTML already). */
    private static Router.Raw html(String title, List<String> paragraphs) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>\n");
        for (String paragraph : paragraphs) {
            page.append("<p>").append(paragraph).append("</p>\n");
        }
        page.append("</body></html>\n");
        return new Router.Raw("text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
