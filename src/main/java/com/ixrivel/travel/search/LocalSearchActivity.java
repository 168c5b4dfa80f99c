/*
 * Searches places by a typed keyword and returns the chosen one to the caller. It searches cities
 * when level is 3 and countries otherwise. Every text change clears the adapter, queries
 * PlaceDataRes.finds with the keyword, the level and App.DB, and refills the list. When nothing
 * matches, a footer button appears: for cities it offers to create one named after the highlighted
 * keyword, and for countries it shows a tip. Tapping a row, or the city footer, returns a
 * PlaceDataRes under "result" with RESULT_OK. The level, keyword and results are saved when the
 * activity is recreated.
 */
package com.ixrivel.travel.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.res.PlaceDataRes;

import elmevan.system.BaseActivity;
import elmevan.util.ViewTools;
import elmevan.widget.HSZButton;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询目的地的本地搜索页面
 */
public class LocalSearchActivity extends BaseActivity implements View.OnClickListener {
	
	private View btnBack;
	private TextView txtTitle;
	private EditText edtInput;
	private View btnClear;
	private ListView list;
	private Button btnFooter;//自定义行政区域
	
	private final AdapterImpl adapter = new AdapterImpl();
	
	private String keyword;//点击自定义行政区域中的名称
	/**
	 * 3 means city search, and any other value means country search. It defaults to 3 when the
	 * intent has no "type".
	 */
	private int level;
	
	private int colorHighlight;
	private int heightItem;
	private String templateCreateCity;
	/**
	 * Reused for each no-match text and emptied after each use.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_search);
		Resources res = getResources();
		
		templateCreateCity = res.getString(R.string.add_poi_create_city_template);
		colorHighlight = res.getColor(R.color.text_link);
		heightItem = res.getDimensionPixelSize(R.dimen.shine_search_destination_item_height);	
		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.title);
		edtInput = (EditText) findViewById(R.id.input);
		btnClear = findViewById(R.id.delete);
		btnClear.setOnClickListener(this);
		int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
		btnFooter = new HSZButton(this);
		btnFooter.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
		btnFooter.setBackgroundResource(R.color.search_group_background);
		btnFooter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btnFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		btnFooter.setTextColor(res.getColor(R.color.text_black));
		btnFooter.setVisibility(View.GONE);
		// The footer gets the same height as a result row and stays hidden until a search returns
		// nothing.
		btnFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightItem));
		list = (ListView)findViewById(R.id.list);
		list.addFooterView(btnFooter);
		list.setAdapter(adapter);
		
		if(savedInstanceState == null) {
			level = getIntent().getIntExtra("type", 3);
		} else {
			level = savedInstanceState.getInt("type");
			keyword = savedInstanceState.getString("value");
			ArrayList<PlaceDataRes> data = savedInstanceState.getParcelableArrayList("data");
			adapter.addAll(data);
			adapter.notifyDataSetChanged();
            edtInput.setText(keyword);
		}
		
		// Only city search makes the footer clickable. For countries it only shows a tip.
		if(level == 3){
			txtTitle.setText(R.string.search_city);
			btnFooter.setOnClickListener(this);
		} else {
			txtTitle.setText(R.string.search_country);
			btnFooter.setOnClickListener(null);
		}
		
        edtInput.addTextChangedListener(textInputListener);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", level);
		outState.putString("value", keyword);
		outState.putParcelableArrayList("data", adapter.getAll());
		super.onSaveInstanceState(outState);
	}
	
	private final TextWatcher textInputListener = new TextWatcher() {  
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // The keyword is kept for row highlighting in getView and as the name of a city
	        // created from the footer.
	        keyword = s.toString();
	        synchronized (adapter) {
				adapter.clear();
	        	if(!TextUtils.isEmpty(s)) {
					// The lookup runs only for non-empty input, so clearing the field shows an
					// empty list with no footer.
					List<PlaceDataRes> dataSource = PlaceDataRes.finds(keyword, level, App.DB);
					adapter.addAll(dataSource);
					
					if(adapter.isEmpty()) {
						if(level == 3){
							// Locates the keyword inside the filled-in template and colors just
							// that span. For keyword "Lin", the span covers those 3 characters at
							// their last position in the text.
							String text = templateCreateCity.replace("$1", keyword);
							int begin = text.lastIndexOf(keyword);
							builder.append(text);
							builder.setSpan(new ForegroundColorSpan(colorHighlight), begin, begin + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							btnFooter.setText(builder);
							// The builder is emptied so the next no-match text starts from
							// nothing.
							builder.clearSpans();
							builder.clear();
	        			}else{
	        				btnFooter.setText(R.string.add_poi_no_country_tip);
	        			}
						ViewTools.setViewVisibility(btnFooter, View.VISIBLE);
					} else {
						ViewTools.setViewVisibility(btnFooter, View.GONE);
					}
	        	} else {
	        		ViewTools.setViewVisibility(btnFooter, View.GONE);
	        	}
	        	// Notifies the adapter on every change, including one that only cleared it.
	        	adapter.notifyDataSetChanged();
	        }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        
        @Override
        public void afterTextChanged(Editable s) { }
        
	};
	
	private class AdapterImpl extends SynchronAdapter<PlaceDataRes> implements View.OnClickListener {
		
		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			LocalSearchItemView item;
			if(convertView == null) {
				item = new LocalSearchItemView(parent.getContext());
				item.setHighlightColor(colorHighlight);
				item.setOnClickListener(this);
				item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightItem));
			} else {
				item = (LocalSearchItemView)convertView;
			}
			PlaceDataRes data = get(position);
			item.update(data, keyword);
			return item;
		}
		
		@Override
		public void onClick(View view) {
			NBSEventTrace.onClickEvent(view);
			LocalSearchItemView item = (LocalSearchItemView)view;
			select(item.data);
		}
		
	};
	
	/**
	 * 返回所选择的行政区域
	 */
	private void select(PlaceDataRes itemData) {
		Intent data = new Intent();
		data.putExtra("result", itemData);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if(view == btnBack) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}else if(view == btnClear){
			// Clearing the text fires onTextChanged with empty input, which empties the list and
			// hides the footer.
			edtInput.setText(null);
		}else if(view == btnFooter) {//自定义行政区域
			// The created place has only level 3 and the typed keyword as its name.
			PlaceDataRes itemData = new PlaceDataRes();
			itemData.setLevel(3);
	        itemData.setName(keyword);
	        select(itemData);
		}
	}
	
}
