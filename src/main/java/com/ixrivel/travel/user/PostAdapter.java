/*
 * Feeds one profile tab's posts into a multi-column grid, building each row as a PostRowView with
 * the given image options. State is saved to a Bundle under keys suffixed with an integer the
 * caller passes, so adapters for different tabs can share one Bundle. When the footer comes into
 * view and another page exists, the adapter asks the host activity to fetch the next page for its
 * tab.
 */
package com.ixrivel.travel.user;

import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.multicolumns.PostRowView;

import elmevan.widget.list.multicolumns.HSZMultiColumnsListAdapter;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;
import elmevan.widget.list.multicolumns.view.HSZMutliColumnsRowView;

import java.util.ArrayList;

public class PostAdapter extends HSZMultiColumnsListAdapter<Post> {

    private DisplayImageOptions options;
    private UserProfileActivity host;

    private Tab tab;

    public PostAdapter(UserProfileActivity host, Tab tab, int columns, int coverWidth, int gap, DisplayImageOptions options) {
        // coverWidth is passed for both of the two size arguments.
        super(PostRowView.class, columns, coverWidth, coverWidth, gap);
        this.host = host;
        this.tab = tab;
        this.options = options;
    }

    @Override
    protected HSZMutliColumnsRowView createRowView(Context context) {
        HSZMutliColumnsRowView view = super.createRowView(context);
        // setPadding takes pixels, so each row gets 2 px on the left and right, whatever the
        // screen density.
        int padding = 2;
        view.setPadding(padding, 0, padding, 0);
        view.createItemViews(options);
        return view;
    }

    @Override
    public void saveInstanceState(Bundle outState, Object... extras) {
        // extras[0] must be an Integer. With key 3, the state goes under getSaveStateKey() + "_3",
        // and restore must be given the same key to find it.
        int key = (Integer) extras[0];
        int[] serializable = saveIntArray();
        outState.putIntArray(getSaveStateKey() + "_" + key, serializable);
        outState.putParcelableArrayList(getSavedDataSourceKey() + "_" + key, data);
    }

    @Override
    public void restoreInstanceState(Bundle inputState, Object... extras) {
        int key = (Integer) extras[0];
        int[] serializable = inputState.getIntArray(getSaveStateKey() + "_" + key);
        restoreIntArray(serializable);

        // Restored posts are appended to the data list and then regrouped into rows of columns
        // posts each; for example, 7 posts in 3 columns make 3 rows.
        ArrayList<Post> data = inputState.getParcelableArrayList(getSavedDataSourceKey() + "_" + key);
        this.data.addAll(data);
        addAll(MultiColumnsWrapper.buildRows(columns, data));
    }

    @Override
    public void onFooterLoad()  {
        // A nextPage of -1 means no more pages, so nothing is requested. Otherwise the host
        // fetches page + 1 for this adapter's tab.
        if (nextPage != -1) {
            super.onFooterLoad();
            host.obtainNextPage(tab, page + 1);
        }
    }
}
