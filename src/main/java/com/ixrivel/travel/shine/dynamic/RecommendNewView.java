/*
 * Shows a horizontal row of recommended users, each drawn as a round avatar with a nickname, plus
 * a "more" button. The row is rebuilt from dataSource each time adapter.notifyDataSetChanged is
 * called. Tapping an item opens that user's profile, and tapping "more" opens the
 * recommended-users screen.
 */
package com.ixrivel.travel.shine.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.recommend.RecommendUsersActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.util.SyncOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendNewView extends FrameLayout {

    private View btnMore;
    private LinearLayout container;

    private DisplayImageOptions options;

    private int padding;

    /**
     * The users to show. Changes appear on screen only after adapter.notifyDataSetChanged.
     */
    final List<BaseUser> dataSource = new ArrayList<>(8);
    final AdapterImpl adapter = new AdapterImpl();

    /**
     * Opens the recommended-users screen and passes true.
     */
    private final OnClickListener onMoreClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            RecommendUsersActivity.start(getContext(), true);
        }
    };

    public RecommendNewView(Context context) {
        super(context);
        init(context);
    }

    public RecommendNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();

        padding = res.getDimensionPixelSize(R.dimen.padding_large);
        int avatarSize = res.getDimensionPixelSize(R.dimen.shine_dynamic_recommend_avatar_size);

        // A placeholder bitmap rounded to half the avatar size, so it matches the round avatars.
        RoundedBitmapDisplayer.RoundedDrawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), avatarSize / 2, 0);

        // The placeholder is shown while an image loads, when its URL is empty and when loading
        // fails. Images are cached on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(avatarSize / 2))
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .showImageOnLoading(drawable)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view, which must contain the more and scroll_container
        // ids.
        inflater.inflate(R.layout.shine_dynamic_recommend_new, this, true);

        btnMore = findViewById(R.id.more);
        btnMore.setOnClickListener(onMoreClickListener);

        container = (LinearLayout) findViewById(R.id.scroll_container);
    }

    private void update() {
        // Removes every item and inflates a new view for each user. Nothing is recycled.
        container.removeAllViews();
        ItemViewHolder viewHolder;
        int length = dataSource.size();
        for (int i = 0; i < length; i++) {
            BaseUser data = dataSource.get(i);
            viewHolder = new ItemViewHolder(View.inflate(getContext(), R.layout.shine_dynamic_recommend_item, null));
            // Every item gets left padding, and only the last gets right padding: with 3 users,
            // items 0 and 1 have a right padding of 0 and item 2 has padding on both sides.
            viewHolder.itemView.setPadding(padding, 0, i < length - 1 ? 0 : padding, 0);

            ImageLoader.getInstance().displayImage(data.avatarUrl, viewHolder.imgAvatar, options);
            viewHolder.txtNick.setText(data.nickname);

            // Stored on the holder so the click listener knows which user's profile to open.
            viewHolder.data = data;

            container.addView(viewHolder.itemView);

        }
    }

    /**
     * Named like a list adapter but holds no data itself. Its notifyDataSetChanged just rebuilds
     * the row from dataSource.
     */
    class AdapterImpl {
        public void notifyDataSetChanged() {
            update();
        }
    }

    /**
     * Holds the views for one item. It is placed in a LinearLayout, not a RecyclerView.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imgAvatar;
        TextView txtNick;

        BaseUser data;

        final OnClickListener onItemClickListener = new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                Context context = getContext();
                // Opens a profile only once data has been set and a context is present.
                if (data != null && context != null) {
                    UserProfileActivity.start(context, data.id);
                }
            }
        };

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onItemClickListener);
            // Every item has the same fixed height, taken from
            // shine_dynamic_recommend_scroll_container_height, and wraps its width.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.shine_dynamic_recommend_scroll_container_height));
            itemView.setLayoutParams(lp);

            imgAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            txtNick = (TextView) itemView.findViewById(R.id.nick);
        }
    }
}
