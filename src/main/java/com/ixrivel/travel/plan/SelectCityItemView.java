/*
 * Shows one selectable city row in a list: a square picture, a name, a description, two optional
 * labels and an add button. update binds a PlanCity to the row, and updateSelectState repaints the
 * text colours, button icon and background. Tapping the add button flips isSelected directly on
 * the bound PlanCity, repaints the row and hands that same object to selectEventListener. The row
 * therefore reads and writes selection state on a shared object rather than keeping a copy of its
 * own.
 */
package com.ixrivel.travel.plan;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.HSZEventListener;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

class SelectCityItemView extends RelativeLayout {

	/**
	 * Only the add button gets this listener. It does nothing until update has bound a non-null
	 * PlanCity. The repaint happens before the event fires, so a listener that reads the row sees
	 * the new state.
	 */
	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (data != null) {
				data.isSelected = !data.isSelected;
				updateSelectState(data.isSelected);
				if (selectEventListener != null) {
					selectEventListener.onEvent(data);
				}
			}
		}
	};

	ImageView imgPicture;

	ImageView btnAdd;

	TextView txtName;

	TextView txtDescription;

	TextView txtLabel1;

	TextView txtLabel2;

	PlanCity data;

	int pictureSize;

	int widthHalfLabel;

	HSZEventListener selectEventListener;

	private int colorName;

	private int colorDescription;

	private int colorHighlight;

	private int colorTextSelected;

	String templateLabel1;

	String templateLabel2;

	public SelectCityItemView(Context context) {
		super(context);
		init(context);
	}

	public SelectCityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectCityItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors go through here. widthHalfLabel is half the width left after the
	 * picture and the symbol column: on a 1080 px screen with a 200 px picture and an 80 px
	 * symbol, it is (1080 - 200 - 80) / 2 = 400.
	 */
	private void init(Context context) {
		Resources resources = context.getResources();
		this.colorName = resources.getColor(R.color.text_black);
		this.colorDescription = resources.getColor(R.color.text_grey_dark);
		this.colorHighlight = resources.getColor(R.color.main);
		this.colorTextSelected = resources.getColor(R.color.text_grey_dark);

		int screenWidth = resources.getDisplayMetrics().widthPixels;
		int pictureSize = resources
				.getDimensionPixelSize(R.dimen.plan_phase_select_city_item_picture_size);
		int symbolWidth = resources
				.getDimensionPixelSize(R.dimen.plan_phase_select_city_item_symbol_width);
		this.widthHalfLabel = (screenWidth - pictureSize - symbolWidth) / 2;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.plan_select_city_item, this, true);
		setBackgroundResource(R.color.white);

		imgPicture = (ImageView) findViewById(R.id.picture);
		btnAdd = (ImageView) findViewById(R.id.add);
		btnAdd.setOnClickListener(onClickListener);

		txtName = (TextView) findViewById(R.id.name);
		txtDescription = (TextView) findViewById(R.id.description);
		txtLabel1 = (TextView) findViewById(R.id.label1);
		txtLabel2 = (TextView) findViewById(R.id.label2);

		// Label 2 starts at widthHalfLabel, so when both labels are visible it sits in the right
		// half of the text area.
		RelativeLayout.LayoutParams params = (LayoutParams) txtLabel2
				.getLayoutParams();
		params.leftMargin = widthHalfLabel;
		txtLabel2.setLayoutParams(params);

		this.templateLabel1 = resources
				.getString(R.string.plan_select_city_been_label_template);
		this.templateLabel2 = resources
				.getString(R.string.plan_select_city_duration_label_template);
	}

	/**
	 * Rebinding is skipped when the same object is passed again, but the selection colours are
	 * always refreshed because a click may have changed isSelected. Passing null leaves the views
	 * as they are but clears the binding, so later clicks are ignored.
	 */
	void update(PlanCity data) {
		if (data != null) {
			if (this.data != data) {
				ImageLoader.getInstance().displayImage(data.pictureUrl,
						imgPicture,
						App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
				txtName.setText(TextUtils.isEmpty(data.chineseName) ? data.englishName
						: data.chineseName);
				txtDescription.setText(data.description);

				RelativeLayout.LayoutParams params = (LayoutParams) txtLabel2
						.getLayoutParams();

				// With no visit count, label 1 is removed and label 2's left margin drops to 0 so
				// it moves into the empty space. The margin is only reassigned when it differs,
				// which avoids needless layout requests.
				if (data.beenTotals > 0) {
					txtLabel1.setText(this.templateLabel1.replace("$1",
							String.valueOf(data.beenTotals)));
					ViewTools.setViewVisibility(txtLabel1, View.VISIBLE);
					if (params.leftMargin != widthHalfLabel) {
						params.leftMargin = widthHalfLabel;
						txtLabel2.setLayoutParams(params);
					}
				} else {
					txtLabel1.setText(null);
					ViewTools.setViewVisibility(txtLabel1, View.GONE);
					if (params.leftMargin != 0) {
						params.leftMargin = 0;
						txtLabel2.setLayoutParams(params);
					}
				}

				// Interest Time，标签2
				if (data.playTime[0] == 0 && data.playTime[1] == 0) {
					txtLabel2.setText(null);
					ViewTools.setViewVisibility(txtLabel2, View.GONE);
				} else {
					// playTime is read as a two-element range. For example, {3, 3} becomes "3" and
					// {2, 4} becomes "2-4" in place of "$1"; {0, 0} hides the label.
					if (data.playTime[0] == data.playTime[1]) {
						txtLabel2.setText(this.templateLabel2.replace("$1",
								String.valueOf(data.playTime[0])));
					} else {
						txtLabel2.setText(this.templateLabel2.replace("$1",
								data.playTime[0] + "-" + data.playTime[1]));
					}
					ViewTools.setViewVisibility(txtLabel2, View.VISIBLE);
				}
			}
			updateSelectState(data.isSelected);
		}
		this.data = data;
	}

	/**
	 * In the selected state every text uses one colour and the background turns grey. In the
	 * unselected state the name, description and labels each get their own colour on white.
	 */
	private void updateSelectState(boolean isSelected) {
		if (isSelected) {
			txtName.setTextColor(this.colorTextSelected);
			txtDescription.setTextColor(this.colorTextSelected);
			txtLabel1.setTextColor(this.colorTextSelected);
			txtLabel2.setTextColor(this.colorTextSelected);
			btnAdd.setImageResource(R.drawable.icon_select5_selected);

			setBackgroundResource(R.color.grey_lv5);
		} else {
			txtName.setTextColor(this.colorName);
			txtDescription.setTextColor(this.colorDescription);
			txtLabel1.setTextColor(this.colorHighlight);
			txtLabel2.setTextColor(this.colorHighlight);
			btnAdd.setImageResource(R.drawable.icon_select5);

			setBackgroundResource(R.color.white);
		}
	}
}
