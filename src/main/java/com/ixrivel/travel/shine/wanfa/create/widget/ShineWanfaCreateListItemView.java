/*
 * One row of the draft list, bound to a single draft image bean through setData, showing its local
 * image, an editable caption and its location. Typing in the caption writes straight back into the
 * bean's intro through the text watcher, so the bean holds the current text. The location and
 * delete buttons do nothing themselves; they pass the bound bean to the OnItemBtnClickListener the
 * owner sets.
 */
package com.ixrivel.travel.shine.wanfa.create.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.wanfa.bean.LocBean;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.widget.ShineWanfaInputWidget;

public class ShineWanfaCreateListItemView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private ImageView img;

    private EditText inputImgIntro;

    private ImageView img_loc;

    private TextView txt_loc;

    private ShineWanfaDraftImageBean item;

    private OnItemBtnClickListener onItemBtnClickListener;

    private String txtLocEmpty;

    public ShineWanfaCreateListItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shine_wanfa_create_list_item, this);

        getResources().getDimensionPixelSize(R.dimen.padding_large);

        txtLocEmpty = context.getResources().getString(R.string.shine_wanfa_create_set_loc_tip);

        View btnLoc = findViewById(R.id.btn_loc);
        ImageView btnDel = (ImageView) findViewById(R.id.btn_del_loc);
        img = (ImageView) findViewById(R.id.img);

        ShineWanfaInputWidget inputImgIntroWidget = (ShineWanfaInputWidget) findViewById(R.id.input_img_intro);
        inputImgIntro = inputImgIntroWidget.getInput();
        img_loc = (ImageView) findViewById(R.id.img_loc);
        txt_loc = (TextView) findViewById(R.id.txt_loc);

        // Caption is capped at 500 characters.
        inputImgIntro.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        inputImgIntroWidget.setHint(context.getString(R.string.shine_wanfa_create_image_intro_hint));

        // Registered once here; clearTextChangedListener and addTextChangedListener let the owner
        // detach it and put it back.
        inputImgIntro.addTextChangedListener(this);

        btnLoc.setOnClickListener(this);
        btnDel.setOnClickListener(this);
    }

    /**
     * Detaches the watcher so text set into the field is not written into the bound bean. Pair it
     * with addTextChangedListener, which registers it again.
     */
    public void clearTextChangedListener() {
        this.inputImgIntro.removeTextChangedListener(this);
    }

    /**
     * Each call adds one more registration, so call it only after clearTextChangedListener.
     */
    public void addTextChangedListener() {
        this.inputImgIntro.addTextChangedListener(this);
    }

    public EditText getInputImgIntro() {
        return this.inputImgIntro;
    }

    public void setData(ShineWanfaDraftImageBean item) {
        // The bean is stored before the caption is set, so the watcher's write lands in this same
        // bean and leaves its intro unchanged.
        this.item = item;
        ImageLoader.getInstance().displayImage("file://" + item.file, img, App.IMAGE_LOADER_SHINE);
        inputImgIntro.setText(item.intro);
        LocBean info = item.loc;
        // With no location yet, the row shows the question-mark icon and the prompt text;
        // otherwise it shows the location icon and the bean's own location text.
        if (null == info) {
            img_loc.setImageResource(R.drawable.icon_question_mark);
            txt_loc.setText(txtLocEmpty);
        } else {
            img_loc.setImageResource(R.drawable.icon_location_no_space_black);
            txt_loc.setText(info.getLocText());
        }
    }

    public void setOnItemBtnClickListener(OnItemBtnClickListener onItemBtnClickListener) {
        this.onItemBtnClickListener = onItemBtnClickListener;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btn_loc:
                // With no listener set the click does nothing. Before setData runs, the listener
                // receives a null bean.
                if (null != onItemBtnClickListener) {
                    onItemBtnClickListener.onChangeLoc(item);
                }
                break;
            // The delete button reports onDelImage with the bound bean.
            case R.id.btn_del_loc:
                if (null != onItemBtnClickListener) {
                    onItemBtnClickListener.onDelImage(item);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The bean is null until setData runs, so edits made before binding stay only in the
        // field.
        if(null != item) {
            item.intro = editable.toString();
        }
    }

    /**
     * Callbacks from a row's buttons, each given the row's bound bean.
     */
    public interface OnItemBtnClickListener {
        void onDelImage(ShineWanfaDraftImageBean item);

        void onChangeLoc(ShineWanfaDraftImageBean item);
    }

}
