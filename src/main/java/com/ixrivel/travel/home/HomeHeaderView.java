/*
 * A home-screen header that shows a cover's author, tag and location, and can save the cover's
 * cached image into the app's image folder. update() stores the CoverItem and applies its text and
 * tag colours. saveBackgroundImage() later uses the stored item to find the image in the
 * ImageLoader disk cache and copy it. Saving works only when the view sits in a BaseActivity that
 * is not destroyed.
 */
package com.ixrivel.travel.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;

import java.io.File;

public class HomeHeaderView extends RelativeLayout {

    TextView        txtSearch;
    TextView        txtAuthorName;
    TextView        txtTag;
    TextView        btnLocation;
    View            btnShare;
    View            btnNear;
    CoverItem       data;
    
    public HomeHeaderView(Context context) {
        this(context, null, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_header, this, true);
        
        try {
            // Decoding the background drawable can run out of memory. The error is logged and
            // reported, and the header is still built without a background.
            setBackgroundResource(R.drawable.default_home_header);
        } catch (OutOfMemoryError e) {
            ELog.e(e);
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
        
        txtSearch = (TextView)findViewById(R.id.search);
        txtAuthorName = (TextView)findViewById(R.id.name);
        txtTag = (TextView)findViewById(R.id.tag);
        btnLocation = (TextView)findViewById(R.id.location);
        btnShare = findViewById(R.id.share);
        btnNear = findViewById(R.id.near);
    }
    
    /**
     * The item is kept so saveBackgroundImage can later read its date and picWater url.
     */
    void update(CoverItem data) {
        this.data = data;
        txtAuthorName.setText(data.authorName);
        txtTag.setText(data.tag);
        btnLocation.setText(data.location);
        txtTag.setTextColor(data.tagColor);
        txtTag.setBackgroundColor(data.tagBgColor);
    }
    
    void saveBackgroundImage() {
        Context context = getContext();
        // A context that is not a BaseActivity is set to null, which makes the next check skip the
        // save entirely.
        if (context instanceof BaseActivity) {
            context = (BaseActivity)context;
        } else {
            context = null;
        }
        if (context != null && !((BaseActivity)context).isDestroy()) {
            // A missing item or an empty date means there is no file name to save under, so an
            // error toast is shown instead.
            if (data != null && !TextUtils.isEmpty(data.date)) {
                // The lookup key is the picWater url, so only the image cached under that url can
                // be saved.
                File file = ImageLoader.getInstance().getDiskCache().get(data.markCoverUrl);
                if (!file.exists()) {
                    BaseActivity.showToast((BaseActivity)context, R.string.err_not_found_image, Toast.LENGTH_SHORT);
                } else {
                    String toast = getResources().getString(R.string.save_file_success_template);
                    File save = new File(App.IMAGE_PATH, data.date + ".jpg");
                    // An earlier file with the same date name is deleted before the copy.
                    if (save.exists()) {
                        save.delete();
                    }
                    FileTools.copyFile(file, save);
                    // The "$1" placeholder in the success text is replaced with the saved file's
                    // full path.
                    BaseActivity.showToast((BaseActivity)context, toast.replace("$1", save.getAbsolutePath()), Toast.LENGTH_LONG);
                }
            } else {
                BaseActivity.showToast((BaseActivity)context, R.string.err_save_image, Toast.LENGTH_SHORT);
            }
        }
    }
    
}
