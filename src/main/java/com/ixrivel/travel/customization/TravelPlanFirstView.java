/*
 * Lets the user pick a trip length in days with a SeekBar. update takes an Option whose two list
 * items carry the minimum and maximum day counts as data ids; the bar runs from 0 to max minus 1,
 * and progress p stands for p + 1 days. Each progress change is posted to the Handler, which
 * updates the label and stores the day count in the option. Releasing the bar tells the listener,
 * after a 100 ms delay, whether the stored day count differs from the one shown when update ran.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.make.Option;

import elmevan.system.ELog;
import elmevan.system.HSZEventListener;

public class TravelPlanFirstView extends RelativeLayout implements ITravelPlanItemView, SeekBar.OnSeekBarChangeListener, Handler.Callback
{
	private TextView txtMin;
	private TextView txtMax;
	private TextView txtChoose;
	private SeekBar seekBar;
	private Option option;
	private String dayUnit;
	private HSZEventListener listener;
	/**
	 * Day count set by update; dragging does not change it, so it is the baseline for deciding
	 * whether the choice changed.
	 */
	private int currentProgress;
	private final int HANDLER_UPDATE_SEEKBAR = 10;
	private Handler handler = new Handler(this);
	
	public TravelPlanFirstView(Context context)
	{
		super(context);
		init(context);
	}
	
	public TravelPlanFirstView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public TravelPlanFirstView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		this.dayUnit = context.getResources().getString(R.string.tian);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.travel_plan_first, this, true);
		setBackgroundColor(getResources().getColor(R.color.white));
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		txtMin = (TextView) findViewById(R.id.min);
		txtMax = (TextView) findViewById(R.id.max);
		txtChoose = (TextView) findViewById(R.id.choose);
	}
	
	@Override
	public void update(Object... params)
	{
		if (params != null && params.length == 1)
		{
			if (params[0] instanceof Option)
			{
				Option option = (Option) params[0];
				// Only an Option with exactly two items, minimum then maximum, is accepted;
				// anything else leaves the view unchanged.
				if (option != null && option.getSourceData().getListData().size() == 2)
				{
					this.option = option;
					int min = Integer.valueOf(((DefaultItemData) option.getSourceData().getListData().get(0)).getDataId());
					int max = Integer.valueOf(((DefaultItemData) option.getSourceData().getListData().get(1)).getDataId());
					// For example, min 2, max 10 and no selection give currentProgress 2, bar
					// progress 1, bar max 9, and labels reading 2 and 10 days.
					currentProgress = option.getSourceData().getselectedList().size() == 0 ? min : option.getSourceData().getselectedList().get(0).intValue();
					seekBar.setProgress(currentProgress - 1);
					seekBar.setMax(max - 1);
					txtMin.setText(new StringBuilder(String.valueOf(min)).append(dayUnit).toString());
					txtMax.setText(new StringBuilder(String.valueOf(max)).append(dayUnit).toString());
					txtChoose.setText(new StringBuilder(String.valueOf(currentProgress)).append(dayUnit).toString());
				}
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case HANDLER_UPDATE_SEEKBAR:
				int t = (Integer) msg.obj;
				// Progress t is shown and stored as t + 1 days, e.g. progress 4 means 5 days.
				txtChoose.setText(new StringBuilder(String.valueOf(t + 1)).append(dayUnit).toString());
				if (option != null)
				{
					option.getSourceData().setSelected(t + 1);
				}
				break;
			
			default:
				break;
		}
		return false;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (option != null)
		{
			int min = Integer.valueOf(((DefaultItemData) option.getSourceData().getListData().get(0)).getDataId());
			// Keeps the bar from going below the minimum: with min 3, progress 0 or 1 is raised to
			// 2, which is 3 days.
			if (progress < min - 1)
			{
				progress = min - 1;
				seekBar.setProgress(progress);
			}
		}
		// Changes made in code that land on currentProgress, such as the setProgress in update,
		// post no message.
		if (fromUser || progress + 1 != currentProgress)
		{
			handler.sendMessage(handler.obtainMessage(
					HANDLER_UPDATE_SEEKBAR, progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (listener != null)
		{
			// The delay lets the message from the last progress change run first, so the selected
			// list holds the final value before it is compared.
			handler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					if (option != null)
					{
						// With nothing selected the choice counts as unchanged and the listener
						// gets false.
						int selected = option.getSourceData().getselectedList().size() == 0 ? currentProgress : option.getSourceData().getselectedList().get(0).intValue();
						ELog.e("isChange = " + (currentProgress != selected));
						listener.onEvent(currentProgress == selected ? false : true);
					}
				}
			}, 100);
			
		}
	}
	
	@Override
	public void setClickResponse(HSZEventListener listener)
	{
		this.listener = listener;
	}
	
}
