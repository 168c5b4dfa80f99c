/*
 * Lets the user type free text and submit it for one journey, identified by an id. onCreateView
 * inflates the layout only once and keeps the root, onViewCreated sets the labels and restores
 * state, and the submit button calls improve. improve checks the network and the input, then sends
 * the request asynchronously. Its callbacks post messages through the inherited handler: what 0
 * carries an error text to show, and what 1 carries the success text, after which handleMessage
 * closes the host.
 */
package com.ixrivel.travel.journey;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTitleBar;

public class ConsultingFragment extends BaseFragment implements View.OnClickListener {

    private HSZTitleBar barTitle;
    private TextView txtTip;
    private EditText edtInput;
    private Button btnAction;

    /**
     * Journey id sent with the text; it comes from the "id" argument on first creation and from
     * the saved bundle after that.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root keeps the existing view references, so the views are looked up
        // only on the first inflation.
        if (root != null) {
            return root;
        } else {
            root = inflater.inflate(R.layout.multilines_input, container, false);
            barTitle = (HSZTitleBar) root.findViewById(R.id.title_bar);
            barTitle.getLeftImageView().setOnClickListener(this);

            txtTip = (TextView) root.findViewById(R.id.tip);

            edtInput = (EditText) root.findViewById(R.id.input);

            btnAction = (Button) root.findViewById(R.id.action);
            btnAction.setOnClickListener(this);

            return root;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        barTitle.getTitleView().setText(R.string.consulting);
        txtTip.setText(R.string.journey_improve_tip);

        btnAction.setText(R.string.submit);

        // A null bundle means first creation; otherwise both the id and any unsent text come from
        // the keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            id = getArguments().getString("id");
        } else {
            id = savedInstanceState.getString("id");
            edtInput.setText(savedInstanceState.getString("value"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onViewCreated.
        outState.putString("id", id);
        outState.putString("value", edtInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

    private void improve() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            final String content = edtInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
            } else {
                RequestParams req = HTTP.improveJourney(id, content, App.SELF.getToken());
                // If no request is built, nothing is sent and no message is shown.
                if (req != null) {
                    // The success text is resolved before the call, so the callback only passes a
                    // ready string.
                    final String successText = getString(R.string.submit_success);
                    Call call = App.http.newCall(req.toRequestBuilder().build());
                    call.enqueue(new JsonHttpResponse() {

                        @Override
                        protected void onComplete(Object data) {
                            ELog.i(data.toString());
                            // what 1 makes handleMessage show this text and finish the host.
                            handler.sendMessage(handler.obtainMessage(1, successText));
                        }

                        @Override
                        protected void onError(int error, String msg, Exception exception) {
                            ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));

                            // error code -99998 is not shown to the user
                            if (error != -99998) {
                                // what 0 makes handleMessage show the server's message as a toast.
                                handler.sendMessage(handler.obtainMessage(0, msg));
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            showToast((String) message.obj, Toast.LENGTH_SHORT);
        } else if (message.what == 1) {
            // With no host, the success toast is skipped and true is returned; every other path
            // returns false.
            if (host == null) return true;
            showToast((String) message.obj, Toast.LENGTH_SHORT);
            host.finish();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // The title bar's left image acts as a back button that closes the host.
        if (view == barTitle.getLeftImageView()) {
            if (host == null) return;
            host.finish();
        } else if (view == btnAction) {
            improve();
        }

    }
}
