/*
 * Lists the IM conversations that have messages, the newest last message first, with the other
 * user's nickname, avatar and unread count. Names come from a map filled lazily by obtainUser: a
 * cached record first, else an HTTP lookup whose reply is cached and handed back through handler
 * message 1 to handleMessage. update rebuilds the list on resume and whenever the local broadcast
 * reports an unread-count change. A tap opens ChatActivity for that user.
 */
package com.ixrivel.im.conversations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.ixrivel.im.ChatActivity;
import com.ixrivel.im.util.CommonUtils;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message tab of MessageActivity: the member's IM conversations, latest message first, each
 * with the other user's name and avatar (from the "simple_userinfo" cache, else the server) and
 * the count of unread messages. A tap opens the chat.
 */
public class ConversationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Filled only by update; the adapter and onItemClick both read it by position.
	 */
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Maps an IM id to its user. A key mapped to null means a lookup is under way or has failed,
	 * which keeps obtainUser from asking again.
	 */
	private final Map<String, BaseUser> users = new HashMap<String, BaseUser>();
	private final AdapterImpl adapter = new AdapterImpl();

	/**
	 * Unread counts change when a message arrives or a chat is read.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("update_unread_count".equals(intent.getStringExtra("action_type"))) {
				update();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root is kept while it stays set, so the list and empty view are built only once and
		// later calls return the same view.
		if (root == null) {
			ListView list = new ListView(host);
			TextView txtEmpty = new TextView(host);
			txtEmpty.setText(R.string.im_conversation_empty);
			// The list shows txtEmpty in its place while the adapter is empty. txtEmpty is added
			// to the same frame below so that it can be seen.
			list.setEmptyView(txtEmpty);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			FrameLayout view = new FrameLayout(host);
			view.addView(txtEmpty);
			view.addView(list, -1, -1);
			root = view;
		}
		// Registered on each onCreateView and removed in onDestroyView, so each registration pairs
		// with one view lifetime.
		App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	@Override
	public void onDestroyView() {
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Conversations without messages (a chat opened and left) are not listed.
	 */
	private void update() {
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Keeping only conversations with messages gives lastMessage, which the sort and each
			// row read, a message to return.
			if (conversation.getMsgCount() > 0) {
				conversations.add(conversation);
				obtainUser(conversation.getUserName());
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// The arguments are swapped (b before a) to sort by descending time: a last
				// message at 2000 sorts before one at 1000.
				return Long.compare(lastMessage(b).getMsgTime(), lastMessage(a).getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	private static EMMessage lastMessage(EMConversation conversation) {
		List<EMMessage> messages = conversation.getAllMessages();
		// Takes the last entry of getAllMessages as the latest message.
		return messages.get(messages.size() - 1);
	}

	/**
	 * Looks the user up once: in the cache EMController fills, else on the server, whose answer is
	 * cached the same way.
	 */
	private void obtainUser(final String imId) {
		if (users.containsKey(imId)) {
			return;
		}
		// The null placeholder goes in before any lookup, so an update during a pending request
		// starts no second one. If both cache and server fail, the row keeps showing the IM id.
		users.put(imId, null);
		Cache cache = Cache.findById(Cache.getCacheId(App.CACHE_ID_SIMPLE_USERINFO, null, imId), App.DB);
		if (cache != null) {
			try {
				// On a parse error the catch falls through to the server request below.
				users.put(imId, new BaseUser(new JSONObject(cache.getContent())));
				return;
			} catch (Exception e) {
				ELog.e(e);
			}
		}
		RequestParams params = HTTP.obtainUserInfoByImId(imId);
		App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
			@Override
			protected void onComplete(Object data) {
				try {
					JSONArray array = (JSONArray) data;
					// Only the first element of the reply array is used. An empty array leaves the
					// placeholder null.
					if (array.length() > 0) {
						JSONObject json = array.getJSONObject(0);
						BaseUser user = new BaseUser(json);
						// The cache id is built from the IM id in the reply, which is also the map
						// key that handleMessage uses.
						Cache.insert(new Cache(Cache.getCacheId(App.CACHE_ID_SIMPLE_USERINFO, null, user.getImId()),
								json.toString(), System.currentTimeMillis()), App.DB);
						// users and the adapter are changed in handleMessage, not in this
						// callback.
						handler.sendMessage(handler.obtainMessage(1, user));
					}
				} catch (Exception e) {
					ELog.e(e);
				}
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 carries a BaseUser from obtainUser's reply. It replaces the null placeholder,
		// and the rows are redrawn.
		if (msg.what == 1) {
			BaseUser user = (BaseUser) msg.obj;
			users.put(user.getImId(), user);
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String imId = conversations.get(position).getUserName();
		BaseUser user = users.get(imId);
		// While the user is unknown, the chat is titled with the IM id and gets no avatar.
		startActivity(ChatActivity.createOpenIntent(host, imId, user == null ? imId : user.getNickname(),
				user == null ? null : user.getAvatarUrl()));
	}

	private class AdapterImpl extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView, so every field is set on each call, the unread badge
			// included.
			View item = convertView == null
					? LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false)
					: convertView;
			EMConversation conversation = getItem(position);
			BaseUser user = users.get(conversation.getUserName());
			ImageLoader.getInstance().displayImage(user == null ? null : user.getAvatarUrl(),
					(ImageView) item.findViewById(R.id.avatar), App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			((TextView) item.findViewById(R.id.name)).setText(user == null ? conversation.getUserName() : user.getNickname());
			((TextView) item.findViewById(R.id.message)).setText(
					CommonUtils.getMessageDigest(lastMessage(conversation), parent.getContext()));
			int unread = conversation.getUnreadMsgCount();
			((TextView) item.findViewById(R.id.unread)).setText(unread > 0 ? String.valueOf(unread) : null);
			return item;
		}
	}
}
