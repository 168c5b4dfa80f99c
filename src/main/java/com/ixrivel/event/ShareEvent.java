/*
 * Event that asks for a share of a link with an icon, a title, per-platform text and optional
 * pictures, and can travel through a Parcel. The two shorter constructors copy one content string
 * into all five per-platform content fields, and the longest takes each one separately. The base
 * fields are written and read first, then this class's fields, in one fixed order.
 */
package com.ixrivel.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

import java.util.ArrayList;
import java.util.List;

public class ShareEvent extends HSZEventManager.HSZEvent {

	public static final Parcelable.Creator<ShareEvent> CREATOR = new Parcelable.Creator<ShareEvent>() {
		@Override
		public ShareEvent[] newArray(int size) {
			return new ShareEvent[size];
		}

		@Override
		public ShareEvent createFromParcel(Parcel source) {
			return new ShareEvent(source);
		}
	};
	
	public final int mode;
	public final String uri;
	public final String iconUri;
	public final String title;
	public final String weiboContent;
	public final String weixinSessionContent;
	public final String weixinCircleContent;
	public final String qqSessionContent;
	public final String qqZoneContent;
	/**
	 * Every constructor leaves this list empty; in the shown code it is filled only from a Parcel
	 * or by callers adding to this public list. The capacity of one only sizes the backing array.
	 */
	public final List<PictureUri> picturesUri = new ArrayList<ShareEvent.PictureUri>(1);

	public ShareEvent(Bundle bundle, int mode, String uri, String iconUri, String title, String content) {
		super(5, bundle);
		this.mode = mode;
		this.uri = uri;
		this.iconUri = iconUri;
		this.title = title;
		this.weiboContent = this.weixinSessionContent = this.weixinCircleContent = this.qqSessionContent = this.qqZoneContent = content;
	}

	/**
	 * Same as the constructor above, with mode fixed at 0.
	 */
	public ShareEvent(Bundle bundle, String uri, String iconUri, String title, String content) {
		super(5, bundle);
		this.mode = 0;
		this.uri = uri;
		this.iconUri = iconUri;
		this.title = title;
		this.weiboContent = this.weixinSessionContent = this.weixinCircleContent = this.qqSessionContent = this.qqZoneContent = content;
	}
	
	public ShareEvent(int type, Bundle bundle, int mode, String uri, String iconUri, String title, String weiboContent, String weixinSessionContent,
			String weixinCircleContent, String qqSessionContent, String qqZoneContent) {
		super(5, bundle);
		this.mode = mode;
		this.uri = uri;
		this.iconUri = iconUri;
		this.title = title;
		this.weiboContent = weiboContent;
		this.weixinSessionContent = weixinSessionContent;
		this.weixinCircleContent = weixinCircleContent;
		this.qqSessionContent = qqSessionContent;
		this.qqZoneContent = qqZoneContent;
	}

	/**
	 * Order must mirror writeToParcel exactly: mode, uri, icon, title, the five content strings in
	 * the same sequence, then the picture list. All of these are plain strings, so swapping two
	 * reads would silently put text in the wrong field.
	 */
	protected ShareEvent(Parcel source) {
		super(source);
		this.mode = source.readInt();
		this.uri = source.readString();
		this.iconUri = source.readString();
		this.title = source.readString();
		this.weiboContent = source.readString();
		this.weixinSessionContent = source.readString();
		this.weixinCircleContent = source.readString();
		this.qqSessionContent = source.readString();
		this.qqZoneContent = source.readString();
		source.readTypedList(picturesUri, PictureUri.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.mode);
		dest.writeString(this.uri);
		dest.writeString(this.iconUri);
		dest.writeString(this.title);
		dest.writeString(this.weiboContent);
		dest.writeString(this.weixinSessionContent);
		dest.writeString(this.weixinCircleContent);
		dest.writeString(this.qqSessionContent);
		dest.writeString(this.qqZoneContent);
		// writeTypedList records the count and then each picture, so an empty list comes back
		// empty.
		dest.writeTypedList(this.picturesUri);
	}
	
	/**
	 * A picture to share, given as a url and a local path; writeToParcel and the private Parcel
	 * constructor handle them in that same order.
	 */
	public static final class PictureUri implements Parcelable {

		public static final Parcelable.Creator<PictureUri> CREATOR = new Parcelable.Creator<PictureUri>() {
			@Override
			public PictureUri[] newArray(int size) {
				return new PictureUri[size];
			}

			@Override
			public PictureUri createFromParcel(Parcel source) {
				return new PictureUri(source);
			}
		};
		
		public final String url;
		public final String local;
		
		public PictureUri(String url, String local) {
			this.url = url;
			this.local = local;
		}
		private PictureUri(Parcel source) {
			this.url = source.readString();
			this.local = source.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.url);
			dest.writeString(this.local);
		}
		
	}
}
