package com.ixrivel.travel.assist;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.update.UpdateController;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTitleBar;

/**
 * 关于界面
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 检查新版本事件监听回调
     */
    private final UpdateController.CheckCallBack checkCallBack = new UpdateController.CheckCallBack() {
        @Override
        public void toast(final String toast) {
            // Empty messages from the controller are ignored, so no blank toast appears.
            if (!TextUtils.isEmpty(toast)) {
                showToast(toast, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 标题栏
     */
    private HSZTitleBar barTitle;

    /**
     * 版本
     */
    private TextView txtVersion;

    /**
     * 检查版本按钮
     */
    private Button btnCheckVersion;

    /**
     * 检测版本更新控制
     */
    private UpdateController updateController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already built for this fragment instance is returned as it is, so the setup below
        // runs once.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.about, container, false);
        initLoading();
        barTitle = (HSZTitleBar) root.findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getTitleView().setText(R.string.about);

        txtVersion = (TextView) root.findViewById(R.id.version);
        btnCheckVersion = (Button) root.findViewById(R.id.check);
        btnCheckVersion.setOnClickListener(this);

        try {
            Activity host = getActivity();
            // The version text is the template string followed by the versionName that the package
            // manager reports for this app's own package.
            txtVersion.setText(getString(R.string.version_template)
                    + host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is logged and the version view keeps its
            // layout default.
            ELog.e(e);
            e.printStackTrace();
        }

        Resources res = getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder(res.getString(R.string.copyright_ixrivel));
        String fangzhengName = res.getString(R.string.copyright_fangzheng_name);
        String fangzhengTemplate = res.getString(R.string.copyright_fangzheng).replace("$1", fangzhengName);
        int start = builder.length() + 1 + fangzhengTemplate.indexOf(fangzhengName);
        builder.append('\n');
        builder.append(fangzhengTemplate);
        builder.setSpan(spanClick, start, start + fangzhengName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView txtCopyright = (TextView) root.findViewById(R.id.info);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        txtCopyright.setMovementMethod(LinkMovementMethod.getInstance());
        txtCopyright.setText(builder);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (updateController != null) {
            updateController.onDestroy();
        }
        super.onDestroy();
    }

    private void checkVersion() {
        // The controller is created on the first check and reused afterwards, so the callback is
        // registered once.
        if (updateController == null) {
            updateController = new UpdateController(host);
            updateController.setCheckCallBack(checkCallBack);
        }
        updateController.obtainData();
    }

    @Override
    public void onClick(View view) {
        if (host == null) {
            return;
        }
        if (view == barTitle.getLeftImageView()) {
            host.finish();
        } else if (view == btnCheckVersion) {
            // Without a network, a toast is shown and no check starts.
            if (!App.PHONE.isNetworkAvailable()) {
                showToast(R.string.err_network, Toast.LENGTH_SHORT);
                return;
            }
            checkVersion();
        }
    }

    private final ClickableSpan spanClick = new ClickableSpan() {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.text_link));
        }

        @Override
        public void onClick(View widget) {
            ELog.i("");
            Resources res = getResources();
            WebBrowserActivity.start(host, res.getString(R.string.copyright_fangzheng_name),
                    res.getString(R.string.copyright_fangzheng_weibo), null, null);
        }

    };

}
