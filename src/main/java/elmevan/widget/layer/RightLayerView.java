/*
 * Layer that aligns its target to the right edge at full height, with width following its content,
 * and uses right_in and right_out as its show and hide animations.
 */
package elmevan.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

/**
 * 弹出式浮层，一个封装好的显示下一层式画面的自定义控件（靠右显示）
 *
 */
public class RightLayerView extends BaseLayerView {
	public RightLayerView(Context context) {
		super(context);
	}

	public RightLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called from the base constructors, so the animations are set before construction finishes.
	 */
	protected void init(Context context) {
		super.init(context);
		setAnimations(AnimationUtils.loadAnimation(context, R.anim.right_in),
				AnimationUtils.loadAnimation(context, R.anim.right_out));
	}

	public void setTargetView(View targetView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setTargetView(targetView, params);
	}
}
