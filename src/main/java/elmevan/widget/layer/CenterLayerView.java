package elmevan.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

/**
 * 弹出式浮层，一个封装好的显示下一层式画面的自定义控件（居中显示）
 *
 */
public class CenterLayerView extends BaseLayerView {
	public CenterLayerView(Context context) {
		super(context);
	}

	public CenterLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from BaseLayerView's constructor, so the scale animations are in place before any
	 * show() call.
	 */
	protected void init(Context context) {
		super.init(context);
		setAnimations(AnimationUtils.loadAnimation(context, R.anim.scale_in),
				AnimationUtils.loadAnimation(context, R.anim.scale_out_no_delay));
	}

	/**
	 * 设置目标view，包括属性都在此方法中添加
	 *
	 * @param targetView
	 * @param width      目标view的宽度
	 * @param height     目标view的高度
	 */
	public void setTargetView(View targetView, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setTargetView(targetView, params);
	}
}
