/*
 * Shows a journey's detail screen. onCreate reads the id from the intent, builds the list with two
 * header views and the day adapter, finds any saved download task for the id, then hands this
 * activity to JourneyDetailModule and asks it for the data. The fields and update methods are
 * public, so state such as journey and downloadTask can be set and shown from outside the
 * activity. Download progress arrives through an application-wide event handler registered in
 * onCreate and removed in onDestroy.
 */
package com.ixrivel.travel.journey.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactRootView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.download.DownloadProgressEvent;
import com.ixrivel.travel.download.DownloadService;
import com.ixrivel.travel.download.DownloadTask;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.journey.detail.dmap.JourneyDetailMapActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.io.File;

/**
 * A journey: its cover and designer, the cities in order, then each day with its POIs. The
 * designer's own journey can be kept for use without a network (downloaded). A journey that is
 * sold as a product is shown by the product page instead.
 */
public class JourneyDetailActivity extends BaseActivity {

    /**
     * Given this activity in onCreate and released in onDestroy.
     */
    private final JourneyDetailModule module = new JourneyDetailModule();
    private final JourneyDetailAdapterImpl adapter = new JourneyDetailAdapterImpl(this);

    /**
     * Also names the offline folder and selects which download events apply here.
     */
    public String id;
    /** Show the highlights of the journey (and its product, when it is one). */
    public boolean showSpotView;
    public int[] coverSize;
    /**
     * Null until loaded; update and updatePriceState read it directly, so it must be set before
     * they are called.
     */
    public JourneyDetail journey;
    /**
     * The saved task for this journey, or null when none exists; the first progress event for this
     * id then supplies one.
     */
    public JourneyDownloadTask downloadTask;
    /** The list is scrolled past the cover. */
    public boolean isBeyondBoundary;
    public String productId;
    public ViewGroup containerRoot;
    public ReactRootView reactRootView;

    private ImageView btnFavorite;
    private TextView btnDownload;
    private TextView txtPrice;
    private View btnMap;
    private JourneyHeaderView viewHeader;
    private JourneyDetailArrangeView viewArrange;
    private ExpandableListView listView;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v == btnFavorite) {
                // App.SELF null means no one is signed in: the tap opens the login screen instead
                // of changing the favourite.
                if (App.SELF == null) {
                    showToast(R.string.please_login, Toast.LENGTH_SHORT);
                    startActivity(new Intent(JourneyDetailActivity.this, LoginActivity.class));
                } else if (journey != null) {
                    showLoading();
                    // The action sent follows the current flag, so one button both adds and
                    // removes; before the journey loads the tap does nothing.
                    module.favorite(journey.isFavorite ? module.FAVORITE_ACTION_REMOVE : module.FAVORITE_ACTION_ADD, "yp_line");
                }
            } else if (v == btnDownload) {
                // With no task yet, the offline information is requested first; otherwise the tap
                // toggles the existing task.
                if (downloadTask == null) {
                    module.obtianOfflineInfo(true);
                } else {
                    download();
                }
            } else if (v == btnMap) {
                JourneyDetailMapActivity.start(JourneyDetailActivity.this, id, 0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_detail_new);
        initLoading();

        id = getIntent().getStringExtra("id");
        showSpotView = getIntent().getBooleanExtra("showSpotView", true);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Cover size keeps a 4:3 shape at full screen width, for example 1080 wide gives {1080,
        // 810}.
        coverSize = new int[]{width, width * 3 / 4};

        containerRoot = (ViewGroup) findViewById(R.id.container);
        reactRootView = new ReactRootView(this);
        findViewById(R.id.back).setOnClickListener(onClickListener);
        btnFavorite = (ImageView) findViewById(R.id.favorite);
        btnFavorite.setOnClickListener(onClickListener);
        btnDownload = (TextView) findViewById(R.id.download);
        btnDownload.setOnClickListener(onClickListener);
        btnMap = findViewById(R.id.map);
        btnMap.setOnClickListener(onClickListener);
        txtPrice = (TextView) findViewById(R.id.price);

        viewHeader = new JourneyHeaderView(this);
        viewHeader.setImageSize(coverSize);
        viewArrange = new JourneyDetailArrangeView(this);
        listView = (ExpandableListView) findViewById(R.id.list);
        // Headers go in before setAdapter, as older Android versions reject addHeaderView
        // afterwards; the cover and the city line then scroll with the days.
        listView.addHeaderView(viewHeader);
        listView.addHeaderView(viewArrange);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(adapter);
        setDownloadable(false);

        // Looked up before the handler is registered, so later events update this task instead of
        // supplying a new one.
        downloadTask = JourneyDownloadTask.find(id, App.DB);
        // Removed again in onDestroy; left registered, it would keep the finished activity
        // reachable from the application.
        BaseApplication.addEventHandler(downloadEvents);
        module.onCreate(this);
        module.obtainData();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.removeEventHandler(downloadEvents);
        module.onDestroy();
        super.onDestroy();
    }

    /**
     * Shows the journey loaded.
     */
    public void update() {
        setTitle(journey.title);
        viewHeader.update(journey, isJourneyAuthor());
        viewArrange.update(journey);
        // The adapter's list is replaced, not appended, so a second update shows only the new
        // lines.
        adapter.data.clear();
        for (JourneyLine line : journey.lines) {
            adapter.data.add(line);
        }
        adapter.notifyDataSetChanged();
        // Groups are expanded after the data change, since expandGroup needs them to exist.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        updateFavorite();
    }

    public void updateViewState(boolean enabled) {
        btnFavorite.setEnabled(enabled);
        btnMap.setEnabled(enabled);
    }

    public void updateOrderViewState(boolean enabled) {
        txtPrice.setEnabled(enabled);
    }

    public void updatePriceState() {
        // Price shows only when the journey allows it and the total is positive; a totalPrice of 0
        // hides the label.
        if (journey.isShowPrice && journey.totalPrice > 0) {
            txtPrice.setText(getString(R.string.journey_detail_price) + " ¥" + journey.totalPrice);
            ViewTools.setViewVisibility(txtPrice, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(txtPrice, View.GONE);
        }
    }

    public void updateFavorite() {
        btnFavorite.setImageResource(journey != null && journey.isFavorite ? R.drawable.icon_favorite2_selected : R.drawable.icon_favorite2);
    }

    /**
     * The journey is the signed-in user's own.
     */
    public boolean isJourneyAuthor() {
        // False when no one is signed in, the journey is not loaded or it has no designer.
        return App.SELF != null && journey != null && journey.designer != null && journey.designer.id == App.SELF.getId();
    }

    public String getOfflineDirPath() {
        // A folder named "J" plus the id under the download path, with a trailing slash: id 12
        // gives .../J12/.
        return new File(App.DOWNLOAD_PATH, "J" + id).getAbsolutePath() + "/";
    }

    public boolean hasOfflineDir() {
        return new File(getOfflineDirPath()).exists();
    }

    public void setDownloadable(boolean downloadable) {
        ViewTools.setViewVisibility(btnDownload, downloadable ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows how far the journey is kept for use without a network.
     */
    public void updateDownload(DownloadTask task, boolean isBeyondBoundary) {
        if (task == null || task.state == DownloadTask.STATE_DOWNLOADABLE) {
            btnDownload.setText(R.string.download);
        } else if (task.state == DownloadTask.STATE_COMPLATE) {
            btnDownload.setText(R.string.downloaded);
        } else if (task.length > 0) {
            btnDownload.setText(task.progress * 100 / task.length + "%");
        }
    }

    /**
     * Starts the download, or pauses it while it runs; a finished one is left alone. The task is
     * saved before the service is handed it, as the service and the list of downloads read it.
     */
    public void download() {
        if (downloadTask == null || downloadTask.state == DownloadTask.STATE_COMPLATE) {
            return;
        }
        // A running or waiting task is paused and only its state is written; any other state is
        // set to wait and the whole task saved.
        if (downloadTask.state == DownloadTask.STATE_DOWNLOADING || downloadTask.state == DownloadTask.STATE_WAIT) {
            downloadTask.state = downloadTask.targetState = DownloadTask.STATE_PAUSE;
            JourneyDownloadTask.update(downloadTask.id, downloadTask.state, App.DB);
        } else {
            downloadTask.state = downloadTask.targetState = DownloadTask.STATE_WAIT;
            JourneyDownloadTask.update(downloadTask, App.DB);
        }
        updateDownload(downloadTask, isBeyondBoundary);
        DownloadService.executeDownloadTask(this, downloadTask);
    }

    /** The progress of this journey's download, shown on the button. */
    private final HSZEventManager.HSZEventHandler downloadEvents = new HSZEventManager.HSZEventHandler() {

        @Override
        public boolean handle(HSZEventManager.HSZEvent event) {
            // handle returns false in every case, whatever it does with the event.
            if (event instanceof DownloadProgressEvent && ((DownloadProgressEvent) event).task instanceof JourneyDownloadTask) {
                final DownloadProgressEvent progress = (DownloadProgressEvent) event;
                // Events for other journeys, and those of type 8, are ignored.
                if (progress.task.id.equals(id) && progress.type != 8) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (downloadTask == null) {
                                // The first event for this id supplies the task; later ones copy
                                // only state and progress onto it.
                                downloadTask = (JourneyDownloadTask) progress.task.clone();
                            } else {
                                downloadTask.state = progress.task.state;
                                downloadTask.progress = progress.task.progress;
                            }
                            updateDownload(downloadTask, isBeyondBoundary);
                        }
                    });
                }
            }
            return false;
        }
    };

    public static void start(Activity host, String id) {
        // Defaults to showing the highlights.
        start(host, id, true);
    }

    public static void start(Activity host, String id, boolean showSpotView) {
        Intent intent = new Intent(host, JourneyDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("showSpotView", showSpotView);
        host.startActivity(intent);
    }
}
