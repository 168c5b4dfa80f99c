/*
 * Builds a text-input dialog with no title bar, inflated from a layout that holds a title, an
 * input field and one OK button. There is no cancel button and no data holder. Every constructor
 * runs init, so the getters return ready views, and callers attach the OK click listener and read
 * the typed text themselves.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * Input Dialog
 */

public class InputDialog extends Dialog {

	/** Root View */
	protected LinearLayout root;
	/** 标题 **/
	protected TextView txtTitle;
	/** 输入 **/
	protected EditText edtInput;
	/** 确定按钮 */
	protected Button btnOk;

	public InputDialog(Context context) {
		super(context);
		init(context);
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public InputDialog(Context context, boolean cancelable,
					   OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	protected void init(Context context) {
		// Has to run before setContentView, since a window rejects feature requests once content
		// is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//初始化根视图
		root = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_input, null);
		//初始化下属组件
		txtTitle = (TextView) root.findViewById(R.id.title);
		// The layout must declare input as an EditText for this cast to succeed.
		edtInput = (EditText) root.findViewById(R.id.input);
		// Next, the root is sized to dialog_width in pixels with a wrapped height, and the window
		// background is made transparent.
		btnOk = (Button) root.findViewById(R.id.ok);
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
	public TextView getTitleView() {
		// Named getTitleView, not getTitle, because Dialog does not define it; the caller sets the
		// title text on this TextView.
		return txtTitle;
	}

	/** 获取输入框组件对象 */
	public EditText getInputView() {
		// The caller reads the entered text from this field, usually inside the OK listener.
		return edtInput;
	}

	/** 获取确定按钮对象 */
	public Button getOkView() { return btnOk; }
}
