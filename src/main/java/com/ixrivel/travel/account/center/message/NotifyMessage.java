/*
 * A single notification parsed from a server JSON object, exposed to rows through
 * INotificationProvider. It is Parcelable so lists survive saved state. The JSON constructor maps
 * server keys to fields and derives id from the type. The Parcel constructor reads fields in the
 * same order writeToParcel writes them, and NotifyComment appends its own fields after these.
 * MessageListDataWrapper carries one page of these items together with its paging values.
 */
package com.ixrivel.travel.account.center.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;

import elmevan.util.Tools;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessage implements Parcelable, INotificationProvider {

	/**
	 * Carries one page of notifications; the fragment reads its page, nextPage, isClear and data.
	 */
	public static class MessageListDataWrapper extends ListDataWrapper<NotifyMessage> {

		public static final Parcelable.Creator<MessageListDataWrapper> CREATOR = new Parcelable.Creator<MessageListDataWrapper>() {
			
			@Override
			public MessageListDataWrapper createFromParcel(Parcel in) {
				return new MessageListDataWrapper(in);
			}
			
			@Override
			public MessageListDataWrapper[] newArray(int size) {
				return new MessageListDataWrapper[size];
			}
		};
		
		public MessageListDataWrapper(int page, int nextPage, int total, boolean isClear, List<NotifyMessage> dataSource) {
			super(NotifyMessage.class.getName(), page, nextPage, total, isClear, dataSource);
		}

		public MessageListDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(NotifyMessage.class.getName(), page, nextPage, total, isClear);
		}
		
		public MessageListDataWrapper(Parcel in) {
			super(in);
		}
		
	}
	
	public static final Parcelable.Creator<NotifyMessage> CREATOR = new Parcelable.Creator<NotifyMessage>() {
		
		@Override
		public NotifyMessage[] newArray(int size) {
			return new NotifyMessage[size];
		}
		
		@Override
		public NotifyMessage createFromParcel(Parcel source) {
			return new NotifyMessage(source);
		}
	};

	/**
	 * This is the picture id for type "pic" and the member id otherwise; NotificationItem opens a
	 * screen with it.
	 */
	private int id;
	private String type;
	private int userId;
	private String userName;
	private String userAvatarUrl;
	private String content;
	private Date time;
	private String picUrl;
	
	/**
	 * Leaves every field at its default for the setters to fill.
	 */
	public NotifyMessage() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order must be mirrored in the Parcel constructor, and in
		// NotifyComment, which appends after these fields.
		dest.writeString(type);
		dest.writeInt(id);
		dest.writeInt(userId);
		dest.writeString(userName);
		dest.writeString(userAvatarUrl);
		dest.writeString(content);
		// The time goes out as epoch milliseconds and is rebuilt as a Date on read.
		dest.writeLong(time.getTime());
		dest.writeString(picUrl);
	}

	public NotifyMessage(Parcel in) {
		type = in.readString();
		id = in.readInt();
		userId = in.readInt();
		userName = in.readString();
		userAvatarUrl = in.readString();
		content = in.readString();
		time = new Date(in.readLong());
		picUrl = in.readString();
	}
	
	public NotifyMessage(JSONObject obj) throws JSONException {
		type = obj.optString("clickType");
		userId = Tools.getInt(obj, "memberId");
		userName = obj.optString("memberName");
		userAvatarUrl = obj.optString("memberIcon");
		content = obj.optString("message");
		// the server sends seconds
		time = new Date(Tools.getLong(obj, "time") * 1000L);
		picUrl = obj.optString("showPic");
		
		// picture notifications point at the picture, all others at the member
		if ("pic".equals(type)) {
			// For a picture, the id comes from "dataId" rather than the sender.
			id = Tools.getInt(obj, "dataId");
		} else {
			id = userId;
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int getUserId() {
		return userId;
	}

	@Override
	public String getAvatarUrl() {
		return userAvatarUrl;
	}

	@Override
	public String getTitle() {
		// The row's title is the sender's name.
		return userName;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public String getPicUrl() {
		return picUrl;
	}

}
