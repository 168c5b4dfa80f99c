/*
 * Extends the base profile header with message and regard buttons, a level badge, the count row, a
 * one-line description and a spacer under the cover. init runs the base inflation and then adds
 * these views, each anchored by RelativeLayout rules to ids set by the earlier steps, so the order
 * of creation follows the vertical stack. update stores the profile, fills every view and gives
 * the regard button one of three looks. Clicks lead to chat, to regarding or to a web page, each
 * guarded by host, login or network checks; a successful regard flips the local state, refreshes
 * the counts and broadcasts the change.
 */
package com.ixrivel.travel.user.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.im.ChatActivity;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.user.UserProfile;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

public class UserProfileView extends BaseUserProfileView implements View.OnClickListener {

	/**
	 * These fields are assigned from init, which the base constructor calls before this class's
	 * constructor body runs; an explicit initializer on any of them would run afterwards and wipe
	 * out the created view.
	 */
	private TextView txtLevel;
	private Button btnMessage;
	private Button btnRegard;
	private UserProfileCountView viewCount;
	private TextView txtDescription;
	private View viewTabsPlaceholder;

	public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserProfileView(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		createActionViews(context);
		createLevelView(context);
		createCountView(context);
		createDescription(context);
		createTabsPlaceholder(context);
	}

	private void createActionViews(Context context) {
		Resources res = context.getResources();
		int size = res.getDimensionPixelSize(R.dimen.text_pretty);
		int btnWidth = res.getDimensionPixelSize(R.dimen.user_profile_btn_width);
		int padding = res.getDimensionPixelSize(R.dimen.padding_default);
		int color = res.getColor(R.color.white);

		btnMessage = new HSZButton(context);
		btnMessage.setPadding(0, padding, 0, padding);
		btnMessage.setBackgroundResource(R.drawable.round_rect_white_border_transparent_bg);
		btnMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btnMessage.setTextColor(color);
		btnMessage.setText(R.string.user_profile_message);
		btnMessage.setOnClickListener(this);

		btnRegard = new HSZButton(context);
		btnRegard.setPadding(0, padding, 0, padding);
		btnRegard.setBackgroundResource(R.drawable.round_rect_white_border_transparent_bg);
		btnRegard.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		btnRegard.setTextColor(color);
		// Unlike btnMessage, this button gets no text here; updateRegardState sets it on each
		// update.
		btnRegard.setOnClickListener(this);

		// The container sits below avatar_container from the inflated layout, and its id lets the
		// count row anchor below it.
		LinearLayout container = new LinearLayout(context);
		container.setId(R.id.container_buttons);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.avatar_container);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = res.getDimensionPixelSize(R.dimen.user_profile_top_margin);
		addView(container, params);

		container.addView(btnMessage, new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the second button gets a left margin, so padding_large is the gap between the two
		// buttons.
		btnParams.leftMargin = res.getDimensionPixelSize(R.dimen.padding_large);
		container.addView(btnRegard, btnParams);
	}

	private void createLevelView(Context context) {
		Resources res = context.getResources();
		int vPadding = res.getDimensionPixelSize(R.dimen.padding_micro);
		int hPadding = res.getDimensionPixelSize(R.dimen.padding_large);
		int leftMargin = res.getDimensionPixelSize(R.dimen.padding_super);

		// The level badge goes inside the inflated avatar container, to the right of the avatar
		// and centred vertically.
		RelativeLayout container = (RelativeLayout) findViewById(R.id.avatar_container);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = leftMargin;
		txtLevel = new HSZTextView(context);
		txtLevel.setPadding(hPadding, vPadding, hPadding, vPadding);
		txtLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txtLevel.setTextColor(res.getColor(R.color.white));
		txtLevel.setBackgroundResource(R.drawable.user_profile_level_bg);
		txtLevel.setOnClickListener(this);
		container.addView(txtLevel, params);
	}

	private void createCountView(Context context) {
		Resources res = context.getResources();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				res.getDimensionPixelSize(R.dimen.user_profile_count_column_height));
		params.addRule(RelativeLayout.BELOW, R.id.container_buttons);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = res.getDimensionPixelSize(R.dimen.user_profile_top_margin);
		viewCount = new UserProfileCountView(context);
		viewCount.setId(R.id.container_count);
		addView(viewCount, params);
	}

	private void createDescription(Context context) {
		Resources res = context.getResources();
		int hPadding = res.getDimensionPixelSize(R.dimen.padding_large);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.container_count);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = res.getDimensionPixelSize(R.dimen.user_profile_top_margin);
		txtDescription = new HSZTextView(context);
		txtDescription.setPadding(hPadding, 0, hPadding, 0);
		txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txtDescription.setTextColor(res.getColor(R.color.white));
		// The text is kept to a single line with an end ellipsis; update also cuts it at the first
		// line break.
		txtDescription.setSingleLine();
		txtDescription.setEllipsize(TextUtils.TruncateAt.END);
		addView(txtDescription, params);
	}

	private void createTabsPlaceholder(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.long_item_height));
		// This empty view draws nothing; it reserves long_item_height of space directly below the
		// cover.
		params.addRule(RelativeLayout.BELOW, R.id.cover);
		viewTabsPlaceholder = new View(context);
		addView(viewTabsPlaceholder, params);
	}

	@Override
	public void update(UserProfile data) {
		// Stored before super.update so that onClick, regard and updateRegardState can read it;
		// the base class never sets this field.
		this.data = data;
		super.update(data);
		Resources res = getResources();

		imgCover.setBackgroundResource(R.drawable.bg_user_profile);

		// only the first line of the description is shown
		String content = data.getDescription();
		// For example, "Hiker\nLoves maps" becomes "Hiker"; null or empty text is passed on
		// unchanged.
		if (!TextUtils.isEmpty(content) && content.contains("\n")) {
			content = content.subSequence(0, content.indexOf("\n")).toString();
		}
		txtDescription.setText(content);

		// Each "$1" in level_template is replaced by the level and ">" is appended, so level 5
		// gives the template text with 5 in place and a trailing ">".
		txtLevel.setText(res.getString(R.string.level_template).replace("$1", String.valueOf(data.getLevel())) + ">");
		viewCount.update(data.getId(), data.getRegards(), data.getFans(), data.getFavoureds());

		updateRegardState(res);
	}

	/**
	 * The own-profile check comes first, so the signed-in user always sees the my_self look, even
	 * if isRegarded is set; otherwise the button shows the main colour when regarded and white
	 * when not.
	 */
	private void updateRegardState(Resources res) {
		if (App.SELF != null && App.SELF.getId() == data.id) {
			btnRegard.setText(R.string.my_self);
			btnRegard.setTextColor(res.getColor(R.color.white));
			btnRegard.setBackgroundResource(R.drawable.round_rect_white_border_transparent_bg);
		} else if (data.isRegarded()) {
			btnRegard.setText(R.string.regard_had);
			btnRegard.setTextColor(res.getColor(R.color.main));
			btnRegard.setBackgroundResource(R.drawable.round_rect_main_border_transparent_bg);
		} else {
			btnRegard.setText(R.string.regard);
			btnRegard.setTextColor(res.getColor(R.color.white));
			btnRegard.setBackgroundResource(R.drawable.round_rect_white_border_transparent_bg);
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);

		Context context = getContext();
		BaseActivity host = (context instanceof BaseActivity) ? (BaseActivity) context : null;

		// data stays null until update runs; that case or an unusable host ends the click, and
		// every return pairs the trace exit.
		if (data == null || host == null || host.isFinishing()) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}

		if (view == btnMessage) {
			if (App.SELF == null) {
				BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
				LoginActivity.start(host);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Tapping message on one's own profile does nothing.
			if (App.SELF.getId() == data.id) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// While the IM session is not logged in, the code starts the IM login and stops, so
			// the user must tap again once it completes.
			if (!App.EASEMOB.isLogin()) {
				BaseActivity.showToast(host, R.string.im_logining, Toast.LENGTH_SHORT);
				EMController.login(App.SELF.easemobId, App.SELF.easemobPwd, host);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// The chat opens only when the target's IM id differs from the signed-in user's.
			if (!App.SELF.easemobId.equals(data.getImId())) {
				host.startActivity(ChatActivity.createOpenIntent(host, data.getImId(), data.getNickname(), data.getAvatarUrl()));
			}
		} else if (view == btnRegard) {
			regard();
		} else if (view == txtLevel) {
			WebBrowserActivity.start(getContext(), getResources().getString(R.string.user_identity_experience_point), getResources().getString(R.string.user_identity_experience_point_url), null, null);
		}

		NBSEventTraceEngine.onClickEventExit();
	}

	private void regard() {
		Context context = getContext();
		BaseActivity host = (context instanceof BaseActivity) ? (BaseActivity) context : null;

		if (data == null || host == null || host.isFinishing()) {
			return;
		}
		// The checks run in order: network, then login, then not self; only a true result from
		// Shine.regard changes the local state.
		if (!App.PHONE.isNetworkAvailable()) {
			BaseActivity.showToast(host, R.string.err_network, Toast.LENGTH_SHORT);
		} else if (App.SELF == null) {
			BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(host);
		} else if (App.SELF.getId() != data.id && Shine.regard(data.id, data.isRegarded() ? false : true)) {
			updateRegard(host);
		}
	}

	/**
	 * Mirrors the server change locally: fans at 10 while not regarded becomes regarded with 11,
	 * and undoing it brings the count back to 10.
	 */
	private void updateRegard(BaseActivity host) {
		if (data.isRegarded()) {
			data.setRegarded(false);
			data.setFans(data.getFans() - 1);
		} else {
			data.setRegarded(true);
			data.setFans(data.getFans() + 1);
		}
		// Both the button and the count row are redrawn from data, so they show the new state
		// without another update.
		updateRegardState(getResources());
		viewCount.update(data.getId(), data.getRegards(), data.getFans(), data.getFavoureds());

		// Sent through App.broadcast with the type member, the user id and the new regarded flag
		// as extras.
		Intent intent = App.createNotifyIntent("com.ixrivel.travel.User.Regard");
		intent.putExtra("type", "member");
		intent.putExtra("id", data.getId());
		intent.putExtra("state", data.isRegarded());
		App.broadcast.sendBroadcast(intent);
	}
}
