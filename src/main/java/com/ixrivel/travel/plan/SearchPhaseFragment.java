/*
 * Search screen over the host's cached destination cities: the keyboard's search action fills the
 * adapter with every city whose chineseName contains the trimmed keyword, then shows either the
 * list or a "not found" message with the keyword highlighted. Tapping a result stores it as a
 * one-item list in host.temp under receiveDataTargetName and pops this fragment off the back
 * stack, while cancel only pops. The soft keyboard is shown once the view is created and hidden on
 * cancel, on search, on a pick and when the view is destroyed. The adapter is also the list's
 * click listener, and its monitor guards the clear-and-refill step.
 */
package com.ixrivel.travel.plan;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;

/**
 * Search page based on phase fragment.
 * 
 */
public class SearchPhaseFragment extends PhaseFragment{

	/**
	 * Key under which a picked city is put into host.temp.
	 */
	String receiveDataTargetName;
	/**
	 * Same list object as host.cacheDestinationCities, taken in onCreate; it must be non-null by
	 * the time a non-empty search runs.
	 */
	private ArrayList<PlanCity> dataSource;
	
	TextView btnCancel;
	EditText edtSearch;
	TextView txtEmpty;
	ListView list;
	
	private int paddingHorizontal,paddingVertical;
	private int textSize,textColor,textColorHighlight;
	private String templateSearchNotFound;
	/**
	 * Shared by the not-found message and getView, and emptied after each use.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	
	final AdapterImpl adapter = new AdapterImpl();
	
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
        	InputMethodManager inputmanger = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
			// Remove this fragment from the back stack.
			getFragmentManager().popBackStack();
		}
	};
	
	private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Triggered by the search key of the keyboard.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
	        	InputMethodManager inputmanger = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
	        	inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
	        	
				String keyword = edtSearch.getText().toString().trim();
				// AdapterImpl's synchronized methods lock this same adapter object, so getView and
				// onItemClick cannot run while the results are being rebuilt.
				synchronized(adapter){
					// Clean previous result.
					adapter.clear();
					// An empty keyword leaves the adapter empty but keeps the list shown and the
					// message hidden.
					if(TextUtils.isEmpty(keyword)){
						ViewTools.setViewVisibility(list, View.VISIBLE);
						ViewTools.setViewVisibility(txtEmpty, View.GONE);
					}else{
						for(PlanCity i:dataSource){
							// Plain case-sensitive substring match, so a single-character keyword
							// matches every name that contains it.
							if(i.chineseName.contains(keyword)){
								adapter.add(i);
							}
						}
						if(adapter.isEmpty()){
							String tip = templateSearchNotFound.replace("$1", keyword);
							// The highlight covers the first match of the keyword in the filled
							// template; a two-character keyword found at index 5 gives a span from
							// 5 to 7.
							int begin = tip.indexOf(keyword);
							int end = begin + keyword.length();
							
							builder.append(tip);
							builder.setSpan(new ForegroundColorSpan(textColorHighlight), begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							txtEmpty.setText(builder);
							builder.clearSpans();
							builder.clear();
							ViewTools.setViewVisibility(list, View.GONE);
							ViewTools.setViewVisibility(txtEmpty, View.VISIBLE);
						}else{
							ViewTools.setViewVisibility(list, View.VISIBLE);
							ViewTools.setViewVisibility(txtEmpty, View.GONE);
						}
					}
					
					// Called after every branch, so a cleared result also refreshes the list.
					adapter.notifyDataSetChanged();
				}
				return true;
			}
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
		paddingVertical = res.getDimensionPixelSize(R.dimen.padding_small);
		textSize = res.getDimensionPixelSize(R.dimen.text_pretty);
		textColor = res.getColor(R.color.text_black);
		textColorHighlight = res.getColor(R.color.main);
		
		templateSearchNotFound = res.getString(R.string.plan_phase_search_city_not_found_template);

		// Casts the inherited host field, so this fragment assumes it is attached to a
		// PlanActivity.
		PlanActivity host = (PlanActivity) this.host;
		dataSource = host.cacheDestinationCities;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.plan_phase_search_city, container,false);
		
		edtSearch = (EditText) root.findViewById(R.id.search);
		edtSearch.setOnEditorActionListener(textActionListener);
		btnCancel = (TextView) root.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(onClickListener);
		txtEmpty = (TextView) root.findViewById(R.id.empty);
		list = (ListView) root.findViewById(R.id.list);
		list.setOnItemClickListener(adapter);
		list.setAdapter(adapter);

		updateHostActivity();

		return root;
	}
	
	/**
	 * Focus and the keyboard are requested only here, once the views from onCreateView exist.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Set focus on the edit box when build view.
		edtSearch.requestFocus();
		InputMethodManager inputmanger = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.showSoftInput(edtSearch, 0);
	}
	
	@Override
	public void onDestroyView() {
		InputMethodManager inputmanger = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before super.onDestroyView, while edtSearch still has a window
        // token.
        inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		super.onDestroyView();
	}

	/**
	 * Hides all host chrome except the first phase indicator and removes the button listeners, so
	 * this page fills the screen and stale handlers from the previous phase cannot fire.
	 */
	void updateHostActivity(){
		PlanActivity host = getPlanActivity();
		if(host != null){
			ViewTools.setViewVisibility(host.barTitle, View.GONE);
			ViewTools.setViewVisibility(host.txtTitle, View.GONE);
			ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
			ViewTools.setViewVisibility(host.btnSearch, View.GONE);
			host.btnSearch.setOnClickListener(null);
			ViewTools.setViewVisibility(host.btnSkip, View.GONE);
			host.btnSkip.setOnClickListener(null);
			ViewTools.setViewVisibility(host.btnAction, View.GONE);
			host.btnAction.setOnClickListener(null);
			ViewTools.setViewVisibility(host.barPhase, View.GONE);
			ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
			ViewTools.setViewVisibility(host.viewPhase2, View.GONE);
			ViewTools.setViewVisibility(host.viewPhase3, View.GONE);
			host.setPhaseName(R.string.plan_select_country,R.id.phase_1);
		}
	}
	
	private class AdapterImpl extends SynchronAdapter<PlanCity> implements AdapterView.OnItemClickListener{
		
		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {
			TextView itemView;
			// New rows are built in code with padding, size, color and a right-hand icon, while
			// recycled rows are reused as they are.
			if(convertView == null){
				itemView = new HSZTextView(parent.getContext());
				itemView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				itemView.setTextColor(textColor);
				itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_select5, 0);
			}else{
				itemView = (TextView) convertView;
			}
			
			PlanCity itemData = get(position);
			
			builder.append(itemData.chineseName);
			// Each row gets the city name with the current trimmed search text highlighted by
			// ViewTools.highlight.
			itemView.setText(ViewTools.highlight(builder, itemData.chineseName, edtSearch.getText().toString().trim(), textColorHighlight));
			builder.clearSpans();
			builder.clear();
			
			return itemView;
		}

		@Override
		public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every exit path, including the early return, is paired with onItemClickExit.
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			PlanActivity host = getPlanActivity();
			if(host == null){
				NBSEventTraceEngine.onItemClickExit();
				return;
			}
        	InputMethodManager inputmanger = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        	// The pick is wrapped in a one-item list because it is stored as a parcelable array
        	// list.
        	ArrayList<PlanCity> selected = new ArrayList<PlanCity>(1);
        	selected.add(get(position));
        	
        	host.temp.putParcelableArrayList(receiveDataTargetName, selected);
			// Remove this fragment from the back stack.
			getFragmentManager().popBackStack();
			NBSEventTraceEngine.onItemClickExit();
		}
	}
}
