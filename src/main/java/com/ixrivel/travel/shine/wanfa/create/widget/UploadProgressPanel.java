/*
 * Panel that shows upload status as an arc progress gauge and a message, which setData replaces
 * together. The stop button is only exposed through getBtnStop, so the owner attaches what
 * stopping does.
 */
package com.ixrivel.travel.shine.wanfa.create.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ixrivel.travel.R;

public class UploadProgressPanel extends LinearLayout {

    private final Activity context;

    private ArcProgress progress;

    private TextView txtUploadMsg;

    private TextView btnStop;

    public UploadProgressPanel(Activity context) {
        super(context);
        this.context = context;

        inflate(context, R.layout.shine_wanfa_create_upload_progress_panel, this);

        assignViews();
    }

    private void assignViews() {
        progress = (ArcProgress) findViewById(R.id.progress);
        txtUploadMsg = (TextView) findViewById(R.id.txt_upload_msg);
        btnStop = (TextView) findViewById(R.id.btn_stop);
    }

    /**
     * Sets the gauge value and the message in one call, so the caller passes both on each update.
     */
    public void setData(String msg, int progressValue) {
        progress.setProgress(progressValue);
        txtUploadMsg.setText(msg);
    }

    public View getBtnStop() {
        return btnStop;
    }
}
