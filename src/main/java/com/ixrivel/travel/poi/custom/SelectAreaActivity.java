/*
 * Lets the user pick a place by walking three side-by-side lists, continent then country then
 * city, and returns the chosen path to the caller as a result. Each list is backed by its own
 * AdapterImpl. A click in one list queries the database for that item's children and refills the
 * next list, while a click on a country with no cities, or on a city, ends the screen through
 * selected(). If no continents are stored yet, a loading dialog is shown and a Timer polls
 * ObtainResourcesTask until it stops initializing, then reloads continents through handleMessage.
 * List contents and selected indexes are kept across recreation through the saved-instance Bundle.
 */
package com.ixrivel.travel.poi.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.res.ObtainResourcesTask;
import com.ixrivel.travel.res.PlaceDataRes;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectAreaActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Levels serve both as the level argument of the database lookups and as the tag each adapter
     * uses to decide what its clicks do.
     */
    private final int LEVEL_CONTINENT = 1;
    private final int LEVEL_COUNTRY = 2;
    private final int LEVEL_CITY = 3;
    
    /**
     * One adapter per column; they are final, so the clearing and refilling in AdapterImpl.onClick
     * always reach the same lists the ListViews were given.
     */
    private final AdapterImpl adapterContinent = new AdapterImpl(LEVEL_CONTINENT);
    private final AdapterImpl adapterCountry = new AdapterImpl(LEVEL_COUNTRY);
    private final AdapterImpl adapterCity = new AdapterImpl(LEVEL_CITY);
    
    private TitleBar barTitle;
    private ListView lstContinent;
    private ListView lstCountry;
    private ListView lstCity;
    
    /**
     * Created anew on each waiting() call, and cancelled both by its own task once loading ends
     * and in onDestroy.
     */
    private Timer timer;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area);
        
        // The continent column keeps its fixed dimension and the country and city columns split
        // the rest evenly, e.g. a 1080 px wide screen with a 200 px continent column gives each
        // (1080 - 200) / 2 = 440 px.
        int continentWidth = getResources().getDimensionPixelSize(R.dimen.select_area_continent_width);
        int listWidth = (getResources().getDisplayMetrics().widthPixels - continentWidth) / 2;
        
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        
        lstContinent = (ListView) findViewById(R.id.list1);
        lstContinent.setAdapter(adapterContinent);
        
        lstCountry = (ListView) findViewById(R.id.list2);
        lstCountry.setAdapter(adapterCountry);
        ViewGroup.LayoutParams params = lstCountry.getLayoutParams();
        params.width = listWidth;
        lstCountry.setLayoutParams(params);
        
        lstCity = (ListView) findViewById(R.id.list3);
        lstCity.setAdapter(adapterCity);
        params = lstCity.getLayoutParams();
        params.width = listWidth;
        lstCity.setLayoutParams(params);
        
        // A fresh start reads continents from the database; only when none are stored does it wait
        // for a running download, start a new one if the network is up, or just show an error
        // toast when offline.
        if (savedInstanceState == null) {
            List<PlaceDataRes> continents = getOptions(LEVEL_CONTINENT, -1);
            if (continents.isEmpty()) {
                if (ObtainResourcesTask.isInitializing()) {
                    waiting();
                } else {
                    if (!App.PHONE.isNetworkAvailable()) {
                        showToast(R.string.err_could_not_obtian_data, Toast.LENGTH_SHORT);
                    } else {
                        waiting();
                        new ObtainResourcesTask().start();
                    }
                }
            } else {
                adapterContinent.dataSource.addAll(continents);
                adapterContinent.notifyDataSetChanged();
            }
        } else {
            // Restores in the same order onSaveInstanceState wrote: three lists under param1 to
            // param3 and their selected indexes packed into one int array, continent first.
            int[] state = savedInstanceState.getIntArray("state");
            ArrayList<PlaceDataRes> tmp = savedInstanceState.getParcelableArrayList("param1");
            adapterContinent.dataSource.addAll(tmp);
            adapterContinent.selectIndex = state[0];
            
            tmp = savedInstanceState.getParcelableArrayList("param2");
            adapterCountry.dataSource.addAll(tmp);
            adapterCountry.selectIndex = state[1];
            
            tmp = savedInstanceState.getParcelableArrayList("param3");
            adapterCity.dataSource.addAll(tmp);
            adapterCity.selectIndex = state[2];
            
            // An empty continent list after restore means the data had not been loaded when the
            // state was saved, so it is waited for or read again here.
            if (adapterContinent.dataSource.isEmpty()) {
                if (ObtainResourcesTask.isInitializing()) {
                    waiting();
                } else {
                    adapterContinent.dataSource.addAll(getOptions(LEVEL_CONTINENT, -1));
                }
            }
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("param1", adapterContinent.dataSource);
        outState.putParcelableArrayList("param2", adapterCountry.dataSource);
        outState.putParcelableArrayList("param3", adapterCity.dataSource);
        outState.putIntArray("state", new int[] {adapterContinent.selectIndex, adapterCountry.selectIndex, adapterCity.selectIndex});
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Shows the cancellable loading dialog, reusing it if already built, and starts polling; the
     * first check runs after 2000 ms and then every 1000 ms.
     */
    private void waiting() {
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(this, true, this);
            dialogLoading.setTipText(R.string.downloading);
        }
        dialogLoading.show();
        
        // Poll until the resource download has finished, then reload the data
        TimerTask task = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, so it only stops the timer and posts message 1,
                // leaving the list update to handleMessage.
                if (!ObtainResourcesTask.isInitializing()) {
                    timer.cancel();
                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer = new Timer();
        timer.schedule(task, 2000, 1000);
    }
    
    /**
     * Cancelling the loading dialog, for example with the back key, leaves the whole screen rather
     * than showing an empty picker.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialog == dialogLoading) {
            onBackPressed();
        }
    }
    
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
    
    /**
     * Message 1 is the one the polling task sends once the download has ended; the dialog is
     * dismissed for any message.
     */
    public boolean handleMessage(Message msg) {
        dismissLoadingDialog();
        
        if (msg.what == 1) {
            List<PlaceDataRes> continents = getOptions(LEVEL_CONTINENT, -1);
            adapterContinent.dataSource.addAll(continents);
            adapterContinent.notifyDataSetChanged();
        }
        
        return true;
    }
    
    /**
     * A parentId of -1 asks for all places of the level; any other value limits the query to
     * children of that place id.
     */
    private List<PlaceDataRes> getOptions(int level, int parentId) {
        return parentId == -1 ? PlaceDataRes.finds(level, App.DB) : PlaceDataRes.finds(parentId, level, App.DB);
    }
    
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            onBackPressed();
        }
    }
    
    /**
     * Backs one column: it holds that column's rows, which row is highlighted, and the level that
     * decides how a row click cascades to the columns to its right.
     */
    private class AdapterImpl extends BaseAdapter implements View.OnClickListener {
        
        private final ArrayList<PlaceDataRes> dataSource = new ArrayList<PlaceDataRes>();
        /**
         * -1 means nothing is selected in this column, which getSelected turns into null.
         */
        private int selectIndex = -1;
        private final int level;
        
        AdapterImpl(int level) {
            this.level = level;
        }
        
        private PlaceDataRes getSelected() {
            return selectIndex == -1 ? null : dataSource.get(selectIndex);
        }
        
        public int getCount() {
            return dataSource.size();
        }

        public Object getItem(int position) {
            return dataSource.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reused rows keep their style and listener, so only text, highlight and tag are set each
         * time; the tag holds the position so the shared onClick can find the row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            if (convertView == null) {
                item = new HSZTextView(parent.getContext());
                item.setGravity(Gravity.CENTER);
                item.setSingleLine();
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
                item.setTextColor(getResources().getColor(R.color.text_black));
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.select_area_item_height)));
                item.setOnClickListener(this);
            } else {
                item = (TextView) convertView;
            }
            
            PlaceDataRes itemData = dataSource.get(position);
            item.setText(itemData.getName());
            
            // The selected row gets the grey background and every other row is reset to white,
            // which matters because views are recycled.
            item.setBackgroundResource(selectIndex == position ? R.color.grey_lv4 : R.color.white);
            item.setTag(Integer.valueOf(position));
            
            return item;
        }

        /**
         * Marks the clicked row and redraws this column, then fills the next column with the row's
         * children.
         */
        public void onClick(View v) {
            synchronized (dataSource) {
                int index = (Integer) v.getTag();
                selectIndex = index;
                notifyDataSetChanged();
                
                List<PlaceDataRes> children;
                PlaceDataRes itemData = dataSource.get(index);
                switch (level) {
                // Choosing a continent empties and hides the city column so no city from an
                // earlier country stays visible, then loads that continent's countries with no
                // country selected.
                case LEVEL_CONTINENT:
                    synchronized (adapterCity.dataSource) {
                        adapterCity.dataSource.clear();
                        adapterCity.selectIndex = -1;
                        lstCity.setVisibility(View.GONE);
                    }
                    
                    children = getOptions(LEVEL_COUNTRY, itemData.getId());
                    synchronized (adapterCountry.dataSource) {
                        adapterCountry.selectIndex = -1;
                        adapterCountry.dataSource.clear();
                        adapterCountry.dataSource.addAll(children);
                        adapterCountry.notifyDataSetChanged();
                        lstCountry.setVisibility(View.VISIBLE);
                    }
                    break;
                case LEVEL_COUNTRY:
                    children = getOptions(LEVEL_CITY, itemData.getId());
                    // A country without cities is a complete choice, so the screen returns right
                    // away with a null city.
                    if (children.isEmpty()) {
                        selected();
                    } else {
                        synchronized (adapterCity.dataSource) {
                            adapterCity.selectIndex = -1;
                            adapterCity.dataSource.clear();
                            adapterCity.dataSource.addAll(children);
                            adapterCity.notifyDataSetChanged();
                            lstCity.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case LEVEL_CITY:
                    selected();
                default:
                    break;
                }
            }
        }
        
    }
    
    /**
     * Returns continent, country and city in that order as an array extra named result; entries
     * for columns with nothing selected are null.
     */
    private void selected() {
        PlaceDataRes[] result = new PlaceDataRes[] {
                adapterContinent.getSelected(), adapterCountry.getSelected(), adapterCity.getSelected()
        };
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
    
}
