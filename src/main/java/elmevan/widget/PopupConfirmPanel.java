package elmevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import elmevan.widget.panel.ConfirmPanelView;

/**
 * Confirmation panel for a popup layer: a tip above a cancel and an OK button.
 */
public class PopupConfirmPanel extends ConfirmPanelView {

	public PopupConfirmPanel(Context context) {
		super(context);
	}

	public PopupConfirmPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView getTipView() {
		return getContentView();
	}
}
