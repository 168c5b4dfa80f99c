/*
 * Shows the comment list for one post whose id arrives in the launching intent, and lets the
 * signed-in user reply to it or delete their own comments. obtainComments fetches a page over HTTP
 * off the UI thread, json2data turns the JSON into a ListDataWrapper, and the result is sent as a
 * message (what 1 data, 0 error text, -1 token invalid) that handleMessage and update merge into
 * the shared adapter. Replies and deletions run elsewhere and come back through the application
 * event bus into handle, which patches the adapter in place. initSendComment must run before the
 * controllerSendBar.setTarget call at the end of onCreate, because it creates that controller.
 */
package com.ixrivel.travel.shine.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineComment;
import com.ixrivel.travel.shine.event.ShineCommentEvent;
import com.ixrivel.travel.shine.event.ShineEvent;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.ImageTools;
import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;
import elmevan.widget.sendbar.SendBarView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShineCommentsActivity
    extends BaseActivity
    implements HSZEventManager.HSZEventHandler
{

    /**
     * Launches the screen for post postId, passed as the "id" extra that onCreate reads; a null
     * context is ignored without error.
     */
    public static void start(Context c,int postId)
    {
        if(c==null)
            return;
        Intent i=new Intent(c,
            ShineCommentsActivity.class);
        i.putExtra("id",postId);
        c.startActivity(i);
    }
    private TitleBar barTitle;
    /**
     * Pull-to-refresh asks for another page rather than reloading, and stops the spinner at once
     * when the last response reported no further page.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener()
    {

        @Override
        public void onRefresh()
        {
            // A nextPage of -1, copied from the server reply by update, marks that nothing more
            // can be loaded.
            if(adapter.nextPage==-1)
            {
                // 全部数据已读取完成
                if(swipe.isRefreshing())
                    swipe.setRefreshing(false);
                return;
            }
            obtainComments(false);
        }

    };
    private HSZSwipeListView<ShineComment> swipe;

    private HSZSimpleListView<ShineComment> listView;

    /**
     * Midnight of the day the screen was created, handed to every row so each comment time can be
     * shown relative to today.
     */
    private long todayTimestamp;
    private String replyTemplate;

    /**
     * Holds the loaded comments; it is also the lock that onSaveInstanceState and update hold
     * while they read or rewrite its paging fields and data.
     */
    private AdapterImpl adapter=new AdapterImpl();

    /*
     * 发送评论相关
     */
    private DisplayImageOptions avatarOptions;
    private BottomLayerView layerSendComment;
    private SendBarView barSendComment;
    private CommentSendBarController controllerSendBar;

    private View.OnClickListener clickListener=new SyncOnClickListener()
    {

        @Override
        public void handleEvent(View v)
        {
            if(v==barTitle.getLeftImageView())
            {
                finish();
            }
        }
    };

    /**
     * Id of the post whose comments are shown; every request, reply target and incoming event is
     * matched against it.
     */
    private int shineId;

    /** 删除评论对话框 **/
    private ConfirmDialog dialogConfirm;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shine_comment_list_activity);

        // 调整窗口大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        todayTimestamp=TimeUtils.getTodayTimestamp(System.currentTimeMillis());
        replyTemplate=getString(R.string.reply_comment_template);
        Resources res=getResources();

        // 初始化图片加载支持
        int radiusRounded=res.getDimensionPixelSize(R.dimen.avatar_size_small);
        // One rounded placeholder with the avatar radius serves as the empty-URI, failure and
        // loading image, so rows keep the same shape before and after an avatar arrives.
        RoundedBitmapDisplayer.RoundedDrawable drawableRounded=new RoundedBitmapDisplayer.RoundedDrawable(
            ImageTools.decodeResource(res,R.drawable.default_square_small),radiusRounded,0);
        avatarOptions=new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0)
            .displayer(new RoundedBitmapDisplayer(radiusRounded)).showImageForEmptyUri(drawableRounded)
            .showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

        initLoading();

        initSendComment();

        barTitle=(TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(clickListener);

        swipe=(HSZSwipeListView<ShineComment>) findViewById(R.id.swipe);
        swipe.setColorSchemeColors(res.getColor(R.color.background));
        swipe.setOnRefreshListener(refreshListener);
        listView=(HSZSimpleListView<ShineComment>) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(res.getColor(R.color.divider)));
        listView.setDividerHeight(1);
        listView.setFooterDividersEnabled(false);

        BaseApplication.addEventHandler(this);

        // A fresh start fetches the first page with clearing on; a restored start rebuilds the
        // list from the saved parcel with no network call.
        if(savedInstanceState==null)
        {
            // A missing extra yields 0, which is then sent to the server as the post id.
            shineId=getIntent().getIntExtra("id",0);
            showLoading();
            obtainComments(true);
        }
        else
        {
            shineId=savedInstanceState.getInt("id");
            ListDataWrapper<ShineComment> data=savedInstanceState.getParcelable("data");
            update(data);
        }

        // A null comment targets the send bar at the post itself; tapping a row later retargets it
        // to that comment.
        controllerSendBar.setTarget(shineId,null,null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("id",shineId);
        // The parcel records isClear as true only when the adapter is on page 1, so a restore of a
        // first page clears the adapter before refilling it in update.
        synchronized(adapter)
        {
            ListDataWrapper<ShineComment> parcel=new ListDataWrapper<ShineComment>(
                ShineComment.class.getName(),adapter.page,adapter.nextPage,
                adapter.total,adapter.page==1,adapter.copyDataSource());
            outState.putParcelable("data",parcel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    private void initSendComment()
    {
        layerSendComment=(BottomLayerView) findViewById(R.id.layer_send);
        // The bottom layer is set up with no animation, hide listener or touch listener, so
        // showing and hiding the send bar is driven only by SendBarView and its controller.
        layerSendComment.setPlayAnimation(false);
        layerSendComment.setOnHideListener(null);
        layerSendComment.setOnTouchListener(null);
        barSendComment=new SendBarView(this);
        barSendComment.hideViewFromWindow();
        barSendComment.setLayerView(layerSendComment);
        controllerSendBar=new CommentSendBarController(barSendComment);
        layerSendComment.setTargetView(barSendComment);// 需要放在controllerSendBar初始化之后
    }

    private void initConfirmDialog(Context context)
    {
        dialogConfirm=new ConfirmDialog(context);
        dialogConfirm.getTitle().setVisibility(View.VISIBLE);
        dialogConfirm.getTitle().setText(R.string.prompt);// 国际化
        dialogConfirm.setCancelable(true);
    }

    /**
     * The dialog is created on first use and reused after that; the comment is stored on the
     * dialog so the OK handler knows which one to delete.
     */
    private void showDeleteCommentDialog(ShineComment data)
    {
        if(dialogConfirm==null)
            initConfirmDialog(this);

        dialogConfirm.getContent().setText(R.string.delete_comment_confirm);// 国际化
        dialogConfirm.getOk().setOnClickListener(deleteCommentDialogClickListener);
        dialogConfirm.getCancel().setOnClickListener(deleteCommentDialogClickListener);
        dialogConfirm.setData(data);
        dialogConfirm.show();
    }

    private View.OnClickListener deleteCommentDialogClickListener=new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
        	NBSEventTrace.onClickEvent(v);
            // Only OK starts the deletion, and that result comes back later as a type 8 event;
            // both buttons close the dialog.
            if(v==dialogConfirm.getOk())
            {
                ShineComment cmt=(ShineComment) dialogConfirm.getData();
                if(cmt==null)
                    return;
                ShineComment.delete(shineId,cmt);
            }
            dialogConfirm.dismiss();
        }
    };

    /**
     * A null wrapper, which json2data returns when the reply has no "list" array, leaves the list
     * unchanged and does not stop the refresh spinner.
     */
    private void update(ListDataWrapper<ShineComment> data)
    {
        if(data!=null)
        {
            synchronized(adapter)
            {
                adapter.nextPage=data.nextPage;
                if(data.isClear)
                    adapter.clear();
                // New rows go in at index 0, above the current ones, because each request pages
                // from the first loaded comment's id.
                adapter.addAll(0,data.data);
                adapter.notifyDataSetChanged();
                // loaded() is called on the error path in handleMessage as well, so both outcomes
                // end the adapter's loading state.
                adapter.loaded();
                if(swipe.isRefreshing())
                    swipe.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Messages that arrive after the activity is destroyed are consumed and dropped, so no
        // views are touched after teardown.
        if(isDestroy())
            return true;
        dismissLoading();
        // what values come from obtainComments: 0 carries an error text in obj, 1 carries a
        // ListDataWrapper or null, and -1 has no payload.
        if(msg.what==0)// 消息内容错误
        {
            showToast(msg.obj.toString(),Toast.LENGTH_SHORT);
            adapter.loaded();
            if(swipe.isRefreshing())
                swipe.setRefreshing(false);
        }
        else if(msg.what==1)
        {
            ListDataWrapper<ShineComment> d=(ListDataWrapper<ShineComment>) msg.obj;
            update(d);
        }
        else if(msg.what==-1)// token失效
        {
            LoginActivity.handleTokenInvalid();
        }
        return true;
    }

    /**
     * isClear is captured by the callback and passed through json2data into the wrapper, so only
     * the first load replaces the list while later pages are added to it.
     */
    public void obtainComments(final boolean isClear)
    {
        // With no network the request is not sent, and the loading view and the refresh spinner
        // are both cleared here, since no message will follow.
        if(!App.PHONE.isNetworkAvailable())
        {
            dismissLoading();
            showToast(R.string.err_network,Toast.LENGTH_SHORT);
            if(swipe.isRefreshing())
                swipe.setRefreshing(false);
        }
        else
        {
            // The cursor is the id of the top row, or 0 for an empty list; for example, with rows
            // 57, 60 and 62 on screen the request passes 57.
            int lastCmtId=0;
            if(!adapter.isEmpty())
                lastCmtId=adapter.get(0).id;
            req=HTTP.obtainComments(App.SELF==null?null:App.SELF.getToken(),shineId,lastCmtId);
            OkHttpClient http=App.http;
            Request request=req.request;
            // The call is created through the instrumentation wrapper when the client is an
            // OkHttpClient, and directly otherwise.
            Call call=http instanceof OkHttpClient?NBSOkHttp2Instrumentation.newCall(http,request):http.newCall(request);
            call.enqueue(new JsonHttpResponse()
            {

                @Override
                protected void onComplete(Object dataObject)
                {
                    // Runs on the HTTP callback thread, so results are passed to the UI through
                    // the handler and never applied here.
                    ELog.i(dataObject.toString());
                    try
                    {
                        JSONObject obj=(JSONObject) dataObject;
                        ListDataWrapper<ShineComment> data=json2data(isClear,obj);
                        handler.sendMessage(handler.obtainMessage(1,data));
                        // req is cleared on every callback path, success, parse failure or error,
                        // once the request has finished.
                        req=null;
                    }
                    catch(Exception e)
                    {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(
                            handler.obtainMessage(0,
                                getString(R.string.err_obtain_data)));
                        req=null;
                    }
                }

                @Override
                protected void onError(int code,String msg,Exception e)
                {
                    ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e==null?null:e.getMessage()));
                    // Code 10 leads to the token-invalid path. Code -99998 sends no message at
                    // all, so neither the loading view nor the spinner is dismissed for it. Any
                    // other code sends its message as the error text.
                    if(code==10)
                    {
                        handler.sendEmptyMessage(-1);
                    }
                    else if(code!=-99998)
                        handler.sendMessage(handler.obtainMessage(0,msg));
                    req=null;
                }

            });
        }
    }

    private ListDataWrapper<ShineComment> json2data(boolean isClear,JSONObject obj)
        throws JSONException
    {
        if(obj==null)
            return null;
        ListDataWrapper<ShineComment> d=null;
        // paging values come from the top-level object; the page field of the wrapper is always
        // set to 1 below.
        int nextPage=Tools.getInt(obj,"nextPage");
        int total=Tools.getInt(obj,"totalCount");
        JSONArray list=obj.optJSONArray("list");
        if(list!=null)
        {
            int len=list.length();
            ArrayList<ShineComment> tmp=new ArrayList<ShineComment>();
            for(int i=0;i<len;i++)
            {
                JSONObject item=list.getJSONObject(i);
                ShineComment cmt=new ShineComment();
                cmt.id=Tools.getInt(item,"id");
                cmt.replyId=Tools.getInt(item,"reviewid");
                cmt.content=item.optString("review");
                // createTime is read as a string of seconds and scaled to milliseconds, so
                // "1500000000" becomes 1500000000000; a missing field uses the current time, and a
                // non-numeric value throws, which onComplete reports as err_obtain_data.
                cmt.time=new Date(item.has("createTime")?Long.parseLong(item.getString("createTime"))*1000:System.currentTimeMillis());
                int authorId=Tools.getInt(item,"memberId");
                String authorName=item.optString("nickName");
                String authorAvatarUrl=item.optString("avatar");
                int authorRole=BaseUser.json2role(item.optString("role"));
                
                int replyAuthorId=Tools.getInt(item,"reMemberId");
                String replyAuthorName=item.optString("reNickName");
                String replyAuthorAvatarUrl=item.optString("reAvatar");
                int replyAuthorRole=BaseUser.json2role(item.optString("reRole"));
                
                cmt.author=new BaseUser(authorId,authorName,authorAvatarUrl,null,authorRole);
                
                // A reply author is built only when reMemberId is positive; otherwise replyAuthor
                // stays unset and the row shows a plain comment.
                if(replyAuthorId>0)
                	cmt.replyAuthor=new BaseUser(replyAuthorId,replyAuthorName,replyAuthorAvatarUrl,null,replyAuthorRole);
                
                tmp.add(cmt);
            }
            d=new ListDataWrapper<ShineComment>(ShineComment.class.getName(),1,nextPage,total,isClear,tmp);
        }
        return d;
    }

    @Override
    public boolean handle(HSZEventManager.HSZEvent event)
    {
        // The return value tells the event manager whether this handler consumed the event; only
        // the error case (type -1) does so.
        boolean isInterrept=false;
        if(event instanceof ShineEvent)
        {
            ShineEvent eventShine=(ShineEvent) event;
            // Action 2 covers comment results. Whatever the type, the send bar's input and button
            // are enabled again, since a send has ended.
            if(eventShine.eventAction==2)
            {
                barSendComment.setEditViewEnabled(true);
                barSendComment.setSendButtonEnabled(true);
                if(event.type==-1)// 接口返回错误
                {
                    App.handleErrorEvent(event);
                    isInterrept=true;
                }
                else if(event.type==7)// 发动评论(回复照片)
                {
                    if(event instanceof ShineCommentEvent)
                    {
                        ShineCommentEvent eventComment=(ShineCommentEvent) event;
                        int postId=eventComment.shineId;
                        ShineComment cmt=(ShineComment) eventComment.data;
                        // Events for other posts still reset the send bar and may toast, but they
                        // never change this list.
                        if(postId==shineId)
                        {
                            adapter.add(cmt);
                            adapter.notifyDataSetChanged();
                        }
                        // Setting the flag on the shared event object stops a second success toast
                        // from any handler that checks it after this one.
                        if(!eventComment.isSkipToast)
                        {
                            showToast(R.string.create_comment_success,Toast.LENGTH_SHORT);//国际化
                            eventComment.isSkipToast=true;
                        }
                        
                        barSendComment.hideViewFromWindow();
                        barSendComment.reset();
                    }
                }
                else if(event.type==8)// 发动评论(删除照片评论)
                {
                    if(event instanceof ShineCommentEvent)
                    {
                        ShineCommentEvent commentEvent=(ShineCommentEvent) event;
                        int postId=commentEvent.shineId;
                        ShineComment cmt=(ShineComment) commentEvent.data;
                        // A deletion needs both a matching post and a comment object before the
                        // adapter is changed; the success toast is shown either way.
                        if(postId==shineId&&cmt!=null)
                        {
                            adapter.remove(cmt);
                            adapter.notifyDataSetChanged();
                        }
                        showToast(R.string.tip_delete_success,Toast.LENGTH_SHORT);
                    }
                }
            }
        }
        return isInterrept;
    }

    private class AdapterImpl
        extends HSZAbstractListViewAdapter<ShineComment>
        implements View.OnClickListener,View.OnLongClickListener
    {

        @Override
        public View getView(int position,View convertView,ViewGroup parent)
        {
            CommentItemView item;
            // Recycled rows keep the options, template and listeners set when they were created,
            // so only the per-row data, date base and tag are refreshed below.
            if(convertView==null)
            {
                item=new CommentItemView(parent.getContext());
                item.setDisplayImageOptions(avatarOptions);
                item.setReplyTemplate(replyTemplate);
                item.setOnClickListener(this);
                item.setOnLongClickListener(this);
            }
            else
                item=(CommentItemView) convertView;
            
            ShineComment data=get(position);
            
            item.setTodayTimestamp(todayTimestamp);
            item.update(data);
            // The tag carries the row's comment to the shared click and long-click handlers, which
            // read it back with getTag.
            item.setTag(data);
            return item;
        }

        @Override
        public boolean onLongClick(View v)
        {
            Object obj=v.getTag();
            if(obj!=null&&App.SELF!=null)
            {
                ShineComment cmt=(ShineComment) obj;
                // Only the comment's author can open the delete dialog; returning true consumes
                // the long press so no reply click follows it.
                if(App.SELF.getId()==cmt.author.getId())
                {
                    showDeleteCommentDialog(cmt);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View v)
        {
        	NBSEventTrace.onClickEvent(v);
            // Signed-out users cannot reply, so a tap does nothing until App.SELF is set.
            if(App.SELF==null)
                return;
            Object obj=v.getTag();
            if(obj!=null)
            {
                ShineComment comment=(ShineComment) obj;
                // Retargets the send bar to reply to this comment, using the reply template to
                // build the reply text.
                controllerSendBar.setTarget(shineId,comment,getString(R.string.reply_comment_template));
            }
        }
    }

}
