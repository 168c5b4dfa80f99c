/*
 * A two-sided input view. It inflates a layout with a left and a right text field, each beside a
 * tag label, and exposes the fields and their change listeners to the caller. setTagMessage writes
 * one text into both labels, so after that call the two labels always match.
 */
package com.ixrivel.tehui.home.filter;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * 选择左右文本的View
 * 
 */
public class ChooseMessageView extends LinearLayout {
    private EditText leftInput;
    private EditText rightInput;
    private TextView leftTip;
    private TextView rightTip;

    public ChooseMessageView(Context context) {
        this(context, null, 0);
    }

    public ChooseMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated views become children of this LinearLayout. That is
        // what lets the findViewById lookups below resolve the four ids from left_and_right_input.
        inflater.inflate(R.layout.left_and_right_input, this,
                true);

        leftInput = (EditText) findViewById(R.id.left_content);
        leftTip = (TextView) findViewById(R.id.left_tag);

        rightInput = (EditText) findViewById(R.id.right_content);
        rightTip = (TextView) findViewById(R.id.right_tag);
    }

    public void setTagMessage(String msg) {
        leftTip.setText(msg);
        rightTip.setText(msg);
    }

    public EditText getLeftInput() {
        return leftInput;
    }

    public EditText getRightInput() {
        return rightInput;
    }

    /**
     * Watchers are added, not replaced. Calling this twice leaves two watchers on the left field,
     * and the same holds for the right side.
     */
    public void addLeftTextChangedListener(TextWatcher textWatcher) {
        leftInput.addTextChangedListener(textWatcher);
    }

    public void addRightTextChangedListener(TextWatcher textWatcher) {
        rightInput.addTextChangedListener(textWatcher);
    }

}
