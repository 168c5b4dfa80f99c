/*
 * Slides up a share panel with buttons for several platforms, a copy-link button and an optional
 * bar of extra views. The caller passes content with setData and an activity with setHost, then
 * calls show. A platform click records statistics, creates that platform's adapter on first use,
 * sets data.type, rewrites the title in mode 3, and shares then hides. The play flag, set and
 * cleared by the animation callbacks, makes show, hide and background touches ignored while an
 * animation runs. After the slide-out animation the view is gone and onHideListener is told.
 */
package elmevan.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.Analyze;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.platform.PlatformAdapter;
import elmevan.platform.PlatformListener;
import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;

public class ShareView extends FrameLayout implements PlatformListener,View.OnClickListener,Animation.AnimationListener{
	
	protected Activity host;
	protected ShareData data;
	/**
	 * Created on the first click that needs them; the QQ and Qzone buttons share qq, and the two
	 * weixin buttons share weixin.
	 */
	protected PlatformAdapter weibo,qq,weixin;
	protected OnHideListener onHideListener;
	protected String from,fromId;
	/**
	 * The title as given to setData, kept apart because mode 3 overwrites data.title on each
	 * share.
	 */
	private String baseTitle;
	
	/**
	 * Both default to 1<<12, which is 4096, and are ORed into data.type by the weixin buttons.
	 */
	protected int weixinCircleShareType=1<<12,weixinFriendShareType=1<<12;
	protected int shareImageMaxSize=-1;
	
	protected Animation animIn,animOut;
	/**
	 * True from the start of either animation until its end.
	 */
	protected boolean play;
	
	protected LinearLayout container;
	protected Button btnCancel;
	protected View btnWeibo,btnQQ,btnQzone,btnWeixin,btnFriend;
	protected LinearLayout barExt;
	protected View btnCopy;
	
	public ShareView(Context context) {
		this(context, null);
	}
	public ShareView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animIn=AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		animIn.setAnimationListener(this);
		animOut=AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		animOut.setAnimationListener(this);
		
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share, this,true);
		container=(LinearLayout) findViewById(R.id.container);
		
		btnCancel=(Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);
		
		btnWeibo=findViewById(R.id.weibo);btnWeibo.setOnClickListener(this);
		btnQQ=findViewById(R.id.qq);btnQQ.setOnClickListener(this);
		btnQzone=findViewById(R.id.qzone);btnQzone.setOnClickListener(this);
		btnWeixin=findViewById(R.id.weixin);btnWeixin.setOnClickListener(this);
		btnFriend=findViewById(R.id.friend);btnFriend.setOnClickListener(this);
		
		barExt=(LinearLayout) findViewById(R.id.ext_bar);
		btnCopy=findViewById(R.id.copy);
		btnCopy.setOnClickListener(this);
	}
	
	public static TextView createExtView(Context context,int iconRes,int label){
		HSZTextView view=new HSZTextView(context);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.text_small));
		view.setTextColor(context.getResources().getColor(R.color.text_black));
		view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		view.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.padding_default));
		view.setText(label);
		return view;
	}
	
	public View getCopyView(){
		return btnCopy;
	}
	/**
	 * A location of -1 appends; otherwise the view is inserted at that index. Every item gets top,
	 * bottom and left margins, and only the one marked last also gets a right margin, so the row
	 * has a right edge once.
	 */
	public void addExtView(View item,int location,boolean last){
		if(barExt.getVisibility()!=View.VISIBLE)barExt.setVisibility(View.VISIBLE);
		int p=getResources().getDimensionPixelSize(R.dimen.padding_large);
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.bottomMargin=p;
		llp.topMargin=p;
		llp.leftMargin=p;
		if(last)llp.rightMargin=p;
		if(location==-1){
			barExt.addView(item,llp);
		}else{
			barExt.addView(item, location,llp);
		}
	}
	public int getExtContainerCount(){
		return barExt.getChildCount();
	}
	public void setExtBarVisibility(int visibility){
		barExt.setVisibility(visibility);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(qq!=null)qq.onActivityResult(requestCode, resultCode, data);
	}
	public void onNewIntent(Intent intent){
		if(weibo!=null)weibo.handlerIntent(intent);
	}
	
	/**
	 * Any exception from the adapter is logged and the panel stays open, since hide is only
	 * reached after share returns.
	 */
	protected void share(PlatformAdapter adapter){
		try{
			Context context=getContext();
			if(context!=null){
				adapter.share(getContext(),data,shareImageMaxSize);
				hide();
			}
		}catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
	}
	
	//listener
	@Override
	public void onComplete() {
	}
	@Override
	public void onCancel() {
	}
	@Override
	public void onFailed(Object data) {
	}
	@Override
	public void onClick(View v) {
		Context context=getContext();
		if(v==btnCancel) {
			hide();
		}else if(v==btnWeibo){
			// Statistics are recorded before the data check, so a click is counted even when there
			// is nothing to share.
			App.backstage.addStatistics(App.backstage.statistics.share(getContext().getApplicationContext(), "weibo", from, fromId));
			if(data!=null){
				if(weibo==null){
					// host is passed to shareInit only here, so the activity set by setHost must
					// be in place before the first click on this button.
					weibo=PlatformAdapter.create(this, PlatformAdapter.Type.WEIBO);
					weibo.shareInit(host);
				}
				Analyze.share(context, "weibo");
				// In mode 3 the title is rewritten in place, with $1 replaced by the current
				// title. Later shares from the same data start from the title given to setData.
				if(data.mode==3){
					String auther=baseTitle;
					data.title=getResources().getString(R.string.share_template_first).replace("$1", auther);
					data.content="";
				}
				share(weibo);
			}
		}else if(v==btnQQ){
			App.backstage.addStatistics(App.backstage.statistics.share(getContext().getApplicationContext(), "qq_contacts", from, fromId));
			if(data!=null){
				if(qq==null){
					qq=PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
					qq.shareInit(host);
				}
				Analyze.share(context, "qq_session");
				// The QQ and Qzone buttons share one adapter and are told apart by type, 0 for QQ
				// and 1 for Qzone.
				data.type=0;
				// Unlike the weibo branch, data.content is left as it was.
				if(data.mode==3){
					String auther=baseTitle;
					data.title=getResources().getString(R.string.share_template_second).replace("$1", auther);
					
				}
				share(qq);
			}
		}else if(v==btnQzone){
			App.backstage.addStatistics(App.backstage.statistics.share(getContext().getApplicationContext(), "qq_zone", from, fromId));
			if(data!=null){
				if(qq==null){
					qq=PlatformAdapter.create(this, PlatformAdapter.Type.QQ);
					qq.shareInit(host);
				}
				Analyze.share(context, "qq_zone");
				data.type=1;
				if(data.mode==3){
					String auther=baseTitle;
					data.title=getResources().getString(R.string.share_template_first).replace("$1", auther);
					
				}
				share(qq);
			}
		}else if(v==btnWeixin){
			App.backstage.addStatistics(App.backstage.statistics.share(getContext().getApplicationContext(), "wx_contacts", from, fromId));
			if(data!=null){
				if(weixin==null){
					weixin=PlatformAdapter.create(this, PlatformAdapter.Type.WEIXIN);
					weixin.shareInit(host);
				}
				Analyze.share(context, "wx_session");
				// With the default 4096 this gives type 4097.
				data.type=1|weixinFriendShareType;
				if(data.mode==3){
					String auther=baseTitle;
					data.title=getResources().getString(R.string.share_template_second).replace("$1", auther);
					
				}
				share(weixin);
			}
		}else if(v==btnFriend){
			App.backstage.addStatistics(App.backstage.statistics.share(getContext().getApplicationContext(), "wx_circle", from, fromId));
			if(data!=null){
				if(weixin==null){
					weixin=PlatformAdapter.create(this, PlatformAdapter.Type.WEIXIN);
					weixin.shareInit(host);
				}
				Analyze.share(context, "wx_friend");

				// With the default 4096 this gives type 0x10|4096, which is 4112.
				data.type=0x10|weixinCircleShareType;
				if(data.mode==3){
					String auther=baseTitle;
					data.title=getResources().getString(R.string.share_template_second).replace("$1", auther);
				}
				share(weixin);
			}
		}else if(v==btnCopy){
			if(data!=null){
				// An empty or null url copies nothing and shows no toast, but the panel still
				// hides.
				if(!TextUtils.isEmpty(data.url)){
					ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip=ClipData.newPlainText(null, data.url);
					clipboard.setPrimaryClip(clip);
					BaseActivity.showToast(context, R.string.clipboard_success, Toast.LENGTH_SHORT);
				}
				hide();
			}
		}
	}
	public static interface OnHideListener{
		public void onHide();
	}
	
	//visibility
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the panel is consumed, and outside an animation it closes the panel.
		if(!play)hide();
		return true;
	}
	public void show(){
		if(!play){
			setVisibility(View.VISIBLE);
			container.startAnimation(animIn);
		}
	}
	public void hide(){
		if(!play){
			// The tag is cleared when hiding starts, not after the animation ends.
			setTag(null);
			container.startAnimation(animOut);
		}
	}
	@Override
	public void onAnimationStart(Animation animation) {
		play=true;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// animIn reaches this callback too, so only animOut makes the view gone and notifies the
		// listener.
		if(animation==animOut) {
			setVisibility(GONE);
			if(onHideListener!=null)onHideListener.onHide();
		}
		play=false;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	public boolean isPlay(){
		return play;
	}
	public Activity getHost(){
		return host;
	}
	public void setHost(Activity activity){
		host=activity;
	}
	public void setOnHideListener(OnHideListener listener){
		onHideListener=listener;
	}
	public int getShareImageMaxSize() {
		return shareImageMaxSize;
	}
	public void setShareImageMaxSize(int shareImageMaxSize) {
		this.shareImageMaxSize = shareImageMaxSize;
	}
	public ShareData getData(){
		return this.data;
	}
	public void setData(ShareData data,String from,String fromId){
		this.data=data;
		// With null data baseTitle becomes null, and the share buttons then do nothing but record
		// statistics.
		this.baseTitle=data!=null?data.title:null;
		this.from=from;
		this.fromId=fromId;
	}
	public int getWeixinCircleShareType() {
		return weixinCircleShareType;
	}
	public void setWeixinCircleShareType(int weixinCircleShareType) {
		this.weixinCircleShareType = weixinCircleShareType;
	}
	public int getWeixinFriendShareType() {
		return weixinFriendShareType;
	}
	public void setWeixinFriendShareType(int weixinFriendShareType) {
		this.weixinFriendShareType = weixinFriendShareType;
	}
	
}
