package com.ixrivel.travel.poi.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.permission.PermissionUtils;
import com.ixrivel.travel.poi.detail.base.PoiBaseMessageView;
import com.ixrivel.travel.poi.detail.comment.CommentGroupView;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomProductView;

import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.widget.HSZScrollView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.layer.BottomLayerView;

import java.io.File;
import java.util.List;

/**
 * Detail page of a POI: the header, the base message (address, phone, asking the way, navigation,
 * nearby), the guide, dishes, hotel and topic sections, and the users' shines. FunctionModule
 * loads the data (from the network, or from a journey's offline package under offlineParentPath)
 * and handles share, favourite and the phone call; HotelModule books a hotel room when the page was
 * opened from an order (fromType 3), and returns the booking as the activity result.
 */
public class PoiDetailActivity extends BaseActivity {

    private static final int REQUEST_CODE_CALL_PERMISSION = 100;

    public int id;
    /**
     * 1 from a list, 2 during the trip (the guide gets its own header), 3 booking a hotel room.
     */
    public int fromType;
    public String offlineParentPath;
    public long startTime;
    public long endTime;
    public String paramsJson;

    public PoiDetail data;

    public HSZTitleBar barTitle;
    public ImageView btnFavorite;
    public HSZScrollView viewScroll;
    public LinearLayout container;
    public BottomLayerView viewShareLayer;
    public PoiDetailHeaderView viewHeader;
    public HotelRoomProductView roomView;
    private PoiBaseMessageView viewBaseMessage;
    private CommentGroupView viewComment;

    protected final FunctionModule module = new FunctionModule();
    protected final ViewModule moduleView = new ViewModule();
    protected final HotelModule moduleHotel = new HotelModule();

    public static void start(Context context, int id, int fromType) {
        start(context, id, fromType, null);
    }

    /**
     * offlinePath: the offline package of a journey, whose pois folder may hold this POI.
     */
    public static void start(Context context, int id, int fromType, String offlinePath) {
        Intent intent = new Intent(context, PoiDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", fromType);
        intent.putExtra("param1", offlinePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Books a room of a hotel for the stay from startTime to endTime; paramsJson is the order's
     * params, sent back with the room's code as the result.
     */
    public static void start(Activity activity, int id, int fromType, long startTime, long endTime, String paramsJson, int requestCode) {
        Intent intent = new Intent(activity, PoiDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", fromType);
        intent.putExtra("param2", startTime);
        intent.putExtra("param3", endTime);
        intent.putExtra("param4", paramsJson);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail);

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        fromType = intent.getIntExtra("type", 1);
        offlineParentPath = intent.getStringExtra("param1");
        startTime = intent.getLongExtra("param2", 0);
        endTime = intent.getLongExtra("param3", 0);
        paramsJson = intent.getStringExtra("param4");

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        btnFavorite = (ImageView) findViewById(R.id.favorite);
        viewScroll = (HSZScrollView) findViewById(R.id.scroll_container);
        container = (LinearLayout) findViewById(R.id.container);
        viewShareLayer = (BottomLayerView) findViewById(R.id.layer_share);
        viewHeader = new PoiDetailHeaderView(this);
        viewBaseMessage = new PoiBaseMessageView(this);
        viewComment = new CommentGroupView(this);

        barTitle.getLeftImageView().setOnClickListener(module);
        barTitle.getRightImageView().setOnClickListener(module);
        btnFavorite.setOnClickListener(module);

        initLoading();
        module.onCreate(this);
        moduleView.onCreate(this);
        moduleHotel.onCreate(this);
        module.init();
        BaseApplication.addEventHandler(module);
        BaseApplication.addEventHandler(moduleHotel);

        if (savedInstanceState == null) {
            module.initOfflineModule();
            if (isOfflineMode) {
                module.updateOffLineState();
                module.initOffLine(new File(module.getBaseOfflinePath(), id + ".json").getAbsolutePath());
            } else {
                module.obtainData(id);
            }
        } else {
            isOfflineMode = savedInstanceState.getBoolean("offline");
            data = savedInstanceState.getParcelable("data");
            if (data != null) {
                update(data);
            } else if (!isOfflineMode) {
                module.obtainData(id);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("offline", isOfflineMode);
        outState.putParcelable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.removeEventHandler(module);
        BaseApplication.removeEventHandler(moduleHotel);
        module.onDestroy();
        moduleView.onDestroy();
        moduleHotel.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isLayerShow(viewShareLayer)) {
            hideLayer(viewShareLayer);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the page again from data. The users' shines are asked for afterwards, online only.
     */
    public void update(PoiDetail data) {
        this.data = data;
        barTitle.getTitleView().setText(data.chineseName);
        container.removeAllViews();

        viewHeader.update(data);
        container.addView(viewHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        viewBaseMessage.update(data.baseData, id);
        viewBaseMessage.updateOffLineState(isOfflineMode);
        container.addView(viewBaseMessage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        moduleView.updateOtherView(data, fromType);

        container.addView(viewComment, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateCommentView();

        module.updateFavorite();
        if (!isOfflineMode) {
            module.obtainShine(id, 3);
        }
    }

    public void updateCommentView() {
        viewComment.setVisibility(data.comments == null ? android.view.View.GONE : android.view.View.VISIBLE);
        viewComment.update(data);
    }

    /**
     * Calls the number of the tip dialog once the phone permission is granted.
     */
    public void startRecognize() {
        module.closeTipDialog();
        if (PermissionUtils.checkAndRequestCallPermission(this, REQUEST_CODE_CALL_PERMISSION)) {
            module.call();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_CALL_PERMISSION) {
            module.call();
        }
    }
}
