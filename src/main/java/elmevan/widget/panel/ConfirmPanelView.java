/*
 * Builds a white vertical panel in code with a centred message on top and, beneath it, a row of
 * two equal-width buttons: cancel on the left and OK on the right. Both constructors run the same
 * init, and the panel sets no click handling, so callers fill the message and attach listeners
 * through the three getters.
 */
package elmevan.widget.panel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

/**
 * Confirmation panel: a message above a cancel and an OK button, side by side.
 */
public class ConfirmPanelView extends LinearLayout {

	private TextView txtContent;
	private Button btnCancel;
	private Button btnOk;

	public ConfirmPanelView(Context context) {
		super(context);
		init(context);
	}

	public ConfirmPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.white);

		txtContent = new HSZTextView(context);
		txtContent.setGravity(Gravity.CENTER);
		// Vertical padding is twice the horizontal, so a padding_large of 16 px gives 16 px at the
		// sides and 32 px above and below the message.
		txtContent.setPadding(padding, padding * 2, padding, padding * 2);
		txtContent.setTextColor(res.getColor(R.color.text_black));
		// getDimensionPixelSize already returns pixels, so the size is applied as COMPLEX_UNIT_PX
		// and is not scaled a second time.
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
		addView(txtContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout containerButtons = new LinearLayout(context);
		containerButtons.setOrientation(HORIZONTAL);
		btnCancel = new HSZButton(context);
		btnCancel.setText(R.string.cancel);
		// Each button gets width 0 and weight 1, so the two split the row evenly whatever the
		// length of their text.
		containerButtons.addView(btnCancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		btnOk = new HSZButton(context);
		btnOk.setText(R.string.ok);
		containerButtons.addView(btnOk, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(containerButtons, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public TextView getContentView() {
		return txtContent;
	}

	/**
	 * The button arrives with no listener; a tap does nothing until the caller sets one.
	 */
	public Button getOkButton() {
		return btnOk;
	}

	public Button getCancelButton() {
		return btnCancel;
	}
}
