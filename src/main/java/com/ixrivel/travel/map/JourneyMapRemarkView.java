/*
 * Shows a journey's remark and lightspot texts as two optional blocks in a vertical, padded, grey
 * panel built from the journey_map_remark layout. Every constructor funnels into init, which
 * inflates the layout into this view and keeps each TextView along with its parent. update fills
 * both texts from a JourneyMap and hides the block of any text that is null or empty.
 * setDragController installs a DragController as the touch listener.
 */
package com.ixrivel.travel.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.HSZEventListener;
import elmevan.util.ViewTools;

public class JourneyMapRemarkView extends LinearLayout
{
	private View containerRemark;
	private TextView txtRemark;
	private TextView txtLightspot;
	private View containerLightspot;

	public JourneyMapRemarkView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public JourneyMapRemarkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public JourneyMapRemarkView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.journey_map_remark, this, true);
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.padding_large);
		setPadding(padding, 0, padding, 0);
		setBackgroundResource(R.color.grey_lv5);
		setOrientation(LinearLayout.VERTICAL);
		
		txtRemark = (TextView) findViewById(R.id.remark);
		// The parent is kept so that update hides the whole block around the text, not only the
		// TextView.
		containerRemark = (View) txtRemark.getParent();
		
		txtLightspot = (TextView) findViewById(R.id.lightspot);
		containerLightspot = (View) txtLightspot.getParent();
	}

	void update(JourneyMap data)
	{
		// TextUtils.isEmpty treats null and "" alike, so a missing remark hides its block.
		if(TextUtils.isEmpty(data.remark))
		{
			// The text is cleared as well as hidden, so a view reused for another journey keeps no
			// stale remark.
			txtRemark.setText(null);
			ViewTools.setViewVisibility(containerRemark, View.GONE);
		}else
		{
			txtRemark.setText(data.remark);
			ViewTools.setViewVisibility(containerRemark, View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(data.lightspot))
		{
			txtLightspot.setText(null);
			ViewTools.setViewVisibility(containerLightspot, View.GONE);
		}else
		{
			txtLightspot.setText(data.lightspot);
			ViewTools.setViewVisibility(containerLightspot, View.VISIBLE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	void setDragController(int heightUp, HSZEventListener listener)
	{
		setOnTouchListener(new DragController(this, heightUp, listener));
	}
}
