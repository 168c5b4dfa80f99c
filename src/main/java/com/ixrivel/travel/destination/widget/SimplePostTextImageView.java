/*
 * Shows one post as a cover image with an optional "@nickname" tag, using the image view, tag
 * view, text builder and image options that come from TextImageView. update resets the view on
 * null, skips the work when the same post id is bound again, and reloads the image only when the
 * cover URL changes. The last bound post is kept in data, which both the skip check and
 * updateTagVisibility read.
 */
package com.ixrivel.travel.destination.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.shine.TextImageView;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.model.DestinationPost;

public class SimplePostTextImageView extends TextImageView {

    protected DestinationPost data;

    public SimplePostTextImageView(Context context) {
        this(context, null, 0);
    }

    public SimplePostTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public SimplePostTextImageView(Context context, AttributeSet attrs, int defStyle) {
        // The tag's compound drawables are cleared and its padding is set from the small and micro
        // dimensions.
        super(context, attrs, defStyle);

        final Resources res = context.getResources();
        final int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_small);
        final int paddingVertical = res.getDimensionPixelSize(R.dimen.padding_micro);

        txtTag.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        txtTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void update(Object data) {
        if (data == null) {

            // Clearing data here ensures that the next non-null update is not skipped by the id
            // check.
            this.data = null;

            txtTag.setText(null);
            if (options == null) {
                img.setImageBitmap(null);
            } else {
                // When image options exist, the image for an empty URI is shown in place of a
                // blank bitmap.
                final Drawable defaultDrawable = options.getImageForEmptyUri(getResources());
                img.setImageDrawable(defaultDrawable);
            }

            return;
        }

        final DestinationPost post = (DestinationPost) data;
        if (this.data != null && this.data.id == post.id) {
            // 该位置之前已经存放了数据，并且和更新的数据相同，就不需要更新界面
            return;
        }

        // The shared builder is filled with '@' and the nickname, so a nickname of abc becomes
        // "@abc". Without a nickname the builder stays empty and the tag is hidden.
        if (!TextUtils.isEmpty(post.authorNickname)) {
            builder.append('@').append(post.authorNickname);
        }

        if (builder.length() == 0) {
            if (txtTag.getVisibility() != View.GONE) {
                txtTag.setVisibility(View.GONE);
            }
        } else {
            txtTag.setText(builder);
            txtTag.setTextColor(getResources().getColor(R.color.white));
            // The builder is emptied after use, so the next update starts from nothing.
            builder.delete(0, builder.length());
            if (txtTag.getVisibility() != View.VISIBLE) {
                txtTag.setVisibility(View.VISIBLE);
            }
        }

        // 如果图片不同
        if (this.data == null || !this.data.coverUrl.equals(post.coverUrl)) {
            // Skipping the load when the URL is unchanged avoids reloading the same cover for a
            // new post.
            ImageLoader.getInstance().displayImage(post.coverUrl, img, options);
        }

        // The post is stored last, so the comparisons above see the previously bound post.
        this.data = post;
    }

    @Override
    public void updateTagVisibility() {
        // This applies the same rule as update: the tag is shown only when a post is bound and its
        // nickname is non-empty.
        txtTag.setVisibility((data == null || TextUtils.isEmpty(data.authorNickname)) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getShadeHeight() {
        // The shade height is three times the tag's text size. For example, 20 px text gives a 60
        // px shade.
        return ((int) txtTag.getTextSize()) * 3;
    }

    /**
     * This returns null before the first bind and after update(null).
     */
    public DestinationPost getData() {
        return data;
    }
}
