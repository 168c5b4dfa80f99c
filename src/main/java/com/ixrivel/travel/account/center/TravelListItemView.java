/*
 * Displays one favorite travel-list item as a title, a date and an action line with two tappable
 * links, delete and look. The layout and links are built once in the constructor. update binds the
 * item, and the links read that bound data when tapped. setHost must be called before delete is
 * tapped, because the delete link calls into host.
 */
package com.ixrivel.travel.account.center;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.MyFavoriteTravelListItem;

public class TravelListItemView extends RelativeLayout {

	protected TextView txtTitle;
	protected TextView txtTime;
	protected TextView txtContent;
	protected TextView txtAction;

	protected MyFavoriteTravelListItem data;
	protected MyTravelListActivity host;

	protected final ClickableSpan spanDelete = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// Hands the currently bound item to the host's confirmation dialog.
			host.showDeleteDialog(data);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Both links are drawn in the link color without an underline.
			ds.setColor(getResources().getColor(R.color.text_link));
			ds.setUnderlineText(false);
		}
	};
	protected final ClickableSpan spanLook = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// Opens TravelListActivity with the item's countryId passed as the "id" extra.
			Intent intent = new Intent(getContext(), TravelListActivity.class);
			intent.putExtra("id", data.countryId);
			getContext().startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.text_link));
			ds.setUnderlineText(false);
		}
	};

	public TravelListItemView(Context context) {
		this(context, null);
	}

	public TravelListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TravelListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.user_center_base_list_item, this, true);

		txtTitle = (TextView) findViewById(R.id.title);
		txtTime = (TextView) findViewById(R.id.time);
		txtContent = (TextView) findViewById(R.id.content);
		txtAction = (TextView) findViewById(R.id.action);

		// Without LinkMovementMethod, the clickable spans would not receive taps.
		txtAction.setMovementMethod(LinkMovementMethod.getInstance());

		// The shared layout's content line is not used for this item and stays hidden.
		txtContent.setVisibility(GONE);
		String del = context.getString(R.string.delete);
		String look = context.getString(R.string.look);
		SpannableStringBuilder builder = new SpannableStringBuilder().append(del).append(" | ").append(look);
		// Delete covers the start of the text and look covers the end. For example, with
		// 6-character and 4-character labels the text is 13 long, so delete spans 0 to 6 and look
		// spans 9 to 13.
		builder.setSpan(spanDelete, 0, del.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(spanLook, builder.length() - look.length(), builder.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		txtAction.setText(builder);
	}

	protected void setHost(MyTravelListActivity host) {
		this.host = host;
	}

	public void update(MyFavoriteTravelListItem data) {
		this.data = data;
		txtTitle.setText(data.chineseName);
		// The time is shown with App.YYYY_MM_DD_FORMAT.
		txtTime.setText(App.YYYY_MM_DD_FORMAT.format(data.time));
	}

}
