/*
 * Builds the album chooser for AlbumActivity from the device's MediaStore images.
 * initAlbumDirectory shows a loading view and runs a scan in the background. The scan groups image
 * paths by bucket into albums, with an "all" album placed first. On the UI thread,
 * createAlbumDirectoryDone then builds the dropdown list panel, attaches it to the host's
 * directory layer and selects a starting album. Choosing an album, either at startup or by tapping
 * a row, pushes it to the host's album adapter and the directory button.
 */
package com.ixrivel.travel.shine.publish.album;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import elmevan.system.Module;
import elmevan.util.ImageTools;
import elmevan.widget.HSZButton;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumDirectoryModule extends Module<AlbumActivity> {

    /**
     * Always false here, so the per-image size check in the scan is skipped.
     */
    private static boolean checkImage = false;
    /**
     * Starts at -1, so the first setCurrentDirectory call always applies, including one for index
     * 0.
     */
    protected int currentAlbumIndex = -1;

    private int selectIndex;
    private int colorTextInBottomBar;

    private final AlbumDirectoryAdapter adapterDirectory = new AlbumDirectoryAdapter();

    @Override
    public void onCreate(AlbumActivity host) {
        super.onCreate(host);
        colorTextInBottomBar = ContextCompat.getColor(host, R.color.white);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        ArrayList<Album> albums = savedInstanceState.getParcelableArrayList("param1");
        // The keys "param1" and "index" must match the ones written in onSaveInstanceState.
        adapterDirectory.addAll(albums);
        currentAlbumIndex = savedInstanceState.getInt("index");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("param1", adapterDirectory.getAll());
        outState.putInt("index", currentAlbumIndex);
    }

    protected void initAlbumDirectory(int selectIndex) {
        this.selectIndex = selectIndex;
        host.showLoading();
        // The task object is created once with the module, and an AsyncTask can execute only once,
        // so the scan runs at most once per module instance.
        NBSAsyncTaskInstrumentation.execute(createAlbumDirectoryTask, new Void[0]);
    }

    /**
     * Does nothing when the index is already current. The update runs while holding the host's
     * album adapter lock, and onHide is called directly to restore the directory button's look.
     */
    private void setCurrentDirectory(int index) {
        if (currentAlbumIndex != index) {
            synchronized (host.adapterAlbum) {
                Album album = adapterDirectory.get(index);
                host.updateAlbum(album);
                // update the item text in the album directory button.

                host.btnDirectory.setText(album.name);
                onMenuHideListener.onHide();
            }
            currentAlbumIndex = index;
        }
    }

    //------------------------------------------------

    private class AlbumDirectoryAdapter extends SynchronAdapter<Album>
            implements View.OnClickListener {

        @Override
        public synchronized View getView(int position, View recycle, ViewGroup recycleParent) {
            TextView item;
            if (recycle == null) {
                Resources resources = host.getResources();
                int itemHeigth = resources.getDimensionPixelSize(R.dimen.album_directory_item_height);
                int txtSizePretty = resources.getDimensionPixelSize(R.dimen.text_pretty);
                int colorTxtBlack = ContextCompat.getColor(recycleParent.getContext(), R.color.text_black);

                item = new HSZButton(recycleParent.getContext());
                item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
                item.setTextColor(colorTxtBlack);
                item.setBackgroundColor(Color.TRANSPARENT);
                item.setOnClickListener(this);
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeigth));
            } else {
                item = (TextView) recycle;
            }

            Album data = get(position);
            item.setText(data.name);
            item.setTag(position);
            return item;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            host.hideLayer(host.layerDirectory);
            // The tag was set in getView, so this is the adapter position of the tapped album.
            int index = (Integer) view.getTag();
            setCurrentDirectory(index);
            NBSEventTraceEngine.onClickEventExit();
        }

    }

    //------------------------------------------------

    private AsyncTask<Void, Void, Void> createAlbumDirectoryTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
            createAlbumDirectory();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            createAlbumDirectoryDone();
        }
    };

    final void createAlbumDirectory() {
        String[] projection = new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Cursor cursor = host.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        if (cursor != null) {
            HashMap<String, Album> albums = new HashMap<>();
            Album allAlbum = new Album(host.getString(R.string.all));
            // The "all" album is added first, so it sits at index 0 and collects every image path
            // found.
            adapterDirectory.add(allAlbum);

            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final String picPath = cursor.getString(index);
                // When enabled, this drops files whose bounds cannot be decoded, meaning width or
                // height is 0 or less.
                if (checkImage) {
                    BitmapFactory.Options option = ImageTools.getImageSize(picPath);
                    if (option.outWidth <= 0 || option.outHeight <= 0)
                        continue;
                }

                String albumKey = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String albumValue = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Albums are keyed by bucket ID rather than by display name, so two folders with
                // the same name stay as separate entries; each one is added to the adapter the
                // first time it is seen.
                Album album = albums.get(albumKey);
                if (album == null) {
                    album = new Album(albumValue);
                    albums.put(albumKey, album);
                    adapterDirectory.add(album);
                }
                allAlbum.images.add(picPath);
                album.images.add(picPath);
            }
            cursor.close();
        }

    }

    final void createAlbumDirectoryDone() {

        host.dismissLoading();

        Resources resources = host.getResources();
        int itemHeigth = resources.getDimensionPixelSize(R.dimen.album_directory_item_height);
        int width = resources.getDimensionPixelSize(R.dimen.album_directory_width);

        host.layerDirectory.setOnHideListener(onMenuHideListener);
        View panelDirectory = View.inflate(host, R.layout.album_directory, null);
        ListView lst = (ListView) panelDirectory.findViewById(R.id.list);
        lst.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        lst.setVerticalScrollBarEnabled(false);
        lst.setAdapter(adapterDirectory);

        int count = adapterDirectory.getCount();
        // Height is capped at five rows: 8 albums give 5 × itemHeight and 3 albums give 3 ×
        // itemHeight.
        lst.setLayoutParams(new LinearLayout.LayoutParams(width,
                (count > 5 ? 5 * itemHeigth : count * itemHeigth)));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        host.layerDirectory.setTargetView(panelDirectory, params);

        // A bucket named "Camera", matched without regard to case, overrides the index passed to
        // initAlbumDirectory; only the first match is used.
        for (int i = 0; i < adapterDirectory.getCount(); i++) {
            Album album = adapterDirectory.get(i);
            if ("Camera".equalsIgnoreCase(album.name)) {
                selectIndex = i;
                break;
            }
        }

        // With a non-null cursor the count is at least 1 because of the "all" album. For example,
        // with no Camera bucket and selectIndex -1, index 0 is chosen. With a null cursor nothing
        // is selected.
        if (selectIndex != -1 && count > 0) {
            setCurrentDirectory(selectIndex);
        } else {
            if (count > 0)
                setCurrentDirectory(0);

        }
    }

    //------------------------------------------------

    private final BaseLayerView.OnHideListener onMenuHideListener = new BaseLayerView.OnHideListener() {

        @Override
        public void onPreHide() {
        }

        @Override
        public void onHide() {
            // Restores the directory button's white text and up arrow; it also runs after every
            // album change.
            host.btnDirectory.setTextColor(colorTextInBottomBar);
            host.btnDirectory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
        }
    };

}
