/*
 * Shows one favorite topic as a list row with a cover image, a title and an info line made of the
 * date and the author's nickname. Tapping the row opens the topic's page in the in-app web
 * browser. A long press sends an application event with the favorite id. update remembers the last
 * item it bound, so a recycled row that gets the same item again is not redrawn.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;

class TopicItemView extends FrameLayout {
    ImageView imgPicture;
    TextView txtTitle;
    TextView txtInfo;
    TopicItem data;
    int index;
    /**
     * One builder is reused for every bind and cleared right after it is handed to txtInfo, so
     * each bind starts from empty text.
     */
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    TopicItemView(Context context) {
        super(context);
        init(context);
    }

    TopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    TopicItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources resource = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_favorite_topic_item, this, true);
        this.setBackgroundColor(resource.getColor(R.color.white));
        imgPicture = (ImageView) findViewById(R.id.cover);
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtInfo = (TextView) findViewById(R.id.item_info);
        // Both listener fields are set by instance initializers, which run before the constructor
        // body, so they are not null here even though they are declared below.
        setOnClickListener(onClickListener);
        setOnLongClickListener(onLongListener);
    }

    // Long press dispatches an application event for this favorite item
    private final OnLongClickListener onLongListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false when no item is bound leaves the long press unconsumed.
            boolean result = false;
            if (data != null) {
                result = true;
                // This local Bundle hides the data field, so the item is reached through
                // TopicItemView.this.data.
                Bundle data = new Bundle();
                data.putInt("id", TopicItemView.this.data.favoriteId);
                data.putInt("tab", 3);
                data.putString("action_type", MyFavoriteActivity.class.getSimpleName());
                HSZEventManager.HSZEvent event =
                        new HSZEventManager.HSZEvent(2, data);
                BaseApplication.dispatchEvent(event);
            }
            return result;
        }
    };

    // Click opens the topic in the web browser
    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // A row that has never been bound ignores the click.
            if (data != null) {
                WebBrowserTopicActivity.start(
                        v.getContext(),
                        data.title,
                        data.url,
                        String.valueOf(data.id),
                        null
                );
            }
        }
    };

    void update(final int index, TopicItem itemData) {
        // Rebinding happens only when the item is a different instance; the same instance just
        // updates the index.
        if (this.data == null || this.data != itemData) {
            // The image is requested again only when the URL changes, so a recycled row whose URL
            // is unchanged keeps its picture.
            if (this.data == null || !itemData.pictureUrl.equals(this.data.pictureUrl))
                ImageLoader.getInstance().displayImage(
                        itemData.pictureUrl,
                        imgPicture,
                        App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS
                );
            txtTitle.setText(itemData.title);
            if (itemData.createAt != null) {
                // The info line reads as the formatted date, two spaces, then the nickname; either
                // part is left out when its field is null.
                textBuilder.append(BaseApplication.YYYY_MM_DD_FORMAT.format(itemData.createAt)).append("  ");
            }
            if (itemData.author != null) {
                textBuilder.append(itemData.author.nickname);
            }
            txtInfo.setText(textBuilder);
            textBuilder.clear();
        }
        this.index = index;
        this.data = itemData;
    }
}
