/*
 * Lets the user fill in a Custom travel request row by row and submit it to the server. onCreate
 * builds or restores the shared `option`, and the view shows one row per field. A row click opens
 * a selector activity, and onActivityResult writes the returned choice into `option` and refreshes
 * only that row. The submit button checks the input and sends the request through HTTP.makeCustom
 * on App.http. The network callbacks post to `handler`, and handleMessage shows the outcome and
 * finishes the host. `mark`, read from the "code" argument, chooses the labels and whether
 * MyCustomActivity opens after a successful save.
 */
package com.ixrivel.tehui.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.MultiChoose;
import com.ixrivel.filter.SingleChoose;
import com.ixrivel.filter.SingleSelectorActivity;
import com.ixrivel.filter.SpecialSelectorActivity;
import com.ixrivel.tehui.TravelSelectorActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.location.Utils;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MakeCustomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values for `mark`. NOTIFY switches the title, button and success toast to the notify
     * strings. DEFAULT also opens MyCustomActivity after a save. CENTER has no branch of its own,
     * so it gets the default labels and only finishes the host.
     */
    public static final int CUSTOM_SOURCE_FROM_DEFAULT = 1; //默认值
    public static final int CUSTOM_SOURCE_FROM_NOTIFY = 2;
    public static final int CUSTOM_SOURCE_FROM_CENTER = 3;

    private HSZTitleBar titleBar;

    private LinearLayout containerStartCity;
    private TextView txtStartCity;
    private LinearLayout containerDestination;
    private TextView txtDestination;
    private LinearLayout containerStartDate;
    private TextView txtStartDate;
    private LinearLayout containerTravelDays;
    private TextView txtTravelDays;
    private LinearLayout containerBudget;
    private TextView txtBudget;
    private LinearLayout containerTravelNumber;
    private TextView txtTravelNumber;
    private LinearLayout containerTravelWith;
    private TextView txtTravelWith;
    private LinearLayout containerTravelFavor;
    private TextView txtTravelFavor;

    private Button btnCustom;

    /**
     * Request codes passed to the selector activities and matched in onActivityResult, so each
     * must stay distinct. REQUEST_TRAVEL_TYPE serves the travel-number row, which edits
     * travelTimeId.
     */
    private final int REQUEST_LOCATION = 31;
    private final int REQUEST_DESTINATION = 32;
    private final int REQUEST_START_TIME = 33;
    private final int REQUEST_TRAVLE_DAYS = 34;
    private final int REQUEST_BUDGET = 35;
    private final int REQUEST_TRAVEL_TYPE = 36;
    private final int REQUEST_TRAVEL_WITH = 37;
    private final int REQUEST_TRAVEL_FAVOR = 38;

    /**
     * Stays -1 when the arguments carry no "code". The NOTIFY and DEFAULT checks then fail, so the
     * fragment behaves like the CENTER source.
     */
    private int mark = -1;
    /**
     * The request being edited, read and written by every handler here. After a successful submit,
     * its id is overwritten with the id the server returns.
     */
    private Custom option;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start, `option` comes from the "data" argument or a new Custom. After
        // recreation, `option` and `mark` come from the keys written in onSaveInstanceState.
        if(savedInstanceState==null){
            Bundle b = getArguments();
            if(b!=null){
                if(b.containsKey("data")){
                    option = b.getParcelable("data");
                } else {
                    option = new Custom();
                }
                if(b.containsKey("code")){
                    mark = b.getInt("code",-1);
                }
            } else {
                option = new Custom();
            }
        } else {
            option = savedInstanceState.getParcelable("data");
            mark = savedInstanceState.getInt("code");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads back, so the edited fields and the source survive
        // recreation.
        outState.putParcelable("data",option);
        outState.putInt("code",mark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // `root` is inherited and kept across calls, so the layout is inflated and the listeners
        // are attached only once per fragment instance.
        if(root!=null){
            return root;
        }
        root = inflater.inflate(R.layout.tehui_custom,container,false);
        initLoading();

        titleBar = (HSZTitleBar) root.findViewById(R.id.title_bar);
        containerStartCity = (LinearLayout) root.findViewById(R.id.container_start_city);
        containerDestination = (LinearLayout) root.findViewById(R.id.container_destination);
        containerStartDate = (LinearLayout) root.findViewById(R.id.container_start_date);
        containerTravelDays = (LinearLayout) root.findViewById(R.id.container_travel_days);
        containerBudget = (LinearLayout) root.findViewById(R.id.container_budget);
        containerTravelNumber = (LinearLayout) root.findViewById(R.id.container_travel_number);
        containerTravelWith = (LinearLayout) root.findViewById(R.id.container_travel_with);
        containerTravelFavor = (LinearLayout) root.findViewById(R.id.container_travel_favor);

        txtStartCity = (TextView) root.findViewById(R.id.start_city);
        txtDestination = (TextView) root.findViewById(R.id.destination);
        txtStartDate = (TextView) root.findViewById(R.id.start_date);
        txtTravelDays = (TextView) root.findViewById(R.id.travel_days);
        txtBudget = (TextView) root.findViewById(R.id.budget);
        txtTravelNumber = (TextView) root.findViewById(R.id.travel_number);
        txtTravelWith = (TextView) root.findViewById(R.id.travel_with);
        txtTravelFavor = (TextView) root.findViewById(R.id.travel_favor);

        btnCustom = (Button) root.findViewById(R.id.custom);

        // The back icon, every row and the button share this fragment as listener; onClick tells
        // them apart by object identity.
        titleBar.getLeftImageView().setOnClickListener(this);
        containerStartCity.setOnClickListener(this);
        containerDestination.setOnClickListener(this);
        containerStartDate.setOnClickListener(this);
        containerTravelDays.setOnClickListener(this);
        containerBudget.setOnClickListener(this);
        containerTravelNumber.setOnClickListener(this);
        containerTravelWith.setOnClickListener(this);
        containerTravelFavor.setOnClickListener(this);
        btnCustom.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view,Bundle b){
        if(mark ==CUSTOM_SOURCE_FROM_NOTIFY){
            titleBar.getTitleView().setText(R.string.user_custom_notify);
            btnCustom.setText(R.string.user_custom_notify);
        } else {
            titleBar.getTitleView().setText(R.string.my_custom);
            btnCustom.setText(R.string.user_finish_custom);
        }
        // update fills every row from `option`. When no start city is set, this also writes a
        // default city into `option` through initLocation.
        update();
    }

    /**
     * Does nothing when `option` is null, which happens if the "data" argument held null.
     */
    private void update(){
        if(option!=null) {
            updateStartCity();
            updateDestination();
            updateStartTime();
            updateTravleDays();
            updateBudget();
            updateTravleType();
            updateTravelWith();
            updateTravelFavor();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A detached fragment drops the message. Otherwise the loading indicator is dismissed for
        // every message what-code before it is handled.
        if (host == null) {
            return true;
        }
        dismissLoading();
        switch (msg.what) {
            case 0:{
                if (msg.obj != null && msg.obj instanceof String) {
                    showToast((String) msg.obj,Toast.LENGTH_SHORT);
                }
                break;
            }
            // Code 10 comes from onError when the server reports error code 10; it is handed to
            // LoginActivity.handleTokenInvalid.
            case 10:{
                LoginActivity.handleTokenInvalid();
                break;
            }
            // Success: `option.id` was just set in onComplete, so LAST_CHOOSE_ID receives the
            // server id before the host finishes with RESULT_OK.
            case 1:{
                if(mark ==CUSTOM_SOURCE_FROM_NOTIFY){
                    showToast(R.string.custom_notify_success,Toast.LENGTH_SHORT);
                } else {
                    showToast(R.string.custom_add_success,Toast.LENGTH_SHORT);
                }
                MyCustomActivity.LAST_CHOOSE_ID = option.id;
                if(mark == CUSTOM_SOURCE_FROM_DEFAULT){
                    Intent intent = new Intent(host,MyCustomActivity.class);
                    startActivity(intent);
                }
                host.setResult(Activity.RESULT_OK);
                host.finish();
                break;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored. Each branch reads the "result" extra, or "param1" for
        // dates, copies its id and label into `option`, and refreshes only the row it changed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOCATION) {
                DefaultItemData currentCity = data.getParcelableExtra("result");
                if (currentCity != null) {
                    // getDataId is a string parsed with Integer.valueOf, so a non-numeric id
                    // throws NumberFormatException. The choice is also stored through
                    // Config.setUserChooseCityData.
                    option.fromCityId = Integer.valueOf(currentCity.getDataId());
                    option.fromCityName = currentCity.getText();
                    updateStartCity();
                    Config.setUserChooseCityData(currentCity.getDataId(), currentCity.getParentId(), currentCity.getText());
                }
            } else if (requestCode == REQUEST_DESTINATION) {
                DestinationItem currentDes = data.getParcelableExtra("result");
                if (currentDes != null) {
                    option.destinationId = currentDes.getDataId();
                    option.destinationName = currentDes.getText();
                    updateDestination();
                }
            } else if (requestCode == REQUEST_START_TIME) {
                // Expects "param1" to hold {start, end}. If both are non-empty they replace the
                // dates. If both are empty the dates are cleared. If only one is empty, for
                // example {"a", ""}, `option` keeps its old dates.
                String[] temp_list = data.getStringArrayExtra("param1");
                String start = null;
                String end = null;
                if (temp_list != null && temp_list.length > 0) {
                    start = temp_list[0];
                    end = temp_list[1];
                }
                if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                    option.travelStartTime = start;
                    option.travelEndTime = end;
                    updateStartTime();
                }else if(TextUtils.isEmpty(start) && TextUtils.isEmpty(end)){
                    option.travelStartTime = null;
                    option.travelEndTime = null;
                    updateStartTime();
                }

            } else if (requestCode == REQUEST_TRAVLE_DAYS) {
                DefaultItemData currentDays = data.getParcelableExtra("result");
                if (currentDays != null) {
                    option.travelDaysId = Integer.valueOf(currentDays.getDataId());
                    option.travelDaysName = currentDays.getText();
                    updateTravleDays();
                }
            } else if (requestCode == REQUEST_BUDGET) {
                DefaultItemData currentBudget = data.getParcelableExtra("result");
                if (currentBudget != null) {
                    option.budgetId = Integer.valueOf(currentBudget.getDataId());
                    option.budgetName = currentBudget.getText();
                    updateBudget();
                }
            } else if (requestCode == REQUEST_TRAVEL_TYPE) {
                DefaultItemData currentTravelType = data.getParcelableExtra("result");
                if (currentTravelType != null) {
                    option.travelTimeId = Integer.valueOf(currentTravelType.getDataId());
                    option.travelTimeName = currentTravelType.getText();
                    updateTravleType();
                }
            } else if (requestCode == REQUEST_TRAVEL_WITH) {
                DefaultItemData currentTravelWith = data.getParcelableExtra("result");
                if (currentTravelWith != null) {
                    option.togetherWithId = Integer.valueOf(currentTravelWith.getDataId());
                    option.togetherWithName = currentTravelWith.getText();
                    updateTravelWith();
                }
            } else if (requestCode == REQUEST_TRAVEL_FAVOR) {
                // getselectedList holds indexes into getListData. For example, selections [0, 2]
                // copy the id and text of items 0 and 2 into new DefaultItemData entries,
                // replacing favorData. A null list clears favorData.
                MultiChoose source = (MultiChoose) data.getParcelableExtra("result");
                List<Integer> selecteds = source.getselectedList();
                if (selecteds != null) {
                    option.favorData.clear();
                    for (int i = 0; i < selecteds.size(); i++) {
                        DefaultItemData item = new DefaultItemData();
                        item.setId(source.getListData().get(selecteds.get(i)).getDataId());
                        item.setText(source.getListData().get(selecteds.get(i)).getText());
                        option.favorData.add(item);
                    }
                    updateTravelFavor();
                }else{
                    option.favorData.clear();
                    updateTravelFavor();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon cancels without saving anything.
        if(v==titleBar.getLeftImageView()){
            host.setResult(Activity.RESULT_CANCELED);
            host.finish();
        } else if (v == containerStartCity) {
            // Each single-choice row passes its title, cache name and current selection to
            // start(). The selection falls back to "0" for the city, or -1 for the others, when
            // `option` is null.
            start(getResources().getString(R.string.travel_make_start_city), "cond_fromcity",option==null?"0":String.valueOf(option.fromCityId), REQUEST_LOCATION);
        }else if (v == containerTravelDays) {
            start(getResources().getString(R.string.travel_make_days), "cond_days",String.valueOf(option==null?-1:option.travelDaysId), REQUEST_TRAVLE_DAYS);
        } else if (v == containerBudget) {
            start(getResources().getString(R.string.price), "cond_price",String.valueOf(option==null?-1:option.budgetId), REQUEST_BUDGET);
        } else if (v == containerTravelNumber) {
            start(getResources().getString(R.string.travel_make_times), "cond_times",String.valueOf(option==null?-1:option.travelTimeId), REQUEST_TRAVEL_TYPE);
        } else if (v == containerTravelWith) {
            start(getResources().getString(R.string.travel_make_with_whom), "cond_together",String.valueOf(option==null?-1:option.togetherWithId), REQUEST_TRAVEL_WITH);
        } else if (v == containerDestination) {
            // Opens only when the Destination cache is non-empty; otherwise the click does
            // nothing. The current selection falls back to "0" when no destination is set.
            List<Destination> data = Destination.getCache();
            if(data!=null&&data.size()>0){
                String selected = option==null?"0":option.destinationId==null?"0":option.destinationId;
                DestinationSingleChoose sourceData = new DestinationSingleChoose();
                sourceData.getListData().addAll(data);
                sourceData.setSelected(selected);
                SpecialSelectorActivity.start(host,1,getResources().getString(R.string.destination), sourceData, REQUEST_DESTINATION);
            }
        } else if (v == containerStartDate) {
            String startTime = option == null ? null:option.travelStartTime;
            String endTime = option == null ?null:option.travelEndTime;
            // A time of "0" counts as unset and is passed as null, matching how updateStartTime
            // hides "0".
            if(startTime!=null&&"0".equals(startTime)){
                startTime = null;
            }
            if(endTime!=null&&"0".equals(endTime)){
                endTime = null;
            }
            TravelSelectorActivity.start(host,5,REQUEST_START_TIME, getResources().getString(R.string.travel_make_date), null, startTime, endTime);
        } else if(v==containerTravelFavor){
            // Pre-selects each saved favor id in the "cond_traveltype" list before opening the
            // multi-choice screen. It does nothing if that cache is empty.
            List<DefaultItemData> data = DefaultItemData.getCache("cond_traveltype");
            if(data!=null&&data.size()>0){
                MultiChoose tmp = new MultiChoose();
                tmp.setListData(data);
                if(option!=null){
                    for(int i=0;i<option.favorData.size();i++){
                        tmp.setSelected(option.favorData.get(i).getDataId());
                    }
                }
                TravelSelectorActivity.start(getActivity(), 222, REQUEST_TRAVEL_FAVOR, host.getString(R.string.travel_make_preference), tmp, null, null);
            }
        } else if (v == btnCustom) {
            // A start city is required (fromCityId 0 means unset). At least a destination or a
            // budget is also needed: with destinationId null and budgetId 0, the option tip is
            // shown and nothing is sent.
            if( option == null ||option.fromCityId == 0 ){
                showToast(R.string.err_custom_none_start_city_tip,Toast.LENGTH_SHORT);
                return;
            }
            if(  option == null  || ( option.destinationId == null && option.budgetId == 0) ){
                showToast(R.string.err_custom_none_option_tip,Toast.LENGTH_SHORT);
                return;
            }
             addCustom();
        }
    }

    /**
     * Builds a single-choice list from the named cache, marks selectedId, and opens
     * SingleSelectorActivity with requestCode. A null or empty cache makes the click do nothing.
     */
    private void start(String title, String cacheName,String selectedId, int requestCode) {
        ArrayList<DefaultItemData> data = DefaultItemData.getCache(cacheName);
        if (data != null && data.size() > 0) {
            SingleChoose tmpData = new SingleChoose();
            tmpData.setListData(data);
            tmpData.setSelected(selectedId);
            SingleSelectorActivity.start(host,title,tmpData,requestCode);
        }
    }

    /**
     * Checks the network first, then login. Without a login it opens LoginActivity and returns
     * before the loading indicator is shown.
     */
    private void addCustom(){
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network,Toast.LENGTH_SHORT);
            return;
        }
        if (App.SELF == null) {
            showToast(R.string.please_login,Toast.LENGTH_SHORT);
            LoginActivity.start(App.getAliveActivity(host));
            return;
        }
        showLoading();
        StringBuilder builder = new StringBuilder();
        // Joins the favor ids with commas, for example ids "3" and "7" give "3,7". It sends "0"
        // when there are no favors, or when the joined text comes out empty.
        if (option.favorData == null || option.favorData.size() == 0) {
            builder.append("0");
        }else{
            int len = option.favorData.size();
            for(int i=0;i<len;i++){
                builder.append(option.favorData.get(i).getDataId());
                if(i!=len-1){
                    builder.append(",");
                }
            }
            if(TextUtils.isEmpty(builder)){
                builder.append("0");
            }
        }
        // Sends all current fields, including `option.id`, with the user's token. A request is
        // made only when makeCustom returns non-null params.
        RequestParams params = HTTP.makeCustom(App.SELF.getToken(),option.id,option.destinationId,option.fromCityId,option.budgetId,option.travelDaysId,option.travelStartTime,option.travelEndTime,option.travelTimeId,option.togetherWithId,builder.toString());
        if (params != null) {
            // The call is asynchronous. Callbacks do not touch views directly; they post
            // what-codes 0, 1 or 10 to `handler` for handleMessage.
            App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // The response must be a JSONArray whose first element is the saved id. A
                        // failed cast or read falls to the catch block, which sends
                        // err_obtain_data as message 0 unless the fragment is detached.
                        JSONArray j = (JSONArray) data;
                        option.id = j.getInt(0);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ELog.e(e);
                        if (host == null || isDetached()) {
                            return;
                        }
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Error code 10 becomes message 10. Code -99998 posts nothing. Any other code
                    // shows the server message through message 0.
                    if (code == 10) {
                        handler.sendEmptyMessage(10);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                }
            });
            // The joined string was already passed to makeCustom, so clearing the builder does not
            // affect the request.
            builder.delete(0,builder.length());
        }
    }

    private void updateStartCity(){
        // An unset start city (0) is never shown blank; initLocation fills in the user's chosen or
        // located city.
        if(option.fromCityId ==0 ){
            initLocation();
        }else{
            txtStartCity.setText(option.fromCityName);
        }
    }

    private void updateDestination(){
        if(TextUtils.isEmpty(option.destinationId)){
            txtDestination.setText("");
        }else{
            txtDestination.setText(option.destinationName);
        }
    }

    private void updateStartTime(){
        // Shows "start 至 end" only when both times are non-empty and neither is "0"; otherwise the
        // row is blank.
        if(!TextUtils.isEmpty(option.travelStartTime)&&!TextUtils.isEmpty(option.travelEndTime)&&!"0".equals(option.travelStartTime)&&!"0".equals(option.travelEndTime)){
            txtStartDate.setText(new StringBuilder().append(option.travelStartTime).append(" 至 ").append(option.travelEndTime).toString());
        }else{
            txtStartDate.setText("");
        }
    }

    private void updateBudget(){
        // 0 means unset for budget, days, travel time and companion ids alike, and leaves the row
        // blank.
        if(option.budgetId ==0){
            txtBudget.setText("");
        }else{
            txtBudget.setText(option.budgetName);
        }
    }

    private void updateTravleDays(){
        if(option.travelDaysId ==0){
            txtTravelDays.setText("");
        }else{
            txtTravelDays.setText(option.travelDaysName);
        }
    }

    private void updateTravleType(){
        if(option.travelTimeId ==0){
            txtTravelNumber.setText("");
        }else{
            txtTravelNumber.setText(option.travelTimeName);
        }
    }

    private void updateTravelWith(){
        if(option.togetherWithId ==0){
            txtTravelWith.setText("");
        }else{
            txtTravelWith.setText(option.togetherWithName);
        }
    }

    private void updateTravelFavor(){
        // An empty favor list shows blank; otherwise the row shows the text built by
        // option.getFavorBuilder.
        if(option.favorData.size()==0){
            txtTravelFavor.setText("");
        }else{
            txtTravelFavor.setText(option.getFavorBuilder());
        }
    }

    private void initLocation(){
        // Takes the city from Utils.getUserChooseCityData using App.getLocation(), then parses its
        // id as an int and writes it into `option` and the start-city row.
        DefaultItemData city = Utils.getUserChooseCityData(host, App.getLocation());
        option.fromCityId = Integer.valueOf(city.getDataId());
        option.fromCityName = city.getText();
        txtStartCity.setText(city.getText());
    }

}
