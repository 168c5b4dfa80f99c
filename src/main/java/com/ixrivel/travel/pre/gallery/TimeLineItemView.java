/*
 * Draws one timeline slot: an icon and a countdown to a journey's departure, or a plain circle
 * with no text for a null item.
 */
package com.ixrivel.travel.pre.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.pre.PreTravelJourney;

public class TimeLineItemView extends LinearLayout {
	private Context context;
	private ImageView img;
	private TextView txtDay;
	private String txtInTravel;
	private Resources res;
	
	public TimeLineItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		inflate(context, R.layout.pre_travel_gallery_time_line_item, this);
		img = (ImageView) findViewById(R.id.img);
		txtDay = (TextView) findViewById(R.id.txt_day);
		res = context.getResources();
		txtInTravel=res.getString(R.string.pre_travel_countdown_for_zero);
	}
	
	public void setData(PreTravelJourney item) {
		if (item==null) {
			img.setImageResource(R.drawable.pre_travel_gallery_time_line_small_circle);
			txtDay.setText("");
		}else {
			long time=item.departureTime;
			// A departure time of 0 or less gets the plain circle but still goes through the
			// countdown text below.
			int imgId=time>0?R.drawable.ico_travel_countdown:R.drawable.pre_travel_gallery_time_line_small_circle;
			img.setImageResource(imgId);
			txtDay.setText(departureTimeStr(time));
		}
	}
	
	private CharSequence departureTimeStr(long time) {
		// Seconds are scaled to milliseconds. Counts above 99 show as 99+, and a count of 0 or
		// below shows the txtInTravel string instead of the template.
		int dayNum = TimeUtil.getDayFromToday(time * 1000);
		String dayNumStr=dayNum>99?"99+":String.valueOf(dayNum);
		return dayNum>=1?res.getString(R.string.pre_travel_gallery_countdown_template, dayNumStr):txtInTravel;
	}
}
