/*
 * Lets the user pick a source and a target language from a list and translate typed text through a
 * remote HTTP service, showing the result below the input. The language list comes from a local
 * cache when one is present, and otherwise from a network request whose reply is parsed and then
 * cached. Either path fills items and picks the starting source language from the fragment
 * argument. Network callbacks never touch views; they post messages that handleMessage turns into
 * list updates, result text or error toasts. currentFrom and currentTo are indexes into items, and
 * the picker shows either the first four items or all of them in the same order, so a row position
 * is also an index into items.
 */
package com.ixrivel.travel.summary;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.KeyValuePair;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.Method;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.DashedView;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ListDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationFragment extends BaseFragment implements View.OnClickListener, ListDialog.ViewAdapter {
	
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	
	/**
	 * Pixel height of each picker row, read in onCreate; it sizes both the rows and the dialog.
	 */
	private int menuItemHeight;
	
	private TitleBar barTitle;
	
	private HSZTextView txtFrom;
	private HSZTextView txtTo;
	
	private ImageButton btnSwap;
	private HSZButton btnTranslate;
	private Button btnDialogListFooter;
	
	private HSZEditText edtSource;
	private HSZTextView txtResult;
	
	/**
	 * Message codes for handleMessage: 2 delivers a parsed language list, 1 a translation result,
	 * and 0 an error string to toast.
	 */
	private final int HANDLER_OBTAIN_ITEMS = 2;
	
	/**
	 * Every language known to the screen, in reply order; methods that read or change it lock on
	 * it, and it is saved whole in onSaveInstanceState.
	 */
	private final ArrayList<KeyValuePair> items = new ArrayList<KeyValuePair>();
	
	/**
	 * Indexes into items of the selected source and target; both start at 0, so until the user
	 * picks, the target is the first item.
	 */
	private int currentFrom;
	private int currentTo;
	
	private ListDialog<KeyValuePair> dialogList;
	/**
	 * Number of rows the collapsed picker shows; the dialog is made one row taller for the footer,
	 * so 4 gives a height of five rows.
	 */
	private int currentListCount = 4;
	
	private final int DIALOG_TYPE_FROM = 0;
	private final int DIALOG_TYPE_TO = 1;
	
	/**
	 * Which selection the open picker edits; getView and the row click branch read it to place the
	 * tick and store the choice.
	 */
	private int dialogListType = DIALOG_TYPE_FROM;
	/**
	 * The footer label also acts as the picker mode: while it reads the 'more' string, the list is
	 * collapsed to the first currentListCount items; otherwise it shows all items.
	 */
	private int dialogListFooterTextResId = R.string.translation_language_more;
	
	/**
	 * Language key passed in as the 'param1' argument; it picks the starting source language and
	 * is looked up again when a fetch completes.
	 */
	private String defaultFromKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		menuItemHeight = getResources().getDimensionPixelSize(R.dimen.popup_menu_item_height);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree and dialog are built once; when the fragment view is recreated, the stored
		// root is returned as is, with its listeners.
		if (root == null) {
			btnDialogListFooter = createDialogListItem();
			
			dialogList = new ListDialog<KeyValuePair>(host, true, null);
			dialogList.setListHeight(menuItemHeight * (currentListCount + 1));
			// The footer toggles between the collapsed and the full list; it has no tag, so
			// onClick tells it apart from the rows.
			dialogList.getContent().addFooterView(btnDialogListFooter);
			dialogList.setViewAdapter(this);
			
			root = inflater.inflate(R.layout.translation, container, false);
			
			initLoading();
			
			barTitle = (TitleBar) root.findViewById(R.id.title_bar);
			barTitle.getLeftImageView().setOnClickListener(this);
			
			txtFrom = (HSZTextView) root.findViewById(R.id.from);
			txtFrom.setOnClickListener(this);
			
			txtTo = (HSZTextView) root.findViewById(R.id.to);
			txtTo.setOnClickListener(this);
			
			btnSwap = (ImageButton) root.findViewById(R.id.swap);
			btnSwap.setOnClickListener(this);
			
			edtSource = (HSZEditText) root.findViewById(R.id.source);
			txtResult = (HSZTextView) root.findViewById(R.id.result);
			
			DashedView divider = (DashedView) root.findViewById(R.id.divider);
			divider.setGap(getResources().getDimensionPixelSize(R.dimen.padding_small));
			
			btnTranslate = (HSZButton) root.findViewById(R.id.translate);
			btnTranslate.setOnClickListener(this);
			
			host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			// Controls stay disabled until a language list is loaded, since translate, swap and
			// the pickers index into items.
			setButtonEnable(false);
		}
		
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A fresh start loads languages from the cache or the network; a restore reads back what
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			defaultFromKey = getArguments().getString("param1");
			
			Cache cache = Cache.findById(Cache.getCacheId("languages", App.SELF), App.DB);
			// A cached list with content is used without any network request; an empty or missing
			// entry triggers obtainData.
			if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
				try {
					setButtonEnable(true);
					
					JSONArray json = NBSJSONArrayInstrumentation.init(cache.getContent());
					items.addAll(json2data(json));
					
					// An unknown or absent key yields index 0, so the first language becomes the
					// source.
					currentFrom = itemIndexOf(defaultFromKey);
					
					updateItems();
				} catch (JSONException e) {
					e.printStackTrace();
					ELog.e(e);
				}
			}
			else obtainData();
		}
		else {
			// Array order matches onSaveInstanceState: from, to, footer label, dialog type.
			int[] current = savedInstanceState.getIntArray("param1");
			currentFrom = current[0];
			currentTo = current[1];
			dialogListFooterTextResId = current[2];
			dialogListType = current[3];
			
			String[] content = savedInstanceState.getStringArray("param2");
			edtSource.setText(content[0]);
			txtResult.setText(content[1]);
			
			ArrayList<KeyValuePair> tmp = savedInstanceState.getParcelableArrayList("data");
			if (tmp != null) items.addAll(tmp);
			// A restore with no saved items leaves the controls disabled and the footer label
			// untouched, and starts no fetch.
			if (items == null || items.size() == 0) {
				setButtonEnable(false);
				return;
			}
			setButtonEnable(true);
			
			updateItems();
		}
		
		btnDialogListFooter.setText(dialogListFooterTextResId);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys and array order here must match the reader in onViewCreated.
		outState.putIntArray("param1", new int[] {currentFrom, currentTo, dialogListFooterTextResId, dialogListType});
		outState.putStringArray("param2", new String[] {edtSource.getText().toString(), txtResult.getText().toString()});
		outState.putParcelableArrayList("data", items);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Builds one KeyValuePair per JSON object, keeping array order; a non-object entry throws
	 * JSONException, which each caller catches.
	 */
	private List<KeyValuePair> json2data(JSONArray json) throws JSONException {
		int count = json.length();
		List<KeyValuePair> tmp = new ArrayList<KeyValuePair>(count);
		for (int i = 0; i < count; i++) {
			tmp.add(new KeyValuePair(json.getJSONObject(i)));
		}
		return tmp;
	}
	
	/**
	 * Enables or disables the two language pickers, swap and translate together.
	 */
	private void setButtonEnable(boolean enabled) {
		txtFrom.setEnabled(enabled);
		txtTo.setEnabled(enabled);
		btnSwap.setEnabled(enabled);
		btnTranslate.setEnabled(enabled);
	}
	
	/**
	 * Fetches the language list asynchronously; it returns early, with no spinner, when the
	 * fragment is detached or the network is down.
	 */
	private void obtainData() {
		if (host == null) return;
		
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		
		showLoading();
		
		// req holds the in-flight request, and each callback sets it back to null when it
		// finishes.
		req = HTTP.obtainLanguages();
		OkHttpClient http = App.http;
		Request request = req.request;
		Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
				: NBSOkHttp2Instrumentation.newCall(http, request);
		call.enqueue(new JsonHttpResponse() {
			@Override
			protected void onComplete(final Object data) {
				ELog.i(data.toString());
				
				try {
					// Parsing happens in the callback; the list is handed to handleMessage, and
					// only after that is the raw reply cached, so a reply that fails to parse is
					// never cached.
					List<KeyValuePair> tmp = json2data((JSONArray) data);
					handler.sendMessage(handler.obtainMessage(HANDLER_OBTAIN_ITEMS, tmp));
					
					Cache cache = new Cache(Cache.getCacheId("languages", App.SELF), data.toString(), System.currentTimeMillis());
					Cache.insert(cache, App.DB);
					
					req = null;
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					
					if (host == null) return;
					
					handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_obtain_data)));
					req = null;
				}
			}
			
			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e == null ? null : e.getMessage()));
				// Error code -99998 is logged but gets no toast; every other code posts msg for
				// display.
				if (code != -99998)
					handler.sendMessage(handler.obtainMessage(0, msg));
				req = null;
			}
		});
	}
	
	/**
	 * Shows the names at currentFrom and currentTo; callers keep both below items.size(), or get
	 * throws.
	 */
	private void updateItems() {
		synchronized (items) {
			if (items != null) {
				KeyValuePair item = items.get(currentFrom);
				txtFrom.setText(item.getValue());
				
				item = items.get(currentTo);
				txtTo.setText(item.getValue());
			}
		}
	}
	
	/**
	 * Linear search by key that returns the first match; a miss, a null key or an empty list all
	 * give 0.
	 */
	private int itemIndexOf(String key) {
		synchronized (items) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				if (items.get(i).getKey().equals(key))
					return i;
			}
		}
		return 0;
	}
	
	private final int HANDLER_TRANSLATE_RESULT = 1;
	
	/**
	 * Sends the text and the chosen language keys as a GET query and shows the joined translation;
	 * with an empty list, 0 >= 0 makes it return silently.
	 */
	private void translate() {
		if (currentFrom >= items.size() || currentTo >= items.size()) return;
		
		String from = items.get(currentFrom).getKey();
		String to = items.get(currentTo).getKey();
		String content = edtSource.getText().toString();
		
		// Empty input gives a toast and sends no request.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.err_content_empty, Toast.LENGTH_SHORT);
			return;
		}
		
		showLoading();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("client_id", CLIENT_ID));
		params.add(new BasicNameValuePair("from", from));
		params.add(new BasicNameValuePair("to", to));
		params.add(new BasicNameValuePair("q", content));
		req = HTTP.buildRequest("http://openapi.baidu.com/public/2.0/bmt/translate", Method.GET, params, null);

		OkHttpClient http = App.http;
		Request request = req.request;
		Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
				: NBSOkHttp2Instrumentation.newCall(http, request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response resp) throws IOException {
				try {
					// A non-success status closes the body and reports a generic error; the
					// finally block still clears req.
					if (!resp.isSuccessful()) {
						resp.body().close();
						if (host != null)
							handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_exception)));
						return;
					}
					
					String jsonString = resp.body().string();
					
					ELog.i(jsonString);
					
					JSONObject jsonData = NBSJSONObjectInstrumentation.init(jsonString);
					// A reply with trans_result is a success: each entry's dst is prefixed with a
					// newline, so entries 'a' and 'b' build '\na\nb', and deleting the first
					// character leaves 'a\nb'.
					if (jsonData.has("trans_result")) {
						StringBuilder builder = new StringBuilder();
						
						JSONArray arrayData = jsonData.getJSONArray("trans_result");
						int length = arrayData.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonItem = arrayData.getJSONObject(i);
							builder.append('\n').append(jsonItem.getString("dst"));
						}
						
						// drop the leading line break
						if (builder.length() > 0) builder.delete(0, 1);
						
						handler.sendMessage(handler.obtainMessage(HANDLER_TRANSLATE_RESULT, builder));
						return;
					}
					
					// Without trans_result the reply is treated as an error; every error_code, and
					// a missing or non-numeric one through the catch, ends in the same generic
					// toast.
					int errorCode = Integer.parseInt(jsonData.getString("error_code"));
					switch (errorCode) {
					default:
						if (host != null)
							handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_exception)));
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ELog.e(e);
					
					if (host != null)
						handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_exception)));
				} finally {
					req = null;
				}
			}
			
			@Override
			public void onFailure(Request req, IOException e) {
				if (host != null)
					handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_exception)));
			}
		});
	}
	
	/**
	 * Runs the UI side of the network callbacks; every case hides the loading indicator first.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_OBTAIN_ITEMS:
			dismissLoading();
			
			setButtonEnable(true);
			
			// The fetched list is appended to items and to the dialog, and the source is picked
			// again from defaultFromKey; currentTo keeps its old index.
			synchronized (items) {
				List<KeyValuePair> tmp = (List<KeyValuePair>) msg.obj;
				items.addAll(tmp);
				dialogList.addItems(items);
				dialogList.notifyDataSetChanged();
				
				currentFrom = itemIndexOf(defaultFromKey);
				
				updateItems();
			}
			break;
		case HANDLER_TRANSLATE_RESULT:
			dismissLoading();
			
			StringBuilder builder = (StringBuilder) msg.obj;
			txtResult.setText(builder);
			break;
		// Code 0 carries a String that is shown as a toast.
		case 0:
			dismissLoading();
			
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		}
		return true;
	}
	
	/**
	 * Refills the dialog only when its rows don't match the mode. Collapsed mode reloads when the
	 * dialog is empty or holds more than currentListCount rows, and full mode reloads when it is
	 * empty or holds exactly currentListCount. For example, after a fetch adds 30 rows, opening in
	 * collapsed mode trims them to 4.
	 */
	private void showDialogList(int type) {
		synchronized (items) {
			// With no languages loaded, the picker does not open.
			if (items == null || items.size() == 0) return;
			
			dialogListType = type;
			
			int count = dialogList.getCount();
			if (dialogListFooterTextResId == R.string.translation_language_more) {
				if (count == 0 || count > currentListCount) {
					dialogList.clear();
					dialogList.addItems(items.subList(0, currentListCount));
					dialogList.notifyDataSetChanged();
				}
			}
			else {
				if (count == 0 || count == currentListCount) {
					dialogList.clear();
					dialogList.addItems(items);
					dialogList.notifyDataSetChanged();
				}
			}
			
			dialogList.show();
		}
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		Object tag = view.getTag();
		
		if (view == barTitle.getLeftImageView()) {
			getActivity().finish();
		}
		else if (view == txtFrom) {
			showDialogList(DIALOG_TYPE_FROM);
		}
		else if (view == txtTo) {
			showDialogList(DIALOG_TYPE_TO);
		}
		else if (view == btnSwap) {
			// Swap exchanges both the language indexes and the texts, so the last result becomes
			// the new input.
			int tmpInt = currentFrom;
			currentFrom = currentTo;
			currentTo = tmpInt;
			updateItems();
			
			String tmpStr = edtSource.getText().toString();
			edtSource.setText(txtResult.getText());
			txtResult.setText(tmpStr);
		}
		else if (view == btnTranslate) {
			translate();
		}
		else if (view == btnDialogListFooter) {
			// The footer flips between the full list and the first currentListCount items and
			// relabels itself; both keep rows in items order.
			synchronized (items) {
				if (dialogListFooterTextResId == R.string.translation_language_more) {
					dialogList.clear();
					dialogList.addItems(items);
					
					dialogListFooterTextResId = R.string.translation_language_hot;
				}
				else {
					dialogList.clear();
					dialogList.addItems(items.subList(0, currentListCount));
					
					dialogListFooterTextResId = R.string.translation_language_more;
				}
				
				btnDialogListFooter.setText(dialogListFooterTextResId);
				dialogList.notifyDataSetChanged();
			}
		}
		else if (tag != null && tag instanceof Integer) {
			int position = (Integer) tag;
			KeyValuePair itemData = dialogList.getItem(position);
			
			if (dialogListType == DIALOG_TYPE_FROM) {
				currentFrom = position;
				txtFrom.setText(itemData.getValue());
			}
			else {
				currentTo = position;
				txtTo.setText(itemData.getValue());
			}
			
			dialogList.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Rows reuse the convertView when given; each row carries its position as tag and shows a tick
	 * only on the current selection for the side being edited.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item;
		if (convertView == null) item = createDialogListItem();
		else item = (TextView) convertView;
		
		KeyValuePair itemData = dialogList.getItem(position);
		item.setTag(position);
		item.setText(itemData.getValue());
		
		if (dialogListType == DIALOG_TYPE_FROM) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentFrom != position ? 0 : R.drawable.icon_checked1, 0);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentTo != position ? 0 : R.drawable.icon_checked1, 0);
		}
		
		return item;
	}
	
	/**
	 * Builds a full-width button of height menuItemHeight that routes clicks to onClick; it serves
	 * as both the footer and each row.
	 */
	private Button createDialogListItem() {
		Button item = new Button(host);
		item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
		item.setTextColor(getResources().getColor(R.color.text_black));
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, menuItemHeight));
		item.setBackgroundResource(R.drawable.popup_menu_item_bg);
		item.setOnClickListener(this);
		
		return item;
	}
}
