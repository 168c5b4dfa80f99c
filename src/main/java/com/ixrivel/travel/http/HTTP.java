/*
 * Turns each endpoint call into a signed RequestWrapper. A public method packs its arguments into
 * name/value pairs with params; get, post or build then add the common fields and the sign through
 * addCommonParams, and buildRequest hands the sorted pairs, the User-Agent header and an optional
 * file to RequestParams. No state is kept between calls: beyond the arguments, the only inputs are
 * App's version, server time offset, user agent and, for some methods, the current login token,
 * all read when the request is built. If a value in a built request changes later,
 * replaceVariableParams must run so the sign matches again.
 */
package com.ixrivel.travel.http;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.shine.wanfa.bean.TopicFileUploadRequestBean;
import com.ixrivel.travel.shine.wanfa.edit.bean.WanfaPicEditRequestBean;

import elmevan.http.Method;
import elmevan.http.RequestParams;
import elmevan.util.Tools;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests of the app's server; the caller runs them on App.http. Conventions:
 * <ul>
 * <li>The path of method fooBar is {@link #API} + "fooBar" (BASE_URL + "/api/fooBar"); overloads
 * share the path.</li>
 * <li>GET sends the params in the query; POST sends them as multipart/form-data fields, a file as
 * the part {@link #FILE_KEY}.</li>
 * <li>Each argument is sent under the name of its Java parameter. Null values are left out, so the
 * token {@code loginToken} is sent only while logged in. Booleans go as "1"/"0", arrays as their
 * items joined by commas ("w,h").</li>
 * <li>Every request also carries platform ("android"), version, timestamp (server seconds) and
 * sign (createRequestSign over all other params).</li>
 * </ul>
 */
public class HTTP {

    /**
     * The root that API, and so every endpoint path below, is built on.
     */
    public static final String BASE_URL = "https://service.travel.example";

    /**
     * Ends with a slash, so build appends the endpoint name directly, as in API + "login".
     */
    public static final String API = BASE_URL + "/api/";

    /**
     * Part name for the one file a request may carry; build pairs it with the file path, and
     * buildRequest reads the part name back from that pair.
     */
    public static final String FILE_KEY = "upLoadFile";

    /**
     * The param name under which every method here sends the login token; params drops it when the
     * token is null.
     */
    public static final String KEY_TOKEN = "loginToken";

    /**
     * Name of the signature param: addCommonParams adds it, createRequestSign skips it when
     * hashing, and replaceVariableParams finds it by this name to replace it.
     */
    public static final String KEY_SIGN = "sign";

    /**
     * Appended as "key=" plus this value at the end of the signed text; it goes into the hash only
     * and is never sent as a param.
     */
    private static final String SIGN_KEY = "ixrivel-travel-android";

    /**
     * Name of the one header that createBaseHeaders puts in.
     */
    private static final String HEADER_USER_AGENT = "User-Agent";

    // ---------------------------------------------------------------------------------------------
    // Request machinery

    public static Map<String, String> createBaseHeaders() {
        // A new map on each call, so callers may change or keep it without touching other
        // requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_USER_AGENT, App.getUserAgent());
        return headers;
    }

    public static void addBaseHeaders(Map<String, String> headers) {
        if (headers != null) {
            // putAll overwrites any User-Agent the map already holds; a null map is ignored.
            headers.putAll(createBaseHeaders());
        }
    }

    public static void removeBaseHeaders(Map<String, String> headers) {
        if (headers != null) {
            // Removes by key only, so a User-Agent with any value is taken out, not only the one
            // this class would set.
            headers.keySet().removeAll(createBaseHeaders().keySet());
        }
    }

    /**
     * Adds the common params and the sign to the given params and returns them all, sorted by
     * name, without null values.
     */
    public static List<NameValuePair> addCommonParams(TreeMap<String, String> params, Method method) {
        // These are put after the caller's params, so a caller param named platform, version or
        // timestamp is overwritten here.
        params.put("platform", "android");
        params.put("version", App.VERSION);
        // Device time corrected by the server offset, in whole seconds: 10,500 ms now plus an
        // offset of 1,000 ms gives 11,500 / 1000 = 11.
        params.put("timestamp", String.valueOf((System.currentTimeMillis() + App.SERVER_TIME_OFFSET) / 1000));
        // The sign is computed after the three common params are in the map, so it covers them; it
        // is then stored in the same map, where createRequestSign would skip it anyway.
        params.put(KEY_SIGN, createRequestSign(params));
        // A TreeMap iterates in name order, so the list comes out sorted by name, the same order
        // the sign was computed in.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
        for (Map.Entry<String, String> i : params.entrySet()) {
            // params already drops nulls, but maps merged in through putAll may hold null values;
            // those are left out here, just as the sign leaves them out.
            if (i.getValue() != null) {
                pairs.add(new BasicNameValuePair(i.getKey(), i.getValue()));
            }
        }
        return pairs;
    }

    /**
     * MD5 (lower-case hex) of "k1=v1&k2=v2&...&key=SIGN_KEY" over the sorted params, leaving out
     * sign and null values.
     */
    public static String createRequestSign(TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> i : params.entrySet()) {
            // The sign entry is skipped, so signing a map that still holds an old sign gives the
            // same result as signing one without it.
            if (i.getValue() != null && !KEY_SIGN.equals(i.getKey())) {
                // Example: {a=1, b=2} builds "a=1&b=2&" and, after the next step, "a=1&b=2&key="
                // followed by SIGN_KEY; values are hashed as they are, not URL-encoded.
                builder.append(i.getKey()).append('=').append(i.getValue()).append('&');
            }
        }
        builder.append("key=").append(SIGN_KEY);
        return md5(builder.toString());
    }

    /**
     * Signs the params again in place, after a value such as loginToken was changed.
     */
    public static void replaceVariableParams(List<NameValuePair> params) {
        // Rebuilds a sorted map from the list, so the sign is taken in name order even if the list
        // is not sorted; with two pairs of one name, the later one wins.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        // -1 stands for a list that holds no sign yet.
        int signIndex = -1;
        for (int i = 0; i < params.size(); i++) {
            NameValuePair pair = params.get(i);
            if (KEY_SIGN.equals(pair.getName())) {
                signIndex = i;
            } else {
                sorted.put(pair.getName(), pair.getValue());
            }
        }
        // Only the sign changes: timestamp and every other value keep what they held when the
        // request was first built.
        NameValuePair sign = new BasicNameValuePair(KEY_SIGN, createRequestSign(sorted));
        // Without an old sign the new one is appended at the end; otherwise it replaces the old
        // one at the same index, so the list keeps its order.
        if (signIndex < 0) {
            params.add(sign);
        } else {
            params.set(signIndex, sign);
        }
    }

    public static boolean isNeedRetry(int code) {
        // Returns false only for codes 10 and -99998, and true for every other code, 0 included.
        return code != 10 && code != -99998;
    }

    /**
     * Appends name=value (value URL-encoded) to a URL that ends with "?" or is empty, or
     * "&name=value" after an earlier pair.
     */
    public static void addParma(StringBuilder url, String name, String value) {
        // Example: "" gives "a=1", "x?" gives "x?a=1", and "x?a=1" then gives "x?a=1&b=2". A
        // non-empty URL that does not end in '?' always gets '&', so the caller must already have
        // added the '?'.
        int length = url.length();
        if (length > 0 && url.charAt(length - 1) != '?') {
            url.append('&');
        }
        try {
            // A null value is sent as an empty one; only the value is encoded, and the name is
            // appended as it is.
            url.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
    }

    public static RequestWrapper buildRequest(String url, Method method, List<NameValuePair> params, Map<String, String> headers) {
        // The same request with no file part.
        return buildRequest(url, method, params, headers, null);
    }

    /**
     * Params are taken as given (no common params, no sign). headers and file may be null.
     */
    public static RequestWrapper buildRequest(String url, Method method, List<NameValuePair> params, Map<String, String> headers, NameValuePair file) {
        // The file pair's name becomes the part name and its value the path to read; with a null
        // file, all three values are null.
        String fileKey = file == null ? null : file.getName();
        String filePath = file == null ? null : file.getValue();
        List<NameValuePair> files = file == null ? null : Collections.singletonList(file);
        // RequestParams gets an empty map when headers is null, while the wrapper below keeps the
        // null as given.
        Request.Builder builder = new RequestParams(url, method, headers == null ? new HashMap<String, String>(0) : headers, params, files).toRequestBuilder();
        // The wrapper keeps the inputs beside the built request, including the param list that
        // replaceVariableParams can sign again.
        return new RequestWrapper(builder, url, method, params, headers, fileKey, filePath);
    }

    private static RequestWrapper get(String path, TreeMap<String, String> params) {
        // A GET built here never carries a file.
        return build(path, Method.GET, params, null);
    }

    private static RequestWrapper post(String path, TreeMap<String, String> params) {
        return build(path, Method.POST, params, null);
    }

    private static RequestWrapper build(String path, Method method, TreeMap<String, String> params, String filePath) {
        // Adds the common params and sign to the map it is passed; that map is a fresh one from
        // params or putAll, so no caller's map is changed.
        List<NameValuePair> pairs = addCommonParams(params, method);
        // A null path gives no file part; otherwise the path is sent under FILE_KEY.
        NameValuePair file = filePath == null ? null : new BasicNameValuePair(FILE_KEY, filePath);
        // Each endpoint request gets its own new base header map holding the User-Agent.
        return buildRequest(API + path, method, pairs, createBaseHeaders(), file);
    }

    /**
     * Name/value pairs to params; see toValue for the forms of the values. A null value leaves
     * its name out.
     */
    private static TreeMap<String, String> params(Object... pairs) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Reads the varargs two at a time as name, value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            // Example: params("a", null, "b", true, "c", 5) gives {b=1, c=5}; a later pair with
            // the same name replaces the earlier one.
            String value = toValue(pairs[i + 1]);
            if (value != null) {
                params.put((String) pairs[i], value);
            }
        }
        return params;
    }

    /**
     * Booleans as "1"/"0", arrays as their items joined by commas, anything else as
     * String.valueOf.
     */
    private static String toValue(Object value) {
        // Primitive int, long, float and double arguments arrive boxed and are never null, so they
        // are always sent; only null objects such as a String, an Integer or an array are left
        // out.
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        } else if (value.getClass().isArray()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0, length = Array.getLength(value); i < length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                // Example: int[]{640, 360} gives "640,360"; an empty array gives "", which is not
                // null, so its name is still sent with an empty value.
                builder.append(Array.get(value, i));
            }
            return builder.toString();
        }
        // Doubles and floats go through String.valueOf, so 31.2 becomes "31.2" and 5f becomes
        // "5.0".
        return String.valueOf(value);
    }

    private static TreeMap<String, String> putAll(TreeMap<String, String> params, Map<String, String> extra) {
        if (extra != null) {
            // Entries of extra replace same-named entries already built from the arguments; a null
            // extra leaves params as it is.
            params.putAll(extra);
        }
        return params;
    }

    private static String md5(String content) {
        try {
            return Tools.md5(content);
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception in an unchecked one, so no builder method has to declare
            // NoSuchAlgorithmException.
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Account, login, own profile

    public static RequestWrapper getLoginSecret(String account) {
        // First step of logging in: login expects the secret this call returns.
        return get("getLoginSecret", params("account", account));
    }

    /**
     * pwd is sent as md5(pwd + secret), secret being data[0] of getLoginSecret.
     */
    public static RequestWrapper login(String account, String pwd, String secret) {
        // Example: pwd "abc" with secret "xyz" sends md5("abcxyz") as pwd; the secret is sent as
        // well, as it is.
        return post("login", params("account", account, "pwd", md5(pwd + secret), "secret", secret));
    }

    public static RequestWrapper loginFromThirdpart(String uid, String jsonInfo, String type, String nickname, int gender, String avatarUrl) {
        // gender is an int, so it is always sent, while each string field is left out when null.
        return post("loginFromThirdpart", params("uid", uid, "jsonInfo", jsonInfo, "type", type, "nickname", nickname, "gender", gender, "avatarUrl", avatarUrl));
    }

    public static RequestWrapper register(String account, String password, String nickname) {
        return post("register", params("account", account, "password", password, "nickname", nickname));
    }

    public static RequestWrapper obtainPhoneCode(String phone) {
        return post("obtainPhoneCode", params("phone", phone));
    }

    public static RequestWrapper sendPhoneCode(String phone, String code) {
        return post("sendPhoneCode", params("phone", phone, "code", code));
    }

    public static RequestWrapper forgotPassword(String account) {
        return post("forgotPassword", params("account", account));
    }

    public static RequestWrapper changePassword(String oldPwd, String newPwd, String account, String loginToken) {
        return post("changePassword", params("oldPwd", oldPwd, "newPwd", newPwd, "account", account, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper updateUserInfo(String loginToken, String nickname, String description, String birthday, String cityId, String gender, String travelTypeIds) {
        // Leaves phone and email null, so neither is sent.
        return updateUserInfo(loginToken, nickname, description, birthday, cityId, gender, travelTypeIds, null, null);
    }

    /**
     * Only the non-null fields are sent and changed.
     */
    public static RequestWrapper updateUserInfo(String loginToken, String nickname, String description, String birthday, String cityId, String gender, String travelTypeIds, String phone, String email) {
        return post("updateUserInfo", params(KEY_TOKEN, loginToken, "nickname", nickname, "description", description, "birthday", birthday, "cityId", cityId,
                "gender", gender, "travelTypeIds", travelTypeIds, "phone", phone, "email", email));
    }

    public static RequestWrapper updateAvatar(String loginToken, String filePath) {
        // A POST that carries the avatar file as the FILE_KEY part next to the token.
        return build("updateAvatar", Method.POST, params(KEY_TOKEN, loginToken), filePath);
    }

    public static RequestWrapper loginOut(String loginToken) {
        return post("loginOut", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainSelfInfo(String loginToken) {
        return get("obtainSelfInfo", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainSelfInfo(String loginToken, int userId) {
        // Same path as the one-argument form; the added userId param is the only difference.
        return get("obtainSelfInfo", params(KEY_TOKEN, loginToken, "userId", userId));
    }

    public static RequestWrapper obtainUserExperienceMessage(String loginToken) {
        return get("obtainUserExperienceMessage", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper getSignInActivitiesData() {
        // With no arguments, only platform, version, timestamp and sign are sent.
        return get("getSignInActivitiesData", params());
    }

    public static RequestWrapper getCitiesParams() {
        return get("getCitiesParams", params());
    }

    public static RequestWrapper feedback(String loginToken, String content, String email) {
        return post("feedback", params(KEY_TOKEN, loginToken, "content", content, "email", email));
    }

    // ---------------------------------------------------------------------------------------------
    // User profiles, follow, social lists

    /**
     * tab is "index", "pic", "topic" or "place".
     */
    public static RequestWrapper obtainUserInfo(String loginToken, int page, int userId, String tab) {
        return get("obtainUserInfo", params(KEY_TOKEN, loginToken, "page", page, "userId", userId, "tab", tab));
    }

    public static RequestWrapper obtainUserInfo(String loginToken, int userId) {
        // Same path as the four-argument form, without page and tab.
        return get("obtainUserInfo", params(KEY_TOKEN, loginToken, "userId", userId));
    }

    public static RequestWrapper obtainUserPosts(String loginToken, int page, int userId) {
        return get("obtainUserPosts", params(KEY_TOKEN, loginToken, "page", page, "userId", userId));
    }

    public static RequestWrapper obtainUserDestinations(String loginToken, int page, int userId) {
        return get("obtainUserDestinations", params(KEY_TOKEN, loginToken, "page", page, "userId", userId));
    }

    public static RequestWrapper obtainUserTopics(String loginToken, int page, int userId) {
        return get("obtainUserTopics", params(KEY_TOKEN, loginToken, "page", page, "userId", userId));
    }

    public static RequestWrapper obtainMyFans(String loginToken, int page, int userId, boolean isSelf) {
        // isSelf goes as "1" or "0".
        return get("obtainMyFans", params(KEY_TOKEN, loginToken, "page", page, "userId", userId, "isSelf", isSelf));
    }

    public static RequestWrapper obtainMyRegards(String loginToken, int page, int userId, boolean isSelf) {
        return get("obtainMyRegards", params(KEY_TOKEN, loginToken, "page", page, "userId", userId, "isSelf", isSelf));
    }

    /**
     * Toggles following: type is "member" or the type of an Info.
     */
    public static RequestWrapper obtainShineRegard(int id, String type, String loginToken) {
        return post("obtainShineRegard", params("id", id, "type", type, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainRecommendUsers(String loginToken) {
        return get("obtainRecommendUsers", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainRecommendUsers(String loginToken, int page, int[] itemSize) {
        // itemSize goes as its items joined by commas, for example "200,200".
        return get("obtainRecommendUsers", params(KEY_TOKEN, loginToken, "page", page, "itemSize", itemSize));
    }

    public static RequestWrapper getShineRecommendUsers() {
        // The token is read from App when the request is built; when it is null, the request is
        // sent without it.
        return get("getShineRecommendUsers", params(KEY_TOKEN, App.getLoginToken()));
    }

    public static RequestWrapper obtainUsers(String keyword, int page) {
        return get("obtainUsers", params("keyword", keyword, "page", page));
    }

    public static RequestWrapper obtainUserInfoByImId(String imId) {
        return get("obtainUserInfoByImId", params("imId", imId));
    }

    public static RequestWrapper getNotificationData(String loginToken, boolean isComment, int page) {
        return get("getNotificationData", params(KEY_TOKEN, loginToken, "isComment", isComment, "page", page));
    }

    // ---------------------------------------------------------------------------------------------
    // Favorites and likes

    public static RequestWrapper addFavorite(String id, String type, String loginToken) {
        return post("addFavorite", params("id", id, "type", type, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper removeFavorite(String id, String type, String loginToken) {
        return post("removeFavorite", params("id", id, "type", type, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper isFavorite(String id, String type, String loginToken) {
        return get("isFavorite", params("id", id, "type", type, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper queryFavoriteState(String loginToken, String[] ids, String type) {
        // ids go joined by commas, for example {"3", "8"} as "3,8".
        return get("queryFavoriteState", params(KEY_TOKEN, loginToken, "ids", ids, "type", type));
    }

    public static RequestWrapper obtainMyFavorites(String loginToken, int page, int cityId, String type) {
        return get("obtainMyFavorites", params(KEY_TOKEN, loginToken, "page", page, "cityId", cityId, "type", type));
    }

    public static RequestWrapper getMyFavorites(String loginToken, int page, int cityId, int[] coverSize) {
        // Unlike obtainMyFavorites, this request sends coverSize and no type.
        return get("getMyFavorites", params(KEY_TOKEN, loginToken, "page", page, "cityId", cityId, "coverSize", coverSize));
    }

    public static RequestWrapper like(String id, String type, String loginToken) {
        return post("like", params("id", id, "type", type, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainLikeState(String id, String type, String loginToken) {
        return get("obtainLikeState", params("id", id, "type", type, KEY_TOKEN, loginToken));
    }

    // ---------------------------------------------------------------------------------------------
    // Shine: photo posts, comments, publishing

    public static RequestWrapper obtainShineHots(String loginToken, int lastId, int[] coverSize) {
        // Sends lastId where the other shine lists send page.
        return get("obtainShineHots", params(KEY_TOKEN, loginToken, "lastId", lastId, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShineWorlds(String loginToken, int page, int[] coverSize) {
        return get("obtainShineWorlds", params(KEY_TOKEN, loginToken, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShineSquares(String loginToken, int page, int[] coverSize, int[] authorSize) {
        // Takes two size arrays, each sent as its own comma-joined value.
        return get("obtainShineSquares", params(KEY_TOKEN, loginToken, "page", page, "coverSize", coverSize, "authorSize", authorSize));
    }

    public static RequestWrapper obtainShineRegards(String loginToken, int page, int[] coverSize) {
        return get("obtainShineRegards", params(KEY_TOKEN, loginToken, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShineDetail(String loginToken, int id, int[] coverSize) {
        return get("obtainShineDetail", params(KEY_TOKEN, loginToken, "id", id, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShineComments(String loginToken, int postId, int lastCommentId) {
        return get("obtainShineComments", params(KEY_TOKEN, loginToken, "postId", postId, "lastCommentId", lastCommentId));
    }

    /**
     * Sent with the current token.
     */
    public static RequestWrapper obtainShineComments(int postId, int lastCommentId) {
        return obtainShineComments(App.getLoginToken(), postId, lastCommentId);
    }

    public static RequestWrapper obtainComments(String loginToken, int shineId, int lastCmtId) {
        return get("obtainComments", params(KEY_TOKEN, loginToken, "shineId", shineId, "lastCmtId", lastCmtId));
    }

    public static RequestWrapper createShineComment(int shineId, String content, int replyCommentId, int replyMemberId, String loginToken) {
        // replyCommentId and replyMemberId are ints and so are always sent, whether or not the
        // comment replies to anyone.
        return post("createShineComment", params("shineId", shineId, "content", content, "replyCommentId", replyCommentId, "replyMemberId", replyMemberId, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper deleteShineComment(String loginToken, int commentId) {
        return post("deleteShineComment", params(KEY_TOKEN, loginToken, "commentId", commentId));
    }

    public static RequestWrapper deleteShine(String loginToken, int id) {
        return post("deleteShine", params(KEY_TOKEN, loginToken, "id", id));
    }

    /**
     * Toggles the like of a shine.
     */
    public static RequestWrapper shineFavour(int id, String loginToken) {
        return post("shineFavour", params("id", id, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainOnePostFavoritesData(String loginToken, int shineId, int page) {
        return get("obtainOnePostFavoritesData", params(KEY_TOKEN, loginToken, "shineId", shineId, "page", page));
    }

    public static RequestWrapper obtainMyPosts(String loginToken, int page, int[] coverSize) {
        return get("obtainMyPosts", params(KEY_TOKEN, loginToken, "page", page, "coverSize", coverSize));
    }

    /**
     * The member's pictures by month and place, for ShineApiController.ObtainUserMonthPicListTask,
     * whose page is an Integer (the int form above is the flat list of posts).
     */
    public static RequestWrapper obtainMyPosts(String loginToken, Integer page, int[] coverSize) {
        // A call with a plain int page resolves to the int overload; only an Integer argument
        // reaches this one, and a null Integer leaves page out.
        return get("obtainUserMonthPicList", params(KEY_TOKEN, loginToken, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainMyPostsByTag(int tagId, int page, int[] coverSize) {
        // The token is the one App holds at build time, not an argument.
        return get("obtainMyPostsByTag", params(KEY_TOKEN, App.getLoginToken(), "tagId", tagId, "page", page, "coverSize", coverSize));
    }

    /**
     * One request per image: imagePath goes as the file part.
     */
    public static RequestWrapper publishShinePost(String loginToken, int postId, int picTotal, String imagePath, String intro, int topicId, String topic,
                                                  String tagIds, String tagNames, int countryId, String country, int cityId, String city, int cityType,
                                                  int poiId, double lat, double lng) {
        // lat and lng go through String.valueOf; a null imagePath gives a request with no file
        // part.
        return build("publishShinePost", Method.POST, params(KEY_TOKEN, loginToken, "postId", postId, "picTotal", picTotal, "intro", intro,
                "topicId", topicId, "topic", topic, "tagIds", tagIds, "tagNames", tagNames, "countryId", countryId, "country", country,
                "cityId", cityId, "city", city, "cityType", cityType, "poiId", poiId, "lat", lat, "lng", lng), imagePath);
    }

    public static RequestWrapper obtainTopicsAndTags(String loginToken) {
        return get("obtainTopicsAndTags", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper obtainPublishTags() {
        return get("obtainPublishTags", params());
    }

    /**
     * For example ("shineloc", lat, lng, null, "distance", 5, page, size): places near lat/lng.
     */
    public static RequestWrapper search(String type, double lat, double lng, String keyword, String sort, int dist, int page, int size) {
        // dist, page and size are ints and always sent, as are lat and lng; a null type, keyword
        // or sort is left out.
        return get("search", params("type", type, "lat", lat, "lng", lng, "keyword", keyword, "sort", sort, "dist", dist, "page", page, "size", size));
    }

    public static RequestWrapper search(String keyword, int page) {
        // Same path as the eight-argument search, with only keyword and page.
        return get("search", params("keyword", keyword, "page", page));
    }

    public static RequestWrapper obtainShineSearch(String input, boolean isUser, int page) {
        return get("obtainShineSearch", params("input", input, "isUser", isUser, "page", page));
    }

    public static RequestWrapper obtainDestinations(String keyword, int page) {
        return get("obtainDestinations", params("keyword", keyword, "page", page));
    }

    public static RequestWrapper obtainShineInfoDetail(String loginToken, int id, String type, int[] coverSize) {
        return get("obtainShineInfoDetail", params(KEY_TOKEN, loginToken, "id", id, "type", type, "coverSize", coverSize));
    }

    public static RequestWrapper shineGoState(int id, String type, String loginToken, boolean isWant) {
        // isWant goes as "1" or "0".
        return post("shineGoState", params("id", id, "type", type, KEY_TOKEN, loginToken, "isWant", isWant));
    }

    public static RequestWrapper obtainShineCountries(String loginToken, int id, int page, boolean isNewTab, int[] coverSize) {
        return get("obtainShineCountries", params(KEY_TOKEN, loginToken, "id", id, "page", page, "isNewTab", isNewTab, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShineCities(String loginToken, int id, int page, boolean isNewTab, int[] coverSize) {
        return get("obtainShineCities", params(KEY_TOKEN, loginToken, "id", id, "page", page, "isNewTab", isNewTab, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShinePois(String loginToken, int id, int page, boolean isNewTab, int[] coverSize) {
        return get("obtainShinePois", params(KEY_TOKEN, loginToken, "id", id, "page", page, "isNewTab", isNewTab, "coverSize", coverSize));
    }

    /**
     * The id is sent under the name given by key, for example poiId=id.
     */
    public static RequestWrapper obtainDestShine(String loginToken, String key, int id, int page, boolean isNewTab, int limit, int[] coverSize) {
        // Pairs are sorted by name, so the place of key among the arguments does not matter; if
        // key were "page" or "limit", the later pair would replace it.
        return get("obtainDestShine", params(KEY_TOKEN, loginToken, key, id, "page", page, "isNewTab", isNewTab, "limit", limit, "coverSize", coverSize));
    }

    public static RequestWrapper getShineLocation(double lat, double lng) {
        return get("getShineLocation", params("lat", lat, "lng", lng));
    }

    /**
     * The bean's fields go under their own names; upLoadFile is the file part.
     */
    public static RequestWrapper addShinePic(TopicFileUploadRequestBean request) {
        // Bean fields that are null are left out; request.upLoadFile serves as the path of the
        // FILE_KEY part, and a null one sends no file.
        return build("addShinePic", Method.POST, params(KEY_TOKEN, App.getLoginToken(), "topicId", request.topicId, "intro", request.intro,
                "lng", request.lng, "lat", request.lat, "poiId", request.poiId, "cityId", request.cityId, "cityName", request.cityName,
                "cityType", request.cityType, "countryId", request.countryId, "countryName", request.countryName, "iscover", request.iscover),
                request.upLoadFile);
    }

    public static RequestWrapper getAllPicsByTopicId(String id, int page, int[] coverSize) {
        return get("getAllPicsByTopicId", params("id", id, "page", page, "coverSize", coverSize));
    }

    /**
     * The bean's fields go under their own names.
     */
    public static RequestWrapper modPic(WanfaPicEditRequestBean request) {
        // No file part here: only the bean's fields and the current token are posted.
        return post("modPic", params(KEY_TOKEN, App.getLoginToken(), "picId", request.picId, "iscover", request.iscover, "intro", request.intro,
                "countryId", request.countryId, "cityId", request.cityId, "cityType", request.cityType, "poiId", request.poiId));
    }

    // ---------------------------------------------------------------------------------------------
    // Topics

    public static RequestWrapper obtainShineTopics(String loginToken, int topicId, int page, boolean isNewTab, int[] coverSize) {
        return get("obtainShineTopics", params(KEY_TOKEN, loginToken, "topicId", topicId, "page", page, "isNewTab", isNewTab, "coverSize", coverSize));
    }

    public static RequestWrapper obtainShineTopics(String loginToken, int page, int[] coverSize, int[] authorSize) {
        // Same path as the five-argument form, but with page and two size arrays and no topic id.
        return get("obtainShineTopics", params(KEY_TOKEN, loginToken, "page", page, "coverSize", coverSize, "authorSize", authorSize));
    }

    public static RequestWrapper obtainShineTopicDetailInfo(String loginToken, int id, int[] coverSize) {
        return get("obtainShineTopicDetailInfo", params(KEY_TOKEN, loginToken, "id", id, "coverSize", coverSize));
    }

    public static RequestWrapper createTopic(String loginToken, String title, String content, int status) {
        return post("createTopic", params(KEY_TOKEN, loginToken, "title", title, "content", content, "status", status));
    }

    public static RequestWrapper obtainSearchTopic(String loginToken, String keywords, int page) {
        return get("obtainSearchTopic", params(KEY_TOKEN, loginToken, "keywords", keywords, "page", page));
    }

    public static RequestWrapper obtainUserTopic(String loginToken, int page) {
        return get("obtainUserTopic", params(KEY_TOKEN, loginToken, "page", page));
    }

    public static RequestWrapper modTopicInfo(String id, String title, String intro, String pics) {
        // id goes as the String given; the token comes from App at build time.
        return post("modTopicInfo", params(KEY_TOKEN, App.getLoginToken(), "id", id, "title", title, "intro", intro, "pics", pics));
    }

    public static RequestWrapper deleteWanfa(String loginToken, int id) {
        return post("deleteWanfa", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper getRecommendTopicList(String type, String id) {
        return get("getRecommendTopicList", params("type", type, "id", id));
    }

    public static RequestWrapper getFollowedUserTopicList(int page, boolean isSelf, int[] coverSize, int[] avatarSize) {
        return get("getFollowedUserTopicList", params(KEY_TOKEN, App.getLoginToken(), "page", page, "isSelf", isSelf, "coverSize", coverSize, "avatarSize", avatarSize));
    }

    public static RequestWrapper getBestTopicList(int isTop, int page, int[] coverSize, int[] avatarSize) {
        return get("getBestTopicList", params(KEY_TOKEN, App.getLoginToken(), "isTop", isTop, "page", page, "coverSize", coverSize, "avatarSize", avatarSize));
    }

    public static RequestWrapper obtainTopics(int countryId, int cityId, int page) {
        return get("obtainTopics", params("countryId", countryId, "cityId", cityId, "page", page));
    }

    /**
     * One page of a destination's or a POI's group (journeys, topics, products): key is the name
     * of the id ("countryId", "cityId" or "poiId"), typeName the group's "typeName".
     */
    public static RequestWrapper obtainTopicList(String key, int id, String typeName, int page) {
        // Example: ("cityId", 12, t, 2) sends cityId=12, page=2 and typeName=t next to the common
        // params.
        return get("obtainTopicList", params(key, id, "typeName", typeName, "page", page));
    }

    public static RequestWrapper obtainTopics(String keyword, int page) {
        // Same path as obtainTopics(int, int, int), with a keyword in place of the ids.
        return get("obtainTopics", params("keyword", keyword, "page", page));
    }

    public static RequestWrapper searchTopics(String keyword, int page) {
        return get("searchTopics", params("keyword", keyword, "page", page));
    }

    public static RequestWrapper searchQingyouji(String loginToken, String keyword, int page, boolean isBest) {
        return get("searchQingyouji", params(KEY_TOKEN, loginToken, "keyword", keyword, "page", page, "isBest", isBest));
    }

    public static RequestWrapper obtainTopicHistory(int page, int[] size) {
        return get("obtainTopicHistory", params("page", page, "size", size));
    }

    // ---------------------------------------------------------------------------------------------
    // Journeys, editing, customization, consulting

    public static RequestWrapper getLineDetail(String loginToken, String id, int[] itemSize, int[] coverSize) {
        return get("getLineDetail", params(KEY_TOKEN, loginToken, "id", id, "itemSize", itemSize, "coverSize", coverSize));
    }

    public static RequestWrapper getJourneyDetail(String loginToken, String id, int[] itemSize, int[] coverSize) {
        return get("getJourneyDetail", params(KEY_TOKEN, loginToken, "id", id, "itemSize", itemSize, "coverSize", coverSize));
    }

    public static RequestWrapper getJourneyDetail(String loginToken, String id, int[] coverSize, int[] itemSize, int[] authorSize) {
        // Shares its path with the four-argument form and adds authorSize; since params are sorted
        // by name, taking the sizes in the other order does not change the request.
        return get("getJourneyDetail", params(KEY_TOKEN, loginToken, "id", id, "coverSize", coverSize, "itemSize", itemSize, "authorSize", authorSize));
    }

    public static RequestWrapper getJourneyModifyDetail(String loginToken, String id, int[] itemSize, int[] coverSize) {
        return get("getJourneyModifyDetail", params(KEY_TOKEN, loginToken, "id", id, "itemSize", itemSize, "coverSize", coverSize));
    }

    public static RequestWrapper getJourneyDetailPrice(String loginToken, String id) {
        return get("getJourneyDetailPrice", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper obtianOfflineInfo(String journeyId, String loginToken) {
        return get("obtianOfflineInfo", params("journeyId", journeyId, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper getJourneyMapInfo(String id, int day) {
        return get("getJourneyMapInfo", params("id", id, "day", day));
    }

    public static RequestWrapper getJourneyMapModifyInfo(String id, int day) {
        return get("getJourneyMapModifyInfo", params("id", id, "day", day));
    }

    public static RequestWrapper obtainEditJourneyModify(String loginToken, String id) {
        return get("obtainEditJourneyModify", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper obtainEditJourneyOriginal(String loginToken, String id) {
        return get("obtainEditJourneyOriginal", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper modifyJourney(String loginToken, String journeyJson, String originalId) {
        return post("modifyJourney", params(KEY_TOKEN, loginToken, "journeyJson", journeyJson, "originalId", originalId));
    }

    public static RequestWrapper improveJourney(String id, String content, String loginToken) {
        return post("improveJourney", params("id", id, "content", content, KEY_TOKEN, loginToken));
    }

    public static RequestWrapper getKefuData(String typeUrl, String sourceId) {
        return get("getKefuData", params("typeUrl", typeUrl, "sourceId", sourceId));
    }

    /**
     * The map's entries are sent as they are.
     */
    public static RequestWrapper getKefuData(TreeMap<String, String> params) {
        // The entries are copied into a new map, so the caller's map does not receive the common
        // params or the sign; a null map sends only the common params.
        return get("getKefuData", putAll(params(), params));
    }

    public static RequestWrapper getTravelMakeOptions(int countryId) {
        return get("getTravelMakeOptions", params("countryId", countryId));
    }

    public static RequestWrapper getTravelDaysOptions(int countryId) {
        return get("getTravelDaysOptions", params("countryId", countryId));
    }

    public static RequestWrapper getTravelMakeCityOptions(int countryId, int dayId) {
        return get("getTravelMakeCityOptions", params("countryId", countryId, "dayId", dayId));
    }

    public static RequestWrapper getTravelMakeCityOptions(int countryId, int minDay, int maxDay) {
        return get("getTravelMakeCityOptions", params("countryId", countryId, "minDay", minDay, "maxDay", maxDay));
    }

    public static RequestWrapper getTravelMakePoiOptions(int countryId, String cityIds) {
        return get("getTravelMakePoiOptions", params("countryId", countryId, "cityIds", cityIds));
    }

    /**
     * The map's entries are sent as they are.
     */
    public static RequestWrapper getTravelMakeList(TreeMap<String, String> options) {
        return get("getTravelMakeList", putAll(params(), options));
    }

    public static RequestWrapper getTravelMakeList(int countryId, TreeMap<String, String> options, int cityId) {
        // Entries of options replace countryId or cityId if they use those names.
        return get("getTravelMakeList", putAll(params("countryId", countryId, "cityId", cityId), options));
    }

    public static RequestWrapper getTravelMakeRecommend(int id, int parentId) {
        return get("getTravelMakeRecommend", params("id", id, "parentId", parentId));
    }

    public static RequestWrapper getTravelBestLine(int id, String bestLineId) {
        return get("getTravelBestLine", params("id", id, "bestLineId", bestLineId));
    }

    public static RequestWrapper obtainGuideCustomization(int countryId, int cityId) {
        return get("obtainGuideCustomization", params("countryId", countryId, "cityId", cityId));
    }

    public static RequestWrapper getMyTravelList(String loginToken) {
        return get("getMyTravelList", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper deleteTravelList(String loginToken, int id) {
        return post("deleteTravelList", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper getTravelList(String loginToken, int id) {
        return get("getTravelList", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper saveTravelList(String loginToken, int id, String itemIds) {
        return post("saveTravelList", params(KEY_TOKEN, loginToken, "id", id, "itemIds", itemIds));
    }

    public static RequestWrapper obtainMyConsultings(String loginToken, int page) {
        return get("obtainMyConsultings", params(KEY_TOKEN, loginToken, "page", page));
    }

    public static RequestWrapper obtainModifyJourneys(String loginToken, int page) {
        return get("obtainModifyJourneys", params(KEY_TOKEN, loginToken, "page", page));
    }

    public static RequestWrapper deleteJourney(String loginToken, String id) {
        return post("deleteJourney", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper searchJourneies(String loginToken, String keyword, int page) {
        return get("searchJourneies", params(KEY_TOKEN, loginToken, "keyword", keyword, "page", page));
    }

    // ---------------------------------------------------------------------------------------------
    // Trip planner

    public static RequestWrapper obtainContinentsAndCountries() {
        return get("obtainContinentsAndCountries", params());
    }

    public static RequestWrapper obtainOnlineCountries1(boolean isLetters, int[] size) {
        return get("obtainOnlineCountries1", params("isLetters", isLetters, "size", size));
    }

    public static RequestWrapper obtainCities(int countryId, int[] size) {
        return get("obtainCities", params("countryId", countryId, "size", size));
    }

    public static RequestWrapper getCityListFilter(String countryId, double[] latLng, float dist) {
        // dist is a float, sent through String.valueOf, for example "5.0".
        return get("getCityListFilter", params("countryId", countryId, "latLng", latLng, "dist", dist));
    }

    public static RequestWrapper obtainPreferences(int[] cityIds, int[] size) {
        return get("obtainPreferences", params("cityIds", cityIds, "size", size));
    }

    /**
     * cities ({id, days} each) goes as the JSON text [{"id":..,"days":..}], as in the other form.
     */
    public static RequestWrapper obtainPlanBuildData(String loginToken, long parentId, int countryId, int[][] cities, String prefIds, long departSec,
                                                     int departCityId, long backSec, int backCityId) {
        JSONArray array = new JSONArray();
        try {
            // Each int[] must hold at least two items, id then days, and extra items are ignored;
            // a null cities throws NullPointerException here.
            for (int[] city : cities) {
                JSONObject json = new JSONObject();
                json.put("id", city[0]);
                // Example: {{12, 3}, {7, 2}} becomes [{"id":12,"days":3},{"id":7,"days":2}].
                json.put("days", city[1]);
                array.put(json);
            }
        } catch (JSONException e) {
            // On a JSONException, the cities added before the failure are still sent.
            e.printStackTrace();
        }
        // parentId, departSec and backSec are longs and always sent; cities goes as the JSON text,
        // not comma-joined.
        return get("obtainPlanBuildData", params(KEY_TOKEN, loginToken, "parentId", parentId, "countryId", countryId, "cities", array.toString(),
                "prefIds", prefIds, "departSec", departSec, "departCityId", departCityId, "backSec", backSec, "backCityId", backCityId));
    }

    /**
     * cities is the JSON text [{"id":..,"days":..,"cid":..}].
     */
    public static RequestWrapper obtainPlanBuildData(String loginToken, long parentId, String countryIds, String cities, String prefIds, long departSec,
                                                     int departCityId, long backSec, int backCityId) {
        // Same path as the form above; here the caller supplies countryIds and the cities JSON
        // text ready made.
        return get("obtainPlanBuildData", params(KEY_TOKEN, loginToken, "parentId", parentId, "countryIds", countryIds, "cities", cities,
                "prefIds", prefIds, "departSec", departSec, "departCityId", departCityId, "backSec", backSec, "backCityId", backCityId));
    }

    public static RequestWrapper obtainRoundtripCities() {
        return get("obtainRoundtripCities", params());
    }

    /**
     * Countries and cities whose names hold the keyword: {nextPage, list:[SearchDestination]}.
     */
    public static RequestWrapper searchPlanDestinations(String keyword, int page) {
        return get("searchPlanDestinations", params("keyword", keyword, "page", page));
    }

    // ---------------------------------------------------------------------------------------------
    // POI

    public static RequestWrapper getPoiDetail(String loginToken, String poiId, int[] itemSize, int[] coverSize) {
        return get("getPoiDetail", params(KEY_TOKEN, loginToken, "poiId", poiId, "itemSize", itemSize, "coverSize", coverSize));
    }

    public static RequestWrapper getPoiDetail(String loginToken, int poiId, int[] coverSize, int[] itemCoverSize) {
        // Same path as the String form, with poiId as an int and itemCoverSize in place of
        // itemSize.
        return get("getPoiDetail", params(KEY_TOKEN, loginToken, "poiId", poiId, "coverSize", coverSize, "itemCoverSize", itemCoverSize));
    }

    public static RequestWrapper getPoiList(int countryId, int cityId, int type, int tagId, int page, int[] coverSize) {
        return get("getPoiList", params("countryId", countryId, "cityId", cityId, "type", type, "tagId", tagId, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper getPoiListFilter(String cityId, double[] location, String fromType) {
        // location goes as its items joined by commas, for example {31.2, 121.5} as "31.2,121.5".
        return get("getPoiListFilter", params("cityId", cityId, "location", location, "fromType", fromType));
    }

    /**
     * The entries of extra (loginToken, lat, lng, dist, sort, kw, poiid) are sent as they are.
     */
    public static RequestWrapper obtainPoiList(String fromType, String countryIds, String cityIds, String poiType, TreeMap<String, String> extra, int page,
                                               int[] coverSize) {
        // Entries of extra are merged last and replace same-named ones such as page; null values
        // among them are dropped later, in addCommonParams.
        return get("obtainPoiList", putAll(params("fromType", fromType, "countryIds", countryIds, "cityIds", cityIds, "poiType", poiType, "page", page,
                "coverSize", coverSize), extra));
    }

    public static RequestWrapper searchPois(String countryIds, String cityIds, String keyword, int page, int[] coverSize) {
        return get("searchPois", params("countryIds", countryIds, "cityIds", cityIds, "keyword", keyword, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper searchDestinationsAndPois(String loginToken, String keyword, int page) {
        return get("searchDestinationsAndPois", params(KEY_TOKEN, loginToken, "keyword", keyword, "page", page));
    }

    public static RequestWrapper addCustomPoi(String loginToken, String name, int continentId, int countryId, int cityId, String city, double lat, double lng) {
        return post("addCustomPoi", params(KEY_TOKEN, loginToken, "name", name, "continentId", continentId, "countryId", countryId, "cityId", cityId,
                "city", city, "lat", lat, "lng", lng));
    }

    public static RequestWrapper getPoiHotelRoomCode(int poiId, long endTime, String jsonParams) {
        // endTime is a long and always sent; jsonParams goes as the text given.
        return get("getPoiHotelRoomCode", params("poiId", poiId, "endTime", endTime, "jsonParams", jsonParams));
    }

    public static RequestWrapper getPoiHotelRoomProductListData(int poiId, long startTime) {
        return get("getPoiHotelRoomProductListData", params("poiId", poiId, "startTime", startTime));
    }

    public static RequestWrapper obtainNearListData(double lat, double lng, String distId, String typeId, String orderId, int page) {
        return get("obtainNearListData", params("lat", lat, "lng", lng, "distId", distId, "typeId", typeId, "orderId", orderId, "page", page));
    }

    public static RequestWrapper obtainNearFilterData() {
        return get("obtainNearFilterData", params());
    }

    // ---------------------------------------------------------------------------------------------
    // Destinations: country, city, guides, travel days

    public static RequestWrapper getCountry(String countryId, int[] size) {
        return get("getCountry", params("countryId", countryId, "size", size));
    }

    public static RequestWrapper getCountry(String loginToken, int id, int[] coverSize, int[] shineSize) {
        // Same path as the two-argument form, but the id goes under "id", not "countryId".
        return get("getCountry", params(KEY_TOKEN, loginToken, "id", id, "coverSize", coverSize, "shineSize", shineSize));
    }

    public static RequestWrapper getCity(String loginToken, int id, int[] coverSize, int[] shineSize) {
        return get("getCity", params(KEY_TOKEN, loginToken, "id", id, "coverSize", coverSize, "shineSize", shineSize));
    }

    public static RequestWrapper getCities(int countryId, int page) {
        return get("getCities", params("countryId", countryId, "page", page));
    }

    public static RequestWrapper getCities(String countryIds, String keyword, int page) {
        // Same path as getCities(int, int), with countryIds as given text plus a keyword.
        return get("getCities", params("countryIds", countryIds, "keyword", keyword, "page", page));
    }

    public static RequestWrapper getCityList(int countryId, int topId, int page, int[] coverSize) {
        return get("getCityList", params("countryId", countryId, "topId", topId, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper getDestinations(int[] size) {
        return get("getDestinations", params("size", size));
    }

    public static RequestWrapper obtainOfflinesVersion(String ids) {
        // ids goes as the string given; it is not joined here.
        return get("obtainOfflinesVersion", params("ids", ids));
    }

    public static RequestWrapper obtainSearchData() {
        return get("obtainSearchData", params());
    }

    public static RequestWrapper obtainLocalInfo(String loginToken, double lat, double lng, String journeyId, boolean isIndex) {
        // isIndex goes as "1" or "0"; a null journeyId is left out.
        return get("obtainLocalInfo", params(KEY_TOKEN, loginToken, "lat", lat, "lng", lng, "journeyId", journeyId, "isIndex", isIndex));
    }

    public static RequestWrapper obtainInTravelInfo(String loginToken, int id, int type, int[] picSize, int[] poiIconSize) {
        return get("obtainInTravelInfo", params(KEY_TOKEN, loginToken, "id", id, "type", type, "picSize", picSize, "poiIconSize", poiIconSize));
    }

    public static RequestWrapper obtainInTravelMore(String loginToken, int cityId, int page, int[] picSize, int[] poiIconSize) {
        return get("obtainInTravelMore", params(KEY_TOKEN, loginToken, "cityId", cityId, "page", page, "picSize", picSize, "poiIconSize", poiIconSize));
    }

    public static RequestWrapper obtainPreTravelInfo(String loginToken, double[] latLng, int[] picSize, int[] poiIconSize) {
        // latLng goes with its items joined by commas.
        return get("obtainPreTravelInfo", params(KEY_TOKEN, loginToken, "latLng", latLng, "picSize", picSize, "poiIconSize", poiIconSize));
    }

    public static RequestWrapper obtainPreTravelMore(String loginToken, int page, int countryId, int[] picSize, int[] poiIconSize) {
        return get("obtainPreTravelMore", params(KEY_TOKEN, loginToken, "page", page, "countryId", countryId, "picSize", picSize, "poiIconSize", poiIconSize));
    }

    public static RequestWrapper obtainPreTravelRecommendInfo(int page, int[] picSize, int[] poiIconSize) {
        return get("obtainPreTravelRecommendInfo", params("page", page, "picSize", picSize, "poiIconSize", poiIconSize));
    }

    public static RequestWrapper getGuideCitiesData(int countryId) {
        return get("getGuideCitiesData", params("countryId", countryId));
    }

    public static RequestWrapper getGuideData() {
        return get("getGuideData", params());
    }

    public static RequestWrapper obtainHotCountries() {
        return get("obtainHotCountries", params());
    }

    // ---------------------------------------------------------------------------------------------
    // Products, deals, customs

    public static RequestWrapper obtainTehuiDetail(String loginToken, String id, int type, int[] coverSize, int[] coverMiddleSize) {
        return get("obtainTehuiDetail", params(KEY_TOKEN, loginToken, "id", id, "type", type, "coverSize", coverSize, "coverMiddleSize", coverMiddleSize));
    }

    public static RequestWrapper obtainTehuiDetailCalenderData(String productId, String selected) {
        return get("obtainTehuiDetailCalenderData", params("productId", productId, "selected", selected));
    }

    /**
     * The entries of filters are sent as they are.
     */
    public static RequestWrapper obtainProductList(TreeMap<String, String> filters, int page, int[] coverSize) {
        // filters are merged last, so a filter named page or coverSize would replace those.
        return get("obtainProductList", putAll(params("page", page, "coverSize", coverSize), filters));
    }

    public static RequestWrapper obtainProductList(int fromCityId, int fromCityAreaId, String destinationId, int budgetId, String budgetStrId, int daysId,
                                                   String daysStrId, String festivalId, String startTime, String endTime, String orderId, String hotelStar,
                                                   String flight, String travelTypeId, String more, int page, int[] coverSize) {
        // The int filters are always sent; only null strings are left out.
        return get("obtainProductList", params("fromCityId", fromCityId, "fromCityAreaId", fromCityAreaId, "destinationId", destinationId,
                "budgetId", budgetId, "budgetStrId", budgetStrId, "daysId", daysId, "daysStrId", daysStrId, "festivalId", festivalId,
                "startTime", startTime, "endTime", endTime, "orderId", orderId, "hotelStar", hotelStar, "flight", flight,
                "travelTypeId", travelTypeId, "more", more, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainDestinationInfo(String fromCityId, String toCityId) {
        return get("obtainDestinationInfo", params("fromCityId", fromCityId, "toCityId", toCityId));
    }

    public static RequestWrapper obtainJourneyInfo(String loginToken, String id, int[] itemSize, int[] coverSize) {
        return get("obtainJourneyInfo", params(KEY_TOKEN, loginToken, "id", id, "itemSize", itemSize, "coverSize", coverSize));
    }

    public static RequestWrapper obtainFilterParams() {
        return get("obtainFilterParams", params());
    }

    public static RequestWrapper getCommonParams() {
        return get("getCommonParams", params());
    }

    public static RequestWrapper obtainTehuiMallData(int page, int[] coverSize) {
        return get("obtainTehuiMallData", params("page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainPushList(int id) {
        return get("obtainPushList", params("id", id));
    }

    public static RequestWrapper makeCustom(String loginToken, int id, String destinationId, int fromCityId, int budgetId, int daysId, String startTime,
                                            String endTime, int timeId, int togetherId, String favorIds) {
        // A POST; the int choices are always sent and null strings are left out.
        return post("makeCustom", params(KEY_TOKEN, loginToken, "id", id, "destinationId", destinationId, "fromCityId", fromCityId, "budgetId", budgetId,
                "daysId", daysId, "startTime", startTime, "endTime", endTime, "timeId", timeId, "togetherId", togetherId, "favorIds", favorIds));
    }

    public static RequestWrapper obtainMyCustoms(String loginToken, int page, int orderId) {
        return get("obtainMyCustoms", params(KEY_TOKEN, loginToken, "page", page, "orderId", orderId));
    }

    public static RequestWrapper obtainCustom(String loginToken) {
        return get("obtainCustom", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper getMyTehui(String loginToken) {
        return get("getMyTehui", params(KEY_TOKEN, loginToken));
    }

    public static RequestWrapper deleteCustom(String loginToken, int id) {
        return post("deleteCustom", params(KEY_TOKEN, loginToken, "id", id));
    }

    public static RequestWrapper obtainTravelChoiceProducts(int countryId, int cityId, int page, int[] coverSize) {
        return get("obtainTravelChoiceProducts", params("countryId", countryId, "cityId", cityId, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainTravelProducts(int countryId, int cityId, int[] coverSize) {
        return get("obtainTravelProducts", params("countryId", countryId, "cityId", cityId, "coverSize", coverSize));
    }

    public static RequestWrapper obtainFilterTravelProducts(int countryId, int cityId, String sortId, String fromCityId, int destinationId,
                                                            String startTimeId, int page, int[] coverSize) {
        return get("obtainFilterTravelProducts", params("countryId", countryId, "cityId", cityId, "sortId", sortId, "fromCityId", fromCityId,
                "destinationId", destinationId, "startTimeId", startTimeId, "page", page, "coverSize", coverSize));
    }

    public static RequestWrapper obtainTravelProductsFilterData(int countryId, int cityId) {
        return get("obtainTravelProductsFilterData", params("countryId", countryId, "cityId", cityId));
    }

    public static RequestWrapper searchGoods(String loginToken, String keyword, int page) {
        return get("searchGoods", params(KEY_TOKEN, loginToken, "keyword", keyword, "page", page));
    }

    // ---------------------------------------------------------------------------------------------
    // Discovery, home index

    public static RequestWrapper obtainIndex(int departSec, int backSec, int days, int[] travelTypeIds, int countryId, int[] cityIds, int[] bigSize,
                                             int[] mediumSize, int[] smallSize) {
        // travelTypeIds and cityIds go comma-joined; an empty array still sends its name with an
        // empty value.
        return get("obtainIndex", params("departSec", departSec, "backSec", backSec, "days", days, "travelTypeIds", travelTypeIds, "countryId", countryId,
                "cityIds", cityIds, "bigSize", bigSize, "mediumSize", mediumSize, "smallSize", smallSize));
    }

    public static RequestWrapper obtainDiscoveryData(String loginToken, int page, int[] picSize, int[] circlePicSize) {
        return get("obtainDiscoveryData", params(KEY_TOKEN, loginToken, "page", page, "picSize", picSize, "circlePicSize", circlePicSize));
    }

    public static RequestWrapper obtainDiscoveryIndexData(int page, int nextTime, int[] bigSize, int[] middSize) {
        // nextTime is an int and always sent alongside page.
        return get("obtainDiscoveryIndexData", params("page", page, "nextTime", nextTime, "bigSize", bigSize, "middSize", middSize));
    }

    public static RequestWrapper obtainDiscoveryTopicData(int page, int tagId, int[] bigSize, int[] middSize) {
        return get("obtainDiscoveryTopicData", params("page", page, "tagId", tagId, "bigSize", bigSize, "middSize", middSize));
    }

    public static RequestWrapper obtainDiscoveryDestData(int[] middSize) {
        return get("obtainDiscoveryDestData", params("middSize", middSize));
    }

    public static RequestWrapper obtainDiscoveryAdsAndTagsData(int[] pictureSize) {
        return get("obtainDiscoveryAdsAndTagsData", params("pictureSize", pictureSize));
    }

    public static RequestWrapper obtainChannelActivities(int[] size) {
        return get("obtainChannelActivities", params("size", size));
    }

    // ---------------------------------------------------------------------------------------------
    // Summary, translation, exchange rate

    public static RequestWrapper getSummary(String id) {
        return get("getSummary", params("id", id));
    }

    public static RequestWrapper getSummaryShareInfo(long id, boolean isImpress) {
        // id is a long; isImpress goes as "1" or "0".
        return get("getSummaryShareInfo", params("id", id, "isImpress", isImpress));
    }

    public static RequestWrapper obtainExchangeRate(int id) {
        return get("obtainExchangeRate", params("id", id));
    }

    public static RequestWrapper obtainAllExchangerate() {
        return get("obtainAllExchangerate", params());
    }

    public static RequestWrapper obtainLanguages() {
        return get("obtainLanguages", params());
    }

    public static RequestWrapper obtainLanguagesList() {
        return get("obtainLanguagesList", params());
    }

    public static RequestWrapper translation(String from, String to, String text) {
        // Sent as a GET, so from, to and text travel in the query.
        return get("translation", params("from", from, "to", to, "text", text));
    }

    // ---------------------------------------------------------------------------------------------
    // Config, splash, update, time, resources, statistics

    public static RequestWrapper getSplashData(String deviceId, int[] coverSize) {
        return get("getSplashData", params("deviceId", deviceId, "coverSize", coverSize));
    }

    public static RequestWrapper setSplashFavorite(String coverId, String loginToken, boolean isFavorite) {
        // A POST; isFavorite goes as "1" or "0".
        return post("setSplashFavorite", params("coverId", coverId, KEY_TOKEN, loginToken, "isFavorite", isFavorite));
    }

    public static RequestWrapper getServerTime() {
        // Only the common params are sent, and the timestamp among them is already shifted by
        // App.SERVER_TIME_OFFSET.
        return get("getServerTime", params());
    }

    public static RequestWrapper obtainResources() {
        return get("obtainResources", params());
    }

    public static RequestWrapper checkUpdate(int preonline) {
        // preonline is an int and always sent.
        return get("checkUpdate", params("preonline", preonline));
    }

    public static RequestWrapper checkRnUpdate() {
        return get("checkRnUpdate", params());
    }

    public static RequestWrapper obtainExternalMapInfo() {
        return get("obtainExternalMapInfo", params());
    }

    public static RequestWrapper getDebugLocationData(String deviceId) {
        return get("getDebugLocationData", params("deviceId", deviceId));
    }

    public static RequestWrapper obtainInviteRedirect(String inviter) {
        return get("obtainInviteRedirect", params("inviter", inviter));
    }

    public static RequestWrapper sendPushCallbackStatistic(String loginToken, String deviceId, int pushTag) {
        // Posted with the token when logged in; pushTag is an int and always sent.
        return post("sendPushCallbackStatistic", params(KEY_TOKEN, loginToken, "deviceId", deviceId, "pushTag", pushTag));
    }
}
