package elmevan.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

/**
 * 弹出式浮层，一个封装好的显示下一层式画面的自定义控件（靠底部显示）
 *
 */
public class BottomLayerView extends BaseLayerView {
	public BottomLayerView(Context context) {
		super(context);
	}

	public BottomLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottomLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from BaseLayerView's constructor, so the bottom slide animations are in place before
	 * any show() call.
	 */
	protected void init(Context context) {
		super.init(context);
		setAnimations(AnimationUtils.loadAnimation(context, R.anim.bottom_in),
				AnimationUtils.loadAnimation(context, R.anim.bottom_out));
	}

	/**
	 * Full parent width, own height, pinned to the bottom edge.
	 */
	public void setTargetView(View targetView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setTargetView(targetView, params);
	}
}
