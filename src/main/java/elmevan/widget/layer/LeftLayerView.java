/*
 * Layer that pins its target to the left edge at full height and sets the left_in and left_out
 * animations from app resources during init.
 */
package elmevan.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

/**
 * 弹出式浮层，一个封装好的显示下一层式画面的自定义控件（靠左显示）
 *
 */
public class LeftLayerView extends BaseLayerView {
	public LeftLayerView(Context context) {
		super(context);
	}

	public LeftLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * init runs from the base constructors, before this constructor's body, so the animations are
	 * in place as soon as the layer exists.
	 */
	protected void init(Context context) {
		super.init(context);
		setAnimations(AnimationUtils.loadAnimation(context, R.anim.left_in),
				AnimationUtils.loadAnimation(context, R.anim.left_out));
	}

	public void setTargetView(View targetView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		setTargetView(targetView, params);
	}

	/**
	 * 设置目标view，包括属性都在此方法中添加
	 * 
	 * @param targetView
	 * @param width      目标view的宽度
	 */
	public void setTargetView(View targetView, int width) {
		// width is a layout width, either a pixel size or a LayoutParams constant such as
		// MATCH_PARENT; the height always fills the parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		setTargetView(targetView, params);
	}
}
