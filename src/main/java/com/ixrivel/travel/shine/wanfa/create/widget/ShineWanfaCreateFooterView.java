/*
 * Footer bar for the create screen: it inflates its layout and hands out its save-as-draft and
 * add-photo buttons, so the owner attaches all click handling; the view itself reacts to nothing.
 */
package com.ixrivel.travel.shine.wanfa.create.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;

public class ShineWanfaCreateFooterView extends LinearLayout{

    private View btnSaveAsDraft;

    private View btnAddPhoto;

    public ShineWanfaCreateFooterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shine_wanfa_create_footer,this);
        btnAddPhoto = findViewById(R.id.btn_add_photo);
        btnSaveAsDraft = findViewById(R.id.btn_save_as_draft);
    }

    public View getBtnSaveAsDraft() {
        return btnSaveAsDraft;
    }

    public View getBtnAddPhoto() {
        return btnAddPhoto;
    }

}
