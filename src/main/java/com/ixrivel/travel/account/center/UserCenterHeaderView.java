/*
 * Renders the user-center header: an avatar on a role-colored rounded placeholder, a role badge, a
 * styled level line with progress bar and tip, follow counts, and an unread-message badge. init
 * inflates the layout and wires clicks once. update(User) then refreshes every field from a user,
 * and updateUnreadMessage recomputes the badge from the chat and push counters. Clicks go through
 * onClick to the settings screen, the message list, or an experience-point web page, but only
 * while the hosting context is a BaseActivity that is not finishing.
 */
package com.ixrivel.travel.account.center;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.im.EMController;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.message.MessageActivity;
import com.ixrivel.travel.account.setting.UserSettingActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.profile.UserProfileCountView;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.drawable.RoundedDrawable;
import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;

/**
 * 个人中心头前背景图
 * 
 */
public class UserCenterHeaderView extends RelativeLayout implements View.OnClickListener{
	private View root;
	private ImageView imgAvatar, imgIdentity, imgMessage;
	private ProgressBar barProgress;
	private TextView txtLever, txtLeverTip;
	private TextView imgMessageTip;
	protected String levelStr;
	/**
	 * Rebuilt on each update from the user's role color; it serves as the loading, failure and
	 * empty-URL image, and also as the avatar's background.
	 */
	protected RoundedDrawable drawableAvatarBg;
	protected DisplayImageOptions avatarOptions;
	private UserProfileCountView countView;

	public UserCenterHeaderView(Context context) {
		super(context);
		init(context);
	}

	public UserCenterHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserCenterHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors end here. Every clickable child shares this view as its listener, so
	 * onClick tells them apart by reference.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.user_center_header, this, true);
		levelStr = getResources().getString(R.string.level_template);

		imgAvatar = (ImageView) findViewById(R.id.avatar);
		imgAvatar.setOnClickListener(this);
		imgIdentity = (ImageView) findViewById(R.id.identity);
		imgMessage = (ImageView) findViewById(R.id.message);
		imgMessage.setOnClickListener(this);
		imgMessageTip = (TextView) findViewById(R.id.message_tip);
		// The badge starts hidden until updateUnreadMessage finds a nonzero count.
		imgMessageTip.setVisibility(View.GONE);

		txtLever = (TextView) findViewById(R.id.level);
		txtLever.setOnClickListener(this);

		barProgress = (ProgressBar) findViewById(R.id.progress);
		barProgress.setOnClickListener(this);

		txtLeverTip = (TextView) findViewById(R.id.level_tip);
		txtLeverTip.setOnClickListener(this);
		
		countView = (UserProfileCountView)findViewById(R.id.container_count);
		
		// With a max of 100, user.upRate is read as a percentage, so 40 fills 40% of the bar.
		barProgress.setMax(100);
	}

	
	public void setViewSize(int width, int height){
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, but the given width and height overwrite
		// both straight after.
		RelativeLayout.LayoutParams params = new LayoutParams(-1, -2);
		params.width = width;
		params.height = height;
		root.setLayoutParams(params);
	}
	
	/**
	 * The corner radius is half the default avatar dimension, so a square avatar of that size
	 * renders as a circle.
	 */
	protected void createAvatarDisplayImageOptions(int colorNinePatch) {
		Resources res = getResources();
		// The arithmetic shift keeps the sign, so for alpha bytes of 0x80 and above the sum equals
		// the alpha byte: 0xFF336699 gives -1 + 256 = 255, and 0x80336699 gives -128 + 256 = 128.
		int alpha = (colorNinePatch >> 24) + 0x100;
		int radiusRounded = res.getDimensionPixelSize(R.dimen.avatar_default) / 2;

		drawableAvatarBg = new RoundedDrawable(
				NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusRounded, 0);
		drawableAvatarBg.setColor(colorNinePatch);
		drawableAvatarBg.setAlpha(alpha);

		// RGB_565 carries no alpha channel. The displayer rounds the loaded bitmap with the same
		// radius as the placeholder so both have the same shape.
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(radiusRounded)).showImageForEmptyUri(drawableAvatarBg)
				.showImageOnFail(drawableAvatarBg).showImageOnLoading(drawableAvatarBg)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * A null user is ignored and leaves the previous content on screen.
	 */
	public void update(User user) {
		if (user != null) {
			Resources res = getResources();
			int role = user.role;
			// 设置用户身份（类型）
			imgIdentity.setImageResource(BaseUser.getRoleMediumResourceId(role));// 身份

			createAvatarDisplayImageOptions(res.getColor(BaseUser.getRoleColorResourceId(role)));
			imgAvatar.setBackgroundDrawable(drawableAvatarBg);
			// 用户头像
			ImageLoader.getInstance().displayImage(user.avatarUrl, imgAvatar, avatarOptions);
			// 设置级别等级
			SpannableStringBuilder str = new SpannableStringBuilder();
			String levelStart = res.getString(R.string.user_center_level_template_start).replace("$1",
					String.valueOf(user.rank));
			String levelEnd = res.getString(R.string.user_center_level_template_end).replace("$1",
					String.valueOf(user.rank + 1));
			String level1 = res.getString(R.string.level_template).replace("$1", String.valueOf(user.rank));
			String level2 = res.getString(R.string.level_template).replace("$1", String.valueOf(user.rank + 1));

			str.append(levelStart);
			str.append(String.valueOf(user.rankSurplus));
			str.append(levelEnd);

			final int txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
			final int txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_small);
			// 等级样式
			CharacterStyle spanLevelStart = new AbsoluteSizeSpan(txtSizePretty) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.white));
				}
			};
			CharacterStyle spanLevelEnd = new AbsoluteSizeSpan(txtSizePretty) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.white));
				}
			};
			// 等级升级提示：
			CharacterStyle spanTip = new AbsoluteSizeSpan(txtSizeSmall) {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.user_center_header_level_tip));
				}
			};

			// The first level1.length() characters and the last level2.length() characters get the
			// larger white style. The text between levelStart and levelEnd, which is exactly the
			// rankSurplus digits, gets the small tip color; for rankSurplus 120 that is three
			// characters.
			str.setSpan(spanLevelStart, 0, level1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			str.setSpan(spanTip, levelStart.length(), str.length() - levelEnd.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			str.setSpan(spanLevelEnd, str.length() - level2.length(), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// 等级XXX
			txtLever.setText(str);
			str.clear();
			str.clearSpans();

			barProgress.setProgress(user.upRate);
			// 等级升级提示
			txtLeverTip.setText(user.rankTip);
			countView.update(user.getId(), user.regards, user.fans, user.favoureds);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		Context context = getContext();
		BaseActivity activity = null;
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
		}

		// Nothing happens unless the context is a BaseActivity that is not finishing. The trace
		// enter and exit calls still bracket the handler on every path, since there is no early
		// return.
		if(activity != null && !activity.isFinishing()){
			if(v == imgAvatar){
				activity.startActivity(new Intent(context, UserSettingActivity.class));
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(context,
						"user_center",
						"personal_setting", "", "", -1);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}else if(v == imgMessage){
				MessageActivity.start(context);
				StatisticsUtil.statistics(StatisticsBuilder.UserCenter.item_msg);
			}else if(v == barProgress || v == txtLever || v == txtLeverTip){
				WebBrowserActivity.start(getContext(),
						getResources().getString(R.string.user_identity_experience_point),
						getResources().getString(R.string.user_identity_experience_point_url), null, null);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * 更新未读消息
	 */
	public void updateUnreadMessage(){
		// The IM count and the push count both read as zero when App.SELF is null.
		int imMsgNum = App.SELF == null ? 0 : EMController.getUnreadMessagesCount();
		int pushMsgNum = App.SELF == null ? 0 : App.SELF.unReadNum;
		int totalMsgNum = imMsgNum + pushMsgNum;
		
		//服务器没有推送的情况
		if(totalMsgNum == 0){
			pushMsgNum = PushMessageHandler.NOTIFICATIONS.size();
			totalMsgNum += pushMsgNum;
		}
		
		ELog.w("Notify:" + totalMsgNum);
		
		// The badge stays hidden whenever App.SELF is null, even if the fallback found
		// notifications. Totals above 999 show "...", so 1000 displays as "...".
		if(App.SELF != null && totalMsgNum != 0){
			//视图上显示的最大数：999
			if(totalMsgNum > 999){
				imgMessageTip.setText("...");
			}else{
				imgMessageTip.setText(String.valueOf(totalMsgNum));
			}
			imgMessageTip.setVisibility(View.VISIBLE);
		}else{
			imgMessageTip.setVisibility(View.GONE);
		}
	}
}
