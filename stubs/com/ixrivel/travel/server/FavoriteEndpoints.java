/*
 * Part of the backend replacement (see BackendServer): favourites and likes. A favourite is a
 * "favorites" row {id, memberId, type (as the app sent it), category, dataId, createTime}; the
 * app names one kind by several types ("yp_poi"/"yppoi", "sh_pic"/"shpic", ...), which share a
 * category, the name the favourite lists ask by. A like is a "likes" row {id, memberId, type,
 * dataId, createTime}.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FavoriteEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router router) {
        router.add("addFavorite", this::addFavorite);
        router.add("removeFavorite", this::removeFavorite);
        router.add("isFavorite", this::isFavorite);
        router.add("queryFavoriteState", this::queryFavoriteState);
        router.add("obtainMyFavorites", this::obtainMyFavorites);
        router.add("getMyFavorites", this::getMyFavorites);
        router.add("like", this::like);
        router.add("obtainLikeState", this::obtainLikeState);
    }

    /** The list name a favourite type belongs to. */
    static String category(String type) {
        switch (type) {
            case "new_product":
            case "th_line":
            case "yp_product":
                return "product";
            case "yp_line":
                return "line";
            case "yp_poi":
                return "yppoi";
            case "sh_pic":
                return "shpic";
            default:
                return type;
        }
    }

    /** Whether the user holds a favourite of this kind and id (for other areas' isFavorite flags). */
    static boolean isFavorite(Store store, int memberId, String type, Object dataId) {
        return find(store, memberId, category(type), String.valueOf(dataId)) != null;
    }

    private static JsonObject find(Store store, int memberId, String category, String dataId) {
        for (JsonObject row : store.where("favorites", "memberId", memberId)) {
            if (category.equals(Json.s(row, "category")) && dataId.equals(Json.s(row, "dataId"))) {
                return row;
            }
        }
        return null;
    }

    private Object addFavorite(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "收藏类型不能为空");
        String id = q.required("id", "收藏内容不能为空").trim();
        int memberId = Json.i(user, "id");
        if (find(q.store, memberId, category(type), id) == null) {
            q.store.insert("favorites", Json.obj("memberId", memberId, "type", type, "category", category(type),
                    "dataId", id, "createTime", q.store.now()));
        }
        return Json.obj("isFavorite", "1");
    }

    private Object removeFavorite(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "收藏类型不能为空");
        String id = q.required("id", "收藏内容不能为空").trim();
        JsonObject row = find(q.store, Json.i(user, "id"), category(type), id);
        if (row != null) {
            q.store.table("favorites").remove(row);
        }
        return Json.obj("isFavorite", "0");
    }

    private Object isFavorite(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "收藏类型不能为空");
        String id = q.required("id", "收藏内容不能为空").trim();
        return Json.obj("isFavorite", isFavorite(q.store, Json.i(user, "id"), type, id) ? "1" : "0");
    }

    /** The ids among those asked that the user holds as favourites. */
    private Object queryFavoriteState(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "收藏类型不能为空");
        JsonArray result = new JsonArray();
        String ids = q.str("ids");
        if (ids != null) {
            for (String id : ids.split("[^0-9A-Za-z_-]+")) {
                if (!id.isEmpty() && isFavorite(q.store, Json.i(user, "id"), type, id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /** The user's favourites of one list, newest first, in the keys of that list's item class. */
    private Object obtainMyFavorites(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        String category = category(q.required("type", "收藏类型不能为空"));
        int cityId = q.integer("cityId", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mine(store, Json.i(user, "id"))) {
            if (category.equals(Json.s(row, "category")) && inCity(store, row, cityId)) {
                rows.add(row);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", row -> listItem(store, row));
    }

    /** The user's favourites of one city, or of all with no cityId, newest first (account/center/favorite/Favorite keys). */
    private Object getMyFavorites(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        int cityId = q.integer("cityId", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mine(store, Json.i(user, "id"))) {
            if (inCity(store, row, cityId)) {
                rows.add(row);
            }
        }
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", row -> favorite(store, row));
    }

    /** Toggles the user's like and answers the new state and count. */
    private Object like(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "类型不能为空");
        String id = q.required("id", "内容不能为空").trim();
        JsonObject like = findLike(q.store, Json.i(user, "id"), type, id);
        if (like == null) {
            q.store.insert("likes", Json.obj("memberId", Json.i(user, "id"), "type", type, "dataId", id,
                    "createTime", q.store.now()));
        } else {
            q.store.table("likes").remove(like);
        }
        return likeState(q.store, Json.i(user, "id"), type, id);
    }

    private Object obtainLikeState(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "类型不能为空");
        String id = q.required("id", "内容不能为空").trim();
        return likeState(q.store, Json.i(user, "id"), type, id);
    }

    private static JsonObject likeState(Store store, int memberId, String type, String id) {
        int count = 0;
        for (JsonObject row : store.where("likes", "dataId", id)) {
            if (type.equals(Json.s(row, "type"))) {
                count++;
            }
        }
        return Json.obj("isPraise", findLike(store, memberId, type, id) == null ? "0" : "1", "praise", count);
    }

    private static JsonObject findLike(Store store, int memberId, String type, String id) {
        for (JsonObject row : store.where("likes", "memberId", memberId)) {
            if (type.equals(Json.s(row, "type")) && id.equals(Json.s(row, "dataId"))) {
                return row;
            }
        }
        return null;
    }

    /** Whether a favourite's target lies in the city; a cityId of 0 or less takes every city. */
    private static boolean inCity(Store store, JsonObject row, int cityId) {
        return cityId <= 0 || Json.i(target(store, row), "cityId") == cityId;
    }

    private static List<JsonObject> mine(Store store, int memberId) {
        List<JsonObject> rows = new ArrayList<JsonObject>(store.where("favorites", "memberId", memberId));
        Collections.reverse(rows);
        Collections.sort(rows, (a, b) -> Long.compare(Json.l(b, "createTime"), Json.l(a, "createTime")));
        return rows;
    }

    /** The table a favourite's dataId points into, by category. */
    private static String table(String category) {
        switch (category) {
            case "product":
                return "products";
            case "line":
                return "journeys";
            case "yppoi":
                return "pois";
            case "shtopic":
                return "topics";
            case "shpic":
                return "posts";
            case "thtopic":
                return "articles";
            default:
                return category;
        }
    }

    /** The favoured row, or null when it is gone; an impression's is the country or the city it is of. */
    private static JsonObject target(Store store, JsonObject favorite) {
        if ("yp_impress".equals(Json.s(favorite, "category"))) {
            JsonObject[] place = ToolEndpoints.place(store, Json.s(favorite, "dataId"));
            return place[1] == null ? place[0] : place[1];
        }
        return store.find(table(Json.s(favorite, "category")), Json.s(favorite, "dataId"));
    }

    private static JsonObject listItem(Store store, JsonObject favorite) {
        JsonObject t = target(store, favorite);
        int fid = Json.i(favorite, "id");
        int dataId = Json.i(favorite, "dataId");
        JsonObject author = store.find("users", Json.i(t, "memberId"));
        JsonObject city = store.find("cities", Json.i(t, "cityId"));
        JsonObject country = store.find("countries", Json.i(t, "countryId"));
        switch (Json.s(favorite, "category")) {
            case "product":
                return Json.obj("fid", fid, "productId", dataId, "title", Json.s(t, "title"), "pic", Json.s(t, "pic"),
                        "marketPrice", Json.i(t, "marketPrice"), "price", Json.i(t, "price"));
            case "line":
                return Json.obj("fid", fid, "lineId", String.valueOf(dataId), "title", Json.s(t, "title"),
                        "pic", Json.s(t, "pic"), "cityCount", Json.a(t, "cityIds").size(),
                        "poiCount", Json.a(t, "poiIds").size());
            case "yppoi":
                return Json.obj("fid", fid, "poiId", dataId, "name", Json.s(t, "cnName"), "enName", Json.s(t, "enName"),
                        "pic", Json.s(t, "pic"), "ranking", Json.s(t, "ranking"), "countryName", Json.s(country, "cnName"),
                        "cityName", Json.s(city, "cnName"), "poiType", Json.i(t, "type"));
            case "shtopic":
                return Json.obj("fid", fid, "topicId", dataId, "title", Json.s(t, "title"), "pic", Json.s(t, "pic"),
                        "isofficial", Json.i(t, "isofficial"), "isbest", Json.i(t, "isbest"),
                        "ownerId", Json.i(t, "memberId"), "nickName", Json.s(author, "nickname"),
                        "avatar", Json.s(author, "avatar"), "createTime", Json.l(t, "createTime"));
            case "shpic":
                JsonObject poi = store.find("pois", Json.i(t, "poiId"));
                return Json.obj("fid", fid, "picId", dataId, "pic", Json.s(t, "pic"),
                        "countryId", Json.i(t, "countryId"), "countryCnName", Json.s(country, "cnName"),
                        "cityId", Json.i(t, "cityId"), "cityCnName", Json.s(city, "cnName"),
                        "poiId", Json.i(t, "poiId"), "poiCnName", Json.s(poi, "cnName"),
                        "memberId", Json.i(t, "memberId"), "nickName", Json.s(author, "nickname"),
                        "avatar", Json.s(author, "avatar"), "createTime", Json.l(t, "createTime"));
            case "thtopic":
                return Json.obj("fid", fid, "topicId", dataId, "title", Json.s(t, "title"), "pic", Json.s(t, "pic"),
                        "url", Json.s(t, "url"), "author", Json.s(t, "author"), "createTime", Json.l(t, "createTime"));
            default:
                return Json.obj("fid", fid, "id", dataId, "title", Json.s(t, "title"), "pic", Json.s(t, "pic"));
        }
    }

    private static JsonObject favorite(Store store, JsonObject favorite) {
        JsonObject t = target(store, favorite);
        String category = Json.s(favorite, "category");
        JsonObject author = store.find("users", Json.i(t, "memberId"));
        JsonObject city = store.find("cities", Json.i(t, "cityId"));
        JsonObject country = store.find("countries", Json.i(t, "countryId"));
        String type = Json.s(favorite, "type");
        String title = Json.s(t, "title");
        String description = Json.s(t, "description");
        int count = 0;
        if ("line".equals(category)) {
            type = "yp_line";
        } else if ("yppoi".equals(category)) {
            type = "yp_poi";
            title = Json.s(t, "cnName");
        } else if ("shpic".equals(category)) {
            type = "sh_pic";
            title = Json.s(t, "desc");
            count = Math.max(1, Json.i(t, "picCount"));
        } else if ("yp_impress".equals(category)) {
            title = Json.s(t, "cnName");
        }
        return Json.obj("id", Json.i(favorite, "id"), "type", type, "dataId", Json.s(favorite, "dataId"),
                "title", title, "description", description, "countryName", Json.s(country, "cnName"),
                "cityName", Json.s(city, "cnName"), "path", Json.s(t, "pic"),
                "createTimeUnix", Json.l(favorite, "createTime"), "price", Json.i(t, "price"),
                "status", t == null ? 1 : Json.i(t, "status"), "memberId", Json.i(author, "id"),
                "memberName", Json.s(author, "nickname"), "memberIcon", Json.s(author, "avatar"), "count", count);
    }
}
