/*
 * Builds a confirm dialog with no title bar from an inflated layout that holds a title, a content
 * text, an OK button and a cancel button. Each of the three constructors calls init, so these
 * views are ready as soon as the object exists. Callers set the texts and click listeners through
 * the getters. The dialog also holds one caller-owned data object that it never reads itself.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * Confirm Dialog
 */
public class ConfirmDialog extends Dialog {
	/** 根 **/
	protected RelativeLayout root;
	/** 标题 **/
	protected TextView txtTitle;
	/** 说明 **/
	protected TextView txtContent;
	/** 确定按钮 */
	protected Button btnOk;
	/** 取消按钮 */
	protected Button btnCancel;

	/** 使用者数据对象 */
	protected Object data;

	public ConfirmDialog(Context context) {
		super(context);
		init(context);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public ConfirmDialog(Context context, boolean cancelable,
	                     OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	protected void init(Context context) {
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//初始化根视图
		root = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_confirm, null);
		//初始化下属组件
		txtTitle = (TextView) root.findViewById(R.id.title);
		// The casts require the layout to have these ids with these view types; a missing id
		// leaves the field null, and a different type throws ClassCastException.
		txtContent = (TextView) root.findViewById(R.id.content);
		btnOk = (Button) root.findViewById(R.id.ok);
		// Right after this, the root is sized to the dialog_width dimension and left to wrap its
		// content in height, then the window's default background is made transparent.
		btnCancel = (Button) root.findViewById(R.id.cancel);
		//设置大小，并添加到Dialog
		setContentView(
				root,
				new ViewGroup.LayoutParams(context.getResources()
						.getDimensionPixelSize(R.dimen.dialog_width),
						ViewGroup.LayoutParams.WRAP_CONTENT));
		//去除Dialog默认背景
		root.getRootView().setBackgroundColor(Color.TRANSPARENT);
	}

	/** 获取标题组件对象 */
	public TextView getTitle() {
		return txtTitle;
	}

	/** 获取内容组件对象 */
	public TextView getContent() {
		return txtContent;
	}

	/** 获取确定按钮对象 */
	public Button getOk() {
		return btnOk;
	}

	/** 获取取消按钮对象 */
	public Button getCancel() {
		return btnCancel;
	}

	/** 获取使用者数据对象 */
	public Object getData() {
		// Returns whatever setData last stored, or null if it was never called.
		return data;
	}

	/** 设置使用者数据对象 */
	public void setData(Object obj) {
		// Nothing in this class reads it; a click listener can use it to know which object the
		// user is confirming.
		data = obj;
	}
}
