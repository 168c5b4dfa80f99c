/*
 * Header for the create screen that update switches between two modes. One mode creates a new
 * topic and shows a cover picture, title and intro fields; the other adds to a chosen topic and
 * shows a label naming it. The title and intro fields drop their hint while focused, and the intro
 * shows a leading icon only while it is empty and unfocused. The owner reads the fields and wires
 * the cover and topic buttons through the getters.
 */
package com.ixrivel.travel.shine.wanfa.create.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class ShineWanfaCreateHeaderView extends LinearLayout implements View.OnFocusChangeListener {

    private TextView btnSelectedShineTopic;

    private Button btnChooseOtherWanfa;

    private View containerCover;

    private ImageView imgCover;

    private EditText inputTitle;

    private EditText inputIntro;

    private View viewDivider;

    private View viewDivider1;

    private String hintTitle;

    private String hintIntro;

    private String tmplateTopicTitle;

    private int colorTxtBlack;

    /**
     * Reused for each label build and emptied after each use, so one update's text never carries
     * into the next.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public ShineWanfaCreateHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shine_wanfa_create_header, this);

        Resources res = context.getResources();
        // 文本颜色
        colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);

        hintTitle = res.getString(R.string.shine_wanfa_create_set_title_hint);
        hintIntro = context.getString(R.string.shine_wanfa_create_set_intro_hint);
        tmplateTopicTitle = res.getString(R.string.shine_wanfa_create_choose_tmplate);

        containerCover = findViewById(R.id.container_picture);
        imgCover = (ImageView) findViewById(R.id.img_cover);
        inputTitle = (EditText) findViewById(R.id.input_title);
        inputTitle.setOnFocusChangeListener(this);
        inputIntro = (EditText) findViewById(R.id.input_intro);
        inputIntro.setOnFocusChangeListener(this);
        // Touching the intro forces the soft keyboard open. Returning false leaves the touch to
        // the field itself, so the cursor and focus still move as usual.
        inputIntro.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputIntro, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });
        // Intro is capped at 100 characters; longer typed or pasted text is cut.
        inputIntro.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        inputIntro.setHint(hintIntro);
        viewDivider = findViewById(R.id.divider);
        viewDivider1 = findViewById(R.id.divider1);
        btnSelectedShineTopic = (TextView) findViewById(R.id.text_selected);
        btnChooseOtherWanfa = (Button) findViewById(R.id.change);
        // Hidden until update decides whether there are other topics to switch to.
        ViewTools.setViewVisibility(btnChooseOtherWanfa, GONE);
    }

    /**
     * isCreateTopic picks the mode. topicName is used only in the chosen-topic mode, where null or
     * empty puts nothing into the label.
     */
    public void update(boolean isCreateTopic, String topicName){
        // In create mode the switch button shows only when the signed-in user has at least one
        // topic; in chosen-topic mode it is shown further down regardless.
        if(App.SELF != null && App.SELF.shineTopics > 0) {
            ViewTools.setViewVisibility(btnChooseOtherWanfa, VISIBLE);
            ViewTools.setViewVisibility(viewDivider1, VISIBLE);
        } else {
            ViewTools.setViewVisibility(btnChooseOtherWanfa, GONE);
        }
        if (isCreateTopic) {
            ViewTools.setViewVisibility(containerCover, VISIBLE);
            ViewTools.setViewVisibility(inputTitle, VISIBLE);
            ViewTools.setViewVisibility(inputIntro, VISIBLE);
            ViewTools.setViewVisibility(viewDivider, VISIBLE);
            ViewTools.setViewVisibility(btnSelectedShineTopic, GONE);
            btnChooseOtherWanfa.setText(R.string.shine_wanfa_create_choose_other);
            // Focus lands on the title so the user can type at once; the focus listener then
            // clears its hint.
            inputTitle.requestFocus();
        } else {
            ViewTools.setViewVisibility(containerCover, GONE);
            ViewTools.setViewVisibility(inputTitle, GONE);
            ViewTools.setViewVisibility(inputIntro, GONE);
            ViewTools.setViewVisibility(viewDivider, GONE);
            ViewTools.setViewVisibility(btnSelectedShineTopic, VISIBLE);
            ViewTools.setViewVisibility(btnChooseOtherWanfa, VISIBLE);
            ViewTools.setViewVisibility(viewDivider1, VISIBLE);
            btnChooseOtherWanfa.setText(R.string.shine_wanfa_create_new);
            //设置文本中的字符颜色
            builder.append(tmplateTopicTitle.replace("$1", TextUtils.isEmpty(topicName) ? "" : topicName));
            // Only the first three characters get the black text colour; the rest keep the view's
            // own colour.
            builder.setSpan(new ForegroundColorSpan(colorTxtBlack), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnSelectedShineTopic.setText(builder);
            // Both the text and the spans are cleared so the builder starts empty on the next
            // call.
            builder.clear();
            builder.clearSpans();
        }
    }

    public ImageView getImgCover() {
        return this.imgCover;
    }

    public EditText getInputTitle() {
        return this.inputTitle;
    }

    public EditText getInputIntro() {
        return this.inputIntro;
    }

    public View getWanfaButton() {
        return this.btnChooseOtherWanfa;
    }

    public TextView getSelectedWanfaView() { return this.btnSelectedShineTopic; }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The list's layout takes the focus and gives it back while the field is held detached:
        // hint and icon stay, as each change would ask for another layout.
        if (view.isTemporarilyDetached()) {
            return;
        }
        if (view == this.inputTitle){
            // The hint is empty while the field is focused and comes back when it loses focus.
            this.inputTitle.setHint(hasFocus ? "" : hintTitle);
        } else if (view == this.inputIntro){
            String input = this.inputIntro.getText().toString();
            this.inputIntro.setHint(hasFocus ? "" : hintIntro);
            // With text present the icon is removed in either focus state; an empty field shows it
            // only while unfocused.
            if(TextUtils.isEmpty(input)) {
                this.inputIntro.setCompoundDrawablesWithIntrinsicBounds(hasFocus ? 0 : R.drawable.icon_type, 0, 0, 0);
            }else{
                this.inputIntro.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
