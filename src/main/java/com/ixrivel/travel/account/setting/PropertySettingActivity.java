/*
 * Edits one profile property of the logged-in user, chosen by the integer "type" extra: nickname
 * and description use a text field, while gender, city and travel preference show a selectable
 * list built from a parcelable IBaseSource. The whole screen is built in code inside a
 * RelativeLayout, with the title bar on top, the save button pinned to the bottom and the input or
 * list between them. The type and the current value or list source are restored from saved state
 * on recreation. Saving sends one field through HTTP.updateUserInfo; the reply updates App.SELF
 * and the cached "self" record, and handler messages report the outcome.
 */
package com.ixrivel.travel.account.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.filter.IBaseSource;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设置用户属性
 */
public class PropertySettingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Values of the "type" extra; each one picks the title, the editor shown and which
	 * updateUserInfo argument is filled.
	 */
	public static final int TYPE_NICKNAME = 0;
	
	public static final int TYPE_DESCRIPTION = 1;
	
	public static final int TYPE_GENDER = 2;
	
	public static final int TYPE_CITY = 3;
	
	public static final int TYPE_TRAVEL_PREFERENCE = 4;
	
	private ImageView btnBack;
	
	private Button btnSubmit;
	
	private EditText edtInput;

	/**
	 * 设置的类型
	 */
	private int type;
	
	/**
	 * Created only for the three list types; it stays null for nickname and description.
	 */
	private AdapterImpl adapter;
	
	/**
	 * List source passed in with the "data" extra; item clicks change its selection and it is
	 * saved whole across recreation.
	 */
	private IBaseSource<? extends DefaultItemData> sourceData;
	
	private ListView list;
	
	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources resources = getResources();
        // Pixel sizes reused for the margins and padding of the button, the input and the list.
        int leftRightMargin = resources.getDimensionPixelSize(R.dimen.padding_large);
        int inputTopMargin = resources.getDimensionPixelSize(R.dimen.padding_super);
        int editPadding = resources.getDimensionPixelSize(R.dimen.padding_default);
		
		RelativeLayout container = new RelativeLayout(this);
        container.setBackgroundColor(resources.getColor(R.color.background_grey));
        setContentView(container);
        
        initLoading();
		
		TitleBar barTitle = new TitleBar(this);
        barTitle.setBackgroundResource (R.color.title_bar_background);
        // The title bar and submit ids are set so other views can be placed BELOW and ABOVE them
        // by RelativeLayout rules.
        barTitle.setId(R.id.title_bar);
        barTitle.getTitleView().setTextColor(resources.getColor(R.color.text_black));
        container.addView(barTitle, LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.title_height));
        
        btnBack = barTitle.getLeftImageView();
        btnBack.setOnClickListener(this);
        btnBack.setImageResource (R.drawable.icon_back_grey);
        LayoutParams layoutBack = (LayoutParams) btnBack.getLayoutParams ();
        // The back icon is squared to the title icon size.
        layoutBack.width = layoutBack.height = resources.getDimensionPixelSize(R.dimen.title_icon_size);
        btnBack.setLayoutParams(layoutBack);
        
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.banner_btn_height));
        // The save button sits at the bottom; the list for option types is laid out ABOVE it.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = leftRightMargin;
        layoutParams.leftMargin = leftRightMargin;
        layoutParams.bottomMargin = leftRightMargin;
        layoutParams.topMargin = inputTopMargin;
		btnSubmit = new HSZButton(this);
		btnSubmit.setId(R.id.submit);
		btnSubmit.setBackgroundResource(R.drawable.round_default_bg);
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_medium));
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setText(R.string.save);
		btnSubmit.setOnClickListener(this);
		container.addView(btnSubmit,layoutParams);
		
		
		String inputValue=null;
		// A fresh start reads the Intent extras, while a recreation reads the same keys back from
		// the bundle written by onSaveInstanceState, so both branches must keep the same keys.
		if(savedInstanceState==null){
            Intent data = getIntent();
            // Falls back to the nickname editor when no type is given.
            type = data.getIntExtra("type", TYPE_NICKNAME);
            if (type == TYPE_NICKNAME || type == TYPE_DESCRIPTION) {
                inputValue = data.getStringExtra("value");
            } else if (type == TYPE_GENDER ||type==TYPE_CITY||type==TYPE_TRAVEL_PREFERENCE) {
            	// For list types the items are copied from the source into the adapter here,
            	// before createOptionList attaches it to the ListView.
            	sourceData = data.getParcelableExtra("data");
                adapter = new AdapterImpl();
                synchronized (adapter) {
                	adapter.data.addAll(sourceData.getListData());
                	adapter.notifyDataSetChanged();
                }
            }
        } else {
        	type = savedInstanceState.getInt("type");
        	if (type == TYPE_NICKNAME || type == TYPE_DESCRIPTION) {
        		inputValue = savedInstanceState.getString("value");
            } else if (type == TYPE_GENDER ||type==TYPE_CITY||type==TYPE_TRAVEL_PREFERENCE) {
            	sourceData = savedInstanceState.getParcelable("data");
                adapter = new AdapterImpl();
                synchronized (adapter) {
                	adapter.data.addAll(sourceData.getListData());
                	adapter.notifyDataSetChanged();
                }
            }
        }
		
		// A type outside these five values gets no title, no input and no list.
		if (type == TYPE_NICKNAME) {
			barTitle.getTitleView().setText(R.string.name);
			
			// One-pixel divider under the title bar; the description screen does not add one.
			LayoutParams divider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            divider.addRule(RelativeLayout.BELOW, R.id.title_bar);
            View lineNick = new View(this);
            lineNick.setBackgroundResource(R.color.divider);
            container.addView(lineNick, divider);
			
			LayoutParams nick = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			nick.topMargin = inputTopMargin;
			nick.addRule(RelativeLayout.BELOW, R.id.title_bar);
			edtInput = new HSZEditText(this);
			edtInput.setGravity (Gravity.TOP);
			edtInput.setBackgroundColor (Color.WHITE);
            edtInput.setPadding(inputTopMargin, editPadding, inputTopMargin, editPadding);
			// setSelection puts the cursor after the prefilled text, so a 6-character nickname
			// places it at index 6; it is skipped for null or empty text.
			edtInput.setText(inputValue);
			if (!TextUtils.isEmpty(inputValue)) {
                edtInput.setSelection(inputValue.length());
            }
			container.addView(edtInput,  nick);
		} else if (type == TYPE_DESCRIPTION) {
			barTitle.getTitleView().setText(R.string.user_description);
			LayoutParams desc = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			desc.topMargin = inputTopMargin;
			desc.addRule(RelativeLayout.BELOW, R.id.title_bar);
			edtInput = new HSZEditText(this);
			edtInput.setGravity (Gravity.TOP);
			edtInput.setBackgroundColor (Color.WHITE);
            edtInput.setPadding(inputTopMargin, editPadding, inputTopMargin, editPadding);
			// Five lines tall so a longer description is visible without scrolling.
			edtInput.setLines(5);
	        edtInput.setText(inputValue);
	        if (!TextUtils.isEmpty(inputValue)) {
                edtInput.setSelection(inputValue.length());
            }
			container.addView(edtInput, desc);
		} else if (type == TYPE_GENDER) {
			barTitle.getTitleView().setText(R.string.gender);
			createOptionList(container, inputTopMargin);
		}else if(type == TYPE_CITY){
			barTitle.getTitleView().setText(R.string.current_city);
			createOptionList(container, inputTopMargin);
		}else if(type == TYPE_TRAVEL_PREFERENCE){
			barTitle.getTitleView().setText(R.string.travel_preference);
			createOptionList(container, inputTopMargin);
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("type", type);
        // Text types save the live field contents, so edits survive recreation; every other type
        // stores the source, whose selection state item clicks have already updated.
        if (type == TYPE_NICKNAME || type == TYPE_DESCRIPTION) {
            bundle.putString("value", edtInput.getText().toString());
        } else {
            bundle.putParcelable("data", sourceData);
        }
        super.onSaveInstanceState(bundle);
    }
	
	@SuppressWarnings("deprecation")
    private void createOptionList(RelativeLayout container, int topMargin) {
        // 标题栏下方分隔线
        LayoutParams divider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divider.addRule(RelativeLayout.BELOW, R.id.title_bar);
        View lineNick = new View(this);
        lineNick.setBackgroundResource(R.color.divider);
        container.addView(lineNick, divider);

        // 列表
        LayoutParams selectList = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A top margin of 1 keeps the 1px divider visible above the list.
        selectList.topMargin = 1;
        selectList.addRule(RelativeLayout.BELOW, R.id.title_bar);
        // Placed below the title bar and above the submit button, the list fills the space between
        // them and scrolls within it.
        selectList.addRule(RelativeLayout.ABOVE, R.id.submit);
        list = new ListView (this);
        list.setId(R.id.list);
        list.setSelector(getResources().getDrawable(android.R.color.transparent));
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider (getResources ().getDrawable (R.color.divider));
        list.setDividerHeight(1);
        list.setOnItemClickListener(this);
        // adapter must already exist here; onCreate creates it for exactly the list types that
        // reach this call.
        list.setAdapter(adapter);
        container.addView(list, selectList);
    }
	
	/**
	 * Joins the data ids of selected items with commas: selected ids 3 and 7 build ",3,7", and
	 * dropping the leading comma gives "3,7". With nothing selected the result is the empty
	 * string.
	 */
	private String buildOptionsIds () {
		StringBuilder result = new StringBuilder ();
		for (DefaultItemData i : adapter.data) {
			if (i.isSelected ()) {
				result.append (',').append (i.getDataId ());
			}
		}
		if (result.length () > 0) {
			result.deleteCharAt (0);
		}
		return result.toString ();
	}
	
	private void save () {
        // An offline or logged-out save sends nothing; the logged-out case also opens
        // LoginActivity.
        if(!App.PHONE.isNetworkAvailable()){
        	showToast(R.string.err_network, Toast.LENGTH_SHORT);
        }else if(App.SELF==null){
        	showToast(R.string.please_login, Toast.LENGTH_SHORT);
        	Intent login=new Intent(this,LoginActivity.class);
        	startActivity(login);
        }else{
        	String token;
        	if(App.SELF==null){
        		token=null;
        	}else{
        		// The token that is sent is also kept so it can be put back on App.SELF after the
        		// reply is copied in.
        		token=App.SELF.getToken();
        	}
        	
        	JsonHttpResponse response = new JsonHttpResponse(){
        		@Override
        		protected void onComplete(Object data){
        			JSONObject json=(JSONObject)data;
        			ELog.i(data.toString());
        			try{
        				User user=new User(json);
        				// The reply is parsed into a new User and copied into the shared App.SELF
        				// instance, then the token used for the request is set again.
        				App.SELF.copyFrom(user);
        				App.SELF.setToken(token);
        				finish();
        				// what 1 makes handleMessage show the save-success toast.
        				handler.sendEmptyMessage(1);
        				// Stores the updated user JSON under the key "self" with the current time
        				// in App.DB.
        				Cache cache = new Cache("self",User.getUserJson(App.SELF),System.currentTimeMillis());
        				Cache.insert(cache, App.DB);
        	        }catch(Exception e){
        	        	ELog.e(e);
        	        	e.printStackTrace();
        	        	// A reply that cannot be parsed reports a generic data error instead of
        	        	// success.
        	        	handler.sendMessage(handler.obtainMessage(0,getString(R.string.err_obtain_data)));
        	        }
        		}
        		
        		@Override
        		protected void onError (int errCode, String errMsg, Exception e){
        			ELog.e("Error:"+errCode+" Msg:"+errMsg+" Exception:"+(e==null?null:e.getMessage()));
        			// Error code 10 is posted as what 10, which handleMessage passes to
        			// LoginActivity.handleTokenInvalid().
        			if(errCode==10){
        				handler.sendEmptyMessage(10);
        			}else if(errCode!=-99998){
        				// -99998: request was cancelled, no message shown
        				handler.sendMessage(handler.obtainMessage(0,errMsg));
        			}
        			req=null;
        		}
        	};
        	
        	// Each type fills its own argument slot of updateUserInfo and leaves the rest null:
        	// nickname second, description third, city fifth, gender sixth, travel preference
        	// seventh.
        	if(type==TYPE_CITY){
        		String v=buildOptionsIds();
        		req= HTTP.updateUserInfo(token, null, null, null, v, null, null, null, null);
        		NBSOkHttp2Instrumentation.newCall(App.http,req.request).enqueue(response);
        	}else if(type==TYPE_GENDER){
        		String v=buildOptionsIds();
        		req= HTTP.updateUserInfo(token, null, null, null, null, v, null, null, null);
        		NBSOkHttp2Instrumentation.newCall(App.http,req.request).enqueue(response);
        	}else if(type==TYPE_TRAVEL_PREFERENCE){
        		String v=buildOptionsIds();
        		req= HTTP.updateUserInfo(token, null, null, null, null, null, v, null, null);
        		NBSOkHttp2Instrumentation.newCall(App.http,req.request).enqueue(response);
        	}else if(type==TYPE_NICKNAME){
        		String value = edtInput.getText().toString();
        		// An empty nickname stops here with a toast, before any request is made or loading
        		// is shown.
        		if(TextUtils.isEmpty(value)){
        			showToast(R.string.err_nick_empty, Toast.LENGTH_SHORT);
        			return;
        		}
                req=HTTP.updateUserInfo(token, value, null, null, null, null, null, null, null);
                NBSOkHttp2Instrumentation.newCall(App.http,req.request).enqueue(response);
        	}else if(type==TYPE_DESCRIPTION){
        		String value = edtInput.getText().toString();
        		// An empty description is refused the same way, with the generic empty-input
        		// message.
        		if(TextUtils.isEmpty(value)){
        			showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
        			return;
        		}
                req=HTTP.updateUserInfo(token, null, value, null, null, null, null, null, null);
                NBSOkHttp2Instrumentation.newCall(App.http,req.request).enqueue(response);
            }
        	// Loading is shown after the request is queued; handleMessage dismisses it for every
        	// message it receives.
        	showLoading();
        }
    }
	
	@Override
	public boolean handleMessage (final Message msg) {
        dismissLoading();
		// what 0 carries server or parse error text, 1 means saved, 10 means an invalid token.
		if (msg.what == 0) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            showToast(R.string.save_success, Toast.LENGTH_SHORT);
        } else if(msg.what==10){
        	LoginActivity.handleTokenInvalid();
        }
		return true;
    }
	
	@Override
    public void onClick (final View v) {
        NBSEventTrace.onClickEvent(v);
		if(v == btnBack) {
			finish();
		}else if (v == btnSubmit) {
			save();
		}
	}
	
	@Override
    public void onItemClick (final AdapterView<?> adapterView, final View view, final int i, final long l) {
		// The selection change is made through sourceData; notifyDataSetInvalidated then makes the
		// ListView rebuild every row from adapter.data.
		sourceData.setSelected(i);
        adapter.notifyDataSetInvalidated ();
    }
	
	private class AdapterImpl extends BaseAdapter {
        /**
         * Items copied from sourceData in onCreate; getView reads their text and selected state.
         */
        final ArrayList<DefaultItemData> data = new ArrayList<DefaultItemData> ();
        
        @Override
        public int getCount () {
            return data.size ();
        }
        
        @Override
        public Object getItem (final int i) {
            return data.get (i);
        }
        
        @Override
        public long getItemId (final int i) {
            // The position doubles as the item id.
            return i;
        }
        
        @Override
        public View getView (final int i, final View view, final ViewGroup viewGroup) {
            final TextView result;
            // Rows are created as fixed-height white TextViews, and a recycled row passed back by
            // the ListView is reused with only its text, tag and icon reset.
            if (view == null) {
				final int leftRightMargin = getResources ().getDimensionPixelSize (R.dimen.padding_large);
				result = new HSZTextView (viewGroup.getContext());
				result.setBackgroundColor (Color.WHITE);
				result.setGravity (Gravity.CENTER_VERTICAL);
				result.setTextColor (Color.BLACK);
				result.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimensionPixelSize (R.dimen.text_pretty));
				result.setPadding (leftRightMargin, 0, leftRightMargin, 0);
				result.setLayoutParams (new AbsListView.LayoutParams (LayoutParams.MATCH_PARENT, getResources ().getDimensionPixelSize (R.dimen.travel_make_select_item_height)));
            } else {
                result = (TextView) view;
            }
            final DefaultItemData d = data.get (i);
            result.setText (d.getText());
            // The tag holds the row position.
            result.setTag(i);
            
            // Travel preference shows a selected or unselected check icon on every row; the other
            // list types show a check only on selected rows.
            if (type == TYPE_TRAVEL_PREFERENCE) {
				result.setCompoundDrawablesWithIntrinsicBounds(0, 0, d.isSelected() ? R.drawable.icon_check_selected : R.drawable.icon_check_select, 0);
			} else {
				result.setCompoundDrawablesWithIntrinsicBounds(0, 0, d.isSelected() ? R.drawable.icon_checked1 : 0, 0);
			}
            return result;
        }
    }

}
