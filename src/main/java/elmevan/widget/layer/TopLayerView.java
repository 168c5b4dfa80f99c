/*
 * Layer that places its target at the top at full width and content height, using top_in and
 * top_out for showing and hiding.
 */
package elmevan.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

/**
 * 弹出式浮层，一个封装好的显示下一层式画面的自定义控件（靠顶部显示）
 *
 */
public class TopLayerView extends BaseLayerView {
	public TopLayerView(Context context) {
		super(context);
	}

	public TopLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called from the base constructors, so the animations are set before construction finishes.
	 */
	protected void init(Context context) {
		super.init(context);
		setAnimations(AnimationUtils.loadAnimation(context, R.anim.top_in),
				AnimationUtils.loadAnimation(context, R.anim.top_out));
	}

	public void setTargetView(View targetView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setTargetView(targetView, params);
	}
}
