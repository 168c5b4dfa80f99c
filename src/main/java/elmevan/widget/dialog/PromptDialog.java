/*
 * Builds a prompt dialog with no title bar from an inflated layout holding a title, a content text
 * and one OK button. It has no cancel button. Each of the three constructors runs init, so the
 * view fields are set right away, and callers fill the texts and attach the OK listener through
 * the getters.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * Prompt Dialog
 */

public class PromptDialog extends Dialog {
	/** Root View */
	protected LinearLayout root;
	/** 标题 **/
	protected TextView txtTitle;
	/** 内容 **/
	protected TextView txtContent;
	/** 确定按钮 */
	protected Button btnOk;

	public PromptDialog(Context context) {
		super(context);
		init(context);
	}

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public PromptDialog(Context context, boolean cancelable,
					   OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	protected void init(Context context) {
		// Must run before setContentView; Android refuses window feature requests once content is
		// added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//初始化根视图
		root = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_prompt, null);
		//初始化下属组件
		txtTitle = (TextView) root.findViewById(R.id.title);
		txtContent = (TextView) root.findViewById(R.id.content);
		// The casts require dialog_prompt to declare these ids as TextView and Button.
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
	public TextView getTitle() {
		// Callers set the heading on this view.
		return txtTitle;
	}

	/** 获取内容组件对象 */
	public TextView getContent() {
		// Callers put the message body here.
		return txtContent;
	}

	/** 获取确定按钮对象 */
	public Button getOk() { return btnOk; }
}
