/*
 * RelativeLayout overlay that shows one target view with optional in and out animations and hides
 * itself on a tap or back press. show makes the layer visible and animates the target in. hide
 * calls onPreHide, then either runs the out animation, whose end triggers onHide, or calls onHide
 * directly; onHide sets the layer GONE and notifies the listener. isPlaying, set by the animation
 * callbacks, makes show and hide ignore calls while an animation runs.
 */
package elmevan.widget.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import elmevan.util.ViewTools;

/**
 * 弹出式浮层，一个封装好的显示下一层式画面的自定义控件
 */
public class BaseLayerView extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener {

	/**
	 * 与layer关联起来的view
	 */
	protected View viewTarget;
	/**
	 * 弹出效果
	 */
	protected Animation animIn;
	/**
	 * 隐藏效果
	 */
	protected Animation animOut;
	/**
	 * 动画播放状态
	 */
	protected boolean isPlaying;
	/**
	 * 隐藏监听
	 */
	protected OnHideListener onHideListener,onTouchHideListener;
	/**
	 * 是否播放动画
	 */
	protected boolean playAnimation = true;

	/**
	 * 该layer是否可以透过其他某个动作被取消，如onBackPressed方法被回调
	 */
	protected boolean isCancelable = true;

	public BaseLayerView(Context context) {
		super(context);
		init(context);
	}

	public BaseLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		setOnTouchListener(this);
	}
	
	/**
	 * Consumes every touch so nothing beneath the layer receives it; a finger lift anywhere on the
	 * layer hides it when cancelable, notifying onTouchHideListener first.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if(isCancelable && event.getAction() == MotionEvent.ACTION_UP) {
			if(onTouchHideListener != null) onTouchHideListener.onHide();
			hide();
		}
		return true;
	}

	/**
	 * 设置目标view，包括属性，都在此方法中添加
	 *
	 * @param targetView
	 * @param params     目标view的LayoutParams
	 */
	public void setTargetView(View targetView, LayoutParams params) {
		addView(targetView, params);
		viewTarget = targetView;
	}

	public void show() {
		if (isPlaying) return;
		// With animations on, the layer becomes visible even without animIn or a target; with them
		// off, nothing is shown unless a target is set.
		if (playAnimation) {
			ViewTools.setViewVisibility(this,View.VISIBLE);

			// 如果有出现动画，而且targetView不为null
			if (animIn != null && viewTarget != null) {
				ViewTools.setViewVisibility(viewTarget,View.VISIBLE);
				viewTarget.startAnimation(animIn);
			}
		} else {
			if (viewTarget != null) {
				ViewTools.setViewVisibility(viewTarget,View.VISIBLE);
				ViewTools.setViewVisibility(this, View.VISIBLE);
			}
		}
	}

	public void hide() {
		if (isPlaying) return;
		// onPreHide runs even when the call then does nothing, as with animations off and no
		// target.
		onPreHide();
		if (playAnimation) {
			if (animOut != null && viewTarget != null) {
				viewTarget.startAnimation(animOut);
			} else {
				onHide();
			}
		} else {
			if (viewTarget != null) {
				onHide();
			}
		}
	}

	protected void onPreHide() {
		if (onHideListener != null) {
			onHideListener.onPreHide();
		}
	}

	protected void onHide() {
		ViewTools.setViewVisibility(this,View.GONE);
		if (onHideListener != null) {
			onHideListener.onHide();
		}
	}

	public boolean onBackPressed() {
		boolean ret = false;
		// Returns true when the back press was consumed, which needs a cancelable layer with at
		// least one child.
		if(isCancelable && getChildCount() > 0) {
			hide();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 设置弹出动画
	 */
	public void setAnimations(Animation animIn, Animation animOut) {
		// Both animations must be non-null, since a listener is set on each; their callbacks then
		// drive isPlaying.
		this.animIn = animIn;
		this.animIn.setAnimationListener(this);
		this.animOut = animOut;
		this.animOut.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isPlaying = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of animOut completes the hide; the end of animIn just clears isPlaying.
		isPlaying = false;
		if (animation == animOut) {
			onHide();
		}
		viewTarget.invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	/**
	 * 设置隐藏监听器（通过back隐藏也会调用此接口）
	 * 
	 * @param onHideListener
	 */
	public void setOnHideListener(OnHideListener onHideListener) {
		this.onHideListener = onHideListener;
	}

	/**
	 * 设置点击隐藏监听器
	 *
	 * @param onHideListener
	 */
	public void setOnTouchHideListener(OnHideListener onHideListener) {
		this.onTouchHideListener = onHideListener;
	}

	public boolean isPlayAnimation() {
		return playAnimation;
	}

	/**
	 * 设置在播放显示隐藏时动画是否播放
	 *
	 * @param playAnimation
	 */
	public void setPlayAnimation(boolean playAnimation) {
		this.playAnimation = playAnimation;
	}

	public static void showLayer(BaseLayerView layer) {
		// Skipped when already visible or mid-animation, so repeated calls don't restart the in
		// animation.
		if (layer == null || layer.getVisibility() == View.VISIBLE || layer.isPlaying()) return;
		layer.show();
	}

	public static void hideLayer(BaseLayerView layer) {
		if (layer == null || layer.getVisibility() != View.VISIBLE || layer.isPlaying()) return;
		layer.hide();
	}

	/**
	 * Counts a layer as shown while any animation plays, including the out animation before it
	 * goes GONE.
	 */
	public static boolean isLayerShow(BaseLayerView layer) {
		return layer != null && (layer.getVisibility() == View.VISIBLE || layer.isPlaying());
	}

	public static class DefaultOnHideListener implements OnHideListener {

		@Override
		public void onPreHide() {
		}

		@Override
		public void onHide() {

		}

	}

	/**
	 * 隐藏事件的监听器
	 */
	public static interface OnHideListener {

		public void onPreHide();

		public void onHide();

	}
}
