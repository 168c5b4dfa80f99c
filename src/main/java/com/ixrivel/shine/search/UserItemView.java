/*
 * Shows one user search hit as a list row, with the avatar loaded through ImageLoader using the
 * row's options and the nickname as text. createView moves the text to the vertical centre and
 * hides the action button.
 */
package com.ixrivel.shine.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.widget.AbsItemView;

class UserItemView extends AbsItemView<UserSearchResult> {

	public UserItemView(Context context)
	{
		this(context, null, 0);
	}

	public UserItemView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public UserItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void createView(Context context)
	{
		super.createView(context);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtText.getLayoutParams();
		// Giving ALIGN_TOP anchor 0 drops that rule, so the CENTER_VERTICAL rule below decides the
		// text's position.
		params.addRule(RelativeLayout.ALIGN_TOP, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		txtText.setLayoutParams(params);
		setActionButtonVisibility(false);
	}

	@Override
	protected void update()
	{
		//更新显示头像信息
		ImageLoader.getInstance().displayImage(data.avatarUrl, img, options);
		txtText.setText(data.text);
	}
}
