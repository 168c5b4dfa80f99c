/*
 * Holds what was chosen for one post (text, topic, tag, place, coordinates, filtered images, share
 * flags, creation time), passes it between components as a Parcelable and builds the two server
 * requests the publish executor uses. toShine turns it into a local Shine with one file-based
 * cover per image. publish builds the post-creating request from set fields only, and upload
 * builds one multipart request per image. The parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.ixrivel.travel.shine.publish;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShinePicture;
import com.ixrivel.travel.shine.ShineTag;
import com.ixrivel.travel.shine.ShineTopic;
import com.ixrivel.travel.shine.publish.imagefilter.ImageItem;

import elmevan.http.Method;
import elmevan.http.RequestParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublishData implements Parcelable {

	public static final String REQ_PUBLISH = "shinepic/addPicHolder";

	public static final String REQ_UPLOAD = "shinepic/addPicDetail";

	public int state = 2;

	/**
	 * 0 means a new post; a non-zero id makes the executor add images to that post.
	 */
	public int postId;

	String shareUrl;

	String content;

	public int topicId;

	String topic;

	int tagId;

	String tagName;

	String tagLabel;

	String tagLabelData;

	int countryId;

	String country;

	int cityId;

	String city;

	int cityType;

	int poiId;

	String poi;

	double lat;

	double lng;

	/**
	 * Package-private, so instances are filled by code in this package or come from a parcel.
	 */
	PublishData() {
	}

	List<ImageItem> images;

	/**
	 * Milliseconds; used as the Shine date, in the task id and, divided by 1000, in the relational
	 * id.
	 */
	long createAt;

	boolean isShareQq;

	boolean isShareWeixin;

	boolean isShareWeibo;

	/**
	 * Topic and tag are attached only when their ids are positive; with null images there are no
	 * covers, otherwise the first cover is also the main cover.
	 */
	public Shine toShine(User creator) {
		Shine shine = new Shine();
		shine.id = postId;
		shine.content = content;
		shine.countryId = countryId;
		shine.country = country;
		shine.cityId = cityId;
		shine.city = city;
		shine.poiId = poiId;
		shine.poi = poi;
		if (topicId > 0)
			shine.topic = new ShineTopic(topicId, topic, null);
		if (tagId > 0)
			shine.tag = new ShineTag(tagId, tagName, tagLabel, tagLabelData);
		shine.createAt = new Date(createAt);
		shine.creator = new BaseUser(creator.getId(), creator.nickname, creator.avatarUrl, creator.easemobId,
				creator.role);
		for (int i = 0, length = images == null ? 0 : images.size(); i < length; ++i) {
			ImageItem itemImage = images.get(i);
			ShinePicture shinePic = new ShinePicture(ImageDownloader.Scheme.FILE.wrap(itemImage.filteredPath));
			shine.covers.add(shinePic);
			if (i == 0)
				shine.cover = shinePic;
		}
		return shine;
	}

	/**
	 * Images is always a fresh list, so a copy read from a parcel never has null images.
	 */
	private PublishData(Parcel in) {
		postId = in.readInt();
		shareUrl = in.readString();
		content = in.readString();
		topicId = in.readInt();
		topic = in.readString();
		tagId = in.readInt();
		tagName = in.readString();
		tagLabel = in.readString();
		tagLabelData = in.readString();
		countryId = in.readInt();
		country = in.readString();
		cityId = in.readInt();
		city = in.readString();
		cityType = in.readInt();
		poiId = in.readInt();
		poi = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		createAt = in.readLong();
		// Booleans travel as 1 or 0.
		isShareQq = in.readInt() == 1;
		isShareWeixin = in.readInt() == 1;
		isShareWeibo = in.readInt() == 1;
		images = new ArrayList<ImageItem>();
		in.readTypedList(images, ImageItem.CREATOR);
		state = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(postId);
		dest.writeString(shareUrl);
		dest.writeString(content);
		dest.writeInt(topicId);
		dest.writeString(topic);
		dest.writeInt(tagId);
		dest.writeString(tagName);
		dest.writeString(tagLabel);
		dest.writeString(tagLabelData);
		dest.writeInt(countryId);
		dest.writeString(country);
		dest.writeInt(cityId);
		dest.writeString(city);
		dest.writeInt(cityType);
		dest.writeInt(poiId);
		dest.writeString(poi);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeLong(createAt);
		dest.writeInt(isShareQq ? 1 : 0);
		dest.writeInt(isShareWeixin ? 1 : 0);
		dest.writeInt(isShareWeibo ? 1 : 0);
		dest.writeTypedList(images);
		dest.writeInt(state);
	}

	public static final Parcelable.Creator<PublishData> CREATOR = new Parcelable.Creator<PublishData>() {

		@Override
		public PublishData createFromParcel(Parcel in) {
			return new PublishData(in);
		}

		@Override
		public PublishData[] newArray(int size) {
			return new PublishData[size];
		}
	};

	/**
	 * Needs at least one image.
	 */
	public String getFirstCoverPath() {
		return images.get(0).filteredPath;
	}

	public static RequestParams publish(String token, PublishData data) {
		RequestParams requestParams = null;
		try {
			Method method = Method.POST;
			TreeMap<String, String> params = new TreeMap<String, String>();
			// picTotal is left out when there are no images; the TreeMap keeps the keys sorted.
			int picTotal = data.images == null ? 0 : data.images.size();
			if (picTotal > 0) {
				params.put("picTotal", String.valueOf(picTotal));
			}

			if (!TextUtils.isEmpty(data.content)) {
				params.put("intro", data.content);
			}

			if (data.topicId > 0) {
				params.put("topicId", String.valueOf(data.topicId));
			}

			if (data.tagId > 0) {
				params.put("tagId", String.valueOf(data.tagId));
			}

			if (!TextUtils.isEmpty(data.tagLabelData)) {
				params.put("tagVal", data.tagLabelData);
			}

			if (data.countryId > 0) {
				params.put("countryId", String.valueOf(data.countryId));
			}

			if (data.cityId > 0) {
				params.put("cityId", String.valueOf(data.cityId));
			}

			if (data.cityType > 0) {
				params.put("cityType", String.valueOf(data.cityType));
			}

			if (data.poiId > 0) {
				params.put("poiId", String.valueOf(data.poiId));
			}

			// Sent only when both coordinates are non-zero, with six decimals and US symbols so
			// the separator is a dot: 1.5 becomes 1.500000.
			if (data.lat != 0.0 && data.lng != 0.0) {
				DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
				params.put("lat", format.format(data.lat));
				params.put("lng", format.format(data.lng));
			}

			params.put("loginToken", token);

			String uri = "https://service.travel-shine.example/" + REQ_PUBLISH;
			// Returns null if any step above throws.
			requestParams = new RequestParams(uri, method, HTTP.createBaseHeaders(),
					HTTP.addCommonParams(params, method), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestParams;
	}

	/**
	 * Sends one image under the form field upLoadFile; picId and itemId go as given, and the
	 * executor passes 0 for both.
	 */
	public static RequestParams upload(String token, int picId, int itemId, String file) {
		RequestParams requestParams = null;
		try {
			Method method = Method.POST;
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("picId", String.valueOf(picId));
			params.put("itemId", String.valueOf(itemId));
			params.put("loginToken", token);

			List<NameValuePair> files = new ArrayList<NameValuePair>(1);
			files.add(new BasicNameValuePair("upLoadFile", file));

			String uri = "https://service.travel-shine.example/" + REQ_UPLOAD;
			requestParams = new RequestParams(uri, method, HTTP.createBaseHeaders(),
					HTTP.addCommonParams(params, method), files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestParams;
	}
}
