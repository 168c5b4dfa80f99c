/*
 * Builds the header of a topic detail screen: a cover image sized to the screen width at a 4:3
 * ratio, the topic name and count, the creator's avatar, nick and regard button, an optional
 * description, and two tabs with a sliding indicator. Callers call initialize once to size the
 * tabs, then update with a Topic to fill the views, and switchTab to move the indicator. The
 * stored topic is shared with the click listener, which opens the creator's profile or toggles the
 * regard state. A toggle flips the state locally and broadcasts it before the request is sent, and
 * a token error flips it back.
 */
package com.ixrivel.shine.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.util.ViewTools;
import elmevan.widget.DashedView;

public class TopicDetailHeaderView extends RelativeLayout {

	public TopicDetailHeaderView(Context context) {
		super(context);
		init(context);
	}

	public TopicDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopicDetailHeaderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private DisplayImageOptions avatarOptions, coverOptions;
	private int coverWidth, widthTab, colorNormal, colorHighlight;
	
	private ImageView imgCover, imgAvatar;
	private TextView txtName, txtNick, txtDescription;
	private Button btnCount, btnRegard, tabHot, tabNew;
	private DashedView viewDivider;
	private FrameLayout containerTabs;
	private View viewTabIndicator;
	
	private Topic data;

	/**
	 * Builds both option sets once per view. The avatar placeholder is a bitmap rounded with a
	 * radius of half the micro avatar size, so the placeholder and the loaded avatar share one
	 * shape. Covers show a grey color while loading, for an empty URI or on failure, and are
	 * cached only on disk. RGB_565 stores two bytes per pixel instead of four.
	 */
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		Resources res = context.getResources();

		int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		Bitmap bmpTemp = BitmapFactory.decodeResource(res, R.drawable.default_square_small);
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(bmpTemp, radiusRounded, 0);

		avatarOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusRounded))
				.showImageForEmptyUri(drawableRounded)
				.showImageOnFail(drawableRounded)
				.showImageOnLoading(drawableRounded)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		coverOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.color.background_grey)
				.showImageOnFail(R.color.background_grey)
				.showImageOnLoading(R.color.background_grey)
				.build();
		
		BorderDrawable drawableTabContainer = new BorderDrawable();
		drawableTabContainer.setBackgroundColor(res.getColor(R.color.grey_lv6));
		drawableTabContainer.setDraw(false, true, false, true);
		drawableTabContainer.setColor(res.getColor(R.color.divider));

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this RelativeLayout, so its children become this view's
		// children, and every findViewById below depends on that.
		mInflater.inflate(R.layout.shine_topic_detail_header, this, true);

		setBackgroundColor(res.getColor(R.color.white));
		
		coverWidth = res.getDisplayMetrics().widthPixels;
		// The cover height is three quarters of the screen width, so a width of 1080 px gives a
		// height of 810 px.
		int coverHeight = coverWidth * 3 / 4;
		imgCover = (ImageView) findViewById(R.id.cover);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
		lp.width = coverWidth;
		lp.height = coverHeight;
		imgCover.setLayoutParams(lp);
		
		txtName = (TextView) findViewById(R.id.name);
		btnCount = (Button) findViewById(R.id.count);
		
		imgAvatar = (ImageView) findViewById(R.id.avatar);
		// The avatar, nick and regard button share one listener, which tells them apart by
		// comparing the clicked view with btnRegard.
		imgAvatar.setOnClickListener(creatorOnClickListener);
		
		txtNick = (TextView) findViewById(R.id.nick);
		txtNick.setOnClickListener(creatorOnClickListener);
		
		btnRegard = (Button) findViewById(R.id.regard);
		btnRegard.setOnClickListener(creatorOnClickListener);
		
		viewDivider = (DashedView) findViewById(R.id.divider);
		txtDescription = (TextView) findViewById(R.id.description);
		
		containerTabs = (FrameLayout) findViewById(R.id.tab_container);
		containerTabs.setBackgroundDrawable(drawableTabContainer);
		
		tabHot = (Button) findViewById(R.id.tab1);
		tabNew = (Button) findViewById(R.id.tab2);
		viewTabIndicator = findViewById(R.id.indicator);
	}

	/**
	 * Must run before switchTab, because widthTab and both colors stay 0 until it does. The hot
	 * tab sits at left margin 0 and the new tab at left margin widthTab, so each tab fills one
	 * slot of widthTab, and the indicator is given the same width.
	 */
	public void initialize(int widthTab, int colorNormal, int colorHighlight) {
		this.widthTab = widthTab;
		this.colorNormal = colorNormal;
		this.colorHighlight = colorHighlight;
		
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabHot.getLayoutParams();
		lp.width = widthTab;
		tabHot.setLayoutParams(lp);
		
		lp = (ViewGroup.MarginLayoutParams) tabNew.getLayoutParams();
		lp.width = widthTab;
		lp.leftMargin = widthTab;
		tabNew.setLayoutParams(lp);
		
		lp = (ViewGroup.MarginLayoutParams) viewTabIndicator.getLayoutParams();
		lp.width = widthTab;
		viewTabIndicator.setLayoutParams(lp);
	}

	/**
	 * The indicator's left margin is set to the chosen tab's offset, so with widthTab 360 it sits
	 * at 0 for hot and at 360 for new. The two tabs then swap highlight and normal text colors.
	 */
	public void switchTab(boolean isHot) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewTabIndicator.getLayoutParams();
		if (isHot) {
			lp.leftMargin = 0;
			tabHot.setTextColor(colorHighlight);
			tabNew.setTextColor(colorNormal);
		} else {
			lp.leftMargin = widthTab;
			tabHot.setTextColor(colorNormal);
			tabNew.setTextColor(colorHighlight);
		}
		viewTabIndicator.setLayoutParams(lp);
	}

	/**
	 * A null topic leaves every view as it was but still clears data, and the click listener then
	 * does nothing.
	 */
	public void update(Topic t) {
		if (t != null) {
			ImageLoader.getInstance().displayImage(t.coverUrl, imgCover, coverOptions);
			
			Resources res = getResources();
			
			txtName.setText(t.name);
			
			String ss = res.getString(R.string.shine_topic_detail_count_template);
			// The total replaces the $1 placeholder, so a template such as "$1 posts" with a total
			// of 12 reads "12 posts".
			ss = ss.replace("$1", String.valueOf(t.total));
			btnCount.setText(ss);
			
			ImageLoader.getInstance().displayImage(t.creatorAuthorUrl, imgAvatar, avatarOptions);
			
			txtNick.setText(t.creatorNickname);
			
			// An empty or null description hides both the text and the dashed divider.
			if (TextUtils.isEmpty(t.description)) {
				txtDescription.setText(null);
				ViewTools.setViewVisibility(txtDescription, View.GONE);
				ViewTools.setViewVisibility(viewDivider, View.GONE);
			} else {
				txtDescription.setText(t.description);
				ViewTools.setViewVisibility(txtDescription, View.VISIBLE);
				ViewTools.setViewVisibility(viewDivider, View.VISIBLE);
			}
			
			// For private topics the first tab is labelled with the time string instead of the
			// hottest string.
			tabHot.setText(t.isPrivate ? R.string.time : R.string.hotest);
			
			updateRegard(t);
		}
		data = t;
	}

	/**
	 * The logged-in user viewing their own topic gets a disabled button labelled as self. Any
	 * other user gets an enabled button whose selected state, text, color and background follow
	 * isRegarded. t must not be null.
	 */
	public void updateRegard(Topic t) {
		if (App.SELF != null && App.SELF.getId() == t.creatorId) {
			btnRegard.setEnabled(false);
			btnRegard.setText(R.string.my_self);
			btnRegard.setTextColor(getResources().getColor(R.color.text_grey_dark));
			btnRegard.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
		} else {
			if (t.isRegarded()) {
				btnRegard.setEnabled(true);
				btnRegard.setSelected(true);
				btnRegard.setText(R.string.regard_had);
				btnRegard.setTextColor(getResources().getColor(R.color.text_grey_dark));
				btnRegard.setBackgroundResource(R.drawable.round_rect_small_with_border_grey_bg);
			} else {
				btnRegard.setEnabled(true);
				btnRegard.setSelected(false);
				btnRegard.setText(R.string.regard_add);
				btnRegard.setTextColor(getResources().getColor(R.color.white));
				btnRegard.setBackgroundResource(R.drawable.round_rect_default_bg_state);
			}
		}
	}
	
	private final View.OnClickListener creatorOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing happens until update has stored a topic with a positive creator id.
			if (data != null && data.creatorId > 0) {
				if (v == btnRegard) {
					BaseActivity mActivity = null;
					Context context = getContext();
					if(context instanceof BaseActivity)
						mActivity = (BaseActivity) context;
					// The host context must be a BaseActivity that is not destroyed, or the click
					// is ignored. A user who is not logged in gets a toast and the login screen
					// instead of a request.
					if (data != null && mActivity != null && !mActivity.isDestroy()) {
						if (App.SELF == null) {
							BaseActivity.showToast(mActivity, R.string.please_login, Toast.LENGTH_SHORT);
							LoginActivity.start(mActivity);
						} else {
							regard();
						}
					}
				} else {
					UserProfileActivity.start(getContext(), data.creatorId);
				}
			}
		}
	};
	
	/**
	 * Flips the stored regard state, redraws the whole header through update, and broadcasts the
	 * creator id with the new state. Two calls restore the first state, and the token error path
	 * uses this to undo a toggle.
	 */
	private void updateRegard() {
		data.setRegarded(!data.isRegarded());
		update(data);
		Intent intent = App.createNotifyIntent("com.ixrivel.travel.User.Regard");
		intent.putExtra("id", data.creatorId);
		intent.putExtra("state", data.isRegarded());
		App.broadcast.sendBroadcast(intent);
	}
	
	protected RequestWrapper req;
	/**
	 * With no network this only shows a toast and leaves the state alone. Otherwise the local
	 * toggle happens before the request is enqueued, so the button changes at once.
	 */
	private void regard() {
		BaseActivity mActivity = null;
		Context context = getContext();
		if(context instanceof BaseActivity) {
			mActivity = (BaseActivity) context;
		}
		if (data != null && mActivity != null && !mActivity.isDestroy()) {
			if (!App.PHONE.isNetworkAvailable()) {
				BaseActivity.showToast(mActivity, R.string.err_network, Toast.LENGTH_SHORT);
			} else {
				updateRegard();
				// req is kept in a field; onError hands this call's own request to the retry
				// queue. Both callbacks clear the field afterwards.
				req = HTTP.obtainShineRegard(data.creatorId, "member", App.SELF.getToken());
				// These are final copies for the anonymous callback. sent keeps pointing at this
				// call's request even after req is reset.
				final RequestWrapper sent = req;
				final BaseActivity host = mActivity;
				App.http.newCall(req.request).enqueue(new JsonHttpResponse(mActivity.getApplicationContext()) {
					
					@Override
					protected void onComplete(Object object) {
						req = null;
					}
					
					@Override
					protected void onError(int status, String response, Exception exception) {
						// Status 10 is handled as an invalid token. Every other failure except
						// -99998 is queued for retry.
						if(status == 10) {
							// token invalid: undo the local toggle after handling re-login
							final BaseActivity tmp = App.getAliveActivity(host);
							// updateRegard changes views, so it runs on the activity's UI thread
							// together with the re-login handling.
							tmp.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateRegard();
									LoginActivity.handleTokenInvalid(tmp);
								}
							});
						} else if (status != -99998) {
							// The same request object is resubmitted in the background, and the
							// local toggle stays in place.
							HttpRetryBackstageExecutor.submitBackstageTask(sent);
						}
						req = null;
					}
				});
			}
		}
	}

	/**
	 * Returns the screen width in pixels read during init, which is also the cover width.
	 */
	public int getCoverWidth() {
		return coverWidth;
	}

	public View getHotTabView() {
		return tabHot;
	}

	public View getNewTabView() {
		return tabNew;
	}

	public View getCountView() {
		return btnCount;
	}

}
