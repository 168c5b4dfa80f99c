/*
 * Draws one list row of up to COLUMNS square pictures from a shared list of ShineItem objects,
 * each with a location caption over a shade. init sizes and positions the cells from the screen
 * width. update picks this row's slice of the list and stores each cell's item in that cell's view
 * tag. The click and long-click listeners read the tag, so a cell with no item does nothing when
 * touched. A tap opens ShineSingleActivity for the picture id, and a long press dispatches an
 * app-wide event carrying the favorite id.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.picture.TextPictureView;

import java.util.List;

class ShineItemView extends FrameLayout {

    static final int COLUMNS = 3;

    /**
     * Cells in left-to-right order, filled from the first three children of the inflated layout.
     */
    final TextPictureView[] imgPictures = new TextPictureView[COLUMNS];

    int pictureSize;

    ShineItemView(Context context) {
        super(context);
        init(context);
    }

    ShineItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    ShineItemView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        final Resources res = context.getResources();
        final int widthScreen = res.getDisplayMetrics().widthPixels;
        final int widthDivider = res.getDimensionPixelSize(R.dimen.divider);
        // Screen width minus COLUMNS + 1 dividers, split evenly: a 1080 px screen with 2 px
        // dividers gives (1080 - 8) / 3 = 357 px, with any remainder left unused.
        pictureSize = (widthScreen - widthDivider * (COLUMNS + 1)) / COLUMNS;

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.my_favorite_shine_item, this, true);

        // The layout's first three children must be TextPictureView instances, or these casts
        // fail.
        imgPictures[0] = (TextPictureView) getChildAt(0);
        imgPictures[1] = (TextPictureView) getChildAt(1);
        imgPictures[2] = (TextPictureView) getChildAt(2);

        for (int i = 0; i < imgPictures.length; ++i) {
            final TextPictureView img = imgPictures[i];
            img.setImageSize(pictureSize, pictureSize);
            img.options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
            img.setOnClickListener(onItemClickListener);
            img.setOnLongClickListener(onLongListener);
            img.addShadeView();
            img.addTextView(
                    res.getDimensionPixelSize(R.dimen.text_pretty),
                    res.getColor(R.color.white),
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            final TextView txt = img.getTextView();
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location2, 0, 0,
                    0);
            txt.setGravity(Gravity.CENTER_VERTICAL);

            // The cast requires the inflated children to carry margin layout params from their
            // FrameLayout parent.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) img
                    .getLayoutParams();
            params.width = params.height = pictureSize;
            // Each cell starts after one leading divider plus i cells and i dividers: with 357 px
            // cells and 2 px dividers, the left margins are 2, 361 and 720.
            params.leftMargin = (pictureSize + widthDivider) * i + widthDivider;
            img.setLayoutParams(params);
        }
    }

    private final View.OnLongClickListener onLongListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            boolean result = false;

            // The tag is the item bound by update, or null for an empty cell; this bundle sends
            // tab value 5 where QingyoujiItemView sends 4.
            final ShineItem itemData = (ShineItem) v.getTag();
            if (itemData != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", itemData.favoriteId);
                bundle.putInt("tab", 5);
                bundle.putString("action_type",
                        MyFavoriteActivity.class.getSimpleName());
                BaseApplication.dispatchEvent(new HSZEventManager.HSZEvent(
                        2, bundle));
                result = true;
            }

            return result;
        }

    };

    private final View.OnClickListener onItemClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(final View v) {
            final ShineItem itemData = (ShineItem) v.getTag();
            if (itemData != null) {
                ShineSingleActivity.start(v.getContext(), itemData.id);
            }
        }

    };

    /**
     * Row r covers positions r * 3 to r * 3 + 2: with 7 items, row 2 shows item 6 in the first
     * cell and hides the other two.
     */
    void update(final int row, final List<ShineItem> dataSource) {
        int position = row * imgPictures.length;
        final int end = position + imgPictures.length;

        for (int i = 0; i < imgPictures.length; ++i, ++position) {
            final TextPictureView itemView = imgPictures[i];

            if (position < dataSource.size() && position < end) {
                final ShineItem itemData = dataSource.get(position);
                final ShineItem lastItemData = (ShineItem) itemView.getTag();

                // Picture and caption are reloaded only when the cell receives a different item
                // instance; visibility is reset on every call because the cell may have been
                // hidden for a shorter row.
                if (lastItemData == null || itemData != lastItemData) {
                    itemView.setTag(itemData);
                    itemView.update(itemData.pictureUrl);
                    // An empty location hides the caption instead of leaving a blank bar.
                    if (TextUtils.isEmpty(itemData.location)) {
                        itemView.setText(null);
                        ViewTools.setViewVisibility(itemView.getTextView(), View.GONE);
                    } else {
                        itemView.setText(itemData.location);
                        ViewTools.setViewVisibility(itemView.getTextView(),
                                View.VISIBLE);
                    }
                }
                ViewTools.setViewVisibility(itemView, View.VISIBLE);
            } else {
                // Clearing the tag along with the image keeps a recycled, hidden cell from acting
                // on a stale item.
                itemView.clearImage();
                itemView.setTag(null);
                ViewTools.setViewVisibility(itemView, View.GONE);
            }
        }
    }

    /**
     * Same formula as init, for callers that need the cell size before any view exists; the two
     * must stay in step.
     */
    static int computePictureSize(final Resources res) {
        final int widthScreen = res.getDisplayMetrics().widthPixels;
        final int widthDivider = res.getDimensionPixelSize(R.dimen.divider);
        return (widthScreen - widthDivider * (COLUMNS + 1)) / COLUMNS;
    };

}
