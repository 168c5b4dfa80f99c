/*
 * Models one recommendation entry built from a server JSON object. Each entry holds counts of
 * visits, wishes and follows, the viewer's own flag for each, a cover and share link, and a list
 * of child InfoItem entries. An object comes either from the JSON constructor, which runs
 * parseJson, or from a Parcel, and both paths first run the no-argument constructor that creates
 * the child list. InfoType maps the server's type string to the classes used to build and show an
 * entry, and translateType turns that string into a constant. The fields are protected, and code
 * in the same package, such as InfoHeaderView, reads and changes them in place.
 */
package com.ixrivel.shine.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.post.Post;

import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪荐的Item，有可能是国家，城市或POI地点
 *
 */
public class Info implements Parcelable {

    /**
     * Maps the server's type string to an InfoType; returns null for null or any string other than
     * "country", "city", "poi" or "topic".
     */
    public static InfoType translateType(final String type) {
        // Each comparison calls equals on the constant's own string, so a null argument matches
        // nothing and falls through to null instead of throwing.
        InfoType topicType = null;
        if (InfoType.COUNTRY.type().equals(type)) topicType = InfoType.COUNTRY;
        else if (InfoType.CITY.type().equals(type)) topicType = InfoType.CITY;
        else if (InfoType.POI.type().equals(type)) topicType = InfoType.POI;
        else if (InfoType.TOPIC.type().equals(type)) topicType = InfoType.TOPIC;

        return topicType;
    }

	/**
	 * List wrapper for Info entries that hands the Info class name plus the paging values (page,
	 * next page, total, clear flag) to ListDataWrapper.
	 */
	public static class InfoListDataWrapper extends ListDataWrapper<Info> {
		
		/**
		 * Lets Android rebuild wrappers from a Parcel through the Parcel constructor below.
		 */
		public static final Creator<InfoListDataWrapper> CREATOR = new Creator<InfoListDataWrapper>() {

			@Override
			public InfoListDataWrapper createFromParcel(Parcel p) {
				return new InfoListDataWrapper(p);
			}

			@Override
			public InfoListDataWrapper[] newArray(int size) {
				return new InfoListDataWrapper[size];
			}
		};
		
		public InfoListDataWrapper(int page, int nextPage, int total, boolean isClear, List<Info> dataSource) {
			super(Info.class.getName(), page, nextPage, total, isClear, dataSource);
		}

		public InfoListDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(Info.class.getName(), page, nextPage, total, isClear);
		}
		
		public InfoListDataWrapper(Parcel p) {
			super(p);
		}
	}
    
    protected int id;

    protected String name;

    protected String description;

    protected String coverUrl;

    protected String shareUrl;

    /**
     * Raw server type string, stored as-is without being checked against InfoType, and sent back
     * with the go-state and follow requests.
     */
    protected String type;

    /** 我去过的数量 */
    protected int hadGoneCount, wantGoCount, regardCount;

    /** 我去过, 我想去 */
    protected boolean hadGone, wantGo, isRegard;

    /**
     * Child entries parsed from the "list" array or read from a Parcel. The list is final and
     * created once in the no-argument constructor, so it is never null and is only appended to.
     */
    protected final List<InfoItem> items;

    /**
     * 请使用Info(JSONObject json) 构造新的对象，内部会调用parseJson
     *
     */
    protected Info() {
        this.items = new ArrayList<InfoItem>();
    }

    /* Parcelable */
    public static final Creator<Info> CREATOR = new Creator<Info>() {

		@Override
		public Info[] newArray(int size) {
			return new Info[size];
		}

		@Override
		public Info createFromParcel(Parcel p) {
			return new Info(p);
		}
	};
    
	@Override
	public void writeToParcel(Parcel p, int flags) {
        // Field order here is the wire format: Info(Parcel) must read the same values in the same
        // order, or every later field is misread. Booleans go out as 1 or 0.
        p.writeInt(id);
        p.writeString(type);
        p.writeString(name);
        p.writeString(description);
        p.writeString(coverUrl);
        p.writeString(shareUrl);
        p.writeInt(hadGoneCount);
        p.writeInt(wantGoCount);
        p.writeInt(regardCount);
        p.writeInt(hadGone ? 1 : 0);
        p.writeInt(wantGo ? 1 : 0);
        p.writeInt(isRegard ? 1 : 0);
        p.writeTypedList(items);
	}
	
	protected Info(Parcel p) {
		// Runs the no-argument constructor first so items exists before readTypedList fills it.
		this();
		id = p.readInt();
		type = p.readString();
		name = p.readString();
		description = p.readString();
		coverUrl = p.readString();
		shareUrl = p.readString();
		hadGoneCount = p.readInt();
		wantGoCount = p.readInt();
		regardCount = p.readInt();
		// Only exactly 1 reads back as true, matching the 1/0 written by writeToParcel.
		hadGone = p.readInt() == 1;
		wantGo = p.readInt() == 1;
		isRegard = p.readInt() == 1;
        p.readTypedList(items, InfoItem.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
    public Info(JSONObject json) throws JSONException {
    	this();
        parseJson(json);
    }

    protected void parseJson(final JSONObject json) throws JSONException {

        // Server keys differ from field names. "desc" feeds description, "isGoTo"/"goToCount" feed
        // the been-there pair, "isWantGo"/"wantGoCount" the want-to-go pair and
        // "isFollow"/"followCount" the follow pair. optString yields an empty string, not null,
        // for a missing key.
        this.id = Tools.getInt(json, "id");
        this.name = json.optString("name");
        this.description = json.optString("desc");
        this.type = json.optString("type");

        this.hadGone = Tools.getBoolean(json, "isGoTo");
        this.hadGoneCount = Tools.getInt(json, "goToCount");

        this.wantGo = Tools.getBoolean(json, "isWantGo");
        this.wantGoCount = Tools.getInt(json, "wantGoCount");

        this.isRegard = Tools.getBoolean(json, "isFollow");
        this.regardCount = Tools.getInt(json, "followCount");

        JSONArray arr = json.optJSONArray("list");
        // A missing or non-array "list" gives a count of 0 and no children. An element that is not
        // an object makes getJSONObject throw JSONException, which escapes to the caller and
        // aborts construction.
        final int childCount = arr == null ? 0 : arr.length();
		for (int i = 0; i < childCount; ++i) {
            this.items.add(new InfoItem(arr.getJSONObject(i)));
        }

        // "path" may be an array or a plain string. For an array the first entry becomes the
        // cover, so ["a.jpg","b.jpg"] gives "a.jpg"; a string is used directly. An empty array or
        // any other value leaves coverUrl null.
        final Object obj = json.opt("path");
        if (obj instanceof JSONArray) {
            arr = (JSONArray) obj;
            if (arr.length() > 0) {
                this.coverUrl = arr.getString(0);
            }
        } else if (obj instanceof String) {
            this.coverUrl = (String) obj;
        }

        // share
        JSONObject jsonObj = json.optJSONObject("share");
        // Without a "share" object, shareUrl stays null.
        if (jsonObj != null) this.shareUrl = jsonObj.optString("url");
    }

    public int getShownTotal() {
        // Counts only the children parsed into items, not any total reported by the server.
        return this.items.size();
    }

    /**
     * @param position - 闪荐项的索引
     */
    public InfoItem getItem(int position) {
        // List.get throws IndexOutOfBoundsException unless 0 <= position < getShownTotal().
        return this.items.get(position);
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    /**
     * Each constant supplies the server string and three classes. All four use Info as typeClass
     * and Post as newsClass, while hotsClass is InfoItem for COUNTRY and CITY and Post for POI and
     * TOPIC.
     */
    public enum InfoType {
        COUNTRY {
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#type()
			 */
			@Override
            public String type() {
                return "country";
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#typeClass()
			 */
			@Override
            public Class<Info> typeClass() {
                return Info.class;
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#newsClass()
			 */
			@Override
            public Class<?> newsClass() {
                return Post.class;
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#hotsClass()
			 */
			@Override
            public Class<?> hotsClass() {
                return InfoItem.class;
            }
        },
        CITY {
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#type()
			 */
			@Override
            public String type() {
                return "city";
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#typeClass()
			 */
			@Override
            public Class<Info> typeClass() {
                return Info.class;
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#newsClass()
			 */
			@Override
            public Class<?> newsClass() {
                return Post.class;
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#hotsClass()
			 */
			@Override
            public Class<?> hotsClass() {
                return InfoItem.class;
            }
        },
        POI {
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#type()
			 */
			@Override
            public String type() {
                return "poi";
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#typeClass()
			 */
			@Override
            public Class<?> typeClass() {
                return Info.class;
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#newsClass()
			 */
			@Override
            public Class<?> newsClass() {
                return Post.class;
            }
            /* (non-Javadoc)
			 * @see com.ixrivel.shine.topic.Info.InfoType#hotsClass()
			 */
			@Override
            public Class<?> hotsClass() {
                return Post.class;
            }
        },
        TOPIC {
            @Override
            public String type() {
                return "topic";
            }

            @Override
            public Class<?> typeClass() {
                return Info.class;
            }

            @Override
            public Class<?> newsClass() {
                return Post.class;
            }

            @Override
            public Class<?> hotsClass() {
                return Post.class;
            }
        };

        /**
         * The string translateType matches against the server's type value.
         */
        public abstract String type();

        /**
         * InfoHeaderView looks up a public constructor taking a JSONObject on this class by
         * reflection, so any class returned here needs one.
         */
        public abstract Class<?> typeClass();

        public abstract Class<?> newsClass();

        public abstract Class<?> hotsClass();
    }
}
