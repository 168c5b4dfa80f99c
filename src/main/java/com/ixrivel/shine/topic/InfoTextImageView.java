/*
 * Shows a cover image with an optional caption for an InfoItem and, on tap, opens a screen chosen
 * by the item's type. update refreshes the caption on every call but reloads the image only when a
 * different non-null item arrives. The item it keeps is what onClick and updateTagVisibility later
 * read, so update must run before a tap. Taps launch from the activity that App.ACTIVITIES reports
 * as current, not from this view's own context.
 */
package com.ixrivel.shine.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.TextImageView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;

@SuppressWarnings("ConstantConditions")
public class InfoTextImageView extends TextImageView implements View.OnClickListener {
    
    private InfoItem data;
    
    public InfoTextImageView(Context context) {
        this(context, null);
    }
    
    public InfoTextImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public InfoTextImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }
    
    @Override
    public void update(final Object data) {
        final InfoItem item = (InfoItem) data;
        
        // A null item and an empty caption both clear and hide the tag, and visibility is set only
        // when it actually changes.
        if (item == null || TextUtils.isEmpty(item.text)) {
            txtTag.setText(null);
            if (txtTag.getVisibility() != GONE) {
                txtTag.setVisibility(GONE);
            }
        } else {
            txtTag.setText(item.text);
            if (txtTag.getVisibility() != VISIBLE) {
                txtTag.setVisibility(VISIBLE);
            }
        }
        
        // This reduces to item != null && item != this.data by identity, so binding the same
        // object again, or null, leaves the previously loaded image in place.
        if (this.data == null && item != null || item != null && item != this.data) {
            ImageLoader.getInstance().displayImage(item.coverUrl, img, options);
        }
        this.data = item;
    }
    
    @Override
    public void onClick(View v) {
        final Activity activity = App.ACTIVITIES.getCurrent();
        
        if (activity == null) {
            return;
        }
        final String type = data.type;
        // "pic" opens the single-picture screen and "topic" the list screen; any other type,
        // including null, opens the collection screen with the type and caption text.
        if ("pic".equals(type)) {
            ShineSingleActivity.start(activity, data.id);
        } else if ("topic".equals(type)) {
            QingyoujiListActivity.start(activity, data.id);
        } else {
            ShineCollectionActivity.start(activity, data.id, data.type, data.text);
        }
    }
    
    @Override
    public void updateTagVisibility() {
        txtTag.setVisibility(data != null && !TextUtils.isEmpty(data.text) ? VISIBLE : GONE);
    }
}
