package com.ixrivel.travel.summary.exchangerate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrivel.travel.R;
import com.ixrivel.travel.widget.slide.OnSlideListener;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts an amount between four currencies at the server's rates. The amount is typed on the
 * keypad into the selected row and every other row shows it converted through the yuan; while
 * nothing is typed the calculator's default amount is shown. Tapping a row selects it, and sliding
 * a row open and tapping its button picks another currency for that row.
 */
public class ExchangeRateNewActivity extends BaseActivity implements View.OnClickListener,
        NumberInputPanel.NumberClickListener, ExchangeRateView.ChangeCurrencyListener, OnSlideListener {

    private static final int REQUEST_CODE_CURRENCY = 1;

    /**
     * Rows shown at once. The controller accepts only results with at least this many hot
     * currencies, which fill the rows at first.
     */
    private static final int COUNT = 4;

    /**
     * Message 1 carries the CurrencyApiResultBean the controller loaded, message 0 an error text.
     */
    final Handler mHandler = new Handler(this);

    private TitleBar barTitle;
    private final ExchangeRateView[] views = new ExchangeRateView[COUNT];
    private ExchangeRateView selectedView;
    private ExchangeRateView changingView;
    private final Calculator calculator = new Calculator();
    private CurrencyApiResultBean data;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExchangeRateNewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_rate_new);
        initLoading();

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.exchange_rate_title);
        barTitle.getLeftImageView().setImageResource(R.drawable.icon_back_grey);
        barTitle.getLeftImageView().setOnClickListener(this);

        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        for (int i = 0; i < COUNT; i++) {
            ExchangeRateView view = new ExchangeRateView(this);
            view.setOnClickListener(this);
            view.setChangeCurrencyListener(this);
            view.setOnSlideListener(this);
            container.addView(view);
            views[i] = view;
        }
        ((NumberInputPanel) findViewById(R.id.panel)).setNumberClickListener(this);

        new ExchangeRateController(this).obtainData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            dismissLoading();
            data = (CurrencyApiResultBean) msg.obj;
            for (int i = 0; i < COUNT; i++) {
                views[i].setData(data.hotList.get(i));
            }
            select(views[0]);
            return true;
        } else if (msg.what == 0) {
            dismissLoading();
            showToast(String.valueOf(msg.obj), Toast.LENGTH_SHORT);
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * The selected row starts from the amount it shows, so the conversion stays as it was; before
     * anything is typed every row shows the default amount again.
     */
    private void select(ExchangeRateView view) {
        String money = view.getMoney();
        selectedView = view;
        for (ExchangeRateView item : views) {
            item.setViewSelected(item == view);
        }
        if (calculator.isBeginning() || TextUtils.isEmpty(money)) {
            showResult(calculator.newInput(NumberInputPanel.NumberButton.CLEAR));
        } else {
            calculator.setInputBegin(money);
            showResult(calculator.newInput(NumberInputPanel.NumberButton.TMP));
        }
    }

    /**
     * The typed number is shown as typed while there is no expression; the other rows get the
     * amount in yuan at their own rates.
     */
    private void showResult(Calculator.Result result) {
        selectedView.setText(result.expression, result.currentNum);
        if (TextUtils.isEmpty(result.expression) && !TextUtils.isEmpty(result.currentNumString)) {
            selectedView.setMoneyText(result.currentNumString);
        }
        double rmb = result.currentNum / selectedView.rate;
        for (ExchangeRateView item : views) {
            if (item != selectedView) {
                item.setMoney(rmb);
            }
        }
    }

    @Override
    public void onPanelClick(NumberInputPanel.NumberButton button) {
        if (data != null) {
            showResult(calculator.newInput(button));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v instanceof ExchangeRateView && data != null && v != selectedView) {
            select((ExchangeRateView) v);
        }
    }

    @Override
    public void onChangeCurrency(ExchangeRateView view) {
        if (data == null) {
            return;
        }
        changingView = view;
        view.shrink();
        List<String> selected = new ArrayList<String>(COUNT);
        for (ExchangeRateView item : views) {
            selected.add(item.getEnName());
        }
        ExchangeRateCurrencyListActivity.startForResult(this, data.list, selected, REQUEST_CODE_CURRENCY);
    }

    @Override
    public void onSlide(View view, int status) {
        // One row open at a time.
        if (status == SLIDE_STATUS_START_SCROLL) {
            for (ExchangeRateView item : views) {
                if (item != view) {
                    item.shrink();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_CURRENCY && resultCode == RESULT_OK && changingView != null) {
            CurrencyBean bean = new Gson().fromJson(intent.getStringExtra("data"), CurrencyBean.class);
            changingView.setData(bean);
            showResult(calculator.newInput(NumberInputPanel.NumberButton.TMP));
        }
    }
}
