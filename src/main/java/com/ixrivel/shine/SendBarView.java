/*
 * Implements a comment bar for a post: a text field, a send button and an emoticon panel that
 * takes turns with the soft keyboard. Callers set a reply template and optionally a loading layer,
 * then call update with the post and an optional comment to reply to. The send button runs
 * createComment, which checks its preconditions, locks the input and posts the comment over HTTP.
 * The callbacks never touch views; they route results through handler to handleMessage, which
 * hides the loading layer, reports or resets, and unlocks the input. The req field is shared by
 * the callbacks, abort and the loading layer's hide listener.
 */
package com.ixrivel.shine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.im.biaoqing.BiaoQing;
import com.ixrivel.im.biaoqing.BiaoqingView;
import com.ixrivel.shine.post.Comment;
import com.ixrivel.shine.post.Post;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.layer.BaseLayerView;

import org.json.JSONObject;

public class SendBarView extends FrameLayout implements View.OnClickListener, Handler.Callback {

    public final int REQUEST_LOGIN = 10;
    /**
     * Codes sent from the HTTP callbacks to handleMessage: -1 when the server returns status 10, 0
     * for a toast whose text is in obj, and 2 after a comment is added.
     */
    private final int HANDLER_TOKEN_INVALID = -1, HANDLER_TOAST = 0, HANDLER_ADD_COMMENT = 2;
    
    protected InputMethodManager inputManager;
    /**
     * Bound to the thread that constructs the view, so handleMessage runs there rather than on the
     * network callback's thread.
     */
    private final Handler handler = new Handler(this);
    private EditText edtInput;
    private Button btnSend;
    
    private BiaoqingView viewBiaoqing;
    private ImageView imgBiaoqing;
    
    /**
     * Hint text in which $1 stands for the target's name; it must be set before update receives a
     * non-null reply target.
     */
    private String replyTemplate;
    private Post post;
    private Comment replyTarget;
    /**
     * Pending comment request, set by createComment and cleared by its callbacks, by abort or by
     * the loading layer's hide listener.
     */
    private RequestWrapper req;
    private BaseLayerView layerLoading;
    
    public SendBarView(Context context) {
        super(context);
        init(context);
    }

    public SendBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
    	inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.send_bar, this, true);
    	
    	edtInput = (EditText) findViewById(R.id.input);
    	edtInput.setOnClickListener(this);
    	edtInput.setOnFocusChangeListener(focusChangeListener);
    	btnSend = (Button) findViewById(R.id.send);
    	btnSend.setOnClickListener(this);
    	imgBiaoqing = (ImageView)findViewById(R.id.emoticons_checked);
    	imgBiaoqing.setOnClickListener(this);
    	viewBiaoqing = (BiaoqingView) findViewById(R.id.biaoqing);
    	viewBiaoqing.setItemClickListener(this);
    	viewBiaoqing.addImageBiaoqing(getContext());
    	viewBiaoqing.setVisibility(View.GONE);
    	
    }
    
    public void setReplyTemplate(String replyTemplate) {
        this.replyTemplate = replyTemplate;
    }
    
    /**
     * Does nothing when no user is logged in. A reply target written by the current user is also
     * ignored, leaving the previous post, target and hint in place. With template "Reply $1" and a
     * target named X, the hint becomes "Reply X".
     */
    public void update(Post post, Comment replyTarget) {
    	if (App.SELF == null) return;
    	
    	if (replyTarget == null) {
    		edtInput.setHint(R.string.add_comment);
    	} else {
    		if (replyTarget.getAuthorId() == App.SELF.getId()) return;
    		String reply = replyTemplate.replace("$1", replyTarget.getName());
    		edtInput.setHint(reply);
    	}
    	
    	this.post = post;
    	this.replyTarget = replyTarget;
    }
    
    @Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == btnSend) {
			createComment();
			return;
		}
		
		// Opening the panel pans the window and hides the keyboard, and closing it restores resize
		// mode and forces the keyboard up, so the two swap places.
		if (view == imgBiaoqing) {
			Activity activity = App.ACTIVITIES.getCurrent();
			if(activity==null) return;
			
			if(viewBiaoqing.getVisibility()==View.VISIBLE){
				viewBiaoqing.setVisibility(View.GONE);
				imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				inputManager.showSoftInput(edtInput, InputMethodManager.SHOW_FORCED);
			}else{
				imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_enable);
				viewBiaoqing.setVisibility(View.VISIBLE);
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				
				if(inputManager.isActive()){  
					inputManager.hideSoftInputFromWindow(edtInput.getWindowToken(),0); 
				}
			}
		}else if(view==edtInput){
			// Tapping the field while the panel is open closes the panel and returns the window to
			// resize mode.
			if(viewBiaoqing.getVisibility()==View.VISIBLE){
				viewBiaoqing.setVisibility(View.GONE);
				imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
				Activity activity = App.ACTIVITIES.getCurrent();
				if(activity==null) return;
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}else {
			// Any other sender is an emoticon item whose tag is a BiaoQing; untagged views are
			// ignored.
			BiaoQing bq = (BiaoQing)view.getTag();
			if(bq!=null){
				// The delete item sends a DEL key-down to the field, which acts like a backspace.
				if (bq.getSendMsg().equals("delete_str_tag")) {
			        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
			        edtInput.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
			    } else {
			    	// The existing text is trimmed, the item's code is appended and the whole text
			    	// is converted again so that codes become image spans at the micro avatar
			    	// size. The cursor then moves to the end, so the item is always appended at
			    	// the end and never at the cursor.
			    	String str = edtInput.getText().toString().trim();
			    	SpannableStringBuilder builder = new SpannableStringBuilder(str);
			    	builder.append(bq.getSendMsg());
			    	builder = App.SMALLBIAOQING.convert(getContext(), builder,
			                getResources().getDimensionPixelSize(R.dimen.avatar_size_micro_micro));
			        edtInput.setText(builder);
			        edtInput.setSelection(builder.length());
			    }
			}
		}
	}
    
    /**
     * Returns true only when the panel was open and a current activity existed to reset; closing
     * only the keyboard still returns false.
     */
    public boolean hideViewFromWindow(){
    	boolean result=false;
    	//隐藏键盘
    	if(inputManager.isActive()){
			inputManager.hideSoftInputFromWindow(edtInput.getWindowToken(),0); 
		}
    	
    	//隐藏表情
		if(viewBiaoqing.getVisibility()==View.VISIBLE){
			viewBiaoqing.setVisibility(View.GONE);
			imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
			Activity activity = App.ACTIVITIES.getCurrent();
			if(activity!=null){
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				result=true;
			}
		}
		
		return result;
    }
    
    /**
     * Checks run in this order: the context is a live BaseActivity, the network is up, a user is
     * logged in (otherwise the login screen opens with REQUEST_LOGIN), a post is set and the
     * trimmed text is non-empty. Any failure returns without sending.
     */
    public void createComment() {
    	Context context = getContext();
    	BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
    	if (activity == null || activity.isDestroy()) return;
    	
    	if (!App.PHONE.isNetworkAvailable()) {
            BaseActivity.showToast(activity, R.string.err_network, Toast.LENGTH_SHORT);
            return;
    	}
    	
    	if (App.SELF == null) {
        	BaseActivity.showToast(activity, R.string.please_login, Toast.LENGTH_SHORT);
        	activity.startActivityForResult(new Intent(context, LoginActivity.class), REQUEST_LOGIN);
        	return;
    	}
    	
    	if (post == null) return;
    	
        String content = edtInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) return;
        
        showLoading();
        
        // The field and button stay disabled until handleMessage or the hide listener enables them
        // again, which blocks a double submit.
        edtInput.setEnabled(false);
        btnSend.setEnabled(false);
        
        int replyId, replyUser;
        
        // A top-level comment sends 0 for both the reply id and the reply user.
        if (replyTarget == null) {
        	replyId = 0;
        	replyUser = 0;
        } else {
        	replyId = replyTarget.getId();
        	replyUser = replyTarget.getAuthorId();
        }
        
        // Captured so the result lands on the post that was commented on, even if update switches
        // to another post while the request is in flight.
        final Post commentPost = post;
        req = HTTP.createShineComment(post.getId(), content, replyId, replyUser, App.SELF.getToken());
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());
                try {
                    // The response becomes the new comment. It is placed first in the post's list,
                    // the total rises by one, and the post is broadcast as a Post update.
                    JSONObject jo = (JSONObject) dataObject;
                    Comment tmp = new Comment(jo);
                    commentPost.getComments().add(0, tmp);
                    commentPost.setTotalComments(commentPost.getTotalComments()+1);
                    Intent intent = App.createNotifyIntent("com.ixrivel.shine.post.Post.Update");
                    intent.putExtra("data", commentPost);
                    App.broadcast.sendBroadcast(intent);

                    handler.sendEmptyMessage(HANDLER_ADD_COMMENT);
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                            getResources().getString(R.string.create_comment_fail)));
                    req = null;
                }
            }

            @Override
            protected void onError(int statusCode, String msg, Exception exception) {
                ELog.e("Error:" + statusCode + " Msg:" + msg + " Exception:"
                        + (exception == null ? null : exception.getMessage()));
                // Status 10 triggers token-invalid handling, -99998 posts no message, and any
                // other status toasts msg.
                if (statusCode == 10) {
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                } else if (statusCode != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
                req = null;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
    	Context context = getContext();
    	BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
    	// When the activity is gone, the message is dropped without touching any view.
    	if (activity == null || activity.isDestroy()) return true;
    	
    	// For every kind of message, the loading layer is hidden and the field and button below
    	// are enabled again.
    	dismissLoading();
    	
        if (msg.what == HANDLER_TOAST) {
            BaseActivity.showToast(activity, msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == HANDLER_ADD_COMMENT) {
            edtInput.setText(null);
            // A null target resets the hint and the reply target, so the next send is a plain
            // comment on the same post.
            update(post, null);
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
        	LoginActivity.handleTokenInvalid(activity, REQUEST_LOGIN);
        }
    	
        edtInput.setEnabled(true);
        btnSend.setEnabled(true);
        
        return true;
    }
    
    /**
     * Shows the layer only when one is set and it is neither visible nor animating. The listener
     * is attached again on each call because onHide detaches it after a cancel.
     */
    public void showLoading() {
        if (layerLoading != null && !layerLoading.isPlaying() && !layerLoading.isShown()) {
        	layerLoading.setOnHideListener(onHideListener);
        	layerLoading.show();
        }
    }
    
    public void dismissLoading() {
        if (layerLoading != null && !layerLoading.isPlaying() && layerLoading.isShown()) {
        	layerLoading.hide();
        }
    }
    
    /**
     * Cancels the pending request by its tag. Returns true when cancel returns normally, and false
     * when there is no request or tag or when cancel throws. Once a tag exists, req is cleared
     * either way.
     */
    public boolean abort() {
        Object tag = null;
        if (req != null && req.request != null) {
            tag = req.request.tag();
        }

        if (tag != null) {
            try {
                App.http.cancel(req.request.tag());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                req = null;
            }
        }
        
        return false;
    }
    
    public void setLoadingLayer(BaseLayerView loadingLayer) {
    	layerLoading = loadingLayer;
    }
    
    public BaseLayerView getLoadingLayer() {
    	return layerLoading;
    }
    
    /**
     * Focusing the field closes an open emoticon panel and restores resize mode, as a tap on the
     * field does.
     */
    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				ELog.e("");
				if(viewBiaoqing.getVisibility()==View.VISIBLE){
					viewBiaoqing.setVisibility(View.GONE);
					imgBiaoqing.setImageResource(R.drawable.im_chatting_biaoqing_btn_normal);
					Activity activity = App.ACTIVITIES.getCurrent();
					if(activity!=null){
						activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					}
				}
			}
		}};
    
    /**
     * Hiding the layer while a tagged request is pending cancels the request, detaches this
     * listener and unlocks the input; with no pending request nothing happens.
     */
    private final BaseLayerView.OnHideListener onHideListener = new BaseLayerView.OnHideListener() {

		@Override
		public void onHide() {
			Object tag = null;

	        if (req != null && req.request != null) {
	            tag = req.request.tag();
	        }

	        if (tag != null) {
	            try {
	                App.http.cancel(req.request.tag());
	                layerLoading.setOnHideListener(null);
	                edtInput.setEnabled(true);
	                btnSend.setEnabled(true);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                req = null;
	            }
	        }
			
		}

		@Override
		public void onPreHide() { }};
    
}
