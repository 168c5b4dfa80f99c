/*
 * Shows a bottom layer listing external map apps; tapping one starts that app with a route from an
 * origin to a destination. The caller fills items and the coordinate and name fields, then calls
 * show, which rechecks installed apps and shows a toast when none remain. After a tap the layer
 * hides, and its hide listener zeroes the coordinates and clears the names. The fields and items
 * are saved to the instance state Bundle and restored in onCreateView.
 */
package elmevan.util.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.BottomLayerView;

import java.util.ArrayList;

public class PickExternalMapModule extends Module<ViewGroup> {
    /** 起终点地理位置的恢复数据键名后缀 */
    static final String KEY_GEO_SUFFIX = "_geo";
    /** 起终点名称的恢复数据键名后缀 */
    static final String KEY_NAME_SUFFIX = "_name";
    /** 支持的地图的恢复数据键名后缀 */
    static final String KEY_DATA_SUFFIX = "_data";

    /**
     * Row i of panelSelectMapList, tagged i, refers to items.get(i). The list must therefore not
     * change between onCreateView and later clicks or check calls.
     */
    public final ArrayList<ExternalMap> items = new ArrayList<ExternalMap>(3);

    /** 起点纬度 */
    public double oriLatitude;
    /** 起点经度 */
    public double oriLongitude;
    /** 起点名称 */
    public String oriName;
    /** 终点纬度 */
    public double destLatitude;
    /** 终点经度 */
    public double destLongitude;
    /** 终点名称 */
    public String destName;

    private LinearLayout panelSelectMapList;
    private BottomLayerView layerSelectMap;
    /**
     * Registered as the layer's hide listener. After it runs, a click with no new coordinates
     * fails the nonzero check in the click handler.
     */
    private BaseLayerView.OnHideListener onSelectMapLayerHideListener = new BaseLayerView.DefaultOnHideListener() {
        @Override
        public void onHide() {
            destLatitude = oriLatitude = destLongitude = oriLongitude = 0;
            destName = oriName = null;
        }
    };

    private View.OnClickListener onSelectMapItemClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = host.getContext();
            if(context != null) {
                int index = (Integer)v.getTag();
                if(index < items.size()) {
                    // A zero in any coordinate counts as unset, so nothing is launched. For
                    // example, an origin of (0, 116.4) stops here, though the layer still hides
                    // below.
                    if(oriLatitude != 0 && oriLongitude != 0 && destLatitude != 0 && destLongitude != 0) {
                        ExternalMap map = items.get(index);
                        // isInstalled also fills installPackageName with the matched full package
                        // name used for setPackage below.
                        if(!map.isInstalled(context.getPackageManager())) {// 地图应用未安装
                            String tmplate = context.getString(R.string.err_none_install_map_apk_tmplate);
                            BaseActivity.showToast(context, tmplate.replace("$1", map.name), Toast.LENGTH_SHORT);
                        }else{
                            String url = map.getCallUrl(oriLatitude, oriLongitude, oriName, destLatitude, destLongitude, destName);
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // Prefers the installed package found by isInstalled and falls
                                // back to the configured fragment when none was recorded.
                                intent.setPackage(TextUtils.isEmpty(map.installPackageName) ? map.packageName : map.installPackageName);
                                // A decor view's context is not its activity from Android 7 on, so
                                // the map app is started in a task of its own.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Hides the layer after every tap, whether or not an app was started.
                if(layerSelectMap != null) {
                    layerSelectMap.hide();
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreateView(Bundle savedInstanceState) {

        // Views are built only while no layer exists. onDestroyView nulls the layer, so the next
        // call rebuilds everything.
        if(layerSelectMap == null) {
            //======= 恢复数据的处理 =======
            if (savedInstanceState != null) {
                // Keys are the simple class name plus a suffix, matching those written in
                // onSaveInstanceState. All three are read without null checks, so the Bundle must
                // come from that method.
                String className = getClass().getSimpleName();
                {
                    // The array order is origin latitude, origin longitude, destination latitude,
                    // destination longitude, as saved.
                    double[] geo = savedInstanceState.getDoubleArray(className + KEY_GEO_SUFFIX);
                    oriLatitude = geo[0];
                    oriLongitude = geo[1];
                    destLatitude = geo[2];
                    destLongitude = geo[3];
                }{
                    String[] name = savedInstanceState.getStringArray(className + KEY_NAME_SUFFIX);
                    oriName = name[0];
                    destName = name[1];
                }{

                    // Replaces items rather than appending, so restored rows are not duplicated.
                    ArrayList<ExternalMap> dataSource = savedInstanceState.getParcelableArrayList(className + KEY_DATA_SUFFIX);
                    items.clear();
                    items.addAll(dataSource);
                }
            }
            Context context = host.getContext();
            Resources res = host.getResources();
            int itemHeight = res.getDimensionPixelSize(R.dimen.banner_btn_height);
            int textSize = res.getDimensionPixelSize(R.dimen.text_pretty);
            int textColor = res.getColor(R.color.text_black);

            {
                //======= 外部地图列表的初始化 =======
                panelSelectMapList = new LinearLayout(context);
                panelSelectMapList.setOrientation(LinearLayout.VERTICAL);
                panelSelectMapList.setBackgroundResource(R.color.white);

                // One drawable is shared by every row: a single border side in the divider color
                // and width, with a transparent (0) fill.
                BorderDrawable drawableItemBackground = new BorderDrawable();
                drawableItemBackground.setDraw(false, false, false, true);
                drawableItemBackground.setColor(res.getColor(R.color.divider));
                drawableItemBackground.setWidth(res.getDimensionPixelSize(R.dimen.divider));
                drawableItemBackground.setBackgroundColor(0);

                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, itemHeight);
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    ExternalMap itemData = items.get(i);

                    TextView itemView = new HSZTextView(context);
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    itemView.setTextColor(textColor);
                    itemView.setText(itemData.name);
                    itemView.setGravity(Gravity.CENTER);
                    // The row's index is stored as its tag so the click handler can find its item.
                    itemView.setTag(Integer.valueOf(i));
                    itemView.setOnClickListener(onSelectMapItemClickListener);

                    // setBackground exists from API 16 (JELLY_BEAN); older releases need
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        itemView.setBackground(drawableItemBackground);
                    }else{
                        itemView.setBackgroundDrawable(drawableItemBackground);
                    }

                    panelSelectMapList.addView(itemView, params);
                    // Rows for apps that are not installed are hidden but kept, so child positions
                    // stay aligned with items.
                    itemView.setVisibility(itemData.isInstalled(context.getPackageManager()) ? View.VISIBLE : View.GONE);
                }
                //======= 选择地图的布局初始化 =======
                layerSelectMap = new BottomLayerView(context);
                layerSelectMap.setBackgroundResource(R.color.transparent_black_30p);
                layerSelectMap.setOnHideListener(onSelectMapLayerHideListener);
                layerSelectMap.setTargetView(panelSelectMapList);
                layerSelectMap.setVisibility(View.GONE);
            }
        }
        // Attaches the layer so it fills the host in both width and height.
        host.addView(layerSelectMap, -1, -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String className = getClass().getSimpleName();
        outState.putDoubleArray(className + KEY_GEO_SUFFIX, new double[]{oriLatitude, oriLongitude, destLatitude, destLongitude});
        outState.putStringArray(className + KEY_NAME_SUFFIX, new String[]{oriName, destName});
        // ExternalMap is Parcelable, so the whole items list can be stored and later rebuilt
        // through its CREATOR.
        outState.putParcelableArrayList(className + KEY_DATA_SUFFIX, items);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Removes the layer and drops the reference so the next onCreateView builds fresh views.
        host.removeView(layerSelectMap);
        layerSelectMap = null;
    }

    /**
     * Rechecks installation for each item and shows or hides its row, then returns how many are
     * installed. It needs panelSelectMapList from onCreateView and at least as many rows as items.
     */
    public int check() {
        int availableCount = 0;
        int size = items.size();
        Context context = host.getContext();
        for (int i = 0; i < size; i++) {
            ExternalMap itemData = items.get(i);
            View itemView = panelSelectMapList.getChildAt(i);
            boolean isAvailable = itemData.isInstalled(context.getPackageManager());
            if(isAvailable) {
                ++availableCount;
                itemView.setVisibility(View.VISIBLE);
            }else{
                itemView.setVisibility(View.GONE);
            }
        }
        return availableCount;
    }

    public void show() {
        // For an empty list, || stops before calling check. With three items and none installed,
        // check returns 0 and the toast shows.
        if(items.isEmpty() || check() == 0) {// 无数据/无可用地图
            BaseActivity.showToast(host.getContext(), R.string.tip_not_found_native_map, Toast.LENGTH_SHORT);
        }else if(layerSelectMap != null && !isShown()){
            layerSelectMap.show();
        }
    }

    public void hide() {
        if(layerSelectMap != null && isShown() ) {
            layerSelectMap.hide();
        }
    }

    public boolean isShown() {
        // Counts a layer that is still animating as shown, so show does nothing and hide still
        // acts while an animation plays.
        return layerSelectMap != null && (layerSelectMap.isShown() || layerSelectMap.isPlaying());
    }
}
