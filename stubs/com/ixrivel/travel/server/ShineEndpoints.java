/*
 * Part of the backend replacement (see BackendServer): the shine community. Tables:
 * "posts" {id, memberId, topicId, desc, pic or pics[], width, height, picCount, countryId, cityId,
 * poiId, lat, lng, status (3 while pictures are still being uploaded), tagId, tagVal, createTime},
 * "comments" {id, postId, memberId, content, replyId, replyMemberId, createTime},
 * "likes" rows of type "shpic" (a favour of a post, shared with FavoriteEndpoints),
 * "follows" {memberId, type ("member" or a place type), targetId},
 * "topics" {id, title, description, pic, memberId, countryId, cityId, status (1 public, 2 private:
 * only the creator adds pictures), isofficial, isbest, isTop, views, createTime},
 * "shineTags" {id, name, label, description, val, memberId (a tag a member typed)}, "goStates" {memberId, type, targetId, isWant},
 * and custom places added to "pois" and "cities".
 * One post is written in the keys of every version of the app that reads it ("pi" holds the post,
 * "ch" its favours, "re" its last comments).
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ShineEndpoints implements Endpoints {

    private static final int PAGE_SIZE = 10;
    /** The comments a post carries in a list ("re"). */
    private static final int LAST_COMMENTS = 2;
    private static final int STATUS_UPLOADING = 3;
    private static final int TOPIC_PRIVATE = 2;

    @Override
    public void register(Router router) {
        router.add("obtainShineRegards", this::obtainShineRegards);
        router.add("obtainShineHots", this::obtainShineHots);
        router.add("obtainShineWorlds", this::obtainShineWorlds);
        router.add("obtainShineSquares", this::obtainShineSquares);
        router.add("obtainShineDetail", this::obtainShineDetail);
        router.add("obtainDestShine", this::obtainDestShine);
        router.add("deleteShine", this::deleteShine);
        router.add("obtainUserMonthPicList", this::obtainUserMonthPicList);
        router.add("shineFavour", this::shineFavour);
        router.add("obtainOnePostFavoritesData", this::obtainOnePostFavoritesData);
        router.add("obtainComments", this::obtainComments);
        router.add("obtainShineComments", this::obtainShineComments);
        router.add("createShineComment", this::createShineComment);
        router.add("deleteShineComment", this::deleteShineComment);
        router.add("obtainPublishTags", this::obtainPublishTags);
        router.add("obtainTopicsAndTags", this::obtainTopicsAndTags);
        router.add("publishShinePost", this::publishShinePost);
        router.addPath("/shinepic/addPicHolder", this::addPicHolder);
        router.addPath("/shinepic/addPicDetail", this::addPicDetail);
        router.add("obtainShineSearch", this::obtainShineSearch);
        router.add("obtainUsers", this::obtainUsers);
        router.add("obtainDestinations", this::obtainDestinations);
        router.add("obtainShineInfoDetail", this::obtainShineInfoDetail);
        router.add("shineGoState", this::shineGoState);
        router.add("obtainShineCountries", q -> placeShines(q, "countryId"));
        router.add("obtainShineCities", q -> placeShines(q, "cityId"));
        router.add("obtainShinePois", q -> placeShines(q, "poiId"));
        router.add("obtainShineRegard", this::obtainShineRegard);
        router.add("obtainRecommendUsers", this::obtainRecommendUsers);
        router.add("getShineRecommendUsers", this::getShineRecommendUsers);
        router.add("obtainShineTopics", this::obtainShineTopics);
        router.add("obtainShineTopicDetailInfo", this::obtainShineTopicDetailInfo);
        router.add("createTopic", this::createTopic);
        router.add("obtainSearchTopic", this::obtainSearchTopic);
        router.add("obtainUserTopic", this::obtainUserTopic);
        router.add("modTopicInfo", this::modTopicInfo);
        router.add("deleteWanfa", this::deleteWanfa);
        router.add("getRecommendTopicList", this::getRecommendTopicList);
        router.add("getFollowedUserTopicList", this::getFollowedUserTopicList);
        router.add("getBestTopicList", this::getBestTopicList);
        router.add("getShineLocation", this::getShineLocation);
        router.add("addShinePic", this::addShinePic);
        router.add("getAllPicsByTopicId", this::getAllPicsByTopicId);
        router.add("modPic", this::modPic);
        router.add("addCustomPoi", this::addCustomPoi);
    }

    // ---------------------------------------------------------------------------------------------
    // Posts

    /** Posts of the members the user follows and the user's own, newest first. */
    private Object obtainShineRegards(Request q) throws ApiException {
        JsonObject user = q.self();
        int me = Json.i(user, "id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : shown(q.store)) {
            int author = Json.i(post, "memberId");
            if (author == me || isFollowing(q.store, me, "member", author)) {
                rows.add(post);
            }
        }
        return postPage(q, rows, "list", true);
    }

    /** Every post, newest first; lastId asks for the posts after the one with that id. */
    private Object obtainShineHots(Request q) throws ApiException {
        List<JsonObject> rows = shown(q.store);
        int lastId = q.integer("lastId", 0);
        int from = 0;
        for (int k = 0; k < rows.size() && lastId > 0; k++) {
            if (Json.i(rows.get(k), "id") == lastId) {
                from = k + 1;
            }
        }
        rows = rows.subList(from, rows.size());
        List<JsonObject> page = rows.subList(0, Math.min(PAGE_SIZE, rows.size()));
        JsonArray list = new JsonArray();
        for (JsonObject post : page) {
            list.add(post(q, post));
        }
        return Json.obj("nextPage", String.valueOf(rows.size() > PAGE_SIZE ? 1 : -1), "list", list);
    }

    /** The countries with posts, each with its latest pictures (World and Info keys). */
    private Object obtainShineWorlds(Request q) throws ApiException {
        List<JsonObject> countries = new ArrayList<JsonObject>();
        for (JsonObject country : q.store.table("countries")) {
            if (!q.store.where("posts", "countryId", Json.i(country, "id")).isEmpty()) {
                countries.add(country);
            }
        }
        final int me = q.userId();
        JsonObject page = Page.of(countries, q.page(), PAGE_SIZE).json("res", country -> {
            int id = Json.i(country, "id");
            JsonArray pictures = new JsonArray();
            for (JsonObject post : shown(q.store)) {
                if (Json.i(post, "countryId") == id) {
                    JsonObject city = q.store.find("cities", Json.i(post, "cityId"));
                    pictures.add(Json.obj("id", Json.i(post, "id"), "path", pics(post).get(0).getAsString(),
                            "name", Json.s(city, "cnName"), "type", "pic"));
                }
            }
            return Json.obj("id", id, "name", Json.s(country, "cnName"), "desc", Json.s(country, "description"),
                    "type", "country", "isFollow", isFollowing(q.store, me, "country", id) ? 1 : 0,
                    "followCount", followers(q.store, "country", id), "path", Json.s(country, "pic"),
                    "list", pictures);
        });
        page.addProperty("nextPage", String.valueOf(Json.i(page, "nextPage")));
        return page;
    }

    /** The topics as squares (Square keys), with the pictures of their latest posts. */
    private Object obtainShineSquares(Request q) throws ApiException {
        final Store store = q.store;
        JsonObject page = Page.of(topics(store), q.page(), PAGE_SIZE).json("res", topic -> {
            JsonObject json = topicItem(store, topic);
            JsonObject creator = store.find("users", Json.i(topic, "memberId"));
            json.addProperty("nickName", Json.s(creator, "nickname"));
            json.addProperty("avatar", Json.s(creator, "avatar"));
            json.addProperty("memberId", Json.i(topic, "memberId"));
            json.add("list", topicPictures(store, topic));
            return json;
        });
        page.addProperty("nextPage", String.valueOf(Json.i(page, "nextPage")));
        return page;
    }

    /** One post; nextPage tells whether older comments are left than the ones it carries. */
    private Object obtainShineDetail(Request q) throws ApiException {
        JsonObject row = q.store.find("posts", q.integer("id", 0));
        if (row == null) {
            throw new ApiException("该晒图已被删除");
        }
        JsonObject json = post(q, row);
        json.addProperty("nextPage", String.valueOf(comments(q.store, row).size() > LAST_COMMENTS ? 2 : -1));
        return json;
    }

    /**
     * The posts of a place: the id comes under countryId, cityId or poiId. The newest first on the
     * new tab, the most favoured first otherwise.
     */
    private Object obtainDestShine(Request q) throws ApiException {
        String key = q.str("poiId") != null ? "poiId" : q.str("cityId") != null ? "cityId" : "countryId";
        int id = q.integer(key, 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : shown(q.store)) {
            if (Json.i(post, key) == id) {
                rows.add(post);
            }
        }
        if (!q.bool("isNewTab")) {
            sortByFavours(q.store, rows);
        }
        int limit = q.integer("limit", PAGE_SIZE);
        return Page.of(rows, q.page(), limit > 0 ? limit : PAGE_SIZE).json("list", post -> post(q, post));
    }

    /**
     * The signed-in member's pictures by month, the latest first, and in a month by place (the
     * POI, else the city): {nextPage, total (posts), list:[{month, list:[{placeName,
     * list:[{id (of the post), path, createtime, countryId}]}]}]}, PAGE_SIZE months a page.
     */
    private Object obtainUserMonthPicList(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        List<JsonObject> posts = AccountCentreEndpoints.posts(store, Json.i(user, "id"));
        List<JsonObject> months = new ArrayList<JsonObject>();
        for (JsonObject post : posts) {
            String month = DateTimeFormatter.ofPattern("yyyy年M月")
                    .format(Instant.ofEpochSecond(Json.l(post, "createTime")).atZone(ZoneId.of("Asia/Shanghai")));
            if (months.isEmpty() || !month.equals(Json.s(months.get(months.size() - 1), "month"))) {
                months.add(Json.obj("month", month, "list", new JsonArray()));
            }
            JsonObject poi = store.find("pois", Json.i(post, "poiId"));
            String name = poi != null ? Json.s(poi, "cnName") : Json.s(store.find("cities", Json.i(post, "cityId")), "cnName");
            JsonArray places = Json.a(months.get(months.size() - 1), "list");
            JsonObject place = null;
            for (JsonElement e : places) {
                place = name.equals(Json.s(e.getAsJsonObject(), "placeName")) ? e.getAsJsonObject() : place;
            }
            if (place == null) {
                place = Json.obj("placeName", name, "list", new JsonArray());
                places.add(place);
            }
            for (JsonElement pic : pics(post)) {
                Json.a(place, "list").add(Json.obj("id", Json.s(post, "id"), "path", pic.getAsString(),
                        "createtime", Json.s(post, "createTime"), "countryId", Json.s(post, "countryId")));
            }
        }
        JsonObject json = Page.of(months, q.page(), PAGE_SIZE).json("list", month -> month);
        json.addProperty("total", posts.size());
        json.addProperty("totalCount", posts.size());
        return json;
    }

    private Object deleteShine(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject post = q.store.find("posts", q.integer("id", 0));
        if (post == null) {
            throw new ApiException("该晒图已被删除");
        }
        if (Json.i(post, "memberId") != Json.i(user, "id")) {
            throw new ApiException("只能删除自己的晒图");
        }
        removePost(q.store, post);
        return new JsonObject();
    }

    /** Toggles the user's favour of a post. */
    private Object shineFavour(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject post = q.store.find("posts", q.integer("id", 0));
        if (post == null) {
            throw new ApiException("该晒图已被删除");
        }
        int me = Json.i(user, "id");
        JsonObject like = findLike(q.store, me, Json.i(post, "id"));
        if (like == null) {
            q.store.insert("likes", Json.obj("memberId", me, "type", "shpic", "dataId", String.valueOf(Json.i(post, "id")),
                    "createTime", q.store.now()));
        } else {
            q.store.table("likes").remove(like);
        }
        return Json.obj("isChan", like == null ? 1 : 0, "chanCount", favours(q.store, post).size());
    }

    /** The members who favoured a post, the latest first (SimpleFavorite keys). */
    private Object obtainOnePostFavoritesData(Request q) throws ApiException {
        JsonObject post = q.store.find("posts", q.integer("shineId", 0));
        final Store store = q.store;
        JsonObject page = Page.of(post == null ? new ArrayList<JsonObject>() : favours(store, post), q.page(), PAGE_SIZE)
                .json("list", like -> AccountEndpoints.brief(store.find("users", Json.i(like, "memberId"))));
        page.addProperty("nextPage", String.valueOf(Json.i(page, "nextPage")));
        return page;
    }

    // ---------------------------------------------------------------------------------------------
    // Comments

    /** A page of comments, oldest first; lastCmtId asks for those older than it. */
    private Object obtainComments(Request q) throws ApiException {
        JsonObject post = q.store.find("posts", q.integer("shineId", 0));
        if (post == null) {
            throw new ApiException("该晒图已被删除");
        }
        List<JsonObject> rows = older(comments(q.store, post), q.integer("lastCmtId", 0));
        List<JsonObject> page = rows.subList(Math.max(0, rows.size() - PAGE_SIZE), rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject comment : page) {
            list.add(comment(q.store, comment));
        }
        return Json.obj("nextPage", rows.size() > PAGE_SIZE ? 2 : -1, "totalCount", comments(q.store, post).size(), "list", list);
    }

    /** As obtainComments, in the old list form {nextPage, res}; postId 0 lists the member's own comments. */
    private Object obtainShineComments(Request q) throws ApiException {
        JsonObject post = q.store.find("posts", q.integer("postId", 0));
        List<JsonObject> all = new ArrayList<JsonObject>();
        if (post != null) {
            all = comments(q.store, post);
        } else if (q.integer("postId", 0) == 0 && q.user() != null) {
            // No post: the comments the member wrote (the old "my comments" screen).
            all.addAll(q.store.where("comments", "memberId", q.userId()));
            Collections.sort(all, (a, b) -> Json.i(a, "id") - Json.i(b, "id"));
        }
        List<JsonObject> rows = older(all, q.integer("lastCommentId", 0));
        List<JsonObject> page = rows.subList(Math.max(0, rows.size() - PAGE_SIZE), rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject comment : page) {
            list.add(comment(q.store, comment));
        }
        return Json.obj("nextPage", String.valueOf(rows.size() > PAGE_SIZE ? 2 : -1), "res", list);
    }

    /** A comment, or a reply to replyCommentId; empty text is refused. */
    private Object createShineComment(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject post = q.store.find("posts", q.integer("shineId", 0));
        if (post == null) {
            throw new ApiException("该晒图已被删除");
        }
        String content = q.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiException("评论内容不能为空");
        }
        int replyId = q.integer("replyCommentId", 0);
        int replyMemberId = q.integer("replyMemberId", 0);
        if (replyId > 0 && replyMemberId <= 0) {
            replyMemberId = Json.i(q.store.find("comments", replyId), "memberId");
        }
        JsonObject comment = q.store.insert("comments", Json.obj("postId", Json.i(post, "id"), "memberId", Json.i(user, "id"),
                "content", content.trim(), "replyId", replyId, "replyMemberId", replyMemberId, "createTime", q.store.now()));
        return comment(q.store, comment);
    }

    /** The author of a comment, or of the post it is on, may delete it. */
    private Object deleteShineComment(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject comment = q.store.find("comments", q.integer("commentId", 0));
        if (comment == null) {
            throw new ApiException("该评论已被删除");
        }
        JsonObject post = q.store.find("posts", Json.i(comment, "postId"));
        int me = Json.i(user, "id");
        if (Json.i(comment, "memberId") != me && Json.i(post, "memberId") != me) {
            throw new ApiException("只能删除自己的评论");
        }
        q.store.table("comments").remove(comment);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Publishing

    private Object obtainPublishTags(Request q) {
        JsonArray tags = new JsonArray();
        for (JsonObject tag : q.store.table("shineTags")) {
            if (!tag.has("memberId")) {
                tags.add(Json.obj("tagId", Json.i(tag, "id"), "tagName", Json.s(tag, "name"), "tagLabel", Json.s(tag, "label"),
                        "description", Json.s(tag, "description"), "tagVal", Json.s(tag, "val")));
            }
        }
        return Json.obj("tags", tags);
    }

    /** The tags and the topics a post can be put under (old publish screen). */
    private Object obtainTopicsAndTags(Request q) {
        JsonArray tags = new JsonArray();
        for (JsonObject tag : q.store.table("shineTags")) {
            if (!tag.has("memberId")) {
                tags.add(Json.obj("id", Json.i(tag, "id"), "value", Json.s(tag, "name")));
            }
        }
        JsonArray topics = new JsonArray();
        for (JsonObject topic : topics(q.store)) {
            if (mayAddTo(topic, q.userId())) {
                topics.add(topicItem(q.store, topic));
            }
        }
        return Json.obj("tag", tags, "topic", topics);
    }

    /**
     * Old publishing, one request per picture: postId 0 makes the post with its first picture,
     * a later request adds a picture to postId.
     */
    private Object publishShinePost(Request q) throws ApiException {
        JsonObject user = q.self();
        Upload file = q.file();
        if (file == null) {
            throw new ApiException("请选择图片");
        }
        JsonObject post = q.store.find("posts", q.integer("postId", 0));
        if (post == null) {
            post = newPost(q, user, q.integer("picTotal", 1));
            JsonArray tags = new JsonArray();
            for (String tagId : (q.str("tagIds") == null ? "" : q.str("tagIds")).split(",")) {
                if (q.store.find("shineTags", tagId) != null) {
                    tags.add(Integer.parseInt(tagId.trim()));
                }
            }
            // A tag the member typed (sent by name) becomes the member's own tag.
            for (String name : (q.str("tagNames") == null ? "" : q.str("tagNames")).split(",")) {
                if (!name.trim().isEmpty()) {
                    tags.add(Json.i(memberTag(q.store, Json.i(user, "id"), name.trim()), "id"));
                }
            }
            if (tags.size() > 0) {
                post.addProperty("tagId", tags.get(0).getAsInt());
                post.add("tags", tags);
            }
        } else if (Json.i(post, "memberId") != Json.i(user, "id")) {
            throw new ApiException("只能修改自己的晒图");
        }
        String path = Pictures.save(q.store, file);
        addPicture(post, path);
        return Json.obj("pidId", Json.i(post, "id"), "shareUrl", shareUrl(q.store, post), "path", path);
    }

    /** The member's own tag of that name ("memberId" set; the tag lists leave it out), made when new. */
    private static JsonObject memberTag(Store store, int memberId, String name) {
        for (JsonObject tag : store.where("shineTags", "memberId", memberId)) {
            if (name.equals(Json.s(tag, "name"))) {
                return tag;
            }
        }
        return store.insert("shineTags", Json.obj("name", name, "memberId", memberId, "label", "", "description", "", "val", ""));
    }

    /**
     * Makes a post that waits for its pictures: one item id per picture. The post shows once every
     * picture has come by addPicDetail.
     */
    private Object addPicHolder(Request q) throws ApiException {
        JsonObject user = q.self();
        int total = Math.max(1, q.integer("picTotal", 1));
        JsonObject post = newPost(q, user, total);
        JsonArray ids = new JsonArray();
        JsonArray items = new JsonArray();
        for (int k = 0; k < total; k++) {
            int itemId = Json.i(post, "id") * 100 + k + 1;
            ids.add(itemId);
            items.add(Json.obj("itemId", itemId));
        }
        post.add("items", items);
        return Json.obj("picId", Json.i(post, "id"), "ids", ids);
    }

    /**
     * One picture of a post made by addPicHolder; flag tells whether that picture is stored (the
     * app resends a picture answered false). The post completes with its last picture.
     */
    private Object addPicDetail(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject post = q.store.find("posts", q.integer("picId", 0));
        if (post == null || Json.i(post, "memberId") != Json.i(user, "id")) {
            throw new ApiException("晒图不存在");
        }
        Upload file = q.file();
        if (file == null) {
            throw new ApiException("请选择图片");
        }
        int itemId = q.integer("itemId", 0);
        boolean stored = false;
        boolean complete = true;
        for (JsonElement e : Json.a(post, "items")) {
            JsonObject item = e.getAsJsonObject();
            if (Json.i(item, "itemId") == itemId) {
                if (!item.has("path")) {
                    item.addProperty("path", Pictures.save(q.store, file));
                }
                stored = true;
            }
            complete &= item.has("path");
        }
        if (complete) {
            JsonArray pics = new JsonArray();
            for (JsonElement e : Json.a(post, "items")) {
                pics.add(Json.s(e.getAsJsonObject(), "path"));
            }
            post.add("pics", pics);
            post.addProperty("status", 0);
        }
        return Json.obj("flag", stored, "detail", post(q, post));
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    /** Members (isUser) or places whose names hold the words. */
    private Object obtainShineSearch(Request q) {
        String words = q.str("input");
        JsonArray res = new JsonArray();
        Page<JsonObject> page;
        if (q.bool("isUser")) {
            page = Page.of(users(q.store, words), q.page(), PAGE_SIZE);
            for (JsonObject user : page.rows) {
                res.add(userResult(user));
            }
        } else {
            page = Page.of(places(q.store, words), q.page(), PAGE_SIZE);
            for (JsonObject place : page.rows) {
                res.add(place);
            }
        }
        return Json.obj("nextPage", String.valueOf(page.nextPage), "res", res);
    }

    private Object obtainUsers(Request q) {
        Page<JsonObject> page = Page.of(users(q.store, q.str("keyword")), q.page(), PAGE_SIZE);
        JsonArray res = new JsonArray();
        for (JsonObject user : page.rows) {
            res.add(userResult(user));
        }
        return Json.obj("nextPage", String.valueOf(page.nextPage), "res", res);
    }

    private Object obtainDestinations(Request q) {
        Page<JsonObject> page = Page.of(places(q.store, q.str("keyword")), q.page(), PAGE_SIZE);
        JsonArray res = new JsonArray();
        for (JsonObject place : page.rows) {
            res.add(place);
        }
        return Json.obj("nextPage", String.valueOf(page.nextPage), "res", res);
    }

    // ---------------------------------------------------------------------------------------------
    // Places

    /** A country, city or poi as a shine place (Info keys), with its latest posters. */
    private Object obtainShineInfoDetail(Request q) throws ApiException {
        String type = q.required("type", "类型不能为空");
        int id = q.integer("id", 0);
        JsonObject place = q.store.find(placeTable(type), id);
        if (place == null) {
            throw new ApiException("地点不存在");
        }
        return info(q, type, place);
    }

    /** Marks a place wanted (isWant) or been to, toggling; answers the counts. */
    private Object shineGoState(Request q) throws ApiException {
        JsonObject user = q.self();
        String type = q.required("type", "类型不能为空");
        int id = q.integer("id", 0);
        boolean isWant = q.bool("isWant");
        int me = Json.i(user, "id");
        JsonObject state = null;
        for (JsonObject row : q.store.where("goStates", "memberId", me)) {
            if (type.equals(Json.s(row, "type")) && Json.i(row, "targetId") == id && Json.i(row, "isWant") == (isWant ? 1 : 0)) {
                state = row;
            }
        }
        if (state == null) {
            q.store.insert("goStates", Json.obj("memberId", me, "type", type, "targetId", id, "isWant", isWant ? 1 : 0));
        } else {
            q.store.table("goStates").remove(state);
        }
        return Json.obj("total", String.valueOf(goCount(q.store, type, id, isWant)),
                "want", goState(q.store, me, type, id, true) ? "1" : "0", "go", goState(q.store, me, type, id, false) ? "1" : "0");
    }

    /**
     * The posts of a place for the place page: the newest on the new tab; on the other tab the
     * most favoured (a poi) or the members who posted there (a country or city).
     */
    private Object placeShines(Request q, String key) throws ApiException {
        int id = q.integer("id", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : shown(q.store)) {
            if (Json.i(post, key) == id) {
                rows.add(post);
            }
        }
        JsonObject page;
        if (q.bool("isNewTab") || "poiId".equals(key)) {
            if (!q.bool("isNewTab")) {
                sortByFavours(q.store, rows);
            }
            page = Page.of(rows, q.page(), PAGE_SIZE).json("list", post -> post(q, post));
        } else {
            List<JsonObject> members = new ArrayList<JsonObject>();
            for (JsonObject post : rows) {
                JsonObject member = q.store.find("users", Json.i(post, "memberId"));
                if (member != null && !members.contains(member)) {
                    members.add(member);
                }
            }
            final int me = q.userId();
            page = Page.of(members, q.page(), PAGE_SIZE).json("list", member -> Json.obj("id", Json.i(member, "id"),
                    "name", Json.s(member, "nickname"), "type", "member", "path", Json.s(member, "avatar"),
                    "role", Json.s(member, "role"), "isFollow", isFollowing(q.store, me, "member", Json.i(member, "id"))));
        }
        page.addProperty("nextPage", String.valueOf(Json.i(page, "nextPage")));
        return page;
    }

    /** Follows or stops following a member or a place; answers the new state. */
    private Object obtainShineRegard(Request q) throws ApiException {
        JsonObject user = q.self();
        int me = Json.i(user, "id");
        int id = q.integer("id", 0);
        String type = q.required("type", "类型不能为空");
        if ("member".equals(type) && (id == me || q.store.find("users", id) == null)) {
            throw new ApiException("member".equals(type) && id == me ? "不能关注自己" : "用户不存在");
        }
        JsonObject follow = null;
        for (JsonObject row : q.store.where("follows", "memberId", me)) {
            if (type.equals(Json.s(row, "type")) && Json.i(row, "targetId") == id) {
                follow = row;
            }
        }
        if (follow == null) {
            q.store.insert("follows", Json.obj("memberId", me, "type", type, "targetId", id, "createTime", q.store.now()));
        } else {
            q.store.table("follows").remove(follow);
        }
        return Json.obj("isFollow", follow == null ? "1" : "0");
    }

    /** Members the user does not follow yet, those with the most posts first. */
    private Object obtainRecommendUsers(Request q) throws ApiException {
        final Store store = q.store;
        final int me = q.userId();
        return Page.of(recommendUsers(store, me), q.page(), PAGE_SIZE).json("list", user -> recommendUser(store, me, user));
    }

    /** The recommended members as an array (RecommendUser keys). */
    private Object getShineRecommendUsers(Request q) throws ApiException {
        int me = q.userId();
        JsonArray users = new JsonArray();
        for (JsonObject user : recommendUsers(q.store, me)) {
            users.add(recommendUser(q.store, me, user));
        }
        return users;
    }

    // ---------------------------------------------------------------------------------------------
    // Topics

    /**
     * With topicId: the posts of that topic, the newest first on the new tab, the most favoured
     * otherwise. Without: the topics, the top and best first (BaseQingyoujiItem keys).
     */
    private Object obtainShineTopics(Request q) throws ApiException {
        if (q.str("topicId") != null) {
            JsonObject topic = q.store.find("topics", q.integer("topicId", 0));
            if (topic == null) {
                throw new ApiException("话题不存在");
            }
            List<JsonObject> rows = topicPosts(q.store, topic);
            if (!q.bool("isNewTab")) {
                sortByFavours(q.store, rows);
            }
            return Page.of(rows, q.page(), PAGE_SIZE).json("list", post -> post(q, post));
        }
        List<JsonObject> rows = topics(q.store);
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return (Json.i(b, "isTop") * 2 + Json.i(b, "isbest")) - (Json.i(a, "isTop") * 2 + Json.i(a, "isbest"));
            }
        });
        final Store store = q.store;
        return Page.of(rows, q.page(), PAGE_SIZE).json("res", topic -> topicItem(store, topic));
    }

    /** A topic with its creator and counts (TopicInfo and QingyoujiInfo keys); counts a view. */
    private Object obtainShineTopicDetailInfo(Request q) throws ApiException {
        JsonObject topic = q.store.find("topics", q.integer("id", 0));
        if (topic == null) {
            throw new ApiException("话题不存在");
        }
        topic.addProperty("views", Json.i(topic, "views") + 1);
        return topicInfo(q, topic);
    }

    private Object createTopic(Request q) throws ApiException {
        JsonObject user = q.self();
        String title = q.str("title");
        if (title == null || title.trim().isEmpty()) {
            throw new ApiException("话题名称不能为空");
        }
        for (JsonObject topic : q.store.table("topics")) {
            if (Json.s(topic, "title").equals(title.trim())) {
                throw new ApiException("该话题已存在");
            }
        }
        int status = q.integer("status", 1);
        JsonObject topic = q.store.insert("topics", Json.obj("title", title.trim(), "description", q.str("content"), "pic", "",
                "memberId", Json.i(user, "id"), "status", status == TOPIC_PRIVATE ? TOPIC_PRIVATE : 1, "isofficial", 0,
                "isbest", 0, "isTop", 0, "views", 0, "createTime", q.store.now()));
        return Json.obj("id", Json.i(topic, "id"));
    }

    /** Topics whose title or description holds the words. */
    private Object obtainSearchTopic(Request q) throws ApiException {
        return topicsFound(q, q.str("keywords"));
    }

    /** A page of the topics whose title or description holds the words, in the list keys. */
    static JsonObject topicsFound(Request q, String words) throws ApiException {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : topics(q.store)) {
            if (Json.matches(topic, words, "title", "description")) {
                rows.add(topic);
            }
        }
        final Store store = q.store;
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", topic -> topicItem(store, topic));
    }

    /** The user's topics: those made and those posted to, the latest first. */
    private Object obtainUserTopic(Request q) throws ApiException {
        JsonObject user = q.self();
        int me = Json.i(user, "id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : topics(q.store)) {
            boolean posted = false;
            for (JsonObject post : q.store.where("posts", "topicId", Json.i(topic, "id"))) {
                posted |= Json.i(post, "memberId") == me;
            }
            if (Json.i(topic, "memberId") == me || posted) {
                rows.add(topic);
            }
        }
        final Store store = q.store;
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", topic -> {
            JsonObject json = topicItem(store, topic);
            JsonArray pics = new JsonArray();
            for (JsonObject post : topicPosts(store, topic)) {
                pics.add(Json.obj("id", Json.i(post, "id"), "path", pics(post).get(0).getAsString(),
                        "location", Json.s(store.find("cities", Json.i(post, "cityId")), "cnName")));
            }
            json.add("picList", pics);
            return json;
        });
    }

    private Object modTopicInfo(Request q) throws ApiException {
        JsonObject topic = ownTopic(q);
        if (q.str("title") != null) {
            topic.addProperty("title", q.str("title"));
        }
        if (q.str("intro") != null) {
            topic.addProperty("description", q.str("intro"));
        }
        return Json.obj("flag", true);
    }

    /** Deletes a topic and its posts. */
    private Object deleteWanfa(Request q) throws ApiException {
        JsonObject topic = ownTopic(q);
        for (JsonObject post : new ArrayList<JsonObject>(q.store.where("posts", "topicId", Json.i(topic, "id")))) {
            removePost(q.store, post);
        }
        q.store.table("topics").remove(topic);
        return Json.obj("flag", true);
    }

    /** The other topics of the same country, the most viewed first (WanfaRecommendBean keys). */
    private Object getRecommendTopicList(Request q) {
        JsonObject self = "topic".equals(q.str("type")) ? q.store.find("topics", q.integer("id", 0)) : null;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : topics(q.store)) {
            if (topic != self && Json.i(topic, "status") != TOPIC_PRIVATE
                    && (self == null || Json.i(topic, "countryId") == Json.i(self, "countryId"))) {
                rows.add(topic);
            }
        }
        Collections.sort(rows, (a, b) -> Json.i(b, "views") - Json.i(a, "views"));
        JsonArray list = new JsonArray();
        for (JsonObject topic : rows) {
            list.add(topicBean(q.store, topic));
        }
        return Json.obj("topics", Json.obj("list", list));
    }

    /** Topics of the members the user follows, or the user's own (TopicBean keys). */
    private Object getFollowedUserTopicList(Request q) throws ApiException {
        JsonObject user = q.self();
        int me = Json.i(user, "id");
        boolean isSelf = q.bool("isSelf");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : topics(q.store)) {
            int creator = Json.i(topic, "memberId");
            if (isSelf ? creator == me : isFollowing(q.store, me, "member", creator)) {
                rows.add(topic);
            }
        }
        final Store store = q.store;
        return Page.of(rows, q.page(), PAGE_SIZE).json("list", topic -> topicBean(store, topic));
    }

    /**
     * The topics with pictures, the top ones only when isTop is 1, the best first; with the
     * recommended members.
     */
    private Object getBestTopicList(Request q) throws ApiException {
        boolean onlyTop = q.integer("isTop", 0) == 1;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject topic : topics(q.store)) {
            if (Json.i(topic, "status") != TOPIC_PRIVATE && !topicPosts(q.store, topic).isEmpty()
                    && (!onlyTop || Json.i(topic, "isTop") == 1)) {
                rows.add(topic);
            }
        }
        Collections.sort(rows, (a, b) -> Json.i(b, "isbest") - Json.i(a, "isbest"));
        final Store store = q.store;
        JsonObject topics = Page.of(rows, q.page(), PAGE_SIZE).json("list", topic -> topicBean(store, topic));
        int me = q.userId();
        JsonArray users = new JsonArray();
        for (JsonObject user : recommendUsers(q.store, me)) {
            users.add(recommendUser(q.store, me, user));
        }
        return Json.obj("topics", topics, "recommendUsers", users);
    }

    // ---------------------------------------------------------------------------------------------
    // Wanfa pictures

    /** The nearest place to a point, as [{info: LocBean}]. */
    private Object getShineLocation(Request q) {
        double lat = q.dbl("lat", 0), lng = q.dbl("lng", 0);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject poi : q.store.table("pois")) {
            double d = Math.pow(Json.d(poi, "lat") - lat, 2) + Math.pow(Json.d(poi, "lng") - lng, 2);
            if (d < best) {
                best = d;
                nearest = poi;
            }
        }
        JsonArray result = new JsonArray();
        if (nearest != null) {
            JsonObject city = q.store.find("cities", Json.i(nearest, "cityId"));
            JsonObject country = q.store.find("countries", Json.i(nearest, "countryId"));
            result.add(Json.obj("info", Json.obj("countryId", String.valueOf(Json.i(country, "id")),
                    "countryCnName", Json.s(country, "cnName"), "cityId", String.valueOf(Json.i(city, "id")),
                    "cityCnName", Json.s(city, "cnName"), "id", String.valueOf(Json.i(nearest, "id")),
                    "cnName", Json.s(nearest, "cnName"), "type", "poi")));
        }
        return result;
    }

    /** One picture put under a topic by its creator (a post of its own). */
    private Object addShinePic(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject topic = q.store.find("topics", q.integer("topicId", 0));
        if (topic == null) {
            throw new ApiException("话题不存在");
        }
        if (!mayAddTo(topic, Json.i(user, "id"))) {
            throw new ApiException("仅创建者可以向该话题添加图片");
        }
        Upload file = q.file();
        if (file == null) {
            throw new ApiException("请选择图片");
        }
        JsonObject post = newPost(q, user, 1);
        post.addProperty("status", 0);
        if (q.str("intro") != null) {
            post.addProperty("desc", q.str("intro"));
        }
        String path = Pictures.save(q.store, file);
        addPicture(post, path);
        if (q.bool("iscover")) {
            topic.addProperty("pic", path);
        }
        return Json.obj("path", path);
    }

    private Object getAllPicsByTopicId(Request q) throws ApiException {
        JsonObject topic = q.store.find("topics", q.integer("id", 0));
        if (topic == null) {
            throw new ApiException("话题不存在");
        }
        final Store store = q.store;
        return Page.of(topicPosts(store, topic), q.page(), PAGE_SIZE).json("list", post -> {
            JsonObject country = store.find("countries", Json.i(post, "countryId"));
            JsonObject city = store.find("cities", Json.i(post, "cityId"));
            JsonObject poi = store.find("pois", Json.i(post, "poiId"));
            return Json.obj("picId", String.valueOf(Json.i(post, "id")), "path", pics(post).get(0).getAsString(),
                    "countryName", Json.s(country, "cnName"), "countryId", String.valueOf(Json.i(post, "countryId")),
                    "cityName", Json.s(city, "cnName"), "cityId", String.valueOf(Json.i(post, "cityId")),
                    "poiName", Json.s(poi, "cnName"), "poiId", String.valueOf(Json.i(post, "poiId")),
                    "intro", Json.s(post, "desc"));
        });
    }

    private Object modPic(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject post = q.store.find("posts", q.integer("picId", 0));
        if (post == null || Json.i(post, "memberId") != Json.i(user, "id")) {
            throw new ApiException("图片不存在");
        }
        if (q.str("intro") != null) {
            post.addProperty("desc", q.str("intro"));
        }
        for (String key : new String[]{"countryId", "cityId", "poiId"}) {
            if (q.str(key) != null) {
                post.addProperty(key, q.integer(key, 0));
            }
        }
        JsonObject topic = q.store.find("topics", Json.i(post, "topicId"));
        if (q.bool("iscover") && topic != null) {
            topic.addProperty("pic", pics(post).get(0).getAsString());
        }
        return new JsonObject();
    }

    /** A place the user names: a poi of a known city, or of a city the user names too. */
    private Object addCustomPoi(Request q) throws ApiException {
        JsonObject user = q.self();
        String name = q.str("name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiException("地点名称不能为空");
        }
        int countryId = q.integer("countryId", 0);
        int cityId = q.integer("cityId", 0);
        int cityType = 1;
        if (cityId <= 0 && q.str("city") != null) {
            JsonObject city = q.store.insert("cities", Json.obj("countryId", countryId, "cnName", q.str("city"),
                    "enName", "", "memberId", Json.i(user, "id"), "custom", 1, "lat", q.dbl("lat", 0), "lng", q.dbl("lng", 0)));
            cityId = Json.i(city, "id");
            cityType = 2;
        }
        JsonObject poi = q.store.insert("pois", Json.obj("countryId", countryId, "cityId", cityId, "type", 1,
                "cnName", name.trim(), "enName", "", "pic", "", "memberId", Json.i(user, "id"), "custom", 1,
                "lat", q.dbl("lat", 0), "lng", q.dbl("lng", 0)));
        return Json.obj("poiId", Json.i(poi, "id"), "cityId", cityId, "cityType", cityType);
    }

    // ---------------------------------------------------------------------------------------------
    // Rows

    /** The posts shown (pictures all uploaded), newest first. */
    private static List<JsonObject> shown(Store store) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : store.table("posts")) {
            if (Json.i(post, "status") != STATUS_UPLOADING) {
                rows.add(post);
            }
        }
        Collections.sort(rows, (a, b) -> {
            int c = Long.compare(Json.l(b, "createTime"), Json.l(a, "createTime"));
            return c != 0 ? c : Json.i(b, "id") - Json.i(a, "id");
        });
        return rows;
    }

    private static List<JsonObject> topicPosts(Store store, JsonObject topic) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject post : shown(store)) {
            if (Json.i(post, "topicId") == Json.i(topic, "id")) {
                rows.add(post);
            }
        }
        return rows;
    }

    private static List<JsonObject> topics(Store store) {
        List<JsonObject> rows = new ArrayList<JsonObject>(store.table("topics"));
        Collections.sort(rows, (a, b) -> Long.compare(Json.l(b, "createTime"), Json.l(a, "createTime")));
        return rows;
    }

    /** Whether member may put pictures under the topic: any member unless it is private. */
    private static boolean mayAddTo(JsonObject topic, int member) {
        return Json.i(topic, "status") != TOPIC_PRIVATE || Json.i(topic, "memberId") == member;
    }

    private static JsonObject ownTopic(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject topic = q.store.find("topics", q.integer("id", 0));
        if (topic == null || Json.i(topic, "memberId") != Json.i(user, "id")) {
            throw new ApiException("只能修改自己的话题");
        }
        return topic;
    }

    private static void sortByFavours(final Store store, List<JsonObject> posts) {
        Collections.sort(posts, (a, b) -> favours(store, b).size() - favours(store, a).size());
    }

    /** The likes of a post, the latest first. */
    private static List<JsonObject> favours(Store store, JsonObject post) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject like : store.where("likes", "dataId", Json.i(post, "id"))) {
            if ("shpic".equals(Json.s(like, "type"))) {
                rows.add(like);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    private static JsonObject findLike(Store store, int member, int postId) {
        for (JsonObject like : favours(store, store.find("posts", postId))) {
            if (Json.i(like, "memberId") == member) {
                return like;
            }
        }
        return null;
    }

    /** The comments of a post, oldest first. */
    private static List<JsonObject> comments(Store store, JsonObject post) {
        List<JsonObject> rows = new ArrayList<JsonObject>(store.where("comments", "postId", Json.i(post, "id")));
        Collections.sort(rows, (a, b) -> Json.i(a, "id") - Json.i(b, "id"));
        return rows;
    }

    private static List<JsonObject> older(List<JsonObject> comments, int lastId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject comment : comments) {
            if (lastId <= 0 || Json.i(comment, "id") < lastId) {
                rows.add(comment);
            }
        }
        return rows;
    }

    private static boolean isFollowing(Store store, int member, String type, int target) {
        for (JsonObject row : store.where("follows", "memberId", member)) {
            if (type.equals(Json.s(row, "type")) && Json.i(row, "targetId") == target) {
                return true;
            }
        }
        return false;
    }

    private static int followers(Store store, String type, int target) {
        int count = 0;
        for (JsonObject row : store.where("follows", "targetId", target)) {
            if (type.equals(Json.s(row, "type"))) {
                count++;
            }
        }
        return count;
    }

    private static void removePost(Store store, JsonObject post) {
        store.table("comments").removeAll(store.where("comments", "postId", Json.i(post, "id")));
        store.table("likes").removeAll(favours(store, post));
        store.table("posts").remove(post);
    }

    /** A post row from the publish params: place, topic, tag and text. */
    private static JsonObject newPost(Request q, JsonObject user, int picTotal) throws ApiException {
        int topicId = q.integer("topicId", 0);
        JsonObject topic = q.store.find("topics", topicId);
        if (topicId > 0 && (topic == null || !mayAddTo(topic, Json.i(user, "id")))) {
            throw new ApiException("不能向该话题添加图片");
        }
        int poiId = q.integer("poiId", 0);
        int cityId = q.integer("cityId", 0);
        int countryId = q.integer("countryId", 0);
        JsonObject poi = q.store.find("pois", poiId);
        if (poi != null) {
            cityId = cityId > 0 ? cityId : Json.i(poi, "cityId");
            countryId = countryId > 0 ? countryId : Json.i(poi, "countryId");
        }
        JsonObject city = q.store.find("cities", cityId);
        if (city != null && countryId <= 0) {
            countryId = Json.i(city, "countryId");
        }
        String intro = q.str("intro");
        return q.store.insert("posts", Json.obj("memberId", Json.i(user, "id"), "topicId", topic == null ? 0 : topicId,
                "desc", intro == null ? "" : intro, "pics", new JsonArray(), "picCount", picTotal,
                "countryId", countryId, "cityId", cityId, "poiId", poiId, "lat", q.dbl("lat", 0), "lng", q.dbl("lng", 0),
                "tagId", q.integer("tagId", 0), "tagVal", q.str("tagVal"), "status", STATUS_UPLOADING,
                "createTime", q.store.now()));
    }

    /** Adds a picture; the post shows once it has all it waits for. */
    private static void addPicture(JsonObject post, String path) {
        JsonArray pics = Json.a(post, "pics");
        pics.add(path);
        post.add("pics", pics);
        if (pics.size() >= Json.i(post, "picCount")) {
            post.addProperty("status", 0);
        }
    }

    private static JsonArray pics(JsonObject post) {
        JsonArray pics = Json.a(post, "pics");
        if (pics.size() == 0) {
            pics = new JsonArray();
            pics.add(Json.s(post, "pic"));
        }
        return pics;
    }

    private static String shareUrl(Store store, JsonObject post) {
        return store.url("/web/shine/" + Json.i(post, "id"));
    }

    private static List<JsonObject> users(Store store, String words) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject user : store.table("users")) {
            if (Json.matches(user, words, "nickname")) {
                rows.add(user);
            }
        }
        return rows;
    }

    private static JsonObject userResult(JsonObject user) {
        return Json.obj("memId", Json.i(user, "id"), "nickName", Json.s(user, "nickname"), "avatarUrl", Json.s(user, "avatar"),
                "role", Json.s(user, "role"), "description", Json.s(user, "description"));
    }

    /** Countries, cities and pois whose names hold the words (DestinationSearchResult keys). */
    private static List<JsonObject> places(Store store, String words) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (String type : new String[]{"country", "city", "poi"}) {
            for (JsonObject place : store.table(placeTable(type))) {
                if (Json.matches(place, words, "cnName", "enName")) {
                    rows.add(place(store, type, place));
                }
            }
        }
        return rows;
    }

    private static JsonObject place(Store store, String type, JsonObject place) {
        JsonObject country = "country".equals(type) ? place : store.find("countries", Json.i(place, "countryId"));
        JsonObject city = "city".equals(type) ? place : store.find("cities", Json.i(place, "cityId"));
        return Json.obj("id", Json.i(place, "id"), "type", type, "cnName", Json.s(place, "cnName"), "enName", Json.s(place, "enName"),
                "countryId", Json.i(country, "id"), "countryCnName", Json.s(country, "cnName"),
                "cityId", "country".equals(type) ? 0 : Json.i(city, "id"), "cityCnName", "country".equals(type) ? "" : Json.s(city, "cnName"),
                "cityType", Json.i(city, "custom") == 1 ? 2 : 1, "lat", String.valueOf(Json.d(place, "lat")),
                "lng", String.valueOf(Json.d(place, "lng")));
    }

    private static String placeTable(String type) {
        return "country".equals(type) ? "countries" : "city".equals(type) ? "cities" : "pois";
    }

    private static boolean goState(Store store, int member, String type, int id, boolean isWant) {
        for (JsonObject row : store.where("goStates", "memberId", member)) {
            if (type.equals(Json.s(row, "type")) && Json.i(row, "targetId") == id && Json.i(row, "isWant") == (isWant ? 1 : 0)) {
                return true;
            }
        }
        return false;
    }

    private static int goCount(Store store, String type, int id, boolean isWant) {
        int count = 0;
        for (JsonObject row : store.where("goStates", "targetId", id)) {
            if (type.equals(Json.s(row, "type")) && Json.i(row, "isWant") == (isWant ? 1 : 0)) {
                count++;
            }
        }
        return count;
    }

    /** Members the user does not follow, those with the most posts first. */
    private static List<JsonObject> recommendUsers(final Store store, int me) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject user : store.table("users")) {
            int id = Json.i(user, "id");
            if (id != me && !isFollowing(store, me, "member", id)) {
                rows.add(user);
            }
        }
        Collections.sort(rows, (a, b) -> store.where("posts", "memberId", Json.i(b, "id")).size()
                - store.where("posts", "memberId", Json.i(a, "id")).size());
        return rows;
    }

    private static JsonObject recommendUser(Store store, int me, JsonObject user) {
        JsonObject json = AccountEndpoints.brief(user);
        json.addProperty("qualification", Json.s(user, "description"));
        json.addProperty("isFollow", isFollowing(store, me, "member", Json.i(user, "id")) ? 1 : 0);
        JsonArray pics = new JsonArray();
        for (JsonObject post : shown(store)) {
            if (Json.i(post, "memberId") == Json.i(user, "id") && pics.size() < 3) {
                pics.add(pics(post).get(0));
            }
        }
        json.add("pics", pics);
        return json;
    }

    // ---------------------------------------------------------------------------------------------
    // JSON

    private static JsonObject postPage(Request q, List<JsonObject> rows, String key, boolean nextPageAsText) throws ApiException {
        JsonObject page = Page.of(rows, q.page(), PAGE_SIZE).json(key, post -> post(q, post));
        if (nextPageAsText) {
            page.addProperty("nextPage", String.valueOf(Json.i(page, "nextPage")));
        }
        return page;
    }

    /** A post as the lists and the post pages read it: {pi, ch, re, share}. */
    private static JsonObject post(Request q, JsonObject post) {
        Store store = q.store;
        int me = q.userId();
        int id = Json.i(post, "id");
        JsonObject author = store.find("users", Json.i(post, "memberId"));
        JsonObject country = store.find("countries", Json.i(post, "countryId"));
        JsonObject city = store.find("cities", Json.i(post, "cityId"));
        JsonObject poi = store.find("pois", Json.i(post, "poiId"));
        JsonObject topic = store.find("topics", Json.i(post, "topicId"));
        List<JsonObject> favours = favours(store, post);
        List<JsonObject> comments = comments(store, post);
        JsonArray pics = pics(post);
        JsonObject share = Json.obj("url", shareUrl(store, post), "title", Json.s(author, "nickname") + "的晒图",
                "desc", Json.s(post, "desc"), "pic", pics.size() > 0 ? pics.get(0).getAsString() : "");

        JsonObject pi = Json.obj("id", id, "desc", Json.s(post, "desc"),
                "createTimes", Json.l(post, "createTime"), "createTime", Json.l(post, "createTime"),
                "isChan", findLike(store, me, id) != null ? 1 : 0,
                "isFavorite", FavoriteEndpoints.isFavorite(store, me, "shpic", id) ? 1 : 0,
                "isFollow", isFollowing(store, me, "member", Json.i(author, "id")) ? 1 : 0,
                "picCount", pics.size(), "count", pics.size(), "chanCount", favours.size(), "reviewCount", comments.size(),
                "status", Json.i(post, "status") == STATUS_UPLOADING ? STATUS_UPLOADING : 1,
                "memId", Json.i(author, "id"), "authorName", Json.s(author, "nickname"), "authorImg", Json.s(author, "avatar"),
                "easeMobUserName", Json.s(author, "easemobId"), "role", Json.s(author, "role"),
                "countryId", Json.i(post, "countryId"), "countryCnName", Json.s(country, "cnName"),
                "cityId", Json.i(post, "cityId"), "cityCnName", Json.s(city, "cnName"),
                "poiId", Json.i(post, "poiId"), "poiCnName", Json.s(poi, "cnName"),
                "share", share, "path", pics,
                "listPicWithSize", Json.obj("width", Json.i(post, "width"), "height", Json.i(post, "height")));
        if (poi != null || city != null || country != null) {
            String type = poi != null ? "poi" : city != null ? "city" : "country";
            JsonObject place = poi != null ? poi : city != null ? city : country;
            pi.add("destjump", Json.obj("type", type, "destId", Json.i(place, "id")));
        }
        if (topic != null) {
            pi.addProperty("topicId", Json.i(topic, "id"));
            pi.addProperty("topicName", Json.s(topic, "title"));
        }
        JsonObject tag = store.find("shineTags", Json.i(post, "tagId"));
        if (tag != null) {
            Json.put(pi, "tagId", Json.i(tag, "id"));
            Json.put(pi, "tagName", Json.s(tag, "name"));
            Json.put(pi, "tagTip", Json.s(tag, "label"));
            Json.put(pi, "tagVal", Json.s(post, "tagVal"));
            List<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
            for (int tagId : post.has("tags") ? Json.ints(post, "tags") : Collections.singletonList(Json.i(tag, "id"))) {
                ids.add(String.valueOf(tagId));
                names.add(Json.s(store.find("shineTags", tagId), "name"));
            }
            Json.put(pi, "tagIds", String.join(",", ids));
            Json.put(pi, "tagNames", String.join(",", names));
        }

        JsonArray ch = new JsonArray();
        for (JsonObject like : favours) {
            JsonObject member = store.find("users", Json.i(like, "memberId"));
            ch.add(Json.obj("id", Json.i(member, "id"), "name", Json.s(member, "nickname"), "memImg", Json.s(member, "avatar")));
        }
        JsonArray re = new JsonArray();
        for (JsonObject comment : comments.subList(Math.max(0, comments.size() - LAST_COMMENTS), comments.size())) {
            re.add(comment(store, comment));
        }
        return Json.obj("pi", pi, "ch", ch, "re", re, "share", share);
    }

    /** A comment in the keys of every reader (ShineComment, the comments page, the old Comment). */
    private static JsonObject comment(Store store, JsonObject comment) {
        JsonObject author = store.find("users", Json.i(comment, "memberId"));
        JsonObject json = Json.obj("id", Json.i(comment, "id"), "reviewid", Json.i(comment, "replyId"),
                "content", Json.s(comment, "content"), "review", Json.s(comment, "content"),
                "createTime", String.valueOf(Json.l(comment, "createTime")), "createTimes", String.valueOf(Json.l(comment, "createTime")),
                "memberId", Json.i(author, "id"), "memId", Json.i(author, "id"),
                "nickName", Json.s(author, "nickname"), "memName", Json.s(author, "nickname"),
                "avatar", Json.s(author, "avatar"), "avator", Json.s(author, "avatar"), "memImg", Json.s(author, "avatar"),
                "role", Json.s(author, "role"));
        JsonObject reply = store.find("users", Json.i(comment, "replyMemberId"));
        if (reply != null) {
            Json.put(json, "reMemberId", Json.i(reply, "id"));
            Json.put(json, "reMemId", Json.i(reply, "id"));
            Json.put(json, "reNickName", Json.s(reply, "nickname"));
            Json.put(json, "reMemName", Json.s(reply, "nickname"));
            Json.put(json, "reAvatar", Json.s(reply, "avatar"));
            Json.put(json, "reAvator", Json.s(reply, "avatar"));
            Json.put(json, "reMemIcon", Json.s(reply, "avatar"));
            Json.put(json, "reRole", Json.s(reply, "role"));
        }
        return json;
    }

    /** A topic in the list keys (BaseQingyoujiItem, TopicItem, TopicSearchResult). */
    private static JsonObject topicItem(Store store, JsonObject topic) {
        int favours = 0;
        List<JsonObject> posts = topicPosts(store, topic);
        for (JsonObject post : posts) {
            favours += favours(store, post).size();
        }
        return Json.obj("id", Json.i(topic, "id"), "topicId", Json.i(topic, "id"), "name", Json.s(topic, "title"),
                "title", Json.s(topic, "title"), "value", Json.s(topic, "title"), "desc", Json.s(topic, "description"),
                "description", Json.s(topic, "description"), "info", Json.s(topic, "description"), "type", "topic",
                "isTop", Json.i(topic, "isTop"), "isofficial", Json.i(topic, "isofficial"), "isbest", Json.i(topic, "isbest"),
                "picCount", pictureCount(store, topic), "chanCount", favours, "views", Json.i(topic, "views"),
                "path", cover(store, topic));
    }

    /** A topic as its page reads it (TopicInfo, QingyoujiInfo and the old Topic keys). */
    private static JsonObject topicInfo(Request q, JsonObject topic) {
        Store store = q.store;
        int me = q.userId();
        JsonObject json = topicItem(store, topic);
        JsonObject creator = store.find("users", Json.i(topic, "memberId"));
        JsonArray picPath = new JsonArray();
        String cover = cover(store, topic);
        if (!cover.isEmpty()) {
            picPath.add(cover);
        }
        json.add("picPath", picPath);
        json.addProperty("chancount", Json.i(json, "chanCount"));
        json.addProperty("isPrivate", Json.i(topic, "status") == TOPIC_PRIVATE ? 1 : 0);
        json.addProperty("enableUpload", me > 0 && mayAddTo(topic, me) ? 1 : 0);
        json.addProperty("isFavorite", FavoriteEndpoints.isFavorite(store, me, "shtopic", Json.i(topic, "id")) ? 1 : 0);
        json.addProperty("isFollow", isFollowing(store, me, "member", Json.i(topic, "memberId")) ? 1 : 0);
        json.addProperty("createTime", Json.l(topic, "createTime"));
        json.addProperty("memberId", Json.i(topic, "memberId"));
        json.addProperty("nickName", Json.s(creator, "nickname"));
        json.addProperty("avatar", Json.s(creator, "avatar"));
        json.addProperty("role", Json.s(creator, "role"));
        json.add("share", Json.obj("title", Json.s(topic, "title"), "url", store.url("/web/topic/" + Json.i(topic, "id")),
                "desc", Json.s(topic, "description"), "pic", cover));
        return json;
    }

    /** A topic as the wanfa lists read it (TopicBean and WanfaRecommendBean keys). */
    private static JsonObject topicBean(Store store, JsonObject topic) {
        List<JsonObject> posts = topicPosts(store, topic);
        JsonArray pics = new JsonArray();
        int favours = 0;
        for (JsonObject post : posts) {
            pics.add(pics(post).get(0));
            favours += favours(store, post).size();
        }
        JsonObject country = store.find("countries", Json.i(topic, "countryId"));
        JsonObject city = store.find("cities", Json.i(topic, "cityId"));
        JsonObject creator = store.find("users", Json.i(topic, "memberId"));
        JsonObject json = Json.obj("topicId", String.valueOf(Json.i(topic, "id")), "title", Json.s(topic, "title"), "pics", pics,
                "countryId", String.valueOf(Json.i(topic, "countryId")), "countryName", Json.s(country, "cnName"),
                "cityId", String.valueOf(Json.i(topic, "cityId")), "cityName", Json.s(city, "cnName"),
                "chanCount", String.valueOf(favours), "views", String.valueOf(Json.i(topic, "views")),
                "memberInfo", Json.obj("memberId", String.valueOf(Json.i(creator, "id")), "nickName", Json.s(creator, "nickname"),
                        "avatar", Json.s(creator, "avatar"), "role", Json.s(creator, "role")));
        if (city != null || country != null) {
            json.add("destjump", Json.obj("type", city != null ? "city" : "country",
                    "destId", String.valueOf(Json.i(city != null ? city : country, "id"))));
        }
        return json;
    }

    /** The topic's own picture, else the picture of its latest post, else "". */
    private static String cover(Store store, JsonObject topic) {
        String pic = Json.s(topic, "pic");
        if (pic.isEmpty()) {
            List<JsonObject> posts = topicPosts(store, topic);
            pic = posts.isEmpty() ? "" : pics(posts.get(0)).get(0).getAsString();
        }
        return pic;
    }

    /** The number of pictures of a topic's posts shown (a topic's picCount wherever it is sent). */
    static int pictureCount(Store store, JsonObject topic) {
        int count = 0;
        for (JsonObject post : topicPosts(store, topic)) {
            count += pics(post).size();
        }
        return count;
    }

    /** The pictures of a topic's latest posts (InfoItem keys). */
    private static JsonArray topicPictures(Store store, JsonObject topic) {
        JsonArray list = new JsonArray();
        for (JsonObject post : topicPosts(store, topic)) {
            list.add(Json.obj("id", Json.i(post, "id"), "name", Json.s(post, "desc"), "type", "pic",
                    "path", pics(post).get(0).getAsString()));
        }
        return list;
    }

    /** A country, city or poi as a shine place (Info keys). */
    private static JsonObject info(Request q, String type, JsonObject place) {
        Store store = q.store;
        int me = q.userId();
        int id = Json.i(place, "id");
        String key = type + "Id";
        JsonArray list = new JsonArray();
        for (JsonObject post : shown(store)) {
            if (Json.i(post, key) == id && list.size() < 4) {
                JsonObject author = store.find("users", Json.i(post, "memberId"));
                list.add(Json.obj("id", Json.i(author, "id"), "name", Json.s(author, "nickname"), "type", "member",
                        "path", Json.s(author, "avatar"), "role", Json.s(author, "role"),
                        "isFollow", isFollowing(store, me, "member", Json.i(author, "id"))));
            }
        }
        return Json.obj("id", id, "name", Json.s(place, "cnName"), "desc", Json.s(place, "description"), "type", type,
                "isGoTo", goState(store, me, type, id, false) ? 1 : 0, "goToCount", goCount(store, type, id, false),
                "isWantGo", goState(store, me, type, id, true) ? 1 : 0, "wantGoCount", goCount(store, type, id, true),
                "isFollow", isFollowing(store, me, type, id) ? 1 : 0, "followCount", followers(store, type, id),
                "list", list, "path", Json.s(place, "pic"),
                "share", Json.obj("title", Json.s(place, "cnName"), "url", store.url("/web/" + type + "/" + id),
                        "desc", Json.s(place, "description"), "pic", Json.s(place, "pic")));
    }
}
