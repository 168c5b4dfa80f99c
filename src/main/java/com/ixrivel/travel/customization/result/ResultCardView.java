/*
 * Displays one CustomizationResult as a rounded card: cover, designer avatar and name, title,
 * optional match rate, description, a days and POI tip, and a city line led by a location icon.
 * The display options and cover size are set from outside, and update passes those stored options
 * to the image loader. Tapping the avatar opens the designer's profile, while a confirmed single
 * tap elsewhere on the card opens the journey detail through a gesture detector.
 */
package com.ixrivel.travel.customization.result;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.util.ViewTools;

public class ResultCardView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	
	private CustomizationResult data;
	private ImageSpan spanLocationIcon;
	
	private ImageView imgCover;
	private ImageView imgAvatar;
	
	private TextView txtName;
	private TextView txtTitle;
	private TextView txtMatch;
	private TextView txtDescription;
	private TextView txtTip;
	private TextView txtCities;
	
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions avatarOptions;
	
	private GestureDetector gesture;
	
	public ResultCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ResultCardView(Context context, AttributeSet attrs) {
		super(context);
		init(context);
	}
	
	public ResultCardView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customization_result_item, this, true);
		setBackgroundResource(R.drawable.round_rect_big_card_bg);
		
		// One icon span is built per card and reused on every update of the city line.
		spanLocationIcon = new VerticalCenterImageSpan(context.getApplicationContext(), R.drawable.icon_location_no_space);
		
		imgCover = (ImageView)findViewById(R.id.cover);
		imgAvatar = (ImageView)findViewById(R.id.avatar);
		imgAvatar.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.title);
		txtMatch = (TextView)findViewById(R.id.match);
		txtName = (TextView)findViewById(R.id.name);
		txtDescription = (TextView)findViewById(R.id.description);
		txtTip = (TextView)findViewById(R.id.tip);
		txtCities = (TextView)findViewById(R.id.cities);
		
		gesture = new GestureDetector(getContext(), new GestureListenerImpl());
		setOnTouchListener(this);
	}
	
	/**
	 * Expects a two-element array holding width then height in pixels.
	 */
	public void setImageSize(int[] size) {
		ViewGroup.LayoutParams vlp = imgCover.getLayoutParams();
		vlp.width = size[0];
		vlp.height = size[1];
		imgCover.setLayoutParams(vlp);
	}
	
	public void setDisplayImageOptions(DisplayImageOptions cover, DisplayImageOptions avatar) {
		coverOptions = cover;
		avatarOptions = avatar;
	}
	
	public void update(CustomizationResult data) {
		// A null result or the same instance already shown leaves the card unchanged; the check
		// compares references.
		if (data != null && this.data != data) {
			// The avatar carries its result as a tag so onClick can find the designer id.
			imgAvatar.setTag(data);
			Resources r = getResources();
			ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);
			txtName.setText(data.designerName);
			ImageLoader.getInstance().displayImage(data.designerAvatarUrl, imgAvatar, avatarOptions);
			
			txtTitle.setText(data.title);
			// The rate line appears only for positive values. "$1" takes the float's string form,
			// so 85 shows as "85.0".
			if (data.matchRate > 0) {
				txtMatch.setVisibility(View.VISIBLE);
				txtMatch.setText(r.getString(R.string.travel_make_match_rate_template).replace("$1", String.valueOf(data.matchRate)));
			} else {
				txtMatch.setVisibility(View.GONE);
			}
			txtDescription.setText(data.description);
			// "$1" becomes the day count and "$2" the POI count.
			txtTip.setText(r.getString(R.string.travel_make_tip_template).replace("$1", String.valueOf(data.daysTotal)).replace("$2", String.valueOf(data.poisTotal)));

			if (TextUtils.isEmpty(data.citiesDescription)) {
				txtCities.setText(null);
				ViewTools.setViewVisibility(txtCities, View.GONE);
			} else {
				// placeholder character replaced by the location icon span
				SpannableStringBuilder sb = new SpannableStringBuilder().append('I');
				// The span covers only the single placeholder character at index 0, and the space
				// and names follow it.
				sb.setSpan(spanLocationIcon, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				sb.append(' ').append(data.citiesDescription);
				txtCities.setText(sb);
				ViewTools.setViewVisibility(txtCities, View.VISIBLE);
			}
			this.data = data;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		// The touch result comes from the gesture detector; because onDown returns true, the
		// detector keeps receiving the gesture and can confirm a single tap.
		return gesture.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == imgAvatar) {
			CustomizationResult item = (CustomizationResult)view.getTag();
			// A designer id of 0 opens no profile.
			if (item.designerId == 0) return;
			Activity a = App.ACTIVITIES.getCurrent();
			if (a != null) {
				UserProfileActivity.start(a, item.designerId);
			}
		}
	}
	
	
	private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
		
		private GestureListenerImpl() {
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Before update has run there is no result, so the tap is not consumed.
			if (data == null) return false;
			Activity a = App.ACTIVITIES.getCurrent();
			JourneyDetailActivity.start(a, data.id, data.matchRate);
			return true;
		}
	}
}
