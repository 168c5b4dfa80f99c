/*
 * Holds one picture post and moves it between JSON, Parcel and in-memory copies. The JSON
 * constructor reads the post fields from the "pi" object and optional favour and comment arrays
 * from "ch" and "re" next to it. The Parcel constructor and writeToParcel must keep the same field
 * order. The static delete and favour methods send requests through App.http and report results
 * with local broadcasts. favour changes the post before the server answers, toggleFavour locks the
 * post instance, and copyFrom locks each list while replacing it.
 */
package com.ixrivel.shine.post;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.topic.detail.IDetailInfo;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.user.UserProfile;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Parcelable, IDetailInfo{

	/**
	 * ACTION_TYPE_DELETE is the action that delete() broadcasts, with the removed post's id under
	 * "data".
	 */
	public static final String	ACTION_TYPE_UPDATE					= "com.ixrivel.shine.post.Post.Update";
	public static final String	ACTION_TYPE_DELETE_CONFIRM			= "com.ixrivel.shine.post.Post.DeleteConfirm";
	public static final String	ACTION_TYPE_DELETE_CONFIRM_HIDE		= "com.ixrivel.shine.post.Post.DeleteConfirmHide";
	public static final String	ACTION_TYPE_DELETE					= "com.ixrivel.shine.post.Post.Delete";
	/**
	 * Type tag returned by getType() for every post.
	 */
	public static final String	TYPE								= "pic";

	protected int				id;
	protected String			content;
	/**
	 * Set from the server's seconds value, or to the parse time when that value is absent.
	 */
	protected Date				createAt;
	protected boolean			isRegardedAuthor;
	protected boolean			isFavoured;
	protected boolean			isFavorited;
	/**
	 * Count reported by the server, kept apart from covers.size(), which holds only the paths that
	 * were sent.
	 */
	protected int				totalCovers;
	protected int				totalFavours;
	protected int				totalComments;
	protected String			author;
	protected int				authorId;
	protected String			authorAvatarUrl;
	protected String			authorImId;
	protected int				authorRole;
	protected String			country;
	protected int				countryId;
	protected String			city;
	protected int				cityId;
	protected String			poi;
	protected int				poiId;
	protected int				topicId;
	protected String			topic;
	/**
	 * Display size of the first cover scaled to a target width; both stay 0 unless the JSON
	 * constructor could compute them.
	 */
	protected int				firstCoverWidth;
	protected int				firstCoverHeight;
	protected String			shareUrl;
	/**
	 * The lists are final and filled in place; getters hand out these same instances, so changes
	 * made by callers change the post.
	 */
	protected final List<String>	covers						= new ArrayList<String>();
	protected final List<Tag>		tags						= new ArrayList<Tag>();
	protected final List<Favour>	favours						= new ArrayList<Favour>();
	protected final List<Comment>	comments					= new ArrayList<Comment>();

	public static final
	Creator<Post> CREATOR	= new Creator<Post>() {
		@Override
		public Post createFromParcel(Parcel source) {
			return new Post(source);
		}

		@Override
		public Post[] newArray(int size) {
			return new Post[size];
		}
	};

	public Post() {
	}

	/**
	 * Field initializers run before copyFrom, so the lists already exist when it fills them.
	 */
	public Post(Post another) {
		copyFrom(another);
	}

	public Post(JSONObject json, int targetImageWidth) throws JSONException {
		// getJSONObject throws JSONException when "pi" is missing, so the whole post fails to
		// parse.
		JSONObject jsonPost = json.getJSONObject("pi");
		id = Tools.getInt(jsonPost, "id");
		content = jsonPost.optString("desc");
		// createTimes is in seconds, hence the 1000L factor: 1500000000 becomes 1500000000000 ms.
		// Without it the current time is used, so createAt is never null after this constructor.
		createAt = new Date(jsonPost.has("createTimes") ? Tools.getLong(jsonPost, "createTimes") * 1000l : System.currentTimeMillis());
		isRegardedAuthor = Tools.getBoolean(jsonPost, "isFollow");
		isFavoured = Tools.getBoolean(jsonPost, "isChan");
		isFavorited = Tools.getBoolean(jsonPost, "isFavorite");
		totalCovers = Tools.getInt(jsonPost, "count");
		totalFavours = Tools.getInt(jsonPost, "chanCount");
		totalComments = Tools.getInt(jsonPost, "reviewCount");
		author = jsonPost.optString("authorName");
		authorAvatarUrl = jsonPost.optString("authorImg");
		// The id fields are read only when their key is present and otherwise stay 0.
		if (jsonPost.has("memId")) {
			authorId = Tools.getInt(jsonPost, "memId");
		}
		authorImId = jsonPost.optString("easeMobUserName");
		authorRole = UserProfile.json2role(jsonPost.optString("role"));
		country = jsonPost.optString("countryCnName");
		if (jsonPost.has("countryId")) {
			countryId = Tools.getInt(jsonPost, "countryId");
		}
		city = jsonPost.optString("cityCnName");
		if (jsonPost.has("cityId")) {
			cityId = Tools.getInt(jsonPost, "cityId");
		}
		poi = jsonPost.optString("poiCnName");
		if (jsonPost.has("poiId")) {
			poiId = Tools.getInt(jsonPost, "poiId");
		}
		// The topic name is read only when topicId is present, so topic stays null without it.
		if (jsonPost.has("topicId")) {
			topicId = Tools.getInt(jsonPost, "topicId");
			topic = jsonPost.optString("topicName");
		}
		JSONObject jsonSize = jsonPost.optJSONObject("listPicWithSize");
		// Keeps the first cover's aspect ratio at the target width: an 800x600 picture with target
		// 400 gives 400 * 600 / 800 = 300, with integer division dropping any remainder. A target
		// of 0 (the one-argument constructor) or a non-positive width or height leaves both values
		// at 0.
		if (jsonSize != null && targetImageWidth > 0) {
			int w = Tools.getInt(jsonSize, "width");
			int h = Tools.getInt(jsonSize, "height");
			if (w > 0 && h > 0) {
				firstCoverWidth = targetImageWidth;
				firstCoverHeight = firstCoverWidth * h / w;
			}
		}
		JSONObject jsonShare = jsonPost.optJSONObject("share");
		if (jsonShare != null) {
			shareUrl = jsonShare.optString("url");
		}
		// "path" may be a single string or an array of strings; any other type or a missing key
		// leaves covers empty.
		Object obj = jsonPost.opt("path");
		if (obj instanceof String) {
			covers.add((String) obj);
		} else if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			int length = jsonArray.length();
			for (int i = 0; i < length; ++i) {
				covers.add(jsonArray.getString(i));
			}
		}
		// tagIds and tagNames are parallel comma-separated lists matched by index. Fewer names
		// than ids throws ArrayIndexOutOfBoundsException, a non-numeric id throws
		// NumberFormatException, and a missing "tagNames" throws JSONException.
		String tmp = jsonPost.optString("tagIds");
		if (!TextUtils.isEmpty(tmp)) {
			String[] tagIds = tmp.split(",");
			String[] tagNames = jsonPost.getString("tagNames").split(",");
			for (int i = 0; i < tagIds.length; ++i) {
				Tag tag = new Tag(Integer.parseInt(tagIds[i]));
				tag.text = tagNames[i];
				tags.add(tag);
			}
		}
		// "ch" and "re" are read from the outer object, not from "pi".
		if (json.has("ch")) {
			JSONArray jsonFavours = json.getJSONArray("ch");
			final int length = jsonFavours.length();
			for (int i = 0; i < length; ++i) {
				JSONObject jsonFavour = jsonFavours.getJSONObject(i);
				favours.add(new Favour(jsonFavour));
			}
		}
		if (json.has("re")) {
			JSONArray jsonComments = json.getJSONArray("re");
			final int length = jsonComments.length();
			for (int i = 0; i < length; ++i) {
				JSONObject jsonComment = jsonComments.getJSONObject(i);
				comments.add(new Comment(jsonComment));
			}
		}
	}

	public Post(JSONObject json) throws JSONException {
		// A target width of 0 skips the first-cover size calculation.
		this(json, 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one without the other
	 * shifts every later field.
	 */
	protected Post(Parcel in) {
		id = in.readInt();
		content = in.readString();
		createAt = new Date(in.readLong());
		isRegardedAuthor = in.readInt() == 1;
		isFavoured = in.readInt() == 1;
		isFavorited = in.readInt() == 1;
		totalCovers = in.readInt();
		totalFavours = in.readInt();
		totalComments = in.readInt();
		author = in.readString();
		authorId = in.readInt();
		authorAvatarUrl = in.readString();
		authorImId = in.readString();
		authorRole = in.readInt();
		country = in.readString();
		countryId = in.readInt();
		city = in.readString();
		cityId = in.readInt();
		poi = in.readString();
		poiId = in.readInt();
		topicId = in.readInt();
		topic = in.readString();
		firstCoverWidth = in.readInt();
		firstCoverHeight = in.readInt();
		shareUrl = in.readString();
		// The lists are appended to, which relies on them still being empty from their
		// initializers.
		in.readStringList(covers);
		in.readTypedList(tags, Tag.CREATOR);
		in.readTypedList(favours, Favour.CREATOR);
		in.readTypedList(comments, Comment.CREATOR);
	}

	/**
	 * Shallow copy. Scalars, strings and the Date reference are shared, and each list is cleared
	 * and refilled with the other post's element objects while that list is locked.
	 */
	public void copyFrom(Post another) {
		id = another.id;
		content = another.content;
		createAt = another.createAt;
		isRegardedAuthor = another.isRegardedAuthor;
		isFavoured = another.isFavoured;
		isFavorited = another.isFavorited;
		totalCovers = another.totalCovers;
		totalFavours = another.totalFavours;
		totalComments = another.totalComments;
		author = another.author;
		authorId = another.authorId;
		authorAvatarUrl = another.authorAvatarUrl;
		authorImId = another.authorImId;
		authorRole = another.authorRole;
		country = another.country;
		countryId = another.countryId;
		city = another.city;
		cityId = another.cityId;
		poi = another.poi;
		poiId = another.poiId;
		topicId = another.topicId;
		topic = another.topic;
		firstCoverWidth = another.firstCoverWidth;
		firstCoverHeight = another.firstCoverHeight;
		shareUrl = another.shareUrl;
		synchronized (covers) {
			covers.clear();
			covers.addAll(another.covers);
		}
		synchronized (tags) {
			tags.clear();
			tags.addAll(another.tags);
		}
		synchronized (favours) {
			favours.clear();
			favours.addAll(another.favours);
		}
		synchronized (comments) {
			comments.clear();
			comments.addAll(another.comments);
		}
	}

	/**
	 * Same value as getTotalFavours().
	 */
	public int getFavoursCount() {
		return totalFavours;
	}

	@Override
	public int getCoverTotal() {
		return totalCovers;
	}

	public void setCoverTotal(int coverTotal) {
		this.totalCovers = coverTotal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(content);
		// createAt must be non-null here. Post() and setCreateAt(null) can leave it null, and this
		// line then throws NullPointerException.
		dest.writeLong(createAt.getTime());
		dest.writeInt(isRegardedAuthor ? 1 : 0);
		dest.writeInt(isFavoured ? 1 : 0);
		dest.writeInt(isFavorited ? 1 : 0);
		dest.writeInt(totalCovers);
		dest.writeInt(totalFavours);
		dest.writeInt(totalComments);
		dest.writeString(author);
		dest.writeInt(authorId);
		dest.writeString(authorAvatarUrl);
		dest.writeString(authorImId);
		dest.writeInt(authorRole);
		dest.writeString(country);
		dest.writeInt(countryId);
		dest.writeString(city);
		dest.writeInt(cityId);
		dest.writeString(poi);
		dest.writeInt(poiId);
		dest.writeInt(topicId);
		dest.writeString(topic);
		dest.writeInt(firstCoverWidth);
		dest.writeInt(firstCoverHeight);
		dest.writeString(shareUrl);
		// The lists go last, in the order the Parcel constructor reads them.
		dest.writeStringList(covers);
		dest.writeTypedList(tags);
		dest.writeTypedList(favours);
		dest.writeTypedList(comments);
	}

	public boolean isRegarded() {
		return isRegardedAuthor;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateAt() {
		return createAt;
	}

	public void setCreateAt(Date createAt) {
		this.createAt = createAt;
	}

	public boolean isRegardedAuthor() {
		return isRegardedAuthor;
	}

	public void setRegardedAuthor(boolean isRegardedAuthor) {
		this.isRegardedAuthor = isRegardedAuthor;
	}

	public boolean isFavoured() {
		return isFavoured;
	}

	public void setFavoured(boolean isFavoured) {
		this.isFavoured = isFavoured;
	}

	public boolean isFavorited() {
		return isFavorited;
	}

	public void setFavorited(boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	public int getTotalFavours() {
		return totalFavours;
	}

	public void setTotalFavours(int totalFavours) {
		this.totalFavours = totalFavours;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthorAvatarUrl() {
		return authorAvatarUrl;
	}

	public void setAuthorAvatarUrl(String authorAvatarUrl) {
		this.authorAvatarUrl = authorAvatarUrl;
	}

	public String getAuthorImId() {
		return authorImId;
	}

	public void setAuthorImId(String authorImId) {
		this.authorImId = authorImId;
	}

	public int getAuthorRole() {
		return authorRole;
	}

	public void setAuthorRole(int authorRole) {
		this.authorRole = authorRole;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getFirstCoverWidth() {
		return firstCoverWidth;
	}

	public void setFirstCoverWidth(int firstCoverWidth) {
		this.firstCoverWidth = firstCoverWidth;
	}

	public int getFirstCoverHeight() {
		return firstCoverHeight;
	}

	public void setFirstCoverHeight(int firstCoverHeight) {
		this.firstCoverHeight = firstCoverHeight;
	}

	public List<Favour> getFavours() {
		return favours;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This method and the three below expose the author's avatar, the author name, createAt and
	 * the city under generic detail-view names.
	 */
	public String getAvatarUrl() {
		return authorAvatarUrl;
	}

	public String getTitle() {
		return author;
	}

	public Date getUpdateAt() {
		return createAt;
	}

	@Override
	public String getText() {
		return city;
	}

	@Override
	public String getFirstCover() {
		// Returns null, not an exception, when the post has no cover paths.
		return covers.isEmpty() ? null : covers.get(0);
	}

	public List<String> getCovers() {
		return covers;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getRole() {
		return authorRole;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public static void delete(BaseActivity host, final int id, String authToken) {
		RequestParams request = HTTP.deleteShine(authToken, id);
		// When HTTP.deleteShine returns null nothing is sent and nothing is broadcast.
		if (request != null) {
			App.http.newCall(request.toRequestBuilder().build()).enqueue(new JsonHttpResponse(){

				@Override
				protected void onComplete(Object dataObject) {
					// The server response is logged at error level before the delete is announced.
					ELog.e(dataObject.toString());
					Intent notify = App.createNotifyIntent(ACTION_TYPE_DELETE);
					notify.putExtra("data", id);
					App.broadcast.sendBroadcast(notify);
				}

				@Override
				protected void onError(int errno, String errmsg, Exception e) {
				}
			});
		}
	}

	/**
	 * Toggles the current user's favour on a post. The post changes at once and
	 * "com.ixrivel.shine.post.Post.Favour" is broadcast with the post in a FavourResult. If the
	 * request then fails, the change is undone and broadcast again with the error.
	 */
	public static void favour(BaseActivity host, final Post post) {
		// Without a logged-in user, shows a toast, opens LoginActivity and leaves the post
		// unchanged.
		if (App.SELF == null) {
			BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
			host.startActivity(new Intent(host, LoginActivity.class));
			return;
		}
		toggleFavour(post);
		Intent notify = App.createNotifyIntent("com.ixrivel.shine.post.Post.Favour");
		notify.putExtra("result", new FavourResult(post, 0, null));
		App.broadcast.sendBroadcast(notify);

		// If HTTP.shineFavour returns null, the local change stays and no request or rollback
		// follows.
		RequestParams params = HTTP.shineFavour(post.id, App.SELF.getToken());
		if (params != null) {
			App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
				}

				@Override
				protected void onError(int errno, String errmsg, Exception e) {
					// Errors with code -99998 keep the change and send no second broadcast; any
					// other error calls toggleFavour again to reverse the first call.
					if (errno != -99998) {
						toggleFavour(post);
						Intent notify = App.createNotifyIntent("com.ixrivel.shine.post.Post.Favour");
						notify.putExtra("result", new FavourResult(post, errno, errmsg));
						App.broadcast.sendBroadcast(notify);
					}
				}
			});
		}
	}

	/**
	 * Flips isFavoured under the post's lock. Unfavouring decrements totalFavours and removes the
	 * first Favour whose id equals the current user's id. Favouring increments it and inserts the
	 * user's Favour at index 0. App.SELF must be non-null. Two calls in a row restore the flag and
	 * the count, and a restored Favour entry lands at the front.
	 */
	private static void toggleFavour(Post post) {
		synchronized (post) {
			if (post.isFavoured) {
				post.isFavoured = false;
				post.totalFavours--;
				for (int i = 0; i < post.favours.size(); i++) {
					if (post.favours.get(i).id == App.SELF.getId()) {
						post.favours.remove(i);
						break;
					}
				}
			} else {
				post.isFavoured = true;
				post.totalFavours++;
				post.favours.add(0, new Favour(App.SELF.getId(), App.SELF.nickname, App.SELF.avatarUrl));
			}
		}
	}

	/**
	 * The post whose favour changed, carried by the "com.ixrivel.shine.post.Post.Favour" broadcast.
	 * errorMessage is null unless the request failed, and code is then the server's code.
	 */
	public static class FavourResult implements Parcelable {

		/**
		 * Reads post, code and message in writeToParcel's order; Java evaluates the constructor
		 * arguments left to right, which keeps that order.
		 */
		public static final Creator<FavourResult> CREATOR = new Creator<FavourResult>() {
			@Override
			public FavourResult createFromParcel(Parcel source) {
				return new FavourResult((Post) source.readParcelable(Post.class.getClassLoader()), source.readInt(), source.readString());
			}

			@Override
			public FavourResult[] newArray(int size) {
				return new FavourResult[size];
			}
		};

		public final Post post;
		public final int code;
		public final String errorMessage;

		public FavourResult(Post post, int code, String errorMessage) {
			this.post = post;
			this.code = code;
			this.errorMessage = errorMessage;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeParcelable also records the Post class name, which the reader resolves with
			// Post's class loader.
			dest.writeParcelable(post, flags);
			dest.writeInt(code);
			dest.writeString(errorMessage);
		}
	}

	/**
	 * Page of posts for ListDataWrapper, tagged with Post's class name so the superclass knows the
	 * element type.
	 */
	public static class PostListDataWrapper extends ListDataWrapper<Post>{

		public static final
		Creator<PostListDataWrapper>	CREATOR							= new Creator<PostListDataWrapper>() {
			@Override
			public PostListDataWrapper createFromParcel(Parcel source) {
				return new PostListDataWrapper(source);
			}

			@Override
			public PostListDataWrapper[] newArray(int size) {
				return new PostListDataWrapper[size];
			}
		};

		public PostListDataWrapper(Parcel in) {
			super(in);
		}

		/**
		 * Creates a page without items; the other constructor takes the posts as dataSource.
		 */
		public PostListDataWrapper(int page, int nextPage, int total, boolean isClear) {
			super(Post.class.getName(), page, nextPage, total, isClear);
		}

		public PostListDataWrapper(int page, int nextPage, int total, boolean isClear, List<Post> dataSource) {
			super(Post.class.getName(), page, nextPage, total, isClear, dataSource);
		}

	}
}
