/*
 * Groups the request tasks for the shine and wanfa screens as abstract nested subclasses of
 * BaseHttpUtil, one for each server call. Every task follows the same path. A typed obtainData
 * overload packs its arguments into a HashMap under fixed keys and passes it to the base
 * obtainData. The overridden buildRequest reads those keys back, casts them and gets a
 * RequestParams from HTTP. parse then turns the response text into the task's result type, with
 * Gson and a TypeToken or through an org.json JSONObject. The classes are abstract, so each use
 * site must subclass them; constructors tune the inherited showLoading and showToast flags.
 */
package com.ixrivel.travel.shine.wanfa.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.account.center.shine.ShineListBean;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.topic.list.QingyoujiInfo;
import com.ixrivel.travel.shine.topic.list.recommend.WanfaRecommendBean;
import com.ixrivel.travel.shine.wanfa.bean.BestTopicListBean;
import com.ixrivel.travel.shine.wanfa.bean.RecommendUser;
import com.ixrivel.travel.shine.wanfa.bean.TopicBean;
import com.ixrivel.travel.shine.wanfa.edit.bean.WanfaPicEditRequestBean;
import com.ixrivel.travel.shine.wanfa.edit.bean.WanfaPicListBean;
import com.ixrivel.travel.util.BaseHttpUtil;
import com.ixrivel.travel.util.ListApiResultBean;

import elmevan.http.RequestParams;
import elmevan.util.ApiListResult;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Api接口总控制类
 * 
 */
public class ShineApiController {

	/**
	 * 删除图片
	 *
	 */
	public static abstract class DeleteShineTask extends BaseHttpUtil<String> {

		public DeleteShineTask(Object tag) {
			super(tag);
			showLoading = true;
		}

		/**
		 * The id is boxed into the map and cast back with (Integer) in buildRequest, so the key
		 * "id" must match in both places or the unboxing throws NullPointerException.
		 */
		public void obtainData(int id) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			// The login token comes from App, not from the caller; only the id travels through the
			// map.
			return HTTP.deleteShine(App.getLoginToken(), (Integer) params.get("id"));
		}

		@Override
		protected String parse(String data) throws Exception {
			// The server body is handed back unchanged as the result.
			return data;
		}

	}

	/**
	 * 获取玩法的所有图片
	 *
	 */
	public static abstract class ObtainAllPicsByTopicIdTask extends BaseHttpUtil<ListApiResultBean<WanfaPicListBean>> {

		public ObtainAllPicsByTopicIdTask(Object tag) {
			super(tag);
		}

		/**
		 * The coverSize array goes into the map by reference and is cast back to int[] in
		 * buildRequest.
		 */
		public void obtainData(String id, int page, int[] coverSize) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("page", page);
			map.put("coverSize", coverSize);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.getAllPicsByTopicId((String) params.get("id"), (Integer) params.get("page"), (int[]) params.get("coverSize"));
		}

		@Override
		protected ListApiResultBean<WanfaPicListBean> parse(String data) throws Exception {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic argument WanfaPicListBean at
			// runtime, so Gson builds typed list items; with a raw class it would fill them with
			// generic maps.
			Type type = new TypeToken<ListApiResultBean<WanfaPicListBean>>() {
			}.getType();
			ListApiResultBean<WanfaPicListBean> json = (ListApiResultBean<WanfaPicListBean>) NBSGsonInstrumentation.fromJson(gson, data, type);
			return json;
		}
	}

	/**
	 * 修改指图信息
	 *
	 */
	public static abstract class ModPicTask extends BaseHttpUtil<Boolean> {

		public ModPicTask(Object tag) {
			super(tag);
			showLoading = true;
		}

		/**
		 * 修改指图信息
		 * 
		 * @param wanfaPicEditRequestBean
		 */
		public void obtainData(WanfaPicEditRequestBean wanfaPicEditRequestBean) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("request", wanfaPicEditRequestBean);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.modPic((WanfaPicEditRequestBean)params.get("request"));
		}

		@Override
		protected Boolean parse(String data) throws Exception {
			// Any response that reaches parse counts as success; the body is never read.
			return true;
		}

	}

	/**
	 * 修改玩法信息
	 *
	 */
	public static abstract class ModTopicInfoTask extends BaseHttpUtil<Boolean> {

		public ModTopicInfoTask(Object tag) {
			super(tag);
			showLoading = true;
		}

		/**
		 * @param id
		 * @param title
		 * @param intro
		 * @param pics
		 */
		public void obtainData(String id, String title, String intro, String pics) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("title", title);
			map.put("intro", intro);
			map.put("pics", pics);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.modTopicInfo((String) params.get("id"), (String) params.get("title"), (String) params.get("intro"),
					(String) params.get("pics"));
		}

		@Override
		protected Boolean parse(String data) throws Exception {
			JSONObject jo = NBSJSONObjectInstrumentation.init(data);
			// getBoolean throws JSONException when "flag" is missing or not convertible, so such a
			// reply fails in parse instead of yielding false.
			return jo.getBoolean("flag");
		}
	}

	/**
	 * 删除玩法
	 *
	 */
	public static abstract class DeleteWanfaTask extends BaseHttpUtil<Boolean> {

		public DeleteWanfaTask(Object tag) {
			super(tag);
			showLoading = true;
			// This task sets both inherited flags, unlike the other tasks here.
			showToast = true;
		}

		public void obtainData(int id) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.deleteWanfa(App.getLoginToken(), (Integer) params.get("id"));
		}

		@Override
		protected Boolean parse(String data) throws Exception {
			JSONObject json = NBSJSONObjectInstrumentation.init(data);
			return json.getBoolean("flag");
		}

	}

	/**
	 * 创建玩法
	 *
	 */
	public static abstract class CreateWanfaTask extends BaseHttpUtil<String> {

		public CreateWanfaTask(Object tag) {
			super(tag);
		}

		/**
		 * The key "describle" is spelled the same way in buildRequest; renaming one side alone
		 * drops the description.
		 */
		public void obtainData(String title, String describle) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("describle", describle);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			// The last createTopic argument is fixed at 2 for every topic created by this task.
			return HTTP.createTopic(App.getLoginToken(), (String) params.get("title"), (String) params.get("describle"),
					2);
		}

		@Override
		protected String parse(String data) throws Exception {
			JSONObject jo = NBSJSONObjectInstrumentation.init(data);
			// The result is the new topic's id as text; getString throws if the reply has no "id".
			return jo.getString("id");
		}
	}

	/**
	 * 获取指图详情
	 *
	 */
	public static abstract class ObtainShineDetailTask extends BaseHttpUtil<Shine> {

		public ObtainShineDetailTask(Object tag) {
			super(tag);
		}

		public void obtainData(int id, int[] coverSize) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("coverSize", coverSize);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.obtainShineDetail(App.getLoginToken(), (Integer) params.get("id"), (int[]) params.get("coverSize"));
		}

		@Override
		protected Shine parse(String data) throws Exception {
			JSONObject jo = NBSJSONObjectInstrumentation.init(data);
			// Shine is built from the whole top-level object, not from a nested field.
			return new Shine(jo);
		}
	}

	/**
	 * 获取主题详情信息
	 *
	 */
	public static abstract class ObtainQingyoujiInfoTask extends BaseHttpUtil<QingyoujiInfo> {

		public ObtainQingyoujiInfoTask(Object tag) {
			super(tag);
		}

		public void obtainData(int id, int[] coverSize) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("coverSize", coverSize);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.obtainShineTopicDetailInfo(App.getLoginToken(), (Integer) params.get("id"), (int[]) params.get("coverSize"));
		}

		@Override
		protected QingyoujiInfo parse(String data) throws Exception {
			JSONObject jo = NBSJSONObjectInstrumentation.init(data);
			// QingyoujiInfo is likewise built from the top-level object.
			return new QingyoujiInfo(jo);
		}
	}

	/**
	 * 获取推荐的玩法
	 *
	 */
	public static abstract class ObtainRecommendTopicListTask extends BaseHttpUtil<List<WanfaRecommendBean>> {

		public ObtainRecommendTopicListTask(Object tag) {
			super(tag);
			showToast = false;
		}

		public void obtainData(String type, String id) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("id", id);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.getRecommendTopicList((String) params.get("type"), (String) params.get("id"));
		}

		@Override
		protected List<WanfaRecommendBean> parse(String data) throws Exception {
			// Drills into topics.list; if either key is missing, getJSONObject or getJSONArray
			// throws, so parse fails rather than returning an empty list.
			JSONObject jo = NBSJSONObjectInstrumentation.init(data);
			jo = jo.getJSONObject("topics");

			JSONArray jsonA = jo.getJSONArray("list");
			Gson gson = new Gson();
			// The array is turned back into JSON text so Gson can map its elements to typed
			// WanfaRecommendBean objects.
			String jsonS = "";
			if (!(jsonA instanceof JSONArray)) {
				jsonS = jsonA.toString();
			} else {
				jsonS = NBSJSONArrayInstrumentation.toString(jsonA);
			}
			Type t = new TypeToken<List<WanfaRecommendBean>>() {
			}.getType();
			List<WanfaRecommendBean> models = (List<WanfaRecommendBean>) NBSGsonInstrumentation.fromJson(gson, jsonS, t);
			return models;
		}
	}

	/**
	 * Fetches recommended users through HTTP.getShineRecommendUsers; the whole response body is
	 * parsed as a JSON array of RecommendUser.
	 */
	public static abstract class ObtainShineRecommendUserTask extends BaseHttpUtil<List<RecommendUser>> {

		public ObtainShineRecommendUserTask(Object tag) {
			super(tag);
		}

		public void obtainData() {
			// Passes null instead of a map, which works only because this buildRequest never reads
			// params.
			super.obtainData(null);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			return HTTP.getShineRecommendUsers();
		}

		@Override
		protected List<RecommendUser> parse(String data) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<List<RecommendUser>>() {
			}.getType();
			List<RecommendUser> json = (List<RecommendUser>) NBSGsonInstrumentation.fromJson(gson, data, type);
			return json;

		}

	}

	/**
	 * 获取关注用户的玩法
	 *
	 */
	public static abstract class ObtainFollowedUserTopicListTask extends BaseHttpUtil<ApiListResult<TopicBean>> {

		public ObtainFollowedUserTopicListTask(Object tag) {
			super(tag);
			showLoading = false;
		}

		/**
		 * All four values must be supplied; buildRequest unboxes page and isself, and a missing
		 * key would throw NullPointerException there.
		 */
		public void obtainData(int page, boolean isself, int[] coverSize, int[] avatarSize) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("isself", isself);
			map.put("coverSize", coverSize);
			map.put("avatarSize", avatarSize);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			// Unboxing casts: page and isself must be present in the map, or these lines throw.
			int page = (Integer) params.get("page");
			boolean isself = (Boolean) params.get("isself");
			int[] coverSize = (int[]) params.get("coverSize");
			int[] avatarSize = (int[]) params.get("avatarSize");
			return HTTP.getFollowedUserTopicList(page, isself, coverSize, avatarSize);
		}

		@Override
		protected ApiListResult<TopicBean> parse(String data) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiListResult<TopicBean>>() {
			}.getType();
			ApiListResult<TopicBean> json = (ApiListResult<TopicBean>) NBSGsonInstrumentation.fromJson(gson, data, type);
			return json;
		}
	}
	
	/**
	 * 获取玩法列表
	 *
	 */
	public static abstract class ObtainBestTopicListDataTask extends BaseHttpUtil<BestTopicListBean> {

		public ObtainBestTopicListDataTask(Object tag) {
			super(tag);
			showLoading = false;
		}

		/**
		 * The int isTop is stored under the lowercase key "istop", which is the key buildRequest
		 * reads back.
		 */
		public void obtainData(int isTop, int page, int[] coverSize, int[] avatarSize) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("istop", isTop);
			map.put("page", page);
			map.put("coverSize", coverSize);
			map.put("avatarSize", avatarSize);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			int isTop = (Integer) params.get("istop");
			int page = (Integer) params.get("page");
			int[] coverSize = (int[]) params.get("coverSize");
			int[] avatarSize = (int[]) params.get("avatarSize");
			return HTTP.getBestTopicList(isTop, page, coverSize, avatarSize);
		}

		@Override
		protected BestTopicListBean parse(String data) throws Exception {
			Gson gson = new Gson();
			// A plain class is enough here because BestTopicListBean is not generic, so no
			// TypeToken is needed.
			return NBSGsonInstrumentation.fromJson(gson, data, BestTopicListBean.class);
		}
	}

	/**
	 * 获取用户按月分组的晒图
	 *
	 */
	public static abstract class ObtainUserMonthPicListTask extends BaseHttpUtil<ApiListResult<ShineListBean>> {

		public ObtainUserMonthPicListTask(Object tag) {
			super(tag);
			showLoading = false;
		}

		public void obtainData(int page, int[] coverSize) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("coverSize", coverSize);
			super.obtainData(map);
		}

		@Override
		protected RequestParams buildRequest(Map<String, Object> params) {
			// The month-grouped list is requested through HTTP.obtainMyPosts, with the login token
			// taken from App.
			return HTTP.obtainMyPosts(App.getLoginToken(), (Integer) params.get("page"), (int[]) params.get("coverSize"));
		}

		@Override
		protected ApiListResult<ShineListBean> parse(String data) throws Exception {
			Type type = new TypeToken<ApiListResult<ShineListBean>>() {
			}.getType();
			// Calls Gson.fromJson directly rather than through NBSGsonInstrumentation as the other
			// tasks do.
			return new Gson().fromJson(data, type);
		}
	}

}
