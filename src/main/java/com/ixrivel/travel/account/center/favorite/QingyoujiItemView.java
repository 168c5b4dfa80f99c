/*
 * Shows one favorited item as a card with a cover picture, a round author avatar, a title with an
 * optional badge icon and a creation date. init builds the avatar image options, inflates the
 * layout and attaches the click and long-click handlers. update then binds a QingyoujiItem and
 * keeps it in data, which both handlers read. A tap opens QingyoujiListActivity for the item's id,
 * and a long press dispatches an app-wide event carrying the item's favorite id. Until update has
 * been called, both handlers do nothing.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class QingyoujiItemView extends FrameLayout {

    /**
     * Item currently bound by update; null until the first bind, and read by both listeners.
     */
    QingyoujiItem data;

    ImageView imgAvatar, imgPicture;

    TextView txtDate, txtName, txtTitle;

    int index;

    /**
     * Avatar loading options shared by every avatar load in this view; built once in init.
     */
    private DisplayImageOptions optionsAvatar;

    private int paddingTitleIcon;

    public QingyoujiItemView(Context context) {
        super(context);
        init(context);
    }

    public QingyoujiItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QingyoujiItemView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor after the superclass constructor returns, so the listener
     * fields declared below are already assigned when they are attached here.
     */
    private void init(final Context context) {
        final Resources res = context.getResources();

        // Half the avatar size, so the rounded displayer turns a square avatar into a circle.
        final int radiusAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_micro)
                / 2;
        // One rounded placeholder serves the empty-URL, failed and still-loading states, so the
        // avatar slot keeps the same round shape in all three.
        final RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(
                NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
        optionsAvatar = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(radiusAvatar))
                .showImageForEmptyUri(drawableRounded)
                .showImageOnFail(drawableRounded)
                .showImageOnLoading(drawableRounded)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        paddingTitleIcon = res.getDimensionPixelSize(R.dimen.padding_small);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.my_favorite_qingyouji_item, this, true);

        setBackgroundColor(res.getColor(R.color.white));

        // The inflated layout must contain these ids with these view types, or the casts fail.
        imgPicture = (ImageView) findViewById(R.id.picture);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtName = (TextView) findViewById(R.id.item_name);
        txtDate = (TextView) findViewById(R.id.item_info);

        setOnClickListener(onClickListener);
        setOnLongClickListener(onLongListener);
    }

    void update(final int index, final QingyoujiItem data) {
        // Rebinds only when a different instance arrives; calling update again with the same
        // object just refreshes index.
        if (this.data == null || this.data != data) {
            // The cover is reloaded only when its URL changes, so a recycled row that receives an
            // item with the same picture does not load it again.
            if (this.data == null || !data.pictureUrl.equals(this.data.pictureUrl)) {
                ImageLoader.getInstance().displayImage(data.pictureUrl, imgPicture,
                        App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            }

            ImageLoader.getInstance().displayImage(data.author.avatarUrl, imgAvatar,
                    optionsAvatar);

            txtName.setText(data.author.nickname);
            txtTitle.setText(data.title);
            // Official takes precedence over quality when both are set; the else branch clears the
            // icon and its padding so a recycled row does not keep a previous item's badge.
            if (data.isOfficial) {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_official, 0, 0, 0);
                txtTitle.setCompoundDrawablePadding(paddingTitleIcon);
            } else if (data.isQuality) {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_essence, 0, 0, 0);
                txtTitle.setCompoundDrawablePadding(paddingTitleIcon);
            } else {
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtTitle.setCompoundDrawablePadding(0);
            }
            // A missing creation time hides the date view instead of showing empty text.
            if (data.createAt == null) {
                txtDate.setText(null);
                ViewTools.setViewVisibility(txtDate, View.GONE);
            } else {
                txtDate.setText(BaseApplication.YYYY_MM_DD_FORMAT.format(data.createAt));
                ViewTools.setViewVisibility(txtDate, View.VISIBLE);
            }
        }

        this.index = index;
        this.data = data;
    }

    /**
     * Returns true, consuming the press, only when an item is bound; the bundle carries the
     * favorite id rather than the item id, plus tab value 4 and the simple name of
     * MyFavoriteActivity.
     */
    private final View.OnLongClickListener onLongListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            boolean result = false;

            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.favoriteId);
                bundle.putInt("tab", 4);
                bundle.putString("action_type",
                        MyFavoriteActivity.class.getSimpleName());
                BaseApplication.dispatchEvent(new HSZEventManager.HSZEvent(
                        2, bundle));
                result = true;
            }

            return result;
        }

    };

    /**
     * Uses the item id, not the favorite id, to open the list screen.
     */
    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(final View v) {
            if (data != null) {
                QingyoujiListActivity.start(v.getContext(), data.id);
            }
        }

    };

}
