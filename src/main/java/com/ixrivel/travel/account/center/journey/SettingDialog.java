/*
 * Builds a small dialog without a title entirely in code: a vertical column holding a modify
 * entry, a thin divider and a delete entry, all sized and coloured from resources. Callers fetch
 * the two text views to set their text and click handlers, and can hide the modify entry together
 * with its divider. Every constructor goes through init, so the same layout is built whichever one
 * is used.
 */
package com.ixrivel.travel.account.center.journey;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class SettingDialog extends Dialog {

    private LinearLayout root;

    private TextView btnModify;

    private View viewDivider;

    private TextView btnDelete;

    public SettingDialog(Context context) {
        super(context);
        init(context);
    }

    public SettingDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public SettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * requestFeature has to run before setContentView, because Android throws if a window feature
     * is requested after content is added.
     */
    private void init(Context context) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Resources res = context.getResources();
        int txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
        int colorTxt = res.getColor(R.color.text_black);
        int widthDialog = res.getDimensionPixelSize(R.dimen.dialog_width);
        int colorDivider = res.getColor(R.color.divider);
        int widthDivider = res.getDimensionPixelOffset(R.dimen.divider);
        int padding = res.getDimensionPixelOffset(R.dimen.padding_super);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.dialog_confirm_bg);

        btnModify = new HSZTextView(context);
        btnModify.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        btnModify.setTextColor(colorTxt);
        btnModify.setPadding(padding, padding, padding, padding);
        root.addView(btnModify, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        viewDivider = new View(context);
        viewDivider.setBackgroundColor(colorDivider);
        // In this vertical column the divider dimension sets the divider's height, and its width
        // spans the dialog.
        root.addView(viewDivider, LinearLayout.LayoutParams.MATCH_PARENT, widthDivider);

        btnDelete = new HSZTextView(context);
        btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        btnDelete.setTextColor(colorTxt);
        btnDelete.setPadding(padding, padding, padding, padding);
        root.addView(btnDelete, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The dialog width is fixed by the dialog_width dimension, and its height wraps the two
        // entries.
        setContentView(root, new ViewGroup.LayoutParams(widthDialog,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Makes the window's own background transparent so that only the rounded dialog_confirm_bg
        // drawable is visible.
        root.getRootView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Only VISIBLE shows the entry. INVISIBLE and GONE both collapse the entry and its divider, so
     * the delete entry moves up to the top.
     */
    public void setModifyVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            ViewTools.setViewVisibility(btnModify, View.VISIBLE);
            ViewTools.setViewVisibility(viewDivider, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(btnModify, View.GONE);
            ViewTools.setViewVisibility(viewDivider, View.GONE);
        }
    }

    public TextView getModifyView() {
        return btnModify;
    }

    public TextView getDeleteView() {
        return btnDelete;
    }

}
