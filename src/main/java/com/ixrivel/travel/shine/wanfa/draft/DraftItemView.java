/*
 * Shows one draft's cover image and title as a vertical list item. The constructor inflates the
 * layout, finds the views and sizes the image once. setData then picks the image source and title
 * for each draft, and it needs the views looked up at construction.
 */
package com.ixrivel.travel.shine.wanfa.draft;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.publish.ShineCreateImageItem;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.draft.bean.DraftBean;

import elmevan.system.ELog;

public class DraftItemView extends LinearLayout {

    private ImageView image;
    private TextView title;

    private String txtEmptyTitle;

    public DraftItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.shine_wanfa_draft_item, this);
        setOrientation(LinearLayout.VERTICAL);

        Resources res = context.getResources();
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.txt_title);

        int w = res.getDisplayMetrics().widthPixels;
		// Keeps a 64:34 width-to-height ratio against the full screen width. For example, 1080 px
		// wide gives 1080*34/64 = 573 px after integer division. The params object is changed in
		// place.
		int h = w * 34 / 64;
        LinearLayout.LayoutParams params = (LayoutParams) image.getLayoutParams();
        params.height = h;

        txtEmptyTitle = res.getString(R.string.shine_wanfa_draft_default_title);
    }

    public void setData(DraftBean bean) {
        // The first image's local sourceFile is loaded only when four things hold: there is no
        // cover, the list has exactly one entry, that entry has neither sourceFile nor file, and
        // it holds at least one image. With no cover and one entry that fails the other checks,
        // nothing is loaded. bean.list must be non-null.
        if (TextUtils.isEmpty(bean.cover) && bean.list.size() == 1) {
            ShineWanfaDraftImageBean draftImage =  bean.list.get(0);
            if (TextUtils.isEmpty(draftImage.sourceFile) && TextUtils.isEmpty(draftImage.file)) {
                if (draftImage.images.size() > 0) {
                    ShineCreateImageItem item = draftImage.images.get(0);
                    ImageLoader.getInstance().displayImage("file://" + item.sourceFile, image, App.IMAGE_LOADER_SHINE);
                }
            }

        } else {
            ImageLoader.getInstance().displayImage(bean.cover, image, App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS);
        }

        // A null or empty title shows the default draft title string from resources.
        title.setText(TextUtils.isEmpty(bean.title) ? txtEmptyTitle : bean.title);
        ELog.i("title : " + bean.title);
    }

}
