/*
 * Shows a titled list of items of type T and an OK button in a dialog with no title bar. The items
 * live in an ArrayList inside a private BaseAdapter, and the ListView reads them through that
 * adapter. Row views, item clicks and the OK click are all handed to one caller-supplied
 * ViewAdapter. Call setViewAdapter before the list is drawn, because each row is built by that
 * object. After adding or clearing items, call notifyDataSetChanged, since changing the data does
 * not refresh the list by itself.
 */
package elmevan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List Dialog
 */

public class ListDialog<T> extends Dialog {
    /** Root View */
    protected LinearLayout root;
    /** 标题 **/
    protected TextView txtTitle;
    /** 列表 **/
    protected ListView lstItems;
    /** 确定按钮 */
    protected Button btnOk;
    /** 适配器 */
    protected ViewAdapter adapter;
    /**
     * Created once and never replaced. It is both the list's adapter and the lock used by the add
     * and clear methods.
     */
    protected final AdapterImpl adapterImpl = new AdapterImpl();


    public ListDialog(Context context) {
        super(context);
        init(context);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public ListDialog(Context context, boolean cancelable,
                      OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    protected void init(Context context) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //初始化根视图
        root = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_list, null);
        //初始化下属组件
        txtTitle = (TextView) root.findViewById(R.id.title);
        lstItems = (ListView) root.findViewById(R.id.list);
        btnOk = (Button) root.findViewById(R.id.ok);
        // Runs inside the constructor, before setViewAdapter can have set the adapter field, so
        // the OK button's real listener is attached later by setViewAdapter.
        btnOk.setOnClickListener(adapter);
        //设置大小，并添加到Dialog
        setContentView(
                root,
                new ViewGroup.LayoutParams(context.getResources()
                        .getDimensionPixelSize(R.dimen.dialog_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        //去除Dialog默认背景
        root.getRootView().setBackgroundColor(Color.TRANSPARENT);
    }

    /** 获取标题组件对象 */
    public TextView getTitle() {
        return txtTitle;
    }

    /** 获取列表组件对象 */
    public ListView getContent() { return lstItems; }

    /** 获取确定按钮对象 */
    public Button getOk() {
        return btnOk;
    }

    /**
     * One object serves three roles: it builds each row, gets item clicks, and gets the OK click.
     * Calling this again replaces all three at once.
     */
    public void setViewAdapter(ViewAdapter adapter) {
        this.adapter = adapter;
        lstItems.setAdapter(adapterImpl);
        // The list already has adapterImpl as its adapter; only the click handling comes from the
        // caller's object.
        lstItems.setOnItemClickListener(adapter);
        btnOk.setOnClickListener(adapter);
    }

    public void setSelector(int resId) {
        lstItems.setSelector(resId);
    }

    /**
     * height is in pixels. Putting the changed params back through setLayoutParams makes the list
     * lay itself out again.
     */
    public void setListHeight(int height) {
        android.view.ViewGroup.LayoutParams params = lstItems.getLayoutParams();
        params.height = height;
        lstItems.setLayoutParams(params);
    }

    /** 增加数据 */
    public void addItem(T item) {
        // Holds the same lock as the synchronized AdapterImpl.getView, so a row is not built while
        // another thread is adding an item.
        synchronized (adapterImpl) {
            adapterImpl.dataSource.add(item);
        }
    }

    /**
     * Appends in the list's order; the new rows appear only after notifyDataSetChanged.
     */
    public void addItems(List<T> items) {
        synchronized (adapterImpl) {
            adapterImpl.dataSource.addAll(items);
        }
    }

    /** 获取 */
    public T getItem(int index) {
        // Reads the backing list directly and throws IndexOutOfBoundsException for any index
        // outside 0 to getCount() - 1.
        return adapterImpl.dataSource.get(index);
    }

    /** 获取数据数量 */
    public int getCount() {
        // Returns the size of the backing list, so it counts items added since the last notify as
        // well.
        return adapterImpl.getCount();
    }

    /** 获取所有数据源 */
    public ArrayList<T> getItems() { return adapterImpl.dataSource; }

    /** 清除 */
    public void clear() {
        // The list still shows its old rows until notifyDataSetChanged is called.
        synchronized (adapterImpl) {
            adapterImpl.dataSource.clear();
        }
    }

    /** 通知数据有变化 */
    public void notifyDataSetChanged() {
        // Makes the ListView ask getCount and getView again.
        adapterImpl.notifyDataSetChanged();
    }

    /**
     * Tells the list that its current data is no longer valid, rather than only changed.
     */
    public void notifyDataSetInvalidated() {
        adapterImpl.notifyDataSetInvalidated();
    }

    /** 监听器接口 */
    public interface ViewAdapter extends AdapterView.OnItemClickListener, View.OnClickListener {
        /**
         * Same contract as Adapter.getView: position indexes the dialog's items, and convertView
         * may be a recycled row or null.
         */
        public View getView(int position, View convertView, ViewGroup parent);
    }

    /** 适配器实现 */
    private class AdapterImpl extends BaseAdapter {

        /**
         * Starts empty and holds the items in the order they were added.
         */
        private final ArrayList<T> dataSource = new ArrayList<T>();

        /*
        * (non-Javadoc)
        *
        * @see android.widget.Adapter#getCount()
        */
        public int getCount() {
            return dataSource.size();
        }

        /*
        * (non-Javadoc)
        *
        * @see android.widget.Adapter#getItem(int)
        */
        public T getItem(int position) {
            return dataSource.get(position);
        }

        /*
        * (non-Javadoc)
        *
        * @see android.widget.Adapter#getItemId(int)
        */
        @Override
        public long getItemId(int position) {
            // An item's id is its position, so ids change when items are inserted or removed ahead
            // of it.
            return position;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public synchronized View getView(int position, View convertView,
                                         ViewGroup parent) {
            // Passes the row building to the caller's ViewAdapter, so that object must be set
            // before the list draws any row.
            return adapter.getView(position, convertView, parent);
        }

    }
}
