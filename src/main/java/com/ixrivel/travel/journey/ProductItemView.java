/*
 * Builds a product tile in code: a square cover image above a grey panel with a title of up to two
 * lines and a single-line price. The constructor first sizes the cover from the screen width, then
 * a posted task resizes it to the tile's laid-out width. update fills or empties the tile, and a
 * click opens TehuiJourneyActivity for the stored product from the activity App.ACTIVITIES reports
 * as current.
 */
package com.ixrivel.travel.journey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.tehui.journey.TehuiJourneyActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Journey;

import elmevan.widget.HSZTextView;

public class ProductItemView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Screen width minus three padding_default widths, halved, used for both sides; with a 1080 px
	 * screen and 30 px padding this gives (1080 - 90) / 2 = 495.
	 */
	public static int[] getCoverSize(Context context) {
		int size = (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.padding_default) * 3) / 2;
		return new int[] {size, size};
	}
	
	/**
	 * Product last passed to update; onClick reads its id, and clear sets it to null.
	 */
	protected Journey.Product data;
	protected ImageView imgCover;
	protected TextView txtTitle;
    protected TextView txtTip;
    
    protected ForegroundColorSpan spanAddress;
    protected AbsoluteSizeSpan sizeSpan;
	
	public ProductItemView(Context context) {
		this(context, null, 0);
	}
	
	public ProductItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
		
		spanAddress = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
		sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
		
		// Same formula as getCoverSize, used only as a first size until the posted task below
		// replaces it.
		int size = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.padding_default) * 3) / 2;
		imgCover = new ImageView(context);
		imgCover.setId(R.id.cover);
		imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size, size);
		addView(imgCover, rlp);
		
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_micro);
		
		rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The panel is placed by the cover's id, so imgCover must get R.id.cover before this rule
		// is used.
		rlp.addRule(RelativeLayout.BELOW, R.id.cover);
		LinearLayout info = new LinearLayout(context);
		info.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
		info.setOrientation(LinearLayout.VERTICAL);
		addView(info, rlp);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		txtTitle = new HSZTextView(context);
		txtTitle.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
		txtTitle.setPadding(padding, padding, padding, padding);
		txtTitle.setTextColor(context.getResources().getColor(R.color.text_black));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_small));
		txtTitle.setLineSpacing(0, 1.2f);
		txtTitle.setMaxLines(2);
		info.addView(txtTitle, llp);
		
		txtTip = new HSZTextView(context);
		txtTip.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
		txtTip.setPadding(padding, 0, padding, 0);
		txtTip.setTextColor(context.getResources().getColor(R.color.background));
		txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_pretty));
		txtTip.setSingleLine();
		info.addView(txtTip, llp);
		
		// make the cover square once the real width is known
		imgCover.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)imgCover.getLayoutParams();
				// Width and height both take the tile's own width, replacing the screen-based
				// estimate set in the constructor.
				rlp.width = rlp.height = getWidth();
				imgCover.setLayoutParams(rlp);
			}
		});
	}
	
	public void update(final Journey.Product data) {
		this.data = data;
		// A null product clears the price text and the cover bitmap.
		if (data == null) {
			txtTip.setText(null);
			imgCover.setImageBitmap(null);
		} else {
			txtTitle.setText(data.getTitle());
			// Price followed by the currency_unit_rmb string, so a price of 1999 shows as 1999
			// then that unit.
			txtTip.setText(new StringBuilder().append(data.getPrice()).append(getResources().getString(R.string.currency_unit_rmb)).toString());
			// ImageLoader fetches the avatar URL into the cover asynchronously with the app's
			// shared no-delay options.
			ImageLoader.getInstance().displayImage(data.getAvatarUrl(), imgCover, App.IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS);
		}
	}
	
	public void clear() {
		data = null;
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Nothing starts when no current activity is recorded; otherwise the id goes as a string
		// extra named id and zoom_in/zoom_none replace the default transition.
		Activity current = App.ACTIVITIES.getCurrent();
		if (current != null) {
			Intent intent = new Intent(current, TehuiJourneyActivity.class);
			intent.putExtra("id", String.valueOf(data.getId()));
			current.startActivity(intent);
			current.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
		}
	}
	
}
