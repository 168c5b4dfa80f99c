/*
 * Part of the backend replacement (see BackendServer): the travel tools and background services.
 * Languages and text translation (worked out from the text given: whole phrases and words found in
 * the seed's small dictionary are translated, anything else is kept as it is), exchange rates
 * (units of each currency per yuan, from the seed; the app does the converting), the place summary
 * menus (made from the countries and cities) and their share texts, the update check (the seed's release, which is the app's own), the
 * statistics batches and push callbacks (kept, so they can be looked at), the deal lines of a push
 * and the invite record.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

final class ToolEndpoints implements Endpoints {

    /** The path the old translation screen calls directly, answered without the envelope. */
    static final String DIRECT_TRANSLATE_PATH = "/public/2.0/bmt/translate";

    /** Languages written without blanks between words. */
    private static final String UNSPACED = " zh jp kor th ";

    private static final String PUNCTUATION = "[\\s.,!?;:。，！？；：、]+";

    @Override
    public void register(Router router) {
        router.add("obtainLanguages", this::obtainLanguages);
        router.add("obtainLanguagesList", this::obtainLanguagesList);
        router.add("translation", this::translation);
        router.addPath(DIRECT_TRANSLATE_PATH, this::directTranslate);
        router.add("obtainExchangeRate", this::obtainExchangeRate);
        router.add("obtainAllExchangerate", this::obtainAllExchangerate);
        router.add("getSummary", this::getSummary);
        router.add("getSummaryShareInfo", this::getSummaryShareInfo);
        router.add("checkUpdate", this::checkUpdate);
        router.addPath("/statistics/batchAddClick", this::batchAddClick);
        router.add("sendPushCallbackStatistic", this::sendPushCallbackStatistic);
        router.add("obtainPushList", this::obtainPushList);
        router.add("obtainInviteRedirect", this::obtainInviteRedirect);
    }

    /** [{key: code, value: name}], for the old translation screen. */
    private Object obtainLanguages(Request q) {
        JsonArray data = new JsonArray();
        for (JsonObject language : q.store.table("languages")) {
            data.add(Json.obj("key", Json.s(language, "bdcode"), "value", Json.s(language, "lang")));
        }
        return data;
    }

    /** {config:{url, appKey} of the speech server, list:[{lang, bdcode, flag, nuance}]}. */
    private Object obtainLanguagesList(Request q) {
        JsonElement config = q.store.config("speechConfig");
        JsonArray list = new JsonArray();
        for (JsonObject language : q.store.table("languages")) {
            list.add(Json.obj("lang", Json.s(language, "lang"), "bdcode", Json.s(language, "bdcode"),
                    "flag", Json.s(language, "flag"), "nuance", Json.s(language, "nuance")));
        }
        return Json.obj("config", config == null ? new JsonObject() : config, "list", list);
    }

    /** {from, to, trans_result:[{src, dst}]}, one entry a line of the text. */
    private Object translation(Request q) throws ApiException {
        return translate(q.store, q.str("from"), q.str("to"), q.required("text", "请输入要翻译的内容"));
    }

    /** The same as translation, under the names the old screen sends (q for the text), as it is. */
    private Object directTranslate(Request q) {
        JsonObject answer;
        try {
            answer = translate(q.store, q.str("from"), q.str("to"), q.required("q", "请输入要翻译的内容"));
        } catch (ApiException e) {
            answer = Json.obj("error_code", "52000", "error_msg", e.getMessage());
        }
        return new Router.Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject translate(Store store, String from, String to, String text) throws ApiException {
        if (!isLanguage(store, from) || !isLanguage(store, to)) {
            throw new ApiException("不支持该语言");
        }
        JsonArray results = new JsonArray();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                results.add(Json.obj("src", line, "dst", from.equals(to) ? line : translateLine(store, from, to, line.trim())));
            }
        }
        return Json.obj("from", from, "to", to, "trans_result", results);
    }

    private boolean isLanguage(Store store, String code) {
        return code != null && !store.where("languages", "bdcode", code).isEmpty();
    }

    /**
     * A line found whole in the dictionary is its translation. Otherwise each word (split on blanks,
     * or the longest dictionary phrase at each place for languages without blanks) is translated,
     * and what is not in the dictionary stays as written.
     */
    private String translateLine(Store store, String from, String to, String line) {
        String whole = lookup(store, from, to, line);
        if (whole != null) {
            return whole;
        }
        List<String> parts = new ArrayList<String>();
        if (UNSPACED.contains(" " + from + " ")) {
            StringBuilder unknown = new StringBuilder();
            int i = 0;
            while (i < line.length()) {
                String found = null;
                for (JsonObject word : store.table("dictionary")) {
                    String phrase = Json.s(word, from);
                    if (!phrase.isEmpty() && line.startsWith(phrase, i) && (found == null || phrase.length() > found.length())
                            && !Json.s(word, to).isEmpty()) {
                        found = phrase;
                    }
                }
                if (found == null) {
                    unknown.append(line.charAt(i));
                    i++;
                } else {
                    if (unknown.length() > 0) {
                        parts.add(unknown.toString());
                        unknown.setLength(0);
                    }
                    parts.add(lookup(store, from, to, found));
                    i += found.length();
                }
            }
            if (unknown.length() > 0) {
                parts.add(unknown.toString());
            }
        } else {
            for (String token : line.split("\\s+")) {
                String word = lookup(store, from, to, token);
                parts.add(word == null ? token : word);
            }
        }
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            String text = part.trim();
            if (text.isEmpty()) {
                continue;
            }
            if (result.length() > 0 && !UNSPACED.contains(" " + to + " ") && !text.matches(PUNCTUATION)) {
                result.append(' ');
            }
            result.append(text);
        }
        return result.toString();
    }

    /** The dictionary's word in {@code to} for a phrase in {@code from}, ignoring case and punctuation; or null. */
    private String lookup(Store store, String from, String to, String phrase) {
        String key = phrase.replaceAll(PUNCTUATION, " ").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return null;
        }
        for (JsonObject word : store.table("dictionary")) {
            if (Json.s(word, from).replaceAll(PUNCTUATION, " ").trim().toLowerCase(Locale.ROOT).equals(key)
                    && !Json.s(word, to).isEmpty()) {
                return Json.s(word, to);
            }
        }
        return null;
    }

    /** The currency of a country: {currency, rate (units per yuan), time (unix seconds)}. */
    private Object obtainExchangeRate(Request q) throws ApiException {
        JsonObject[] place = place(q.store, q.str("id"));
        List<JsonObject> rows = q.store.where("currencies", "countryId", Json.i(place[0], "id"));
        if (rows.isEmpty()) {
            throw new ApiException("暂无该地的汇率");
        }
        JsonObject currency = rows.get(0);
        return Json.obj("currency", Json.s(currency, "name"), "rate", Json.s(currency, "rate"),
                "time", String.valueOf(Json.l(currency, "time")));
    }

    /** {list:[{letter, currency:[...]}] by initial, hotList:[...]}. */
    private Object obtainAllExchangerate(Request q) {
        TreeMap<String, JsonArray> groups = new TreeMap<String, JsonArray>();
        JsonArray hot = new JsonArray();
        for (JsonObject row : q.store.table("currencies")) {
            JsonObject currency = Json.obj("id", Json.s(row, "id"), "name", Json.s(row, "name"), "rate", Json.s(row, "rate"),
                    "cnName", Json.s(row, "cnName"), "flag", Json.s(row, "flag"));
            String letter = Json.s(row, "letter");
            if (!groups.containsKey(letter)) {
                groups.put(letter, new JsonArray());
            }
            groups.get(letter).add(currency);
            if (Json.i(row, "hot") == 1) {
                hot.add(currency.deepCopy());
            }
        }
        JsonArray list = new JsonArray();
        for (String letter : groups.keySet()) {
            list.add(Json.obj("letter", letter, "currency", groups.get(letter)));
        }
        return Json.obj("list", list, "hotList", hot);
    }

    /** The country and the city (null for a country) of a place id: a country's or a city's; {null, null} if neither. */
    static JsonObject[] place(Store store, String id) {
        JsonObject country = id == null ? null : store.find("countries", id);
        JsonObject city = country != null || id == null ? null : store.find("cities", id);
        return new JsonObject[] {city == null ? country : store.find("countries", Json.i(city, "countryId")), city};
    }

    /** The code of a country's language ("jp"), the key the translation screen picks it by. */
    static String languageCode(Store store, JsonObject country) {
        List<JsonObject> rows = store.where("languages", "lang", Json.s(country, "language"));
        return rows.isEmpty() ? "" : Json.s(rows.get(0), "bdcode");
    }

    private static JsonObject item(int id, int type, String cnName, String enName, String typeName) {
        return Json.obj("id", id, "type", type, "cnName", cnName, "enName", enName, "typeName", typeName, "isSingleLine", false);
    }

    /**
     * {coverUrl, language, items:[{id, type, cnName, enName, typeName, isSingleLine}]} of a country
     * or a city: its impression (id the place's), the visa of its country (id the country's), the
     * translation and the exchange rate where the country has a language and a currency, and for a
     * country its travel checklist.
     */
    private Object getSummary(Request q) throws ApiException {
        Store store = q.store;
        JsonObject[] place = place(store, q.str("id"));
        JsonObject country = place[0];
        if (country == null) {
            throw new ApiException("暂无该地概况");
        }
        JsonObject shown = place[1] == null ? country : place[1];
        JsonArray items = new JsonArray();
        items.add(item(Json.i(shown, "id"), 0, Json.s(shown, "cnName") + "印象", "Impression", "impression"));
        items.add(item(Json.i(country, "id"), 1, "签证", "Visa", "visa"));
        if (!languageCode(store, country).isEmpty()) {
            items.add(item(Json.i(country, "id"), 3, "翻译", "Translation", "language"));
        }
        if (!store.where("currencies", "countryId", Json.i(country, "id")).isEmpty()) {
            items.add(item(Json.i(country, "id"), 4, "汇率", "Exchange rate", "currency"));
        }
        if (place[1] == null) {
            items.add(item(Json.i(country, "id"), 6, "行前清单", "Travel list", "list"));
        }
        return Json.obj("coverUrl", Json.s(shown, "pic"), "language", languageCode(store, country), "items", items);
    }

    /**
     * {title, content, coverUrl}: of the impression of the place (a country or a city) with that id
     * when isImpress, else of the visa of the country with that id.
     */
    private Object getSummaryShareInfo(Request q) throws ApiException {
        JsonObject[] place = place(q.store, q.str("id"));
        if (q.bool("isImpress") && place[0] != null) {
            JsonObject shown = place[1] == null ? place[0] : place[1];
            return Json.obj("title", Json.s(shown, "cnName") + "印象", "content", Json.s(shown, "description"),
                    "coverUrl", Json.s(shown, "pic"));
        }
        if (!q.bool("isImpress") && place[0] != null && place[1] == null) {
            JsonObject country = place[0];
            return Json.obj("title", Json.s(country, "cnName") + "签证",
                    "content", Json.i(country, "visaFree") == 1 ? "免签" : "需办理签证", "coverUrl", Json.s(country, "pic"));
        }
        throw new ApiException("暂无分享内容");
    }

    /** The latest release: {minVersionCode, versionCode, md5, remark, versionName, url}. */
    private Object checkUpdate(Request q) throws ApiException {
        JsonElement release = q.store.config("appVersion");
        if (release == null) {
            throw new ApiException("暂无版本信息");
        }
        return release;
    }

    /** Keeps each event of the batch ("data", a JSON array) as a row of "statistics". */
    private Object batchAddClick(Request q) throws ApiException {
        JsonArray events;
        try {
            events = JsonParser.parseString(q.required("data", "统计数据为空")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiException("统计数据格式错误");
        }
        for (JsonElement event : events) {
            JsonObject row = event.getAsJsonObject().deepCopy();
            row.remove("id");
            row.addProperty("receivedAt", q.store.now());
            q.store.insert("statistics", row);
        }
        return Json.obj("count", events.size());
    }

    /** Keeps which push a device opened. */
    private Object sendPushCallbackStatistic(Request q) throws ApiException {
        q.store.insert("pushCallbacks", Json.obj("deviceId", q.required("deviceId", "缺少设备号"),
                "pushTag", q.integer("pushTag", 0), "memberId", q.userId(), "time", q.store.now()));
        return new JsonObject();
    }

    /** The deal lines a push names, as the push list reads them. */
    private Object obtainPushList(Request q) throws ApiException {
        JsonObject push = q.store.find("pushes", q.str("id"));
        if (push == null) {
            throw new ApiException("推送内容已失效");
        }
        JsonArray lines = new JsonArray();
        for (int productId : Json.ints(push, "productIds")) {
            JsonObject product = q.store.find("products", productId);
            if (product != null) {
                lines.add(Json.obj("lineId", Json.s(product, "id"), "titleDescribe", Json.s(product, "title"),
                        "thumbPath", Json.s(product, "pic"), "title", Json.s(product, "tag"),
                        "price", Json.i(product, "price"), "basePrice", Json.i(product, "marketPrice"),
                        "days", Json.i(product, "days"), "daysShow", Json.i(product, "days") + "天",
                        "type", Json.i(product, "tripType")));
            }
        }
        return lines;
    }

    /** Keeps who invited this install. */
    private Object obtainInviteRedirect(Request q) throws ApiException {
        String inviter = q.required("inviter", "缺少邀请人");
        q.store.insert("invites", Json.obj("inviter", inviter, "time", q.store.now()));
        return new JsonObject();
    }
}
