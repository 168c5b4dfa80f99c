/*
 * Part of the backend replacement (see BackendServer): accounts. Login in two steps (a one-time
 * secret per account, then the password proof), register by email or by a checked phone code,
 * own profile, password and logout. Users are the seed's "users" rows: id, account, password,
 * nickname, avatar, mobile, email, isCheckEmail, gender, description, birthday, cityId,
 * travelType, role, exper, easemobId, easemobPwd.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class AccountEndpoints implements Endpoints {

    /** Experience needed for each rank: rank n from RANKS[n - 1]. */
    private static final int[] RANKS = {0, 100, 300, 600, 1000, 2000, 4000};

    @Override
    public void register(Router router) {
        router.add("getLoginSecret", this::getLoginSecret);
        router.add("login", this::login);
        router.add("register", this::registerUser);
        router.add("obtainPhoneCode", this::obtainPhoneCode);
        router.add("sendPhoneCode", this::sendPhoneCode);
        router.add("forgotPassword", this::forgotPassword);
        router.add("changePassword", this::changePassword);
        router.add("updateUserInfo", this::updateUserInfo);
        router.add("updateAvatar", this::updateAvatar);
        router.add("loginOut", this::loginOut);
        router.add("obtainSelfInfo", this::obtainSelfInfo);
        router.add("obtainUserExperienceMessage", this::obtainUserExperienceMessage);
        router.add("getCitiesParams", this::getCitiesParams);
    }

    private Object getLoginSecret(Request q) throws ApiException {
        String account = q.required("account", "请输入账号");
        String secret = q.store.randomHex(8);
        q.store.loginSecrets.put(account, secret);
        JsonArray data = new JsonArray();
        data.add(secret);
        return data;
    }

    private Object login(Request q) throws ApiException {
        String account = q.required("account", "请输入账号");
        String pwd = q.required("pwd", "请输入密码");
        String secret = q.store.loginSecrets.remove(account);
        if (secret == null || !secret.equals(q.str("secret"))) {
            throw new ApiException("登录超时，请重新登录");
        }
        JsonObject user = findAccount(q.store, account);
        if (user == null || !pwd.equals(loginProof(Json.s(user, "password"), secret))) {
            throw new ApiException("账号或密码错误");
        }
        return userJson(q.store, user, q.store.issueToken(Json.i(user, "id")));
    }

    /** Register by email, or by a phone whose code was checked by sendPhoneCode. */
    private Object registerUser(Request q) throws ApiException {
        String account = q.required("account", "请输入账号").trim();
        String password = q.required("password", "请输入密码");
        String nickname = q.required("nickname", "请输入昵称").trim();
        Store store = q.store;
        boolean isPhone = account.matches("\\d{11}");
        if (!isPhone && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException("请输入正确的邮箱或手机号");
        }
        if (isPhone && !store.verifiedPhones.contains(account)) {
            throw new ApiException("请先验证手机号");
        }
        if (findAccount(store, account) != null) {
            throw new ApiException(isPhone ? "该手机号已注册" : "该邮箱已注册");
        }
        if (password.length() < 6) {
            throw new ApiException("密码至少6位");
        }
        checkNickname(store, nickname, 0);
        int id = store.nextId("users");
        JsonObject user = Json.obj(
                "id", id,
                "account", account,
                "password", password,
                "nickname", nickname,
                "avatar", "",
                "mobile", isPhone ? account : "",
                "email", isPhone ? "" : account,
                "isCheckEmail", isPhone ? 0 : 1,
                "gender", 2,
                "description", "",
                "birthday", "",
                "cityId", 0,
                "travelType", "",
                "role", "",
                "exper", 0,
                "easemobId", "member" + id,
                "easemobPwd", store.randomHex(6),
                "createTime", store.now());
        store.insert("users", user);
        store.verifiedPhones.remove(account);
        return userJson(store, user, store.issueToken(id));
    }

    /** Issues a 6-digit code for a phone, kept until checked (BackendServer.getPhoneCode reads it). */
    private Object obtainPhoneCode(Request q) throws ApiException {
        String phone = q.required("phone", "请输入手机号").trim();
        if (!phone.matches("\\d{11}")) {
            throw new ApiException("请输入正确的手机号");
        }
        if (!q.store.where("users", "mobile", phone).isEmpty()) {
            throw new ApiException("该手机号已注册");
        }
        String code = String.format("%06d", q.store.random.nextInt(1000000));
        q.store.phoneCodes.put(phone, code);
        q.store.verifiedPhones.remove(phone);
        if (q.router.logging) {
            System.err.println("[backend] phone code for " + phone + ": " + code);
        }
        return new JsonObject();
    }

    private Object sendPhoneCode(Request q) throws ApiException {
        String phone = q.required("phone", "请输入手机号").trim();
        String code = q.required("code", "请输入验证码").trim();
        if (!code.equals(q.store.phoneCodes.get(phone))) {
            throw new ApiException("验证码错误");
        }
        q.store.phoneCodes.remove(phone);
        q.store.verifiedPhones.add(phone);
        return new JsonObject();
    }

    private Object forgotPassword(Request q) throws ApiException {
        String account = q.required("account", "请输入账号").trim();
        if (findAccount(q.store, account) == null) {
            throw new ApiException("该账号不存在");
        }
        return new JsonObject();
    }

    private Object changePassword(Request q) throws ApiException {
        JsonObject user = q.self();
        String oldPwd = q.required("oldPwd", "请输入原密码");
        String newPwd = q.required("newPwd", "请输入新密码");
        if (!oldPwd.equals(Json.s(user, "password"))) {
            throw new ApiException("原密码错误");
        }
        if (newPwd.length() < 6) {
            throw new ApiException("密码至少6位");
        }
        user.addProperty("password", newPwd);
        return new JsonObject();
    }

    /** Changes the fields given; the others stay. Birthday comes as yyyyMMdd. */
    private Object updateUserInfo(Request q) throws ApiException {
        JsonObject user = q.self();
        Store store = q.store;
        int id = Json.i(user, "id");
        String nickname = q.str("nickname");
        if (nickname != null) {
            checkNickname(store, nickname.trim(), id);
            user.addProperty("nickname", nickname.trim());
        }
        String description = q.str("description");
        if (description != null) {
            user.addProperty("description", description);
        }
        String birthday = q.str("birthday");
        if (birthday != null) {
            if (!birthday.matches("\\d{8}")) {
                throw new ApiException("生日格式不正确");
            }
            user.addProperty("birthday", birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6));
        }
        String cityId = q.str("cityId");
        if (cityId != null) {
            if (store.find("homeCities", cityId) == null) {
                throw new ApiException("请选择城市");
            }
            user.addProperty("cityId", Integer.parseInt(cityId.trim()));
        }
        String gender = q.str("gender");
        if (gender != null) {
            if (!gender.matches("[012]")) {
                throw new ApiException("请选择性别");
            }
            user.addProperty("gender", Integer.parseInt(gender));
        }
        String travelTypeIds = q.str("travelTypeIds");
        if (travelTypeIds != null) {
            for (String type : travelTypeIds.split(",")) {
                if (store.find("travelTypes", type) == null) {
                    throw new ApiException("请选择旅行偏好");
                }
            }
            user.addProperty("travelType", travelTypeIds);
        }
        String phone = q.str("phone");
        if (phone != null) {
            if (!store.verifiedPhones.contains(phone)) {
                throw new ApiException("请先验证手机号");
            }
            for (JsonObject other : store.where("users", "mobile", phone)) {
                if (Json.i(other, "id") != id) {
                    throw new ApiException("该手机号已被绑定");
                }
            }
            store.verifiedPhones.remove(phone);
            user.addProperty("mobile", phone);
        }
        String email = q.str("email");
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiException("邮箱格式不正确");
            }
            for (JsonObject other : store.where("users", "email", email)) {
                if (Json.i(other, "id") != id) {
                    throw new ApiException("该邮箱已被使用");
                }
            }
            user.addProperty("email", email);
            // A new address waits for activation.
            user.addProperty("isCheckEmail", 1);
        }
        return userJson(store, user, q.str(Request.TOKEN));
    }

    private Object updateAvatar(Request q) throws ApiException {
        JsonObject user = q.self();
        Upload file = q.file();
        if (file == null || file.bytes.length == 0) {
            throw new ApiException("请选择头像图片");
        }
        user.addProperty("avatar", Pictures.save(q.store, file));
        return userJson(q.store, user, q.str(Request.TOKEN));
    }

    private Object loginOut(Request q) throws ApiException {
        q.self();
        q.store.tokens.remove(q.str(Request.TOKEN));
        return new JsonObject();
    }

    private Object obtainSelfInfo(Request q) throws ApiException {
        JsonObject user = q.self();
        return userJson(q.store, user, q.str(Request.TOKEN));
    }

    private Object obtainUserExperienceMessage(Request q) throws ApiException {
        JsonObject user = q.self();
        JsonObject all = userJson(q.store, user, null);
        JsonObject data = new JsonObject();
        for (String key : new String[]{"role", "rank", "needExperVal", "nextRankTip", "upRate", "unReadNum",
                "chanCount", "followCount", "followedCount", "shTopicCount"}) {
            data.add(key, all.get(key));
        }
        return data;
    }

    /** The cities a member may live in, hot ones first, then by the first letter of their pinyin. */
    private Object getCitiesParams(Request q) {
        JsonArray hot = new JsonArray();
        Map<String, JsonArray> letters = new TreeMap<String, JsonArray>();
        for (JsonObject city : q.store.table("homeCities")) {
            JsonObject item = Json.obj("id", Json.i(city, "id"), "areaId", Json.i(city, "areaId"),
                    "cityName", Json.s(city, "cityName"));
            if (Json.i(city, "isHot") == 1) {
                hot.add(item);
            }
            String letter = Json.s(city, "pinyin").substring(0, 1).toUpperCase();
            if (!letters.containsKey(letter)) {
                letters.put(letter, new JsonArray());
            }
            letters.get(letter).add(item.deepCopy());
        }
        JsonArray groups = new JsonArray();
        groups.add(Json.obj("title", "热门城市", "cities", hot));
        for (Map.Entry<String, JsonArray> entry : letters.entrySet()) {
            groups.add(Json.obj("title", entry.getKey(), "cities", entry.getValue()));
        }
        return groups;
    }

    /** The user whose account, mobile or email is account, or null. */
    static JsonObject findAccount(Store store, String account) {
        for (JsonObject user : store.table("users")) {
            if (account.equalsIgnoreCase(Json.s(user, "account")) || account.equals(Json.s(user, "mobile"))
                    || account.equalsIgnoreCase(Json.s(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private static void checkNickname(Store store, String nickname, int selfId) throws ApiException {
        if (nickname.isEmpty()) {
            throw new ApiException("请输入昵称");
        }
        for (JsonObject other : store.where("users", "nickname", nickname)) {
            if (Json.i(other, "id") != selfId) {
                throw new ApiException("该昵称已被使用");
            }
        }
    }

    /** What login's pwd must be: md5 (lower-case hex) of the password followed by the secret. */
    static String loginProof(String password, String secret) {
        return md5(password + secret);
    }

    static String md5(String text) {
        return Json.md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A member as others see it (com.ixrivel.model.BaseUser keys). */
    static JsonObject brief(JsonObject user) {
        return Json.obj("memberId", Json.i(user, "id"), "nickName", Json.s(user, "nickname"),
                "avatar", Json.s(user, "avatar"), "easeMobUserName", Json.s(user, "easemobId"),
                "role", Json.s(user, "role"));
    }

    /** The signed-in member (com.ixrivel.travel.data.User keys), with the token when given. */
    static JsonObject userJson(Store store, JsonObject user, String token) {
        int id = Json.i(user, "id");
        JsonObject json = brief(user);
        Json.put(json, "loginToken", token);
        json.addProperty("account", Json.s(user, "account"));
        json.addProperty("easeMobPassword", Json.s(user, "easemobPwd"));
        json.addProperty("gender", Json.i(user, "gender"));
        json.addProperty("description", Json.s(user, "description"));
        json.addProperty("birthday", Json.s(user, "birthday"));
        json.addProperty("cityId", Json.i(user, "cityId"));
        JsonObject city = store.find("homeCities", Json.i(user, "cityId"));
        json.addProperty("cityName", Json.s(city, "cityName"));
        json.addProperty("travelType", Json.s(user, "travelType"));
        List<String> typeNames = new ArrayList<String>();
        for (String type : Json.s(user, "travelType").split(",")) {
            JsonObject row = store.find("travelTypes", type);
            if (row != null) {
                typeNames.add(Json.s(row, "name"));
            }
        }
        json.addProperty("travelTypeName", String.join("、", typeNames));
        json.addProperty("email", Json.s(user, "email"));
        json.addProperty("mobile", Json.s(user, "mobile"));
        json.addProperty("isCheckEmail", Json.i(user, "isCheckEmail"));
        int exper = Json.i(user, "exper");
        int rank = 1;
        while (rank < RANKS.length && exper >= RANKS[rank]) {
            rank++;
        }
        json.addProperty("rank", rank);
        if (rank < RANKS.length) {
            int need = RANKS[rank] - exper;
            json.addProperty("needExperVal", need);
            json.addProperty("nextRankTip", "再获得" + need + "经验值升级到LV" + (rank + 1));
            json.addProperty("upRate", (exper - RANKS[rank - 1]) * 100 / (RANKS[rank] - RANKS[rank - 1]));
        } else {
            json.addProperty("needExperVal", 0);
            json.addProperty("nextRankTip", "已达到最高等级");
            json.addProperty("upRate", 100);
        }
        int unread = 0;
        for (JsonObject note : store.where("notifications", "memberId", id)) {
            if (Json.i(note, "isRead") == 0) {
                unread++;
            }
        }
        json.addProperty("unReadNum", unread);
        int liked = 0;
        for (JsonObject like : store.where("likes", "type", "shpic")) {
            if (Json.i(store.find("posts", Json.i(like, "dataId")), "memberId") == id) {
                liked++;
            }
        }
        json.addProperty("chanCount", liked);
        int follows = 0;
        int fans = 0;
        for (JsonObject follow : store.table("follows")) {
            if (Json.i(follow, "memberId") == id) {
                follows++;
            }
            if ("member".equals(Json.s(follow, "type")) && Json.i(follow, "targetId") == id) {
                fans++;
            }
        }
        json.addProperty("followCount", follows);
        json.addProperty("followedCount", fans);
        json.addProperty("shTopicCount", store.where("topics", "memberId", id).size());
        return json;
    }
}
