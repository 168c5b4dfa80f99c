/*
 * Models one post with a title, description, pictures, counters, location, creator, favours and
 * comments, and provides static helpers that send favour, follow, delete and favorite requests.
 * The JSON constructor reads either a long-key payload under "picInfo" or a short-key payload
 * under "pi". toJSONObject writes only the short form under "pi", so its output can be passed back
 * into that constructor. writeToParcel and the Parcel constructor must read and write fields in
 * exactly the same order. The network helpers enqueue calls on the shared App.http client and
 * report results only by dispatching events through BaseApplication.dispatchEvent, often carrying
 * the reverted state on error.
 */
package com.ixrivel.travel.shine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.event.FavoriteEvent;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.event.ShineDeleteEvent;
import com.ixrivel.travel.shine.event.ShineFavourEvent;
import com.ixrivel.travel.user.UserRegardEvent;

import elmevan.http.RequestParams;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shine extends BaseShine {

	/**
	 * Sentinel for lines, meaning the line count has not been measured yet; lines starts at this
	 * value and keeps it through parceling until something assigns a real count.
	 */
	public static final int LINES_UNINITIALIZE = -1;

	/*
	 * 时光的标题
	 */
	public String title;
	/*
	 * 时光的描述
	 */
	public String content;
	/*
	 * 是否已点赞
	 */
	public boolean isFavoured;
	/**
	 * 是否已收藏
	 */
	public boolean isFavorited;
	/*
	 * 是否已关注
	 */
	public boolean isRegarded;
	/*
	 * 在列表中是否以完整模式显示
	 */
	public boolean isFullMode;
	/*
	 * 时光的行数
	 */
	public int lines = LINES_UNINITIALIZE;
	/**
	 * 是不是草稿
	 */
	public boolean isDraft = false;
	/**
	 * 是否正在上传
	 */
	public boolean isUploading;
	/*
	 * 图片的总数
	 */
	public int coversTotal;
	/*
	 * 点赞的总数
	 */
	public int favoursTotal;
	/*
	 * 评论的总数
	 */
	public int commentsTotal;
	/*
	 * 国家名
	 */
	public String country;
	/*
	 * 国家id
	 */
	public int countryId;
	/*
	 * 城市名
	 */
	public String city;
	/*
	 * 城市id
	 */
	public int cityId;
	/*
	 * POI名
	 */
	public String poi;
	/*
	 * POI id
	 */
	public int poiId;
	/*
	 * 地址信息
	 */
	public String location;
	/**
	 * 地址类型
	 */
	public String locationType;
	/**
	 * 地址Id
	 */
	public int locationId;
	/*
	 * 时光所在话题
	 */
	public ShineTopic topic;
	/*
	 * 时光标签信息
	 */
	public ShineTag tag;
	/*
	 * 发布者信息
	 */
	public BaseUser creator;
	/*
	 * 时光发表时间
	 */
	public Date createAt;
	/*
	 * 此时光的分享连接
	 */
	public ShareData share;
	/*
	 * 可选引言
	 */
	public Quotation quotation;
	/*
	 * 图片列表
	 */
	public final List<ShinePicture> covers = new ArrayList<ShinePicture>();
	/*
	 * 点赞列表
	 */
	public final List<ShineFavour> favours = new ArrayList<ShineFavour>();
	/*
	 * 评论列表
	 */
	public final List<ShineComment> comments = new ArrayList<ShineComment>();

	/**
	 * Leaves every field at its default, including a null createAt and creator, so both must be
	 * set before toJSONObject or writeToParcel is called, since those dereference them.
	 */
	public Shine() {
		super();
	}

	/**
	 * Construct a object from JSONObject
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public Shine(JSONObject json) throws JSONException {
		super();

		JSONObject jsonInfo;
		// Chooses between the long-key payload "picInfo" and the short-key payload "pi"; if
		// neither object is present, jsonInfo is null and the first read below throws a
		// NullPointerException.
		if (json.has("picInfo")) {
			jsonInfo = json.optJSONObject("picInfo");
		} else {
			jsonInfo = json.optJSONObject("pi");
		}

		id = Tools.getInt(jsonInfo, "id");
		title = jsonInfo.optString("title");
		content = jsonInfo.optString("desc");
		if (!TextUtils.isEmpty(content)) {
			content = content.trim();
		}
		// Server times are in seconds and Date wants milliseconds, so 1000 seconds becomes
		// 1,000,000 ms; when neither key exists the current time is used instead.
		if (jsonInfo.has("createTimes")) {
			createAt = new Date(Tools.getLong(jsonInfo, "createTimes") * 1000);
		} else {
			createAt = new Date(jsonInfo.has("createTime") ? Tools
					.getLong(jsonInfo, "createTime") * 1000 : System
					.currentTimeMillis());
		}
		// Boolean flags are read from the same keys that toJSONObject writes back, so they survive
		// a round trip.
		isFavoured = Tools.getBoolean(jsonInfo, "isChan");
		isFavorited = Tools.getBoolean(jsonInfo, "isFavorite");
		isRegarded = Tools.getBoolean(jsonInfo, "isFollow");
		// A "picCount" from the long form wins over "count" from the short form; if the result is
		// 0 it is replaced below by the number of picture paths.
		if (jsonInfo.has("picCount")) {
			coversTotal = Tools.getInt(jsonInfo, "picCount");
		} else {
			coversTotal = Tools.getInt(jsonInfo, "count");
		}
		favoursTotal = Tools.getInt(jsonInfo, "chanCount");
		commentsTotal = Tools.getInt(jsonInfo, "reviewCount");
		// Status 3 marks an upload in progress; toJSONObject writes 3 or 1 from this flag, so the
		// value is preserved on a round trip.
		isUploading = Tools.getInt(jsonInfo, "status") == 3;

		// 用户
		creator = new BaseUser();
		// 用户id
		if (jsonInfo.has("memberId")) {
			// Long form uses "memberId", short form uses "memId", which is the key toJSONObject
			// writes.
			creator.setId(Tools.getInt(jsonInfo, "memberId"));
		} else {
			creator.setId(Tools.getInt(jsonInfo, "memId"));
		}

		// 用户昵称
		if (jsonInfo.has("nickName")) {
			creator.setNickname(jsonInfo.optString("nickName"));
		} else {
			creator.setNickname(jsonInfo.optString("authorName"));
		}

		// 用户头像
		if (jsonInfo.has("avator")) {
			creator.setAvatarUrl(jsonInfo.optString("avator"));
		} else {
			creator.setAvatarUrl(jsonInfo.optString("authorImg"));
		}

		// USER IM ID
		creator.setImId(jsonInfo.optString("easeMobUserName"));

		// user role
		creator.setRole(BaseUser.json2role(jsonInfo.optString("role")));

		// 国家
		if (jsonInfo.has("countryName")) {
			// Names come from "countryName" or "countryCnName"; ids are assigned only when their
			// key exists, otherwise they stay 0.
			country = jsonInfo.optString("countryName");
		} else {
			country = jsonInfo.optString("countryCnName");
		}
		if (jsonInfo.has("countryId")) {
			countryId = Tools.getInt(jsonInfo, "countryId");
		}

		// 城市
		if (jsonInfo.has("cityName")) {
			city = jsonInfo.optString("cityName");
		} else {
			city = jsonInfo.optString("cityCnName");
		}
		if (jsonInfo.has("cityId")) {
			cityId = Tools.getInt(jsonInfo, "cityId");
		}

		// POI
		if (jsonInfo.has("poiName")) {
			poi = jsonInfo.optString("poiName");
		} else {
			poi = jsonInfo.optString("poiCnName");
		}
		if (jsonInfo.has("poiId")) {
			poiId = Tools.getInt(jsonInfo, "poiId");
		}

		// Computed only after country, city and poi are set, and cached in location; with " - ",
		// country "A", an empty city and poi "P" give "A - P".
		location = getLocation(" - ");

		// Destination data is used only when the object carries "destId"; otherwise locationId
		// stays 0 and locationType stays null.
		JSONObject jsonLocation = jsonInfo.optJSONObject("destjump");
		if (jsonLocation != null && jsonLocation.has("destId")) {
			locationId = Tools.getInt(jsonLocation, "destId");
			locationType = jsonLocation.optString("type");
		}

		// 话题
		int topicId = Tools.getInt(jsonInfo, "topicId");
		String topicName = jsonInfo.optString("topicName");
		if (topicId > 0 && !TextUtils.isEmpty(topicName)) {
			topic = new ShineTopic(topicId, topicName, null);
		}

		// 分享信息
		JSONObject jsonShare = jsonInfo.optJSONObject("share");
		if (jsonShare != null) {
			share = new ShareData();
			share.url = jsonShare.optString("url");
			share.title = jsonShare.optString("title");
			share.content = jsonShare.optString("desc");
			share.imageUrl = jsonShare.optString("pic");
		}

		// An outer "share" object, when present, replaces the one read from the info payload.
		jsonShare = json.optJSONObject("share");
		if (jsonShare != null) {
			share = new ShareData();
			share.url = jsonShare.optString("url");
			share.title = jsonShare.optString("title");
			share.content = jsonShare.optString("desc");
			share.imageUrl = jsonShare.optString("pic");
		}

		// Width and height of "listPicWithSize" apply only to the first picture; the other
		// pictures keep their default sizes.
		int firstCoverWidth = 0;
		int firstCoverHeight = 0;
		JSONObject jsonFirstCoverInfo = jsonInfo.optJSONObject("listPicWithSize");
		if (jsonFirstCoverInfo != null) {
			firstCoverWidth = Tools.getInt(jsonFirstCoverInfo, "width");
			firstCoverHeight = Tools.getInt(jsonFirstCoverInfo, "height");

			JSONObject jsonQutoation = jsonFirstCoverInfo.optJSONObject("quotation");
			if (jsonQutoation != null) {
				String qutoationText = jsonQutoation.optString("msg");
				// A quotation is kept only when its text is non-empty, whatever colorId is sent.
				if (!TextUtils.isEmpty(qutoationText)) {
					quotation = new Quotation(qutoationText, Tools.getInt(
							jsonQutoation, "colorId"));
				}
			}
		}

		// 内容图片集合
		JSONArray jsonArray = jsonInfo.optJSONArray("path");
		// Each path string becomes a picture, and the first one is also stored as the inherited
		// cover field that toJSONObject reads its size from.
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				ShinePicture cover = new ShinePicture(jsonArray.getString(i));
				if (i == 0) {
					cover.srcWidth = firstCoverWidth;
					cover.srcHeight = firstCoverHeight;
					this.cover = cover;
				}
				covers.add(cover);
			}

			// Falls back to the list size only when the server gave 0; for example three paths and
			// no count give coversTotal 3.
			if (coversTotal == 0) {
				coversTotal = covers.size();
			}
		}

		// 标签
		String tagName = jsonInfo.optString("tagName");
		// A tag needs a non-empty name; its id, tip and value are read only in that case.
		if (!TextUtils.isEmpty(tagName)) {
			tag = new ShineTag(Tools.getInt(jsonInfo, "tagId"), tagName,
					jsonInfo.optString("tagTip"), jsonInfo.optString("tagVal"));
		}

		// 点赞
		if (json.has("chanList")) {
			jsonArray = json.optJSONArray("chanList");
			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					favours.add(new ShineFavour(Tools.getInt(jsonItem, "memberId"), jsonItem
							.optString("nickName"), jsonItem.optString("avator")));
				}
			}
		} else {
			jsonArray = json.optJSONArray("ch");
			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					favours.add(new ShineFavour(Tools.getInt(jsonItem, "id"), jsonItem
							.optString("name"), jsonItem.optString("memImg")));
				}
			}
		}

		// 评论
		if (json.has("reviews")) {
			jsonArray = json.optJSONArray("reviews");
			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					comments.add(new ShineComment(jsonItem));
				}
			}
		} else {
			jsonArray = json.optJSONArray("re");
			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					comments.add(new ShineComment(jsonItem));
				}
			}
		}
	}

	/**
	 * 将对象封装到JSON
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		// Writes only the short-key form under "pi". Favours, comments, share, destjump data,
		// lines, isFullMode and isDraft are not written, so a round trip through the JSON
		// constructor leaves those at their defaults.
		JSONObject json = new JSONObject();

		JSONObject jsonInfo = new JSONObject();
		jsonInfo.put("id", id);
		jsonInfo.put("title", title);
		jsonInfo.put("desc", content);
		// Stored as a string of whole seconds, so milliseconds are dropped; createAt must be
		// non-null.
		jsonInfo.put("createTimes", String.valueOf(createAt.getTime() / 1000));
		jsonInfo.put("isChan", isFavoured);
		jsonInfo.put("isFavorite", isFavorited);
		jsonInfo.put("isFollow", isRegarded);
		jsonInfo.put("count", coversTotal);
		jsonInfo.put("chanCount", favoursTotal);
		jsonInfo.put("reviewCount", commentsTotal);
		jsonInfo.put("status", isUploading ? 3 : 1);

		// Creator must be non-null; the short keys written here are the fallbacks the constructor
		// reads when the long ones are absent.
		jsonInfo.put("memId", creator.id);
		jsonInfo.put("authorName", creator.nickname);
		jsonInfo.put("authorImg", creator.avatarUrl);
		jsonInfo.put("easeMobUserName", creator.imId);
		jsonInfo.put("role", BaseUser.getRoleMark(creator.role));

		jsonInfo.put("countryCnName", country);
		jsonInfo.put("countryId", countryId);
		jsonInfo.put("cityCnName", city);
		jsonInfo.put("cityId", cityId);
		jsonInfo.put("poiCnName", poi);
		jsonInfo.put("poiId", poiId);

		// Putting a null value into an Android JSONObject removes the key, so a missing topic
		// reads back as an empty name and the constructor skips it.
		if (topic == null) {
			jsonInfo.put("topicId", 0);
			jsonInfo.put("topicName", null);
		} else {
			jsonInfo.put("topicId", topic.id);
			jsonInfo.put("topicName", topic.title);
		}

		// Same null handling as the topic: an absent tagName makes the constructor leave tag null.
		if (tag == null) {
			jsonInfo.put("tagId", 0);
			jsonInfo.put("tagName", null);
			jsonInfo.put("tagTip", null);
			jsonInfo.put("tagVal", null);
		} else {
			jsonInfo.put("tagId", tag.id);
			jsonInfo.put("tagName", tag.name);
			jsonInfo.put("tagTip", tag.label);
			jsonInfo.put("tagVal", tag.labelData);
		}

		// Requires the inherited cover to be set, which the JSON constructor does only when "path"
		// has at least one entry.
		JSONObject jsonFirstCoverInfo = new JSONObject();
		jsonFirstCoverInfo.put("width", cover.srcWidth);
		jsonFirstCoverInfo.put("height", cover.srcHeight);

		if (quotation != null) {
			JSONObject jsonQuotation = new JSONObject();
			jsonQuotation.put("msg", quotation.text);
			jsonQuotation.put("colorId", quotation.style);
			jsonFirstCoverInfo.put("quotation", jsonQuotation);
		}

		jsonInfo.put("listPicWithSize", jsonFirstCoverInfo);

		// Only URLs are saved, so sizes of pictures after the first are not written.
		JSONArray jsonPics = new JSONArray();
		ShinePicture cover;
		int size = covers.size();
		for (int i = 0; i < size; i++) {
			cover = covers.get(i);
			jsonPics.put(cover.url);
		}
		jsonInfo.put("path", jsonPics);

		json.put("pi", jsonInfo);

		return json;

	}

	/**
	 * The order below is the wire format; any field added here must be read at the same position
	 * in Shine(Parcel). Booleans are written as 1 or 0 and read back with "== 1". isDraft is not
	 * written, so it is false after unparceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(isFavoured ? 1 : 0);
		dest.writeInt(isFavorited ? 1 : 0);
		dest.writeInt(isRegarded ? 1 : 0);
		dest.writeInt(isFullMode ? 1 : 0);
		dest.writeInt(lines);
		dest.writeInt(isUploading ? 1 : 0);
		dest.writeInt(coversTotal);
		dest.writeInt(favoursTotal);
		dest.writeInt(commentsTotal);
		dest.writeString(country);
		dest.writeInt(countryId);
		dest.writeString(city);
		dest.writeInt(cityId);
		dest.writeString(poi);
		dest.writeInt(poiId);
		dest.writeString(location);
		dest.writeString(locationType);
		dest.writeInt(locationId);
		dest.writeParcelable(topic, flags);
		dest.writeParcelable(tag, flags);
		dest.writeParcelable(creator, flags);
		// Written as milliseconds, so no precision is lost, unlike the JSON form; createAt must be
		// non-null.
		dest.writeLong(createAt.getTime());
		dest.writeParcelable(share, flags);
		dest.writeParcelable(quotation, flags);

		// The concrete picture class name is written before the list so the reader can pick a
		// matching creator; a null name means the list was not written at all.
		if (covers.isEmpty()) {
			dest.writeString(null);
		} else {
			dest.writeString(covers.get(0).getClass().getName());
			dest.writeTypedList(covers);
		}

		dest.writeTypedList(favours);
		dest.writeTypedList(comments);
	}

	/**
	 * Rebuilds instances through the Parcel constructor so subclass fields are read after the
	 * BaseShine ones.
	 */
	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

		@Override
		public Shine createFromParcel(Parcel source) {
			return new Shine(source);
		}

		@Override
		public Shine[] newArray(int size) {
			return new Shine[size];
		}

	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; the unchecked cast is for the
	 * picture creator found by class name.
	 */
	@SuppressWarnings("unchecked")
	public Shine(Parcel source) {
		super(source);
		title = source.readString();
		content = source.readString();
		isFavoured = source.readInt() == 1;
		isFavorited = source.readInt() == 1;
		isRegarded = source.readInt() == 1;
		isFullMode = source.readInt() == 1;
		lines = source.readInt();
		isUploading = source.readInt() == 1;
		coversTotal = source.readInt();
		favoursTotal = source.readInt();
		commentsTotal = source.readInt();
		country = source.readString();
		countryId = source.readInt();
		city = source.readString();
		cityId = source.readInt();
		poi = source.readString();
		poiId = source.readInt();
		location = source.readString();
		locationType = source.readString();
		locationId = source.readInt();
		topic = source.readParcelable(ShineTopic.class.getClassLoader());
		tag = source.readParcelable(ShineTag.class.getClassLoader());
		creator = source.readParcelable(BaseUser.class.getClassLoader());
		createAt = new Date(source.readLong());
		share = source.readParcelable(ShareData.class.getClassLoader());
		quotation = source.readParcelable(Quotation.class.getClassLoader());

		// 图片列表的具体类型随数据一起写入
		String className = source.readString();
		// Reads the picture list only when a class name was written, matching the null marker
		// written for an empty list.
		if (!TextUtils.isEmpty(className)) {
			Parcelable.Creator<ShinePicture> creator = (Parcelable.Creator<ShinePicture>) Tools
					.createParcelableCreator(className);
			source.readTypedList(covers, creator);
		}

		// Favours and comments are always written, even when empty, so they are always read.
		source.readTypedList(favours, ShineFavour.CREATOR);
		source.readTypedList(comments, ShineComment.CREATOR);
	}

	/**
	 * 返回此时光的地理信息的拼接串
	 * 
	 * @param concatSymbol 地址信息拼接符
	 * @return
	 */
	public String getLocation(String concatSymbol) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(country)) {
			builder.append(country);
		}

		if (!TextUtils.isEmpty(city)) {
			if (builder.length() > 0) {
				builder.append(concatSymbol);
			}

			builder.append(city);
		}

		if (!TextUtils.isEmpty(poi)) {
			if (builder.length() > 0) {
				builder.append(concatSymbol);
			}

			builder.append(poi);
		}

		return builder.toString();
	}

	/**
	 * Returns the location cached when the object was built; later changes to country, city or poi
	 * are not reflected until location is recomputed.
	 */
	@Override
	public String getText() {
		return location;
	}

	public int getCommentsTotal() {
		return commentsTotal;
	}

	public void setCommentsTotal(int commentsTotal) {
		this.commentsTotal = commentsTotal;
	}

	public List<ShineComment> getComments() {
		return comments;
	}

	/**
	 * Equality follows hashCode, so two posts with the same positive id are equal whatever their
	 * other fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Shine) {
			Shine data = ((Shine) o);
			return hashCode() == data.hashCode();
		}

		return false;
	}

	/**
	 * Uses the id when positive, else the creation time in whole seconds cast to int, else the
	 * superclass hash; unsaved posts created in the same second therefore compare equal.
	 */
	@Override
	public int hashCode() {
		if (id > 0) {
			return id;
		} else if (createAt != null) {
			return (int) (createAt.getTime() / 1000);
		} else {
			return super.hashCode();
		}
	}

	/**
	 * Submit favour to server
	 * 
	 * @param data
	 * @return Always true
	 */
	public static boolean favour(final Shine data) {
		final RequestParams params = HTTP.shineFavour(data.id, App.SELF.getToken());
		// When HTTP.shineFavour returns null nothing is sent, yet the method still returns true.
		if (params != null)

		{
			OkHttpClient client = App.http;
			// The request is built and the call created through the instrumentation wrapper rather
			// than on the client directly; enqueue returns at once and the callbacks run later.
			Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			Call call = NBSOkHttp2Instrumentation.newCall(client, request);
			call.enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object dataObject) {
					ELog.i(dataObject.toString());

				}

				@Override
				protected void onError(int errorCode, String error, Exception e) {
					Bundle extras = new Bundle();
					extras.putInt("code", errorCode);
					extras.putString("error", error);

					ShineFavour favour = null;
					User user = App.SELF;
					// If data.isFavoured is false the reverted state is favoured, so a favour
					// entry for the current user is rebuilt for listeners to re-add; when
					// reverting to not favoured no entry is needed.
					if (!data.isFavoured && user != null) {
						favour = new ShineFavour(user.getId(), user.account, user.avatarUrl);
					}

					ShineFavourEvent event = new ShineFavourEvent(-1, extras, data.id,
							!data.isFavoured, favour, null);
					BaseApplication.dispatchEvent(event);

					// The retry task is submitted after the revert event, so listeners see the
					// revert even if the retry later succeeds.
					if (HTTP.isNeedRetry(errorCode)) {
						HttpRetryBackstageExecutor.submitBackstageTask(params);
					}
				}
			});

			return true;
		}

		return true;
	}

	/**
	 * 更新时光点赞
	 * 
	 * @param dataSource 数据源
	 * @param event 脏数据事件
	 * @param selfId 取消点赞时有效
	 * @return True if find the shine, false otherwise
	 */
	public static boolean updateShineFavours(ArrayList<Shine> dataSource,
			ShineFavourEvent event, int selfId) {
		final int shineId = event.shineId;
		int count = dataSource.size();
		for (int i = 0; i < count; i++) {
			Shine data = dataSource.get(i);
			if (data.id == shineId) {
				updateShineFavours(data, event, selfId);
				return true;
			}
		}
		return false;
	}

	/**
	 * 更新数据
	 * 
	 * @param data 时光数据
	 * @param event 脏数据事件
	 * @param selfId 取消点赞时有效
	 */
	public static void updateShineFavours(Shine data, ShineFavourEvent event, int selfId) {
		data.isFavoured = event.isFavoured;
		if (event.isFavoured) {
			data.favoursTotal++;
			if (event.favour != null) {
				synchronized (data.favours) {
					data.favours.add(0, event.favour);
				}
			}
		} else {
			data.favoursTotal--;
			// With no logged-in user the counter and flag still change but the favour list is left
			// untouched.
			if (App.SELF == null) {
				return;
			}
			// Locks the list so this search and removal cannot interleave with another update on
			// the same list.
			synchronized (data.favours) {
				int index = -1;
				int size = data.favours.size();
				for (int j = 0; j < size; j++) {
					ShineFavour f = data.favours.get(j);
					if (f.id == selfId) {
						index = j;
						break;
					}
				}
				if (index != -1) {
					data.favours.remove(index);
				}
			}
		}
	}

	/**
	 * 提交关注到服务器
	 * 
	 * @param creatorId
	 * @param isRegarded
	 */
	public static boolean regard(final int creatorId, final boolean isRegarded) {
		if (App.SELF == null) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
			return false;
		}

		if (!App.PHONE.isNetworkAvailable()) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
			}
			return false;
		}

		// The fixed-id refusal applies only to unfollowing; following that id goes through.
		if (!isRegarded) {
			if (creatorId == 140347) {
				Activity activity = App.ACTIVITIES.getCurrent();
				if (activity != null) {
					BaseActivity.showToast(activity,
							R.string.disallow_cancel_regard_official_account,
							Toast.LENGTH_SHORT);
				}

				return false;
			}
		}

		// Non-positive ids and a null request both fall through to false without any message.
		if (creatorId > 0) {
			final RequestParams params = HTTP.obtainShineRegard(creatorId, "member",
					App.SELF.getToken());
			if (params != null) {
				OkHttpClient client = App.http;
				Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
				Call call = NBSOkHttp2Instrumentation.newCall(client, request);
				call.enqueue(new JsonHttpResponse() {
					@Override
					protected void onComplete(Object dataObject) {
						ELog.i(dataObject.toString());
					}

					@Override
					protected void onError(int errorCode, String error, Exception e) {
						ELog.e("Error:" + errorCode + " Msg:" + error
								+ " Exception:" + (e == null ? null : e.getMessage()));

						Bundle extras = new Bundle();
						extras.putInt("code", errorCode);
						extras.putString("error", error);

						UserRegardEvent event = new UserRegardEvent(
								9, extras,
								creatorId, !isRegarded);
						BaseApplication.dispatchEvent(event);

						event = new UserRegardEvent(-1,
								extras, creatorId, !isRegarded);
						BaseApplication.dispatchEvent(event);
					}
				});

				return true;
			}
		}

		return false;
	}

	/**
	 * 删除时光
	 * 
	 * @param id
	 * @return
	 */
	public static boolean delete(final int id) {
		if (App.SELF == null) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
			return false;
		}

		if (!App.PHONE.isNetworkAvailable()) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
			}
			return false;
		}

		if (id > 0) {
			final RequestParams params = HTTP.deleteShine(App.SELF.getToken(), id);
			if (params != null) {
				OkHttpClient client = App.http;
				Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
				Call call = NBSOkHttp2Instrumentation.newCall(client, request);
				call.enqueue(new JsonHttpResponse() {
					@Override
					protected void onComplete(Object dataObject) {
						ELog.e(dataObject.toString());

						ShineDeleteEvent event = new ShineDeleteEvent(
								8, id);
						BaseApplication.dispatchEvent(event);
					}

					@Override
					protected void onError(int errorCode, String error, Exception e) {
						ELog.e("Error:" + errorCode + " Msg:" + error
								+ " Exception:" + (e == null ? null : e.getMessage()));

						Bundle extras = new Bundle();
						extras.putInt("code", errorCode);
						extras.putString("error", error);

						ShineDeleteEvent event = new ShineDeleteEvent(
								9, extras, id);
						BaseApplication.dispatchEvent(event);

						event = new ShineDeleteEvent(-1,
								extras, id);
						BaseApplication.dispatchEvent(event);
					}
				});

				return true;
			}
		}

		return false;
	}

	/**
	 * 收藏或取消收藏时光
	 * 
	 * @param id 收藏或取消收藏时光的ID
	 * @param isFavorite 是要收藏还是取消收藏
	 * @return 请求Tag
	 */
	public static String favorite(final int id, final boolean isFavorite) {
		if (App.SELF == null) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
			return null;
		}

		if (!App.PHONE.isNetworkAvailable()) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if (activity != null) {
				BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
			}
			return null;
		}

		if (id > 0) {
			final JsonHttpResponse response = new JsonHttpResponse() {

				@Override
				protected void onComplete(Object jsonData) {
					ELog.i(jsonData.toString());

					FavoriteEvent event = new FavoriteEvent(
							9, id,
							"shpic", isFavorite);
					BaseApplication.dispatchEvent(event);

					event = new FavoriteEvent(10, id,
							"shpic", isFavorite);
					BaseApplication.dispatchEvent(event);
				}

				@Override
				protected void onError(int errorCode, String error, Exception e) {
					ELog.e("Error:" + errorCode + " Msg:" + error + " Exception:"
							+ (e == null ? null : e.getMessage()));
					Bundle extras = new Bundle();
					extras.putInt("code", errorCode);
					extras.putString("error", error);

					FavoriteEvent event = new FavoriteEvent(
							9,
							extras, id, "shpic",
							!isFavorite);
					BaseApplication.dispatchEvent(event);

					event = new FavoriteEvent(-1,
							extras, id, "shpic",
							!isFavorite);
					BaseApplication.dispatchEvent(event);
				}

			};

			final RequestParams params;

			// The same "shpic" type goes to either the add or the remove endpoint, chosen by the
			// requested state.
			if (isFavorite) {
				params = HTTP.addFavorite(String.valueOf(id), "shpic", App.SELF.getToken());
			} else {
				params = HTTP.removeFavorite(String.valueOf(id), "shpic", App.SELF.getToken());
			}

			if (params != null) {
				Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
				OkHttpClient client = App.http;
				Call call = NBSOkHttp2Instrumentation.newCall(client, request);
				call.enqueue(response);
				// The tag is taken from the built request after enqueueing.
				return request.tag().toString();
			}
		}

		return null;
	}

	/**
	 * 查询时光是否已收藏
	 * 
	 * @param id 时光id或专辑id
	 * @param isFavorite
	 * @return True if success request, false otherwise
	 */
	public static boolean obtainFavorite(final int id, final boolean isFavorite) {
		final RequestParams params = HTTP.isFavorite(String.valueOf(id), "shpic",
				App.SELF.getToken());
		if (params != null) {
			OkHttpClient client = App.http;
			Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			Call call = NBSOkHttp2Instrumentation.newCall(client, request);
			call.enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object jsonData) {
					ELog.i(jsonData.toString());

					try {
						JSONObject json = (JSONObject) jsonData;
						// This local shadows the parameter, so the success event carries the
						// server's answer, not the caller's value.
						boolean isFavorite = Tools.getBoolean(json, "isFavorite");
						FavoriteEvent event = new FavoriteEvent(
								9,
								id, "shpic", isFavorite);
						BaseApplication.dispatchEvent(event);
					} catch (Exception e) {
						// A cast or parse failure takes the error path: a fixed code goes in the
						// extras, and events with codes 9 and -1 carry the caller's isFavorite
						// parameter.
						ELog.e(e);
						e.printStackTrace();

						Bundle extras = new Bundle();
						extras.putInt("code", -99999);
						FavoriteEvent event = new FavoriteEvent(9,
								extras, id, "shpic", isFavorite);
						BaseApplication.dispatchEvent(event);

						event = new FavoriteEvent(-1, extras,
								id, "shpic", isFavorite);
						BaseApplication.dispatchEvent(event);
					}
				}

				@Override
				protected void onError(int errorCode, String error, Exception e) {
					ELog.e("Error:" + errorCode + " Msg:" + error + " Exception:"
							+ (e == null ? null : e.getMessage()));

					// Network errors dispatch the same pair of events as a parse failure, with the
					// real error code and message in the extras.
					Bundle extras = new Bundle();
					extras.putInt("code", errorCode);
					extras.putString("error", error);
					FavoriteEvent event = new FavoriteEvent(9,
							extras, id, "shpic", isFavorite);
					BaseApplication.dispatchEvent(event);
					event = new FavoriteEvent(-1, extras, id,
							"shpic", isFavorite);
					BaseApplication.dispatchEvent(event);
				}
			});

			return true;
		}

		return false;
	}
}
