/*
 * A notification that also carries a reply id and a reply name, read from JSON and parceled after
 * the base fields. Its page wrapper and CREATOR follow the same pattern as NotifyMessage, with
 * lists tagged by this class's name.
 */
package com.ixrivel.travel.account.center.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyComment extends NotifyMessage {

	/**
	 * Passes this class's name to ListDataWrapper along with the paging values.
	 */
	public static class MessageListDataWrapper extends ListDataWrapper<NotifyComment> {

		public static final Parcelable.Creator<NotifyComment.MessageListDataWrapper> CREATOR = new Parcelable.Creator<NotifyComment.MessageListDataWrapper>() {
			
			@Override
			public MessageListDataWrapper createFromParcel(Parcel in) {
				return new MessageListDataWrapper(in);
			}
			
			@Override
			public MessageListDataWrapper[] newArray(int size) {
				return new MessageListDataWrapper[size];
			}
		};
		
		public MessageListDataWrapper(int page, int nextPage, int total, boolean isClear, List<NotifyComment> dataSource) {
			super(NotifyComment.class.getName(), page, nextPage, total, isClear, dataSource);
		}

		public MessageListDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(NotifyComment.class.getName(), page, nextPage, total, isClear);
		}
		
		public MessageListDataWrapper(Parcel in) {
			super(in);
		}
		
	}
	
	/**
	 * Rebuilds through the Parcel constructor, which must read fields in the order writeToParcel
	 * writes them.
	 */
	public static final Parcelable.Creator<NotifyComment> CREATOR = new Parcelable.Creator<NotifyComment>() {
		
		@Override
		public NotifyComment[] newArray(int size) {
			return new NotifyComment[size];
		}
		
		@Override
		public NotifyComment createFromParcel(Parcel source) {
			return new NotifyComment(source);
		}
	};
	
	private int replyId;
	private String replyName;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields are written first and these two after, matching the read order in the
		// Parcel constructor.
		super.writeToParcel(dest, flags);
		
		dest.writeInt(replyId);
		dest.writeString(replyName);
	}

	protected NotifyComment(Parcel in) {
		super(in);
		
		replyId = in.readInt();
		replyName = in.readString();
	}
	
	public NotifyComment(JSONObject json) throws JSONException {
		super(json);
		
		// The JSON keys differ from the field names: "reviewId" fills replyId and "reMemName"
		// fills replyName. optString gives an empty string when the key is missing.
		replyId = Tools.getInt(json, "reviewId");
		replyName = json.optString("reMemName");
	}
	
	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	/**
	 * This adds nothing to the base content text.
	 */
	@Override
	public String getContent() {
		return super.getContent();
	}
	
}
