/*
 * Represents one comment on a shine post, built from a server JSON object or restored from a
 * Parcel, and offers static create and delete calls to the server. Both calls first check for a
 * logged-in user, a network connection and a usable id, then enqueue an asynchronous OkHttp
 * request and return its tag string, or null when a check fails. Results come back only as events
 * passed to BaseApplication.dispatchEvent: a ShineCommentEvent on success and a ShineEvent
 * carrying a code bundle on failure. Parcel reads and writes use the same field order, so the two
 * must change together.
 */
package com.ixrivel.travel.shine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineEvent;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现评论
 */
public final class ShineComment implements Parcelable {

    /** 特殊符号:冒号 */
    public static final char SYMBOL_COLON = '：';

    //创建
    public static final Creator<ShineComment> CREATOR = new Creator<ShineComment>() {

        @Override
        public ShineComment createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which reads fields in the order
            // writeToParcel wrote them.
            return new ShineComment(source);
        }

        @Override
        public ShineComment[] newArray(int size) {
            return new ShineComment[size];
        }

    };

    //成员变量
    public int id;
    /**
     * Id read from the reviewid or reviewId key; stays 0 when built with the default constructor.
     */
    public int replyId;
    public BaseUser author;
    /**
     * The JSON constructor leaves this null unless the reply author id is above zero.
     */
    public BaseUser replyAuthor;//被回复者
    public String content;
    public Date time;

    /**
     * 默认构造器
     */
    public ShineComment() {
    }

    private ShineComment(Parcel source) {
        this.id = source.readInt();
        this.replyId = source.readInt();
        this.content = source.readString();
        // The long is milliseconds since the epoch, matching time.getTime() in writeToParcel.
        this.time = new Date(source.readLong());
        // Uses BaseUser's class loader so the nested parcelable can be resolved; a null author
        // written by writeParcelable reads back as null.
        this.author = source.readParcelable(BaseUser.class.getClassLoader());
        this.replyAuthor = source.readParcelable(BaseUser.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(replyId);
        dest.writeString(content);
        dest.writeLong(time.getTime());
        dest.writeParcelable(author, flags);
        dest.writeParcelable(replyAuthor, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 构造
     * @param json
     * @throws JSONException
     */
    public ShineComment(JSONObject json) throws JSONException {
        // Server payloads spell keys in more than one way, so most fields check one key with has()
        // and fall back to the other.
        id = Tools.getInt(json, "id");
        if (json.has("reviewid")) {
            replyId = Tools.getInt(json, "reviewid");
        } else {
            replyId = Tools.getInt(json, "reviewId");
        }

        content = json.optString("content");
        // 服务端时间单位为秒
        if (json.has("createTimes")) {
            // createTimes wins over createTime; for example the string "1500000000" becomes
            // 1500000000000 ms. A non-numeric string throws NumberFormatException, which is not a
            // JSONException.
            time = new Date(Long.parseLong(json.getString("createTimes")) * 1000L);
        } else {
            // With neither time key present, the comment is stamped with the device's current
            // time.
            time = new Date(json.has("createTime") ? Long.parseLong(json.getString("createTime")) * 1000L : System.currentTimeMillis());
        }

        // memberId is preferred over memId for the author id.
        int authorId = Tools.getInt(json, json.has("memberId") ? "memberId" : "memId");
        String authorName;
        if (json.has("nickName")) {
            authorName = json.optString("nickName");
        } else {
            authorName = json.optString("memName");
        }
        String authorAvator;
        if (json.has("avator")) {
            authorAvator = json.optString("avator");
        } else {
            authorAvator = json.optString("memImg");
        }
        // The author is always created; missing name or avatar keys give empty strings through
        // optString.
        author = new BaseUser(authorId, authorName, authorAvator, null, 0);

        int replyAuthorId;
        if (json.has("reMemberId")) {
            replyAuthorId = Tools.getInt(json, "reMemberId");
        } else {
            replyAuthorId = Tools.getInt(json, "reMemId");
        }
        // A reply author id of zero or less means the comment answers no one, so replyAuthor stays
        // null.
        if (replyAuthorId > 0) {
            String replyAuthorName;
            if (json.has("reNickName")) {
                replyAuthorName = json.optString("reNickName");
            } else {
                replyAuthorName = json.optString("reMemName");
            }
            String replyAuthorAvator;
            if (json.has("reAvator")) {
                replyAuthorAvator = json.optString("reAvator");
            } else {
                replyAuthorAvator = json.optString("reMemIcon");
            }
            replyAuthor = new BaseUser(replyAuthorId, replyAuthorName, replyAuthorAvator, null, 0);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 获取内容
     * @return
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置内容
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取时间
     * @return
     */
    public Date getTime() {
        return time;
    }

    /**
     * 设置时间
     * @param time
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * 创建
     * @param shineId
     * @param content
     * @param targetComment
     * @return
     */
    public static String create(final int shineId, String content, ShineComment targetComment) {
        // App.SELF null means nobody is logged in: a toast is shown and the login screen opened on
        // the current activity, if any, and no request is sent.
        if (App.SELF == null) {
            //未登录
            Activity activity = App.ACTIVITIES.getCurrent();
            if (activity != null) {
                BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }

            return null;
        }

        // Without a network, only a toast is shown and nothing is enqueued.
        if (!App.PHONE.isNetworkAvailable()) {
            //网络不可用
            Activity activity = App.ACTIVITIES.getCurrent();
            if (activity != null) {
                BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
            }

            return null;
        }

        // A zero shine id sends nothing; the caller gets null, as for the other failed checks.
        if (shineId == 0) {
            return null;
        }

        JsonHttpResponse response = new JsonHttpResponse() {

            /**
             * 完成
             */
            @Override
            protected void onComplete(Object dataObject) {
                // Runs when the server returns data; that data is cast to JSONObject and parsed as
                // the new comment.
                ELog.i(dataObject.toString());

                try {
                    JSONObject json = (JSONObject) dataObject;

                    ShineComment comment = new ShineComment(json);
                    ShineCommentEvent event = new ShineCommentEvent(7, shineId, comment);
                    BaseApplication.dispatchEvent(event);
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();

                    Bundle bundle = new Bundle();
                    bundle.putInt("code", -99999);
                    ShineEvent event = new ShineEvent(-1, bundle, 2, null);
                    BaseApplication.dispatchEvent(event);
                }
            }

            @Override
            protected void onError(int error, String msg, Exception e) {
                // Logs code, message and exception text; e may be null, so its message is read
                // only when present.
                ELog.e(new StringBuilder("Error:").append(error).append(" Msg:").append(msg).append(" Exception:").append(e == null ? null : e.getMessage()).toString());

                Bundle bundle = new Bundle();
                bundle.putInt("code", error);
                bundle.putString("error", msg);
                ShineEvent event = new ShineEvent(-1, bundle, 2, null);
                BaseApplication.dispatchEvent(event);
            }

        };

        // A top-level comment sends 0 for both reply ids; a reply sends the target's id and, when
        // its author is set, that author's id.
        int replyCommentId = 0;
        int replyMemberId = 0;
        if (targetComment != null) {
            replyCommentId = targetComment.id;
            if (targetComment.author != null) {
                replyMemberId = targetComment.author.getId();
            }
        }
        RequestParams params = HTTP.createShineComment(shineId, content, replyCommentId, replyMemberId, App.SELF.getToken());
        // When HTTP builds no params, nothing is enqueued and null is returned.
        if (params != null) {
            Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            // enqueue runs the call asynchronously; the JsonHttpResponse callbacks deliver the
            // outcome as events on completion or error.
            NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(response);

            // Returns the request's tag as a string to identify this call.
            return request.tag().toString();
        }

        return null;
    }

    /**
     * 删除
     * @param shineId
     * @param comment
     * @return
     */
    public static String delete(final int shineId, final ShineComment comment) {
        if (App.SELF == null) {
            //未登录
            Activity activity = App.ACTIVITIES.getCurrent();
            if (activity != null) {
                BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }

            return null;
        }

        if (!App.PHONE.isNetworkAvailable()) {
            //网络不可用
            Activity activity = App.ACTIVITIES.getCurrent();
            if (activity != null) {
                BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
            }

            return null;
        }

        // A null comment or one with id 0 has nothing to delete on the server.
        if (comment == null || comment.getId() == 0) {
            return null;
        }

        // params is final so the error callback can resubmit the same request parameters.
        final RequestParams params = HTTP.deleteShineComment(App.SELF.getToken(), comment.getId());
        if (params != null) {
            Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
            NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {

                /**
                 * 完成
                 */
                @Override
                protected void onComplete(Object data) {
                    ELog.e(data.toString());

                    // Success dispatches the comment passed in, not data from the server response.
                    ShineCommentEvent event = new ShineCommentEvent(8, shineId, comment);
                    BaseApplication.dispatchEvent(event);
                }

                @Override
                protected void onError(int error, String msg, Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", error);
                    bundle.putString("error", msg);
                    ShineEvent event = new ShineEvent(-1, bundle, 2, null);
                    BaseApplication.dispatchEvent(event);

                    // 失败后转入后台重试
                    if (error != -99998 && params != null) {
                        // Unless the error code is -99998, a failed delete is handed to the
                        // background retry executor with the same params, after listeners have
                        // already received the failure event.
                        HttpRetryBackstageExecutor.submitBackstageTask(params);
                    }
                }

            });

            return request.tag().toString();
        }

        return null;
    }

    /**
     * 获取回复ID
     * @return
     */
    public int getReplyId() {
        return replyId;
    }
    
    /**
     * 设置回复ID
     * @param replyId
     */
    public void setReplyId(int replyId){
    	this.replyId = replyId;
    }

}
