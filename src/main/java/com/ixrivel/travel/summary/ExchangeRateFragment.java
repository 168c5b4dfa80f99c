/*
 * Converts amounts between a destination's currency and another currency using one exchange rate.
 * The rate for the destination id comes from the database cache when it was stored today;
 * otherwise it is fetched over HTTP. The network callback parses the rate, posts message 1 so
 * handleMessage refreshes the header, and stores the raw JSON in the cache. A text watcher
 * recomputes the result on each edit, dividing by the rate, or multiplying when swapped. Rate,
 * direction, input and result are saved in the instance bundle and put back on recreation.
 */
package com.ixrivel.travel.summary;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class ExchangeRateFragment extends BaseFragment implements View.OnClickListener {
    private TitleBar barTitle;

    private HSZTextView txtCurrent;

    private HSZEditText edtSource;
    private HSZTextView txtSourceLabel;
    private HSZTextView txtResult;
    private HSZTextView txtResultLabel;

    private View btnSwap;

    /**
     * Null until the cache or the network supplies it; the text watcher does nothing while it is
     * null.
     */
    private ExchangeRate exchangeRate;
    /**
     * US symbols keep '.' as the decimal separator whatever the device locale, and "0.00" always
     * prints two decimals, so 2.5 becomes "2.50".
     */
    private final DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Direction of conversion: false divides the input by the rate, true multiplies it. Only
     * swap() flips it, and it is saved as "param1".
     */
    private boolean isSwap;
    /**
     * Destination id, taken from the "id" argument on first creation and from the bundle after
     * that; it keys both the cache entry and the request.
     */
    private int id;

    /**
     * When true, the next text change is ignored and the flag is cleared.
     */
    private boolean isRecover = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root kept from an earlier call is returned as is, so views are looked up and listeners
        // attached only once.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.exchange_rate, container, false);
        initLoading();
        barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        txtCurrent = (HSZTextView) root.findViewById(R.id.current);
        edtSource = (HSZEditText) root.findViewById(R.id.source);
        edtSource.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (exchangeRate == null) {
                    return;
                }
                if (isRecover) {
                    isRecover = false;
                    return;
                }
                // Empty text counts as 0. Any text starting with "." is parsed with a leading "0".
                float input = TextUtils.isEmpty(s) ? 0.0f : Float.parseFloat((( String.valueOf(s).startsWith(".") )) ? "0" + String.valueOf(s) : String.valueOf(s));
                // With rate 6.5 and input 13, the unswapped result is 13 / 6.5 = 2.00 and the
                // swapped one is 13 × 6.5 = 84.50.
                float result = isSwap ? input * exchangeRate.getRate() : input / exchangeRate.getRate();
                txtResult.setText(format.format(result));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtSourceLabel = (HSZTextView) root.findViewById(R.id.source_label);
        txtResult = (HSZTextView) root.findViewById(R.id.result);
        txtResultLabel = (HSZTextView) root.findViewById(R.id.result_label);

        btnSwap = root.findViewById(R.id.swap);
        btnSwap.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            id = getArguments().getInt("id");
            Cache cache = Cache.findById(Cache.getCacheId("exchangerate", App.SELF, String.valueOf(id)), App.DB);
            // Cached JSON is reused only if DateUtils.isToday says it was stored on the current
            // day; an older or missing entry triggers a network fetch.
            if (cache == null || !DateUtils.isToday(cache.getTimestamp())) {
                obtainData();
            } else {
                try {
                    JSONObject object = new JSONObject(cache.getContent());
                    exchangeRate = new ExchangeRate(object);
                    updateCurrent();
                } catch (Exception e) {
                    e.printStackTrace();
                    ELog.e(e);
                }
            }
        } else {
            // On restore, the fragment's own saved keys, not the arguments, provide the id and the
            // rate.
            id = savedInstanceState.getInt("id");
            exchangeRate = savedInstanceState.getParcelable("data");
            isSwap = savedInstanceState.getBoolean("param1");

            if (exchangeRate != null) {
                // updateCurrent sets the source label to the currency, so it must run before the
                // label swap below for the swapped order to come out right.
                updateCurrent();
            }

            if (isSwap) {
                CharSequence tmp = txtSourceLabel.getText();
                txtSourceLabel.setText(txtResultLabel.getText());
                txtResultLabel.setText(tmp);
            }

            // Restoring the input fires the watcher at once, which recomputes the result; the
            // saved result text is then set over it.
            String tmpStr = savedInstanceState.getString("content");
            edtSource.setText(tmpStr);

            tmpStr = savedInstanceState.getString("param2");
            txtResult.setText(tmpStr);

            // This is set after both setText calls, so it skips the first later edit rather than
            // the restore itself.
            isRecover = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewCreated; "param1" holds isSwap and "param2"
        // holds the result text.
        outState.putInt("id", id);
        outState.putParcelable("data", exchangeRate);
        outState.putBoolean("param1", isSwap);
        outState.putString("content", edtSource.getText().toString());
        outState.putString("param2", txtResult.getText().toString());
    }

    /**
     * Needs exchangeRate to be non-null; it is called only after a successful load or restore.
     */
    private void updateCurrent() {
        String rate = String.valueOf(exchangeRate.getRate());
        String updateAt = App.YYYY_MM_DD_FORMAT.format(exchangeRate.getUpdateAt());
        String currentTemplate = getString(R.string.exchange_rate_current_template);
        // The rate's offset is taken before replacing, so the size span lands on the rate only
        // when nothing ahead of "$1" changes length, that is, when "$2" comes after it. For rate
        // 6.5 the span covers the three characters of "6.5".
        int start = currentTemplate.indexOf("$1");
        currentTemplate = currentTemplate.replace("$1", rate).replace("$2", updateAt);

        SpannableStringBuilder builder = new SpannableStringBuilder(currentTemplate);
        builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_super)),
                start, start + rate.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Everything after the first line break is drawn grey at the small text size. With no
        // '\n', indexOf gives -1, the span starts at 0 and covers the whole text.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small));
                            }
                        }, currentTemplate.indexOf('\n') + 1, currentTemplate.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        txtCurrent.setText(builder);
        txtSourceLabel.setText(exchangeRate.getCurrency());
    }

    /**
     * Swaps the labels and moves the result into the input field, so the previous result becomes
     * the new amount to convert.
     */
    private void swap() {
        CharSequence tmp = txtSourceLabel.getText();
        txtSourceLabel.setText(txtResultLabel.getText());
        txtResultLabel.setText(tmp);

        tmp = edtSource.getText().toString();
        // Setting the input fires the watcher with the old isSwap. The next lines overwrite that
        // result with the old input and then flip the direction, so the values and direction match
        // afterwards.
        edtSource.setText(txtResult.getText());
        edtSource.setSelection(edtSource.getText().toString().length());
        txtResult.setText(tmp);

        isSwap = !isSwap;
    }

    /**
     * Without a network connection only a toast is shown, and nothing is retried.
     */
    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        showLoading();
        req = HTTP.obtainExchangeRate(id);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
            @Override
            protected void onComplete(Object data) {
                String jsonData = data.toString();
                ELog.i(jsonData);
                try {
                    exchangeRate = new ExchangeRate((JSONObject) data);
                    // Message 1 is posted before the cache write, so the header refreshes even if
                    // caching throws; in that case the catch also posts an error toast.
                    handler.sendEmptyMessage(1);

                    Cache cache = new Cache(Cache.getCacheId("exchangerate", App.SELF, String.valueOf(id)),
                            jsonData, System.currentTimeMillis());
                    Cache.insert(cache, App.DB);
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    // getString needs an attached fragment, so the error message is posted only
                    // while an activity is present.
                    if (getActivity() != null) {
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                    req = null;
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
                // Any error code other than -99998 posts message 0 with the server message for a
                // toast.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
                req = null;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 carries toast text in obj; message 1 means exchangeRate was just set. Both
        // hide the loading indicator.
        if (msg.what == 0) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            dismissLoading();
            updateCurrent();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back arrow in the title bar finishes the hosting activity.
        if (v == barTitle.getLeftImageView()) {
            getActivity().finish();
        } else if (v == btnSwap) {
            swap();
        }
    }
}
