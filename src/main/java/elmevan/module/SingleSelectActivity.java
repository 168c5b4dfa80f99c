/*
 * Base activity for picking one Parcelable item from a list. Subclasses supply item views through
 * createItemView and fill the shared adapter. A click on any view other than the back button reads
 * an Integer position from the view's tag, returns that item under the "result" extra with
 * RESULT_OK, and finishes. The adapter's contents are saved to the state bundle under "list".
 */
package elmevan.module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

public abstract class SingleSelectActivity<T extends Parcelable> extends BaseActivity implements View.OnClickListener{
	protected HSZSimpleListView<T> list;
	protected View btnBack;
	protected TextView txtTitle, txtTip;
	protected final AdapterImpl adapter = new AdapterImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_template);
		
		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.title);
		txtTip = (TextView) findViewById(R.id.tip);
		
		list = (HSZSimpleListView<T>) findViewById(R.id.list);
		list.setAdapter(adapter);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("list", adapter.getAll());
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view,this);
		if (view == btnBack) 
			onBackPressed();
		else {
			// Clickable item views must carry their adapter position as an Integer tag and use
			// this activity as their click listener; a null tag fails the unboxing with an
			// exception.
			int selectIndex = (Integer)view.getTag();
			T result = adapter.get(selectIndex);
			Intent data = new Intent();
			data.putExtra("result", result);
			setResult(RESULT_OK, data);
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	protected abstract View createItemView(int position, View convertView, ViewGroup parent);
	
	protected class AdapterImpl extends HSZAbstractListViewAdapter<T> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row view comes from the subclass.
			return createItemView(position, convertView, parent);
		}
	}
}
