/*
 * A start/end date range picker. Tapping either date label records which end is being edited in
 * timeFlag and opens a DatePickerDialog seeded from that end's Calendar. The date callback formats
 * the pick as a zero-padded year-month-day string and may reject it with a toast: start or end
 * before today, a start later than the stored end, or an end earlier than the stored start.
 * Otherwise it stores the pick in the label, the string field and the Calendar together. setTimes
 * preloads both ends, and the getters return the stored strings, which stay null until a date is
 * accepted.
 */
package com.ixrivel.tehui.home.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 自定义的选择时间的View
 * 
 */
public class ChooseTimeView extends LinearLayout {
    private TextView txtStartTime;
    private TextView txtEndTime;
    /**
     * These Calendars seed each dialog's initial date. They start at the current time and follow
     * each accepted pick or setTimes call.
     */
    private Calendar startCal = Calendar.getInstance();
    private Calendar endCal = Calendar.getInstance();
    private Button btnLeft;
    private Button btnRight;
    /**
     * The last accepted dates as strings. They are null until a pick is accepted or setTimes
     * supplies both.
     */
    private String startTime = null;
    private String endTime = null;

    /**
     * timeFlag must be set before the dialog opens, because the single shared date callback reads
     * it to know which end it is filling.
     */
    private final OnClickListener innerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The enter and exit calls wrap the handler for the tracing agent and must stay
            // paired.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v == txtStartTime) {
                timeFlag = 1;
                openCalenderDialog(startCal);
            } else if (v == txtEndTime) {
                timeFlag = 2;
                openCalenderDialog(endCal);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    // 0 - 其他 1 - 选择起始 2 - 选择结束
    private int timeFlag = 1;

    private DatePickerDialog.OnDateSetListener dateListener =

    new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                int day) {
            // The callback can arrive while the host activity is finishing, or from a context that
            // is not a BaseActivity. In both cases the pick is dropped, since there is nowhere to
            // show a toast.
            Context context = getContext();
            if(context instanceof BaseActivity) {
                context = (BaseActivity)context;
            } else {
                context = null;
            }
            
            if(context == null || ((BaseActivity)context).isFinishing()) {
                return;
            }
            
            String monthS, dayS;

            // DatePicker months are zero-based, hence +1. Single digits are then zero-padded, so
            // month index 2 and day 5 become "03" and "05".
            monthS = String.valueOf(month + 1);
            dayS = String.valueOf(day);

            if (monthS.length() == 1) {
                monthS = "0" + monthS;
            }

            if (dayS.length() == 1) {
                dayS = "0" + dayS;
            }

            String timeStr = year + "-" + monthS + "-" + dayS;

            try {
                // 获取当前时间
                Calendar cu = Calendar.getInstance();
                // Today is built as a y-M-d string and parsed with the same formatter as the pick.
                // Both values are therefore produced the same way, and choosing today does not
                // count as earlier than today.
                long curTime = App.YYYY_MM_DD_FORMAT.parse(
                        cu.get(Calendar.YEAR) + "-"
                                + (cu.get(Calendar.MONTH) + 1) + "-"
                                + cu.get(Calendar.DAY_OF_MONTH)).getTime();

                if (timeFlag == 1) {
                    long startTime = App.YYYY_MM_DD_FORMAT.parse(timeStr)
                            .getTime();
                    // A start before today is refused and timeFlag stays 1, so the edit is still
                    // open.
                    if (startTime < curTime) {
                        BaseActivity.showToast(context,
                                R.string.err_choose_time_start_tip1,
                                Toast.LENGTH_SHORT);
                    } else {
                        // With no end stored yet, any start from today onward is accepted.
                        if (TextUtils.isEmpty(endTime)) {
                            timeFlag = 0;
                            txtStartTime.setText(year + "-" + monthS + "-"
                                    + dayS);
                            ChooseTimeView.this.startTime = txtStartTime
                                    .getText().toString();
                            startCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT
                                    .parse(timeStr).getTime());
                        } else {
                            long endTime = App.YYYY_MM_DD_FORMAT
                                    .parse(ChooseTimeView.this.endTime)
                                    .getTime();
                            // A start later than the stored end is refused with the start toast.
                            // An equal start and end are allowed.
                            if (endTime < startTime) {
                                BaseActivity.showToast(context,
                                        R.string.err_choose_time_start_tip1,
                                        Toast.LENGTH_SHORT);
                            } else {
                                timeFlag = 0;
                                txtStartTime.setText(timeStr);
                                ChooseTimeView.this.startTime = txtStartTime
                                        .getText().toString();
                                startCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT
                                        .parse(timeStr).getTime());
                            }

                        }
                    }
                } else if (timeFlag == 2) {
                    Date endDate = App.YYYY_MM_DD_FORMAT.parse(timeStr);
                    long endTime = endDate.getTime();
                    if (endTime < curTime) {
                        BaseActivity.showToast(context,
                                R.string.err_choose_time_end_tip,
                                Toast.LENGTH_SHORT);
                    } else {
                        // This checks the start label's text rather than the startTime field. This
                        // view always sets the two together.
                        if (TextUtils.isEmpty(txtStartTime.getText().toString())) {
                            timeFlag = 0;
                            txtEndTime.setText(timeStr);
                            ChooseTimeView.this.endTime = txtEndTime.getText()
                                    .toString();
                            endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT
                                    .parse(timeStr).getTime());
                        } else {
                            // timeFlag is cleared before the order check, so a refused end also
                            // closes this edit.
                            timeFlag = 0;
                            long startTime = App.YYYY_MM_DD_FORMAT.parse(
                                    ChooseTimeView.this.startTime).getTime();
                            // For example, a start on day 10 with an end on day 8 of the same
                            // month shows the end toast, while an end on day 10 is accepted.
                            if (endDate.getTime() < startTime) {
                                BaseActivity.showToast(context,
                                        R.string.err_choose_time_end_tip,
                                        Toast.LENGTH_SHORT);
                            } else {
                                txtEndTime.setText(timeStr);
                                ChooseTimeView.this.endTime = txtEndTime.getText()
                                        .toString();
                                endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT
                                        .parse(timeStr).getTime());
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    private DatePickerDialog dialog;

    public ChooseTimeView(Context context) {
        this(context, null, 0);
    }

    public ChooseTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_choose_time, this, true);

        txtStartTime = (TextView) findViewById(R.id.check_start);
        txtEndTime = (TextView) findViewById(R.id.check_end);
        btnLeft = (Button) findViewById(R.id.start);
        btnRight = (Button) findViewById(R.id.btn_end);
        txtStartTime.setOnClickListener(innerClickListener);
        txtEndTime.setOnClickListener(innerClickListener);
    }

    public void setButtonOnClickListener(OnClickListener onClickListener) {
        btnLeft.setOnClickListener(onClickListener);
        btnRight.setOnClickListener(onClickListener);

    }

    public Button getBtnLeft() {
        return btnLeft;
    }

    public Button getBtnRight() {
        return btnRight;
    }

    /**
     * A new dialog is built on every call so it opens at the given Calendar's date. Only the
     * latest one is kept for closeCalenderDialog.
     */
    private void openCalenderDialog(Calendar calendar) {
        dialog = new DatePickerDialog(getContext(), dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Both ends must be supplied. If either is null, nothing changes.
     */
    public void setTimes(String startTime, String endTime) {
        if (startTime == null || endTime == null) {
            return;
        }
        // The labels and string fields are set before parsing, so they hold the given text even if
        // it fails to parse.
        txtStartTime.setText(startTime);
        txtEndTime.setText(endTime);
        this.startTime = startTime;
        this.endTime = endTime;
        // Fresh Calendars are created, so a failed parse leaves that Calendar, and any after it,
        // at the current time rather than at an older pick.
        this.startCal = Calendar.getInstance();
        this.endCal = Calendar.getInstance();
        try {
            startCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse(startTime)
                    .getTime());
            endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse(endTime)
                    .getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void closeCalenderDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels any open date dialog and is consumed even when no dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeCalenderDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
