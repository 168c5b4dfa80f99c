/*
 * Extends LoadingImageView with optional overlays added on demand: a shade over the whole image,
 * centered text and a corner selection icon. Each add method creates its child once and only
 * restyles it on later calls. Children added later draw above earlier ones. setText needs
 * addTextView to have run, and setSelected shows an icon only after addSelectView.
 */
package elmevan.widget.picture;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * don't use this view unless you want to load an image with some text having a 
 * selectable icon
 * if you just want a best image view to show the loading progress then use 
 * <class>LoadingImageView</class> directly
 *
 */
public class TextPictureView extends LoadingImageView {
	protected int selectIconResId;
	protected int selectedIconResId;
	
	protected TextView txtName;
	protected View viewShade;
	protected ImageView imgSelect;
	
	public TextPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public TextPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TextPictureView(Context context) {
		super(context);
	}
	
	/**
	 * Reuses the shade if present and applies the default transparent_black_30p color.
	 */
	public void addShadeView() {
		if(viewShade == null) {
			viewShade = new View(getContext());
			addView(viewShade, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		viewShade.setBackgroundResource(R.color.transparent_black_30p);
	}
	
	public void addShadeView(int resid) {
		if(viewShade == null) {
			viewShade = new View(getContext());
			addView(viewShade, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		viewShade.setBackgroundResource(resid);
	}
	
	public void addTextView() {
		Resources res = getResources();
		addTextView(res.getDimensionPixelSize(R.dimen.text_medium), 
				res.getColor(R.color.white), 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	/**
	 * A second call keeps the existing text view but replaces its layout params, size and color.
	 */
	public void addTextView(int textSize, int textColor, FrameLayout.LayoutParams p) {
		if(txtName == null) {
			txtName = new HSZTextView(getContext());
			txtName.setGravity(Gravity.CENTER);
			addView(txtName, p);
		} else {
			txtName.setLayoutParams(p);
		}
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		txtName.setTextColor(textColor);		
	}
	
	public void setText(CharSequence text) {
		txtName.setText(text);
	}
	
	public TextView getTextView() {
		return txtName;
	}
	
	/**
	 * Places the icon in the top right corner, inset by padding_default from the top and
	 * padding_large from the right.
	 */
	public void addSelectView(int selectIconResId, int selectedIconResId) {
		Resources res = getResources();
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		p.topMargin = res.getDimensionPixelSize(R.dimen.padding_default);
		p.rightMargin = res.getDimensionPixelSize(R.dimen.padding_large);
		addSelectView(selectIconResId, selectedIconResId, p);
	}
	
	public void addSelectView(int selectIconResId, int selectedIconResId, FrameLayout.LayoutParams p) {
		// Stored for setSelected; no icon is drawn until setSelected is first called.
		this.selectIconResId = selectIconResId;
		this.selectedIconResId = selectedIconResId;
		if(imgSelect == null) {
			imgSelect = new ImageView(getContext());
			addView(imgSelect, p);
		} else {
			imgSelect.setLayoutParams(p);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		if(imgSelect != null) {
			imgSelect.setImageResource(selected ? selectedIconResId : selectIconResId);
		}
	}	
}
