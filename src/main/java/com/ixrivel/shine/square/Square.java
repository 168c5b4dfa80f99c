/*
 * Models one square entry on top of Info, adding pinned and official flags, post and favour
 * counts, and the creator's id, name and avatar URL. An instance is built either from a server
 * JSON object or from a Parcel, and writeToParcel is the exact inverse of the Parcel constructor.
 * The nested InfoListDataWrapper carries one page of squares with its paging values, so a whole
 * list can be parcelled as well.
 */
package com.ixrivel.shine.square;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.topic.Info;

import elmevan.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场
 *
 */
public class Square extends Info implements ITopic {

	/**
	 * Rebuilds a Square through the Parcel constructor, so the read order there decides what each
	 * field gets back.
	 */
	public static final Parcelable.Creator<Square> CREATOR = new Parcelable.Creator<Square>() {

		@Override
		public Square createFromParcel(Parcel source) {
			return new Square(source);
		}

		@Override
		public Square[] newArray(int size) {
			return new Square[size];
		}
	};

	protected boolean isTop;
	protected boolean isOfficial;
	protected int postTotal;
	protected int favourTotal;
	protected int creatorId;
	protected String creatorName;
	protected String creatorAvatarUrl;

	/**
	 * Info's part is read first by super, then the fields in the same order writeToParcel writes
	 * them; reordering either side shifts every later value. Booleans travel as ints, so only 1
	 * reads back as true.
	 */
	public Square(Parcel source) {
		super(source);
		isTop = source.readInt() == 1;
		isOfficial = source.readInt() == 1;
		postTotal = source.readInt();
		favourTotal = source.readInt();
		creatorId = source.readInt();
		creatorName = source.readString();
		creatorAvatarUrl = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(isTop ? 1 : 0);
		dest.writeInt(isOfficial ? 1 : 0);
		dest.writeInt(postTotal);
		dest.writeInt(favourTotal);
		dest.writeInt(creatorId);
		dest.writeString(creatorName);
		dest.writeString(creatorAvatarUrl);
	}
	
	/**
	 * Server keys differ from field names: postTotal comes from "picCount", favourTotal from
	 * "chanCount" and creatorId from "memberId". optString does not throw when nickName or avatar
	 * is absent, unlike a plain getString.
	 */
	public Square(JSONObject json) throws JSONException{
		super(json);
		isTop=Tools.getBoolean(json, "isTop");
		isOfficial=Tools.getBoolean(json, "isofficial");
		postTotal=Tools.getInt(json, "picCount");
		favourTotal=Tools.getInt(json, "chanCount");
		creatorId=Tools.getInt(json, "memberId");
		creatorName=json.optString("nickName");
		creatorAvatarUrl=json.optString("avatar");
	}
	

	@Override
	public int getCreatorId() {
		return creatorId;
	}

	@Override
	public String getCreatorAvatarUrl() {
		return creatorAvatarUrl;
	}

	/**
	 * The total shown for a square is its post count; favourTotal is not reported here.
	 */
	@Override
	public int getTotal() {
		return postTotal;
	}

	@Override
	public boolean isOfficial() {
		return isOfficial;
	}

	/**
	 * A square has no separate essence mark; the pinned flag is the one shown.
	 */
	@Override
	public boolean isEssence() {
		return isTop;
	}

	/**
	 * Tags the list with Square's class name, passed to ListDataWrapper with each page's paging
	 * values and items.
	 */
	public static class InfoListDataWrapper extends ListDataWrapper<Square> {
		
		public static final Parcelable.Creator<InfoListDataWrapper> CREATOR = new Parcelable.Creator<InfoListDataWrapper>() {

			@Override
			public InfoListDataWrapper createFromParcel(Parcel source) {
				return new InfoListDataWrapper(source);
			}

			@Override
			public InfoListDataWrapper[] newArray(int size) {
				return new InfoListDataWrapper[size];
			}
		};

		public InfoListDataWrapper(int page, int nextPage, int total, boolean isClear, List<Square> dataSource) {
			super(Square.class.getName(), page, nextPage, total, isClear, dataSource);
		}

		public InfoListDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(Square.class.getName(), page, nextPage, total, isClear);
		}

		public InfoListDataWrapper(Parcel source) {
			super(source);
		}
	}
}
