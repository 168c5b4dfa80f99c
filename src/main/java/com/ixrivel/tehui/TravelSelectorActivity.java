/*
 * Shows a filter-choosing screen whose content depends on an integer mode passed in the launching
 * intent. The modes are: min/max number inputs above a single-choice list (for days or budget), a
 * multi-choice list, a start/end time picker, or a time range above a festival list. start() packs
 * the title, the mode, a Parcelable list source and up to two earlier inputs into the intent;
 * onCreate reads them back, from the intent or the saved state, and switchContentView builds the
 * views. Text watchers on the two inputs keep two flags that decide whether the title-bar confirm
 * button is shown. onClick validates the input and hands the result back through setResult and
 * finish.
 */
package com.ixrivel.tehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.tehui.home.filter.ChooseMessageView;
import com.ixrivel.tehui.home.filter.ChooseTimeView;
import com.ixrivel.tehui.home.filter.Festival;
import com.ixrivel.tehui.home.filter.FilterFestivalView;
import com.ixrivel.tehui.home.filter.FilterTimeView;
import com.ixrivel.tehui.home.filter.MultiChooseView;
import com.ixrivel.tehui.home.filter.SingleChooseView;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

/**
 * All clicks are routed into onClick: the title bar back icon, the confirm button, list items, and
 * the buttons of the time and multi-choice views.
 */
public class TravelSelectorActivity extends BaseActivity implements
        OnClickListener {
    /** 条件为天数 **/
    public static final int KEY_FROM_TRAVLE_DAYS_DETAIL = 3;
    /** 条件为预算 **/
    public static final int KEY_FROM_BUDGET_DETAIL = 4;
    /**
     * Multi-choice mode: no inputs and no confirm button, and the whole list source is returned.
     */
    public static final int KEY_FROM_MULTI_CHOOSE = 222;
    /**
     * Start-time mode: returns a two-element string array under the "param1" extra.
     */
    public static final int KEY_FROM_START_TIME = 5;
    /**
     * Festival mode: a time range above a festival list, with the range returned under "param1".
     */
    public static final int KEY_FROM_FESTIVAL_DETAIL = 6;

    /**
     * Extra keys for the int min and max of a days or budget result; -1 on either side means
     * nothing usable was typed there.
     */
    public static final String RESULT_MIN = "result_travel_min_days";
    public static final String RESULT_MAX = "result_travel_max_days";

    /**
     * Read from the intent or from the saved state; with fromFlag -1 no switch case matches, so
     * nothing is added to the container.
     */
    private String title = null;
    private int fromFlag = -1;

    /** 使用用户输入的数据 **/
    private String[] userInputList;

    /**
     * btnSubmit is only created by addTitleRightView, which runs in the days, budget and festival
     * modes.
     */
    private TitleBar titleBar;
    private RelativeLayout container;
    private TextView btnSubmit;

    /**
     * Only the views for the current mode are created; the rest stay null, which onClick checks
     * before comparing against their buttons.
     */
    private ChooseMessageView chooseDefaultView;
    private ChooseTimeView timeView;
    private FilterTimeView filterTimeView;

    private FilterFestivalView festivalView;

    private SingleChooseView<DefaultItemData> singleChooseView;
    private MultiChooseView<DefaultItemData> multiChooseView;

    /**
     * Shared list model: item picks mark a position on it, and multi-choice mode returns it whole.
     */
    private IBaseSource<? extends DefaultItemData> sourceData;

    /**
     * Id given to the top input view so that the list below it can be placed with a BELOW rule in
     * the RelativeLayout.
     */
    private final int ID_COUNT = 1;
    /**
     * Id of the confirm button added to the title bar.
     */
    private final int ID_TITLE_COUNT = 2;

    /** 内容是否成功录入的标识 **/
    private boolean leftHasContentFlag = false;
    /**
     * When both flags are false the confirm button is hidden; if either is true it is shown.
     */
    private boolean rightHasContentFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_option);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        container = (RelativeLayout) findViewById(R.id.container);

        titleBar.getLeftImageView().setOnClickListener(this);
        // A null bundle means a fresh launch. The "bundle" extra exists only when start() received
        // at least one non-empty input, so userInputList otherwise stays null.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            fromFlag = intent.getIntExtra("type", -1);
            sourceData = (IBaseSource) intent.getParcelableExtra("data");
            if (intent.hasExtra("bundle")) {
                userInputList = intent.getStringArrayExtra("bundle");
            }
        } else {
            // Restores the same keys that onSaveInstanceState writes, so a recreated activity
            // follows the same path as a fresh one.
            title = savedInstanceState.getString("title");
            fromFlag = savedInstanceState.getInt("type");
            sourceData = (IBaseSource) savedInstanceState.getParcelable("data");
            userInputList = savedInstanceState
                    .getStringArray("bundle");
        }
        titleBar.getTitleView().setText(title);

        // Must run after fromFlag, sourceData and userInputList are set, because it reads all
        // three.
        switchContentView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the values under the same names as the intent extras, so both branches of onCreate
        // read matching keys.
        outState.putString("title", title);
        outState.putInt("type", fromFlag);
        outState.putStringArray("bundle", userInputList);
        outState.putParcelable("data", sourceData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each case clears the container before adding its views, so a second call replaces the
     * content rather than stacking it.
     */
    private void switchContentView() {
        switch (fromFlag) {
        case KEY_FROM_TRAVLE_DAYS_DETAIL: {/* 天数条件选项进入 */
            // The confirm button must exist before the watchers are attached, because the prefill
            // setText calls below fire them and they touch btnSubmit.
            addTitleRightView();
            chooseDefaultView = new ChooseMessageView(this);
            chooseDefaultView.setId(ID_COUNT);
            // A two-character limit caps the typed day count at 99.
            chooseDefaultView.getLeftInput().setFilters(
                    new InputFilter[] { new InputFilter.LengthFilter(2) });
            chooseDefaultView.getRightInput().setFilters(
                    new InputFilter[] { new InputFilter.LengthFilter(2) });
            chooseDefaultView.setTagMessage(getResources().getString(
                    R.string.tian));
            // The watchers are attached before the prefill, so writing saved text into the inputs
            // also updates the flags.
            chooseDefaultView.addLeftTextChangedListener(leftTextWatcher);
            chooseDefaultView.addRightTextChangedListener(rightTextWatcher);

            singleChooseView = new SingleChooseView<DefaultItemData>(this);
            singleChooseView.setItemOnclickListener(this);
            singleChooseView
                    .update((IBaseSource<DefaultItemData>) sourceData);

            container.removeAllViews();
            container.addView(chooseDefaultView,
                    new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Puts the list under the input row by referring to the id ID_COUNT set above.
            params.addRule(RelativeLayout.BELOW, ID_COUNT);
            container.addView(singleChooseView, params);
            // Prefills only when at least one saved side is non-empty. An empty side maps to -1
            // and then back to null text. Example: {"3", ""} gives days_min 3 and days_max -1, so
            // the left input shows "3", the right is cleared, and only leftHasContentFlag ends up
            // true.
            if (userInputList != null && (!TextUtils.isEmpty(userInputList[0])
                    || !TextUtils.isEmpty(userInputList[1]))) {
                int days_min = Integer.valueOf(TextUtils.isEmpty(userInputList[0]) ? "-1"
                        : userInputList[0]);
                int days_max = Integer.valueOf(TextUtils.isEmpty(userInputList[1]) ? "-1"
                        : userInputList[1]);
                chooseDefaultView.getLeftInput().setText(
                        days_min == -1 ? null : String.valueOf(days_min));
                chooseDefaultView.getRightInput().setText(
                        days_max == -1 ? null : String.valueOf(days_max));
                // Sets the flags from the parsed values; these agree with what the watchers
                // derived from the text that was just written.
                if (days_min == -1) {
                    leftHasContentFlag = false;
                } else {
                    leftHasContentFlag = true;
                }
                if (days_max == -1) {
                    rightHasContentFlag = false;
                } else {
                    rightHasContentFlag = true;
                }
            }
            // With no prefill both flags stay false, so the confirm button starts hidden.
            showOrHideTitleRightView();
            break;
        }

        case KEY_FROM_BUDGET_DETAIL: {/* 预算选项进入 */
            addTitleRightView();
            chooseDefaultView = new ChooseMessageView(this);
            chooseDefaultView.setId(ID_COUNT);
            // A six-character limit allows up to 999999 to be typed, but submit rejects anything
            // above 100000.
            chooseDefaultView.getLeftInput().setFilters(
                    new InputFilter[] { new InputFilter.LengthFilter(6) });
            chooseDefaultView.getRightInput().setFilters(
                    new InputFilter[] { new InputFilter.LengthFilter(6) });
            // The unit label next to the inputs is the currency string instead of the day string.
            chooseDefaultView.setTagMessage(getResources().getString(
                    R.string.currency_unit_rmb));
            chooseDefaultView.addLeftTextChangedListener(leftTextWatcher);
            chooseDefaultView.addRightTextChangedListener(rightTextWatcher);

            singleChooseView = new SingleChooseView<DefaultItemData>(this);
            singleChooseView.setItemOnclickListener(this);
            singleChooseView
                    .update((IBaseSource<DefaultItemData>) sourceData);

            container.removeAllViews();
            container.addView(chooseDefaultView,
                    new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, ID_COUNT);
            container.addView(singleChooseView, params);
            // Same prefill rule as the days case: an empty side becomes -1 and is shown as blank.
            if (userInputList != null && (!TextUtils.isEmpty(userInputList[0])
                    || !TextUtils.isEmpty(userInputList[1]))) {
                int budget_min = Integer.valueOf(TextUtils.isEmpty(userInputList[0]) ? "-1"
                        : userInputList[0]);
                int budget_max = Integer.valueOf(TextUtils.isEmpty(userInputList[1]) ? "-1"
                        : userInputList[1]);
                chooseDefaultView.getLeftInput()
                        .setText(budget_min == -1 ? null : String.valueOf(budget_min));
                chooseDefaultView.getRightInput()
                        .setText(budget_max == -1 ? null : String.valueOf(budget_max));
                if (budget_min == -1) {
                    leftHasContentFlag = false;
                }else{
                    leftHasContentFlag = true;
                }
                if (budget_max == -1) {
                    rightHasContentFlag = false;
                }else{
                    rightHasContentFlag = true;
                }
            }
            showOrHideTitleRightView();
            break;
        }

        case KEY_FROM_MULTI_CHOOSE: {/* 多选 */
            // No title button here; the view's own submit button, reached through getBtnSubmit,
            // ends this mode in onClick.
            multiChooseView = new MultiChooseView<DefaultItemData>(this);
            multiChooseView.setItemOnclickListener(this);
            multiChooseView.update((IBaseSource<DefaultItemData>) sourceData);
            container.removeAllViews();
            container.addView(multiChooseView);
            break;
        }
        case KEY_FROM_START_TIME: {/* 自定义出发时间选择 */
            timeView = new ChooseTimeView(this);
            timeView.setButtonOnClickListener(this);
            // The pair always comes from start(), which stores two elements, so both entries are
            // passed on.
            if (userInputList != null && userInputList.length > 0) {
                timeView.setTimes(userInputList[0], userInputList[1]);
            }
            container.removeAllViews();
            container.addView(timeView,
                    new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
            break;
        }
        case KEY_FROM_FESTIVAL_DETAIL: {/* 有关“节日”的筛选条件选项进入 */
            addTitleRightView();
            filterTimeView = new FilterTimeView(this);
            filterTimeView.setId(ID_COUNT);
            filterTimeView.addLeftTextChangedListener(leftTextWatcher);
            filterTimeView.addRightTextChangedListener(rightTextWatcher);

            festivalView = new FilterFestivalView(this);
            festivalView.setItemOnclickListener(this);
            // Raw cast, because this view's items are Festival objects, which onClick later casts
            // back to.
            festivalView.update((IBaseSource) sourceData);

            container.removeAllViews();
            container.addView(filterTimeView,
                    new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, ID_COUNT);
            container.addView(festivalView, params);

            // Both values stay null when nothing was prefilled, and setTimes receives nulls.
            String startTime = null;
            String endTime = null;
            if (userInputList != null && userInputList.length > 0) {
                startTime = userInputList[0];
                endTime = userInputList[1];
            }
            filterTimeView.setTimes(startTime, endTime);
            
            // "0" counts as empty here, just like an empty string. Example: {"0", "x"} gives a
            // false left flag and a true right flag, so the button is shown.
            if(TextUtils.isEmpty(startTime) || "0".equals(startTime)) {
                leftHasContentFlag = false;
            }else {
                leftHasContentFlag = true;
            }
            if(TextUtils.isEmpty(endTime) || "0".equals(endTime)) {
                rightHasContentFlag = false;
            }else {
                rightHasContentFlag = true;
            }
            showOrHideTitleRightView();
            break;
        }
        // An unknown mode leaves the container as the layout inflated it.
        default:
            break;
        }
    }

    /** 根据左右信息框中的输入是否含有东西，设置 submitButton 是否显示 **/
    private void showOrHideTitleRightView() {
        if(!leftHasContentFlag && !rightHasContentFlag){/** 左右都没有内容  隐藏**/
            btnSubmit.setVisibility(View.GONE);
        }else {/** 左右中有至少有一个以上内容 显示**/
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Only afterTextChanged acts. Any non-empty text, even spaces alone, sets the flag; trimming
     * happens only at submit.
     */
    private TextWatcher leftTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0){
                leftHasContentFlag = true;
            }else {
                leftHasContentFlag = false;
            }
            showOrHideTitleRightView();
        }
    };
    
    /**
     * Mirror of leftTextWatcher for the right input.
     */
    private TextWatcher rightTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length()>0){
                rightHasContentFlag = true;
            }else {
                rightHasContentFlag = false;
            }
            showOrHideTitleRightView();
        }
    };

    /**
     * Builds the confirm text button and adds it to the title bar, vertically centred and pinned
     * to the right. Its padding and right margin use the same dimension.
     */
    private void addTitleRightView() {
        int button_margin = getResources().getDimensionPixelSize(
                R.dimen.padding_medium);
        LayoutParams params_title = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_title.rightMargin = button_margin;
        params_title.addRule(RelativeLayout.CENTER_VERTICAL);
        // ALIGN_PARENT_RIGHT is a yes/no rule, and RelativeLayout treats any non-zero subject
        // value as set.
        params_title.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ID_TITLE_COUNT);

        btnSubmit = new HSZTextView(this);
        btnSubmit.setId(ID_TITLE_COUNT);
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setText(R.string.ok);
        btnSubmit.setTextColor(getResources().getColor(R.color.text_black));
        btnSubmit.setPadding(button_margin, button_margin, button_margin,
                button_margin);
        // The size is given in raw pixels because getDimensionPixelSize has already converted it.
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_pretty));
        btnSubmit.setOnClickListener(this);
        titleBar.addView(btnSubmit, params_title);
    }

    /**
     * Branch order matters. The back icon, confirm button and mode buttons are checked by identity
     * first; only after that is any other TextView treated as a list item. Without this order,
     * button clicks that are TextViews would fall into the item branch.
     */
    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == titleBar.getLeftImageView()) {
            // Back returns RESULT_CANCELED with no extras.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnSubmit) {
            if (fromFlag == KEY_FROM_TRAVLE_DAYS_DETAIL) {
                String daysMin = chooseDefaultView.getLeftInput().getText()
                        .toString().trim();
                String daysMax = chooseDefaultView.getRightInput().getText()
                        .toString().trim();
                // At least one side must be typed; otherwise a toast is shown and the screen stays
                // open.
                if (TextUtils.isEmpty(daysMin) && TextUtils.isEmpty(daysMax)) {
                    showToast(R.string.err_choose_travel, Toast.LENGTH_SHORT);
                    return;
                }
                int min = -1;
                int max = -1;

                // Only strings made entirely of digits are parsed; anything else leaves the side
                // at -1.
                if (!TextUtils.isEmpty(daysMin)
                        && daysMin.matches("^[0-9]+$")) {
                    min = Integer.valueOf(daysMin);
                }

                if (!TextUtils.isEmpty(daysMax)
                        && daysMax.matches("^[0-9]+$")) {
                    max = Integer.valueOf(daysMax);
                }
                // The order check runs only when both sides are positive. Example: min 5 and max 3
                // is rejected, while min 0 and max 3 passes.
                if (min > 0 && max > 0 && max < min) {
                    showToast(R.string.err_choose_travle1,
                            Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                // An index of -10 marks a typed-range result, while close() uses -1 for a picked
                // list item.
                intent.putExtra("index", -10);
                intent.putExtra(RESULT_MIN, min);
                intent.putExtra(RESULT_MAX, max);
                setResult(RESULT_OK, intent);
                finish();
            } else if (fromFlag == KEY_FROM_BUDGET_DETAIL) {
                String budgetMin = chooseDefaultView.getLeftInput().getText()
                        .toString().trim();
                String budgetMax = chooseDefaultView.getRightInput().getText()
                        .toString().trim();
                if (TextUtils.isEmpty(budgetMin) && TextUtils.isEmpty(budgetMax)) {
                    showToast(R.string.err_choose_budget, Toast.LENGTH_SHORT);
                    return;
                }
                int min = -1;
                int max = -1;
                
                if (!TextUtils.isEmpty(budgetMin)
                        && budgetMin.matches("^[0-9]+$")) {
                    min = Integer.valueOf(budgetMin);
                }
                
                if (!TextUtils.isEmpty(budgetMax)
                        && budgetMax.matches("^[0-9]+$")) {
                    max = Integer.valueOf(budgetMax);
                }
                
                // The cap is tested before the order check. Example: min 200000 shows the cap
                // toast. Unlike days, 0 takes part in the order check and equal values are
                // rejected, so 500 and 500 fail.
                if (min > 100000 || max > 100000) {
                    showToast(R.string.err_choose_budget_max_tip,
                            Toast.LENGTH_SHORT);
                    return;
                } else if (min >= 0 && max >= 0 && max <= min) {
                    showToast(R.string.err_choose_budget1,
                            Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("index", -10);
                intent.putExtra(RESULT_MIN, min);
                intent.putExtra(RESULT_MAX, max);
                setResult(RESULT_OK, intent);
                finish();
            } else if (fromFlag ==KEY_FROM_FESTIVAL_DETAIL) {
                // At least one time is required. Both are returned as a two-element array, and
                // either element may be empty.
                String startTime = filterTimeView.getStartTime();
                String endTime = filterTimeView.getEndTime();
                if(TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)){
                    showToast(R.string.err_choose_filter_time, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("index", -10);
                intent.putExtra("param1", new String[] {
                        startTime, endTime });
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (multiChooseView != null && v == multiChooseView.getBtnSubmit()) {
            Intent intent = new Intent();
            intent.putExtra("result", sourceData);
            setResult(RESULT_OK, intent);
            finish();

        } else if (timeView != null && v == timeView.getBtnLeft()) {
            // The left time button returns RESULT_OK with a two-element array whose entries are
            // both null.
            Intent intent = new Intent();
            intent.putExtra("param1", new String[2]);
            setResult(RESULT_OK, intent);
            finish();
        } else if (timeView != null && v == timeView.getBtnRight()) {
            String startTime = timeView.getStartTime();
            String endTime = timeView.getEndTime();
            // Both times are required, and a missing start is reported first, so its toast is
            // shown when both are empty.
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                if (TextUtils.isEmpty(startTime)) {
                    showToast(R.string.err_choose_time_start_tip,
                            Toast.LENGTH_SHORT);
                    return;
                } else if (TextUtils.isEmpty(endTime)) {
                    showToast(R.string.err_choose_time_end_tip,
                            Toast.LENGTH_SHORT);
                    return;
                }
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("param1", new String[] { startTime,
                    endTime });
            setResult(RESULT_OK, intent);
            finish();
        } else if (v instanceof TextView) {
            // The clicked view's tag is read as the item position in sourceData; if no item is
            // found there, the click does nothing.
            int position = (Integer) v.getTag();
            if (fromFlag == KEY_FROM_FESTIVAL_DETAIL) {
                // In festival mode the item is cast to Festival; in other modes it is passed on as
                // DefaultItemData.
                Festival currentFestival = (Festival) sourceData
                        .getOnePositionData(position);
                if (currentFestival != null) {
                    // The position is marked on the shared source before returning, so the source
                    // records the pick.
                    sourceData.setSelected(position);
                    close(currentFestival);
                }

            } else {
                DefaultItemData currentDays = sourceData
                        .getOnePositionData(position);
                if (currentDays != null) {
                    sourceData.setSelected(position);
                    close(currentDays);
                }
            }
        }
    }

    /**
     * Returns a picked list item under "result", with index -1 to tell it apart from a typed
     * range.
     */
    private void close(Parcelable obj) {
        Intent intent = new Intent();
        intent.putExtra("result", obj);
        intent.putExtra("index", -1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing when the activity is null. "bundle" is added only when at least one input is
     * non-empty; for example, passing "" and "" adds no bundle, so the new screen starts with
     * blank inputs.
     */
    public static void start(Activity activity, int showType, int requestCode,
            String title, Parcelable source, String leftInput, String rightInput) {
        if (activity != null) {
            Intent i = new Intent(activity, TravelSelectorActivity.class);
            i.putExtra("title", title);
            i.putExtra("type", showType);
            i.putExtra("data", source);
            if(!TextUtils.isEmpty(leftInput) || !TextUtils.isEmpty(rightInput)){
                i.putExtra("bundle",new String[]{leftInput,rightInput});
            }
            activity.startActivityForResult(i, requestCode);
        }
    }

}
