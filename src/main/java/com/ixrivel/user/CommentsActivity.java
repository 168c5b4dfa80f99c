/*
 * Shows a paged list of comments, fetched from the server one page at a time. onCreate builds the
 * list with a footer view and either requests the first page or restores the saved list.
 * obtainData sends the request with the last loaded comment's id as the cursor. The HTTP callback
 * parses the reply and posts it as a message, and handleMessage appends the page and resets the
 * footer. AdapterImpl.onFooterLoad requests the next page until the server reports nextPage as -1.
 */
package com.ixrivel.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.post.Comment;
import com.ixrivel.shine.post.CommentItemView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.TimeUtils;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity implements View.OnClickListener{

	private final AdapterImpl adapter=new AdapterImpl();

	private HSZSimpleListView<Comment> lst;
	private HSZFooterView viewFooter;

	private View btnBack;
	private TextView btnAction,txtTitle;
	private DisplayImageOptions avatarOptions;

	/**
	 * Taken from the "id" intent extra on first start and kept across recreation through
	 * onSaveInstanceState.
	 */
	private int id;
	/**
	 * Computed once in onCreate and handed to every item view on each bind, so it is not refreshed
	 * while the activity stays open.
	 */
	private long todayTimestamp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);

		todayTimestamp=TimeUtils.getTodayTimestamp(System.currentTimeMillis());

		avatarOptions= App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.radius_small));
		dialogLoading=new LoadingDialog(this, true, this);

		btnBack=findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		btnAction=(TextView) findViewById(R.id.action);
		btnAction.setVisibility(View.GONE);

		txtTitle=(TextView) findViewById(R.id.title);
		txtTitle.setText(R.string.my_comment);

		viewFooter=new HSZFooterView(this);
		viewFooter.setAdapter(adapter);

		lst=(HSZSimpleListView<Comment>) findViewById(R.id.list);
		lst.addFooterView(viewFooter);
		lst.setAdapter(adapter);

		if(savedInstanceState==null){
			id=getIntent().getIntExtra("id", 0);
			// The footer only asks for further pages, so the first one is asked for here.
			obtainData();
		}else {
			id=savedInstanceState.getInt("id");
			// This is the list stored by onSaveInstanceState, so a recreated activity shows the
			// pages already loaded without asking the server again.
			List<Comment> tmp=savedInstanceState.getParcelableArrayList("data");
			adapter.addAll(tmp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", id);
		// The whole loaded list is saved, so it grows with every page that has been fetched.
		outState.putParcelableArrayList("data",adapter.getAll());
		super.onSaveInstanceState(outState);
	}

	/**
	 * New comments are appended to the ones already loaded, and the footer is refreshed only after
	 * the adapter has been notified.
	 */
	protected void update(List<Comment> data){
		adapter.addAll(data);
		adapter.notifyDataSetChanged();
		viewFooter.update();
	}

	@Override
	public void onClick(View v) {
		if(v==btnBack){
			finish();
		}
	}

	public void obtainData() {
		// Without a network the footer is reset and a toast is shown, and no request is sent.
		if(!App.PHONE.isNetworkAvailable()){
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}else{
			// The cursor is the id of the last loaded comment, or 0 when nothing is loaded; with
			// 20 comments loaded whose last id is 57, the request asks for comments after 57.
			req= HTTP.obtainShineComments(0,adapter.isEmpty()?0:adapter.get(adapter.getCount()-1).getId());
			App.http.newCall(req.request)
					.enqueue(new JsonHttpResponse(getApplicationContext()) {
						@Override
						protected void onComplete(Object dataObject) {
							//解析数据，调用handler发送消息，在handlerMessage里面使用此数据
							ELog.i(dataObject.toString());
							try{
								JSONObject jsonData=(JSONObject) dataObject;
								// nextPage travels to handleMessage as arg1 and is stored on the
								// adapter, where -1 stops onFooterLoad from asking for more.
								int nextPage=Integer.parseInt(jsonData.getString("nextPage"));
								JSONArray jsonArray=jsonData.getJSONArray("res");
								int length=jsonArray.length();
								LinkedList<Comment> tmp=new LinkedList<Comment>();
								for(int i=0;i<length;i++){
									tmp.add(new Comment(jsonArray.getJSONObject(i)));
								}
								// Parsing runs in the HTTP callback, so the list is passed through
								// the handler and the adapter is only changed in handleMessage.
								handler.sendMessage(handler.obtainMessage(1,nextPage, 0, tmp));
								req=null;
							} catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(0,getResources().getString(R.string.err_obtain_data)));
								req=null;
							}
						}

						@Override
						protected void onError(int code, String msg, Exception e) {
							ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e==null?null:e.getMessage()));
							// no toast for code -99998
							if(code!=-99998)handler.sendMessage(handler.obtainMessage(0, msg));
							req=null;
						}
					});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 0 carries an error text to show, 1 carries a parsed page with its nextPage in arg1,
		// and 10 sends the user to the invalid-token handling.
		if(msg.what==0){
			dismissLoadingDialog();
			adapter.loaded();
			viewFooter.setState(0);
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		}else if(msg.what==1){
			dismissLoadingDialog();
			List<Comment> tmp=(List<Comment>) msg.obj;
			// getView is synchronized on the same adapter, so binding a row cannot run in the
			// middle of storing nextPage and appending the page.
			synchronized (adapter) {
				adapter.nextPage=msg.arg1;
				update(tmp);
				adapter.loaded();
				viewFooter.setState(0);
			}
		}else if(msg.what==10){
			LoginActivity.handleTokenInvalid(this);
		}
		return true;
	}

	class AdapterImpl extends HSZAbstractListViewAdapter<Comment>{
		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {
			CommentItemView item=null;
			if(convertView==null){
				item=new CommentItemView(parent.getContext());
				item.setDisplayImageOptions(avatarOptions);
				// A reply is shown as the template with the replied member's name.
				item.setReplyTemplate(getString(R.string.reply_comment_template));
			}else{
				item=(CommentItemView) convertView;
			}
			item.setTodayTimestamp(todayTimestamp);
			item.update(get(position));
			return item;
		}
		@Override
		public void onFooterLoad() {
			// With nextPage at -1 the footer is not set to loading and no request is sent, so the
			// list stops growing.
			if(nextPage!=-1){
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData();
			}
		}
	}
}
