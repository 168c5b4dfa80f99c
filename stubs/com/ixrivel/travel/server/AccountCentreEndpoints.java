/*
 * Part of the backend replacement (see BackendServer): the user centre beyond the core account
 * (AccountEndpoints). Notifications ("notifications" rows {id, memberId, fromMemberId, clickType,
 * message, dataId, showPic, isRead, createTime}) and comment notices (the "comments" on the
 * member's posts, or replying to the member); the sign-in and invite entries of the user tab
 * ("signInActivities"); feedback ("feedbacks"); another member's profile, posts, places and topics;
 * fans and follows ("follows" rows of type "member"); the member's own posts (own topics are
 * ShineEndpoints' obtainUserTopic); the travel
 * checklist of a country ("checklistGroups" {id, countryId (0 for every country), title,
 * items:[{id, title}]}, ticks kept in "travelLists" {id, memberId, countryId, itemIds, updateTime});
 * the customer-service contact ("kefu" config entry) and members by IM id.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountCentreEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;
    /** The status of a post whose pictures are still being uploaded (see ShineEndpoints). */
    private static final int UPLOADING = 3;

    @Override
    public void register(Router router) {
        router.add("getNotificationData", this::getNotificationData);
        router.add("getSignInActivitiesData", this::getSignInActivitiesData);
        router.add("feedback", this::feedback);
        router.add("obtainUserInfo", this::obtainUserInfo);
        router.add("obtainUserPosts", this::obtainUserPosts);
        router.add("obtainUserDestinations", this::obtainUserDestinations);
        router.add("obtainUserTopics", this::obtainUserTopics);
        router.add("obtainMyFans", this::obtainMyFans);
        router.add("obtainMyRegards", this::obtainMyRegards);
        router.add("obtainMyPosts", this::obtainMyPosts);
        router.add("getTravelList", this::getTravelList);
        router.add("saveTravelList", this::saveTravelList);
        router.add("getMyTravelList", this::getMyTravelList);
        router.add("deleteTravelList", this::deleteTravelList);
        router.add("getKefuData", this::getKefuData);
        router.add("obtainUserInfoByImId", this::obtainUserInfoByImId);
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /**
     * One page of the member's notices, newest first. isComment "1" lists the comments others made
     * on the member's posts or in reply to the member; otherwise the notifications, which are marked
     * read once listed.
     */
    private Object getNotificationData(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        final int id = Json.i(user, "id");
        if (q.bool("isComment")) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject comment : store.table("comments")) {
                JsonObject post = store.find("posts", Json.i(comment, "postId"));
                if (Json.i(comment, "memberId") != id
                        && (Json.i(post, "memberId") == id || Json.i(comment, "replyMemberId") == id)) {
                    rows.add(comment);
                }
            }
            return Page.of(newestFirst(rows), q.page(), PAGE_SIZE).json("list", comment -> {
                JsonObject from = store.find("users", Json.i(comment, "memberId"));
                JsonObject post = store.find("posts", Json.i(comment, "postId"));
                JsonObject reply = store.find("users", Json.i(comment, "replyMemberId"));
                return Json.obj("clickType", "pic", "memberId", Json.i(from, "id"),
                        "memberName", Json.s(from, "nickname"), "memberIcon", Json.s(from, "avatar"),
                        "message", Json.s(comment, "content"), "time", Json.l(comment, "createTime"),
                        "showPic", cover(post), "dataId", Json.i(post, "id"),
                        "reviewId", Json.i(comment, "id"), "reMemName", Json.s(reply, "nickname"));
            });
        }
        Page<JsonObject> page = Page.of(newestFirst(store.where("notifications", "memberId", id)), q.page(), PAGE_SIZE);
        JsonObject data = page.json("list", note -> {
            JsonObject from = store.find("users", Json.i(note, "fromMemberId"));
            return Json.obj("clickType", Json.s(note, "clickType"), "memberId", Json.i(from, "id"),
                    "memberName", from == null ? "系统消息" : Json.s(from, "nickname"),
                    "memberIcon", Json.s(from, "avatar"), "message", Json.s(note, "message"),
                    "time", Json.l(note, "createTime"), "showPic", Json.s(note, "showPic"),
                    "dataId", Json.i(note, "dataId"));
        });
        for (JsonObject note : page.rows) {
            note.addProperty("isRead", 1);
        }
        return data;
    }

    /** {list:[sign-in entry, invite entry]}, as the user tab reads them (SignInMessage keys). */
    private Object getSignInActivitiesData(Request q) {
        JsonArray list = new JsonArray();
        for (JsonObject row : q.store.table("signInActivities")) {
            list.add(Json.obj("loginTip", Json.s(row, "loginTip"), "logoutTip", Json.s(row, "logoutTip"),
                    "url", Json.s(row, "url"), "shareTitle", Json.s(row, "shareTitle"),
                    "shareDesc", Json.s(row, "shareDesc"), "sharePicUrl", Json.s(row, "sharePicUrl")));
        }
        return Json.obj("list", list);
    }

    /** Keeps the member's (or a guest's) feedback; an email given must be one. */
    private Object feedback(Request q) throws ApiException {
        String content = q.required("content", "请输入反馈内容").trim();
        if (content.isEmpty()) {
            throw new ApiException("请输入反馈内容");
        }
        String email = q.str("email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException("邮箱格式不正确");
        }
        q.store.insert("feedbacks", Json.obj("memberId", q.userId(), "content", content, "email", email,
                "createTime", q.store.now()));
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Another member

    /**
     * With a tab ("index", "pic", "topic" or "place", the old profile screen): {userInfo (index only),
     * picData, topicData, placeData}, each block one page of {nextPage, totalCount, list}. Without:
     * the profile itself (com.ixrivel.user.UserProfile keys).
     */
    private Object obtainUserInfo(Request q) throws ApiException {
        final Store store = q.store;
        JsonObject member = member(q);
        String tab = q.str("tab");
        if (tab == null) {
            return profile(store, member, q.userId());
        }
        JsonObject data = new JsonObject();
        boolean index = "index".equals(tab);
        int page = q.page();
        if (index) {
            data.add("userInfo", profile(store, member, q.userId()));
        }
        if (index || "pic".equals(tab)) {
            data.add("picData", Page.of(posts(store, Json.i(member, "id")), page, PAGE_SIZE).json("list",
                    post -> simplePost(store, post)));
        }
        if (index || "topic".equals(tab)) {
            data.add("topicData", Page.of(topics(store, Json.i(member, "id")), page, PAGE_SIZE).json("list",
                    topic -> Json.obj("id", Json.i(topic, "id"), "name", Json.s(topic, "title"), "type", "topic",
                            "picCount", ShineEndpoints.pictureCount(store, topic), "path", topicPictures(store, topic))));
        }
        if (index || "place".equals(tab)) {
            data.add("placeData", Page.of(places(store, Json.i(member, "id")), page, PAGE_SIZE).json("list",
                    place -> Json.obj("id", Json.i(place, "cityId"), "name", Json.s(place, "location"), "type", "city",
                            "picCount", Json.i(place, "picCount"), "path", Json.s(place, "path"))));
        }
        return data;
    }

    /** The member's posts, newest first: {nextPage, totalCount, list:[{id, cityId, location, picCount, path}]}. */
    private Object obtainUserPosts(Request q) throws ApiException {
        final Store store = q.store;
        JsonObject member = member(q);
        return Page.of(posts(store, Json.i(member, "id")), q.page(), PAGE_SIZE).json("list", post -> {
            JsonObject city = store.find("cities", Json.i(post, "cityId"));
            return Json.obj("id", Json.i(post, "id"), "cityId", Json.i(post, "cityId"),
                    "location", Json.s(city, "cnName"), "picCount", pictures(post),
                    "path", cover(post));
        });
    }

    /** The cities the member posted in, latest first, with the number of posts and the latest picture. */
    private Object obtainUserDestinations(Request q) throws ApiException {
        JsonObject member = member(q);
        return Page.of(places(q.store, Json.i(member, "id")), q.page(), PAGE_SIZE).json("list", place -> place);
    }

    /**
     * The topics the member created: {nextPage, totalCount, list}, each in the keys of the topic
     * cards (id, name, desc, type, isTop, isofficial, isbest, picCount, views) and of the old
     * UserTopic (dest, picList).
     */
    private Object obtainUserTopics(Request q) throws ApiException {
        final Store store = q.store;
        JsonObject member = member(q);
        return Page.of(topics(store, Json.i(member, "id")), q.page(), PAGE_SIZE).json("list", topic -> {
            JsonArray pictures = new JsonArray();
            for (JsonObject post : topicPosts(store, Json.i(topic, "id"))) {
                JsonObject city = store.find("cities", Json.i(post, "cityId"));
                pictures.add(Json.obj("id", Json.i(post, "id"), "path", cover(post), "location", Json.s(city, "cnName")));
            }
            return Json.obj("id", Json.i(topic, "id"), "name", Json.s(topic, "title"), "type", "topic",
                    "desc", Json.s(topic, "description"), "dest", Json.s(topic, "description"),
                    "isTop", Json.i(topic, "isTop"), "isofficial", Json.i(topic, "isofficial"),
                    "isbest", Json.i(topic, "isbest"), "picCount", ShineEndpoints.pictureCount(store, topic),
                    "views", Json.i(topic, "views"), "picList", pictures);
        });
    }

    /** Members following userId (or the signed-in member when isSelf): {nextPage, totalCount, list}. */
    private Object obtainMyFans(Request q) throws ApiException {
        final Store store = q.store;
        int id = socialOwner(q);
        final int viewer = q.userId();
        List<JsonObject> fans = new ArrayList<JsonObject>();
        for (JsonObject follow : newestFirst(store.where("follows", "targetId", id))) {
            JsonObject fan = store.find("users", Json.i(follow, "memberId"));
            if ("member".equals(Json.s(follow, "type")) && fan != null) {
                fans.add(fan);
            }
        }
        return Page.of(fans, q.page(), PAGE_SIZE).json("list", fan -> {
            JsonObject json = AccountEndpoints.brief(fan);
            json.addProperty("qualification", Json.s(fan, "description"));
            json.addProperty("isFollow", isFollowing(store, viewer, Json.i(fan, "id")));
            json.addProperty("followCount", following(store, Json.i(fan, "id")).size());
            json.addProperty("followedCount", store.where("follows", "targetId", Json.i(fan, "id")).size());
            return json;
        });
    }

    /** Members userId (or the signed-in member when isSelf) follows, as InfoItem rows. */
    private Object obtainMyRegards(Request q) throws ApiException {
        final Store store = q.store;
        int id = socialOwner(q);
        final int viewer = q.userId();
        return Page.of(following(store, id), q.page(), PAGE_SIZE).json("list", member -> {
            JsonArray path = new JsonArray();
            path.add(Json.s(member, "avatar"));
            return Json.obj("id", Json.i(member, "id"), "name", Json.s(member, "nickname"), "type", "member",
                    "isFollow", isFollowing(store, viewer, Json.i(member, "id")), "path", path,
                    "role", Json.s(member, "role"));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // The member's own posts and topics

    /** The signed-in member's posts as SimplePost rows {id, name, type, picCount, path}. */
    private Object obtainMyPosts(Request q) throws ApiException {
        JsonObject user = q.self();
        final Store store = q.store;
        return Page.of(posts(store, Json.i(user, "id")), q.page(), PAGE_SIZE).json("list", post -> simplePost(store, post));
    }

    // ---------------------------------------------------------------------------------------------
    // Travel checklist

    /** The checklist of country id: {listing:[{title, list:[{id, title, isSelected}]}]}, ticks as last saved. */
    private Object getTravelList(Request q) throws ApiException {
        JsonObject user = q.self();
        int countryId = q.integer("id", 0);
        JsonObject saved = savedList(q.store, Json.i(user, "id"), countryId);
        Set<String> ticked = new HashSet<String>();
        if (saved != null && !Json.s(saved, "itemIds").isEmpty()) {
            ticked.addAll(Arrays.asList(Json.s(saved, "itemIds").split(",")));
        }
        JsonArray listing = new JsonArray();
        for (JsonObject group : groups(q.store, countryId)) {
            JsonArray items = new JsonArray();
            for (JsonElement e : Json.a(group, "items")) {
                JsonObject item = e.getAsJsonObject();
                items.add(Json.obj("id", Json.i(item, "id"), "title", Json.s(item, "title"),
                        "isSelected", ticked.contains(Json.s(item, "id")) ? 1 : 0));
            }
            listing.add(Json.obj("title", Json.s(group, "title"), "list", items));
        }
        return Json.obj("listing", listing);
    }

    /** Keeps the ticked items (ids joined by commas) of country id's checklist; unknown ids are refused. */
    private Object saveTravelList(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        int countryId = q.integer("id", 0);
        Set<String> known = new HashSet<String>();
        for (JsonObject group : groups(store, countryId)) {
            for (JsonElement e : Json.a(group, "items")) {
                known.add(Json.s(e.getAsJsonObject(), "id"));
            }
        }
        if (known.isEmpty()) {
            throw new ApiException("该目的地暂无清单");
        }
        List<String> ids = new ArrayList<String>();
        String itemIds = q.str("itemIds");
        if (itemIds != null) {
            for (String itemId : itemIds.split(",")) {
                itemId = itemId.trim();
                if (!itemId.isEmpty()) {
                    if (!known.contains(itemId)) {
                        throw new ApiException("清单项目不存在");
                    }
                    ids.add(itemId);
                }
            }
        }
        int memberId = Json.i(user, "id");
        JsonObject saved = savedList(store, memberId, countryId);
        if (saved == null) {
            saved = store.insert("travelLists", Json.obj("memberId", memberId, "countryId", countryId));
        }
        saved.addProperty("itemIds", String.join(",", ids));
        saved.addProperty("updateTime", store.now());
        return new JsonObject();
    }

    /** The member's saved checklists, latest first: [{id, cid, cnName, time}]. */
    private Object getMyTravelList(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonArray data = new JsonArray();
        List<JsonObject> rows = new ArrayList<JsonObject>(q.store.where("travelLists", "memberId", Json.i(user, "id")));
        Collections.sort(rows, (a, b) -> Long.compare(Json.l(b, "updateTime"), Json.l(a, "updateTime")));
        for (JsonObject row : rows) {
            JsonObject country = q.store.find("countries", Json.i(row, "countryId"));
            data.add(Json.obj("id", Json.i(row, "id"), "cid", Json.i(row, "countryId"),
                    "cnName", Json.s(country, "cnName"), "time", Json.l(row, "updateTime")));
        }
        return data;
    }

    /** Drops one of the member's saved checklists, by its id. */
    private Object deleteTravelList(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject row = q.store.find("travelLists", q.str("id"));
        if (row == null || Json.i(row, "memberId") != Json.i(user, "id")) {
            throw new ApiException("清单不存在");
        }
        q.store.table("travelLists").remove(row);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Chat

    /** The customer-service contact for a journey (lineId) or a product (productId) that exists. */
    private Object getKefuData(Request q) throws ApiException {
        String lineId = q.str("lineId");
        String productId = q.str("productId");
        if (lineId != null ? q.store.find("journeys", lineId) == null
                : productId != null && q.store.find("products", productId) == null) {
            throw new ApiException("暂无客服");
        }
        JsonElement kefu = q.store.config("kefu");
        if (kefu == null || !kefu.isJsonObject()) {
            throw new ApiException("暂无客服");
        }
        return kefu.getAsJsonObject().deepCopy();
    }

    /** [the member whose IM id is imId], or [] for none (BaseUser keys). */
    private Object obtainUserInfoByImId(Request q) throws ApiException {
        String imId = q.required("imId", "用户不存在");
        JsonArray data = new JsonArray();
        for (JsonObject member : q.store.where("users", "easemobId", imId)) {
            data.add(AccountEndpoints.brief(member));
        }
        return data;
    }

    // ---------------------------------------------------------------------------------------------

    /** The member of param userId; an unknown one is refused. */
    private static JsonObject member(Request q) throws ApiException {
        JsonObject member = q.store.find("users", q.str("userId"));
        if (member == null) {
            throw new ApiException("用户不存在");
        }
        return member;
    }

    /** Whose fans or follows are asked for: the signed-in member when isSelf, else userId. */
    private static int socialOwner(Request q) throws ApiException {
        return q.bool("isSelf") ? Json.i(q.self(), "id") : Json.i(member(q), "id");
    }

    private static JsonObject profile(Store store, JsonObject member, int viewer) {
        int id = Json.i(member, "id");
        JsonObject self = AccountEndpoints.userJson(store, member, null);
        JsonObject json = AccountEndpoints.brief(member);
        json.addProperty("qualification", Json.s(member, "description"));
        json.addProperty("description", Json.s(member, "description"));
        json.addProperty("gender", Json.i(member, "gender"));
        json.addProperty("rank", Json.i(self, "rank"));
        json.addProperty("isFollow", isFollowing(store, viewer, id));
        json.add("followCount", self.get("followCount"));
        json.add("followedCount", self.get("followedCount"));
        json.add("chanCount", self.get("chanCount"));
        json.addProperty("picCount", posts(store, id).size());
        json.addProperty("topicCount", topics(store, id).size());
        json.addProperty("destCount", places(store, id).size());
        return json;
    }

    private static boolean isFollowing(Store store, int memberId, int targetId) {
        for (JsonObject follow : store.where("follows", "memberId", memberId)) {
            if ("member".equals(Json.s(follow, "type")) && Json.i(follow, "targetId") == targetId) {
                return true;
            }
        }
        return false;
    }

    /** The members memberId follows, latest follow first. */
    private static List<JsonObject> following(Store store, int memberId) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (JsonObject follow : newestFirst(store.where("follows", "memberId", memberId))) {
            JsonObject member = store.find("users", Json.i(follow, "targetId"));
            if ("member".equals(Json.s(follow, "type")) && member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /** The member's posts, newest first, less those whose pictures are still being uploaded. */
    static List<JsonObject> posts(Store store, int memberId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : store.where("posts", "memberId", memberId)) {
            if (Json.i(post, "status") != UPLOADING) {
                rows.add(post);
            }
        }
        return newestFirst(rows);
    }

    private static List<JsonObject> topics(Store store, int memberId) {
        return newestFirst(store.where("topics", "memberId", memberId));
    }

    private static List<JsonObject> topicPosts(Store store, int topicId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : store.where("posts", "topicId", topicId)) {
            if (Json.i(post, "status") != UPLOADING) {
                rows.add(post);
            }
        }
        return newestFirst(rows);
    }

    private static JsonArray topicPictures(Store store, JsonObject topic) {
        JsonArray path = new JsonArray();
        for (JsonObject post : topicPosts(store, Json.i(topic, "id"))) {
            path.add(cover(post));
        }
        if (path.size() == 0 && !Json.s(topic, "pic").isEmpty()) {
            path.add(Json.s(topic, "pic"));
        }
        return path;
    }

    /** One row per city the member posted in, in the order of the latest post there. */
    private static List<JsonObject> places(Store store, int memberId) {
        Map<Integer, JsonObject> byCity = new LinkedHashMap<Integer, JsonObject>();
        for (JsonObject post : posts(store, memberId)) {
            int cityId = Json.i(post, "cityId");
            JsonObject place = byCity.get(cityId);
            if (place == null) {
                JsonObject city = store.find("cities", cityId);
                place = Json.obj("id", Json.i(post, "id"), "cityId", cityId, "location", Json.s(city, "cnName"),
                        "picCount", 0, "path", cover(post));
                byCity.put(cityId, place);
            }
            place.addProperty("picCount", Json.i(place, "picCount") + pictures(post));
        }
        return new ArrayList<JsonObject>(byCity.values());
    }

    /** The first picture of a post ("pics", or the single "pic"). */
    private static String cover(JsonObject post) {
        JsonArray pics = Json.a(post, "pics");
        return pics.size() > 0 ? pics.get(0).getAsString() : Json.s(post, "pic");
    }

    private static int pictures(JsonObject post) {
        return Math.max(1, Math.max(Json.a(post, "pics").size(), Json.i(post, "picCount")));
    }

    static JsonObject simplePost(Store store, JsonObject post) {
        JsonObject city = store.find("cities", Json.i(post, "cityId"));
        JsonArray path = new JsonArray();
        path.add(cover(post));
        return Json.obj("id", Json.i(post, "id"), "name", Json.s(city, "cnName"), "type", "pic",
                "picCount", pictures(post), "path", path);
    }

    /** The checklist groups for a country: the common ones, then the country's own. */
    private static List<JsonObject> groups(Store store, int countryId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject group : store.table("checklistGroups")) {
            int groupCountry = Json.i(group, "countryId");
            if (groupCountry == 0 || groupCountry == countryId) {
                rows.add(group);
            }
        }
        return rows;
    }

    private static JsonObject savedList(Store store, int memberId, int countryId) {
        for (JsonObject row : store.where("travelLists", "memberId", memberId)) {
            if (Json.i(row, "countryId") == countryId) {
                return row;
            }
        }
        return null;
    }

    /** The rows by createTime, latest first (later rows first among equal times). */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        Collections.reverse(sorted);
        Collections.sort(sorted, (a, b) -> Long.compare(Json.l(b, "createTime"), Json.l(a, "createTime")));
        return sorted;
    }
}
