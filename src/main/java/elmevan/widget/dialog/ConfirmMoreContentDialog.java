/*
 * Builds a confirm dialog for longer text. It has no title bar and is inflated from its own
 * layout, which holds a title, a content text, an OK button and a cancel button. Like the plain
 * confirm dialog, each of the three constructors runs init, so every view field is set before the
 * caller can use it. Callers fill the texts and attach click listeners through the getters, and
 * can keep one object of their own with setData for later use.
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
 * 内容较多的 Confirm Dialog
 */
public class ConfirmMoreContentDialog extends Dialog {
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

    /**
     * The default dialog theme is used; the two constructors that follow pass a theme or cancel
     * settings to Dialog before running the same init.
     */
    public ConfirmMoreContentDialog(Context context) {
        super(context);
        init(context);
    }

    public ConfirmMoreContentDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public ConfirmMoreContentDialog(Context context, boolean cancelable,
                                    OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    protected void init(Context context) {
        // Requesting no title must happen before setContentView below, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //初始化根视图
        root = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_confirm_more_content, null);
        //初始化下属组件
        txtTitle = (TextView) root.findViewById(R.id.title);
        txtContent = (TextView) root.findViewById(R.id.content);
        // Each lookup depends on dialog_confirm_more_content declaring that id with the matching
        // view type; otherwise the field is null or the cast fails.
        btnOk = (Button) root.findViewById(R.id.ok);
        // The content view is then given the fixed dialog_width in pixels and a wrapped height,
        // and the window background is set to transparent so only the layout's own background
        // shows.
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
        // Null until setData is called.
        return data;
    }

    /** 设置使用者数据对象 */
    public void setData(Object obj) {
        // Stored only for the caller, for example a click listener that needs to know which record
        // to act on; the dialog itself ignores it.
        data = obj;
    }
}
