/*
 * Shows the products for one country or city: a header with a paged topic gallery, recommendation
 * groups and a choice title, then a list of choice products loaded page by page. The first request
 * returns topics, recommendations and the first choice page together. Its raw JSON is cached and
 * parsed on the network callback thread. Later pages come from a separate choice request that the
 * list footer triggers. Both callbacks post to the fragment handler, and handleMessage updates the
 * header and appends rows through updateList on the main thread. Ids, header data, page cursors
 * and loaded rows are saved to the instance-state bundle, so a restored view needs no network
 * request.
 */
package com.ixrivel.travel.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotProductFragment extends BaseFragment
{

    /**
     * Statistic event names; within this class only STATISTIC_PRODUCT_CHOICE is sent, from a row
     * click.
     */
    public static final String STATISTIC_PRODUCT_ESSENTIAL = "product_essential";
    public static final String STATISTIC_PRODUCT_HOT = "product_popular";
    public static final String STATISTIC_PRODUCT_CHOICE = "product_choice";

    /**
     * Read from the "data" and "index" arguments; cityId is used for the cache key when it is
     * positive, otherwise countryId.
     */
    private int countryId;
    private int cityId;
    private int padding;
    /**
     * Square cover size in pixels, both entries equal to the gallery item image height dimension,
     * sent with every product request.
     */
    private int[] coverSize;

    /**
     * Message code for a further choice page; 0 (error, obj is display text) and 1 (first load,
     * obj is a wrapper) are used as literals.
     */
    private final int HANDLER_UPDATE_MORE = 10;

    private HotProductHeaderView viewHeader;
    private final AdapterImpl adapter = new AdapterImpl();
    private HSZFooterView viewFooter;
    private HSZSimpleListView<?> list;

    /**
     * Header data replaced by json2data on the callback thread and read by updateHeaderView on the
     * main thread after message 1 arrives.
     */
    private ArrayList<Product> topics = new ArrayList<Product>();
    private ArrayList<Products> recommends = new ArrayList<Products>();
    /**
     * Its getData() supplies the first page of list rows; it stays null until a response carries a
     * "choice" object.
     */
    private Products choices;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Returning the stored root keeps the existing list, header and adapter rows when the view
        // is requested again.
        View root = this.root;
        if (root != null)
            return root;
        root = new FrameLayout(host);

        padding = getResources().getDimensionPixelSize(R.dimen.padding_large);

        final int width = getResources().getDimensionPixelSize(R.dimen.travel_product_gallery_item_image_height);
        coverSize = new int[] { width, width };

        viewHeader = new HotProductHeaderView(host);
        viewFooter = new HSZFooterView(host);
        ImageView empty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(
                host, R.drawable.result_default);
        viewFooter.setEmptyView(empty);
        viewFooter.setAdapter(adapter);

        list = new HSZSimpleListView(host);
        list.setBackgroundColor(getResources().getColor(R.color.grey_lv5));
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Divider height equals the large padding and gives the gaps between choice cards; footer
        // dividers are off so no gap appears above the footer.
        list.setDividerHeight(padding);
        list.setHeaderDividersEnabled(true);
        list.addHeaderView(viewHeader);
        list.setFooterDividersEnabled(false);
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);
        ((ViewGroup) root).addView(list, -1, -1);

        this.root = root;
        // Loading UI is prepared here because onViewCreated may call obtainData right after, and
        // obtainData calls showLoading.
        initLoading();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // On first creation, the ids come from the arguments and page 1 is fetched unless the
        // adapter already holds rows (a recreated view reusing this fragment). On restoration,
        // everything is rebuilt from the saved bundle with no network request.
        if (savedInstanceState == null)
        {
            final Bundle bundle = getArguments();
            if (bundle != null)
            {
                countryId = bundle.getInt("data");
                cityId = bundle.getInt("index");
            }
            if (adapter.isEmpty())
                obtainData(1);
        } else
        {
            countryId = savedInstanceState.getInt("data");
            cityId = savedInstanceState.getInt("index");

            // A missing or empty saved list leaves the current header data as it is instead of
            // clearing it.
            List<Product> tmpTopics = savedInstanceState.getParcelableArrayList("param1");
            if (tmpTopics != null && !tmpTopics.isEmpty())
            {
                topics.clear();
                topics.addAll(tmpTopics);
            }
            List<Products> tmpRecommends = savedInstanceState.getParcelableArrayList("param2");
            if (tmpRecommends != null && !tmpRecommends.isEmpty())
            {
                recommends.clear();
                recommends.addAll(tmpRecommends);
            }
            choices = savedInstanceState.getParcelable("param3");
            updateHeaderView();

            int page = savedInstanceState.getInt("param4");
            int nextPage = savedInstanceState.getInt("param5");
            List<Product> tmpList = savedInstanceState.getParcelableArrayList("list");
            // The rebuilt wrapper carries the saved page cursors, so the next footer load
            // continues from page + 1, and a saved nextPage of -1 keeps paging stopped.
            ListDataWrapper<Product> wrapper = new ListDataWrapper<Product>(
                    Product.class.getName(), page, nextPage, 0, false, tmpList);
            updateList(wrapper);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("data", countryId);
        outState.putInt("index", cityId);

        outState.putParcelableArrayList("param1", topics);
        outState.putParcelableArrayList("param2", recommends);
        outState.putParcelable("param3", choices);
        // These keys must match those read back in onViewCreated.
        outState.putInt("param4", adapter.page);
        outState.putInt("param5", adapter.nextPage);
        outState.putParcelableArrayList("list", adapter.getAll());

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Every message ends the loading indicator, including a footer page result, whose request
        // never called showLoading.
        dismissLoading();
        switch (msg.what)
        {
            // Error path: the adapter's loaded() and footer state 0 are reset so another footer
            // load can be tried.
            case 0:
            {
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                adapter.loaded();
                viewFooter.setState(0);
                break;
            }
            // json2data has already replaced topics, recommends and choices, so the header is
            // refreshed before the first choice page is appended.
            case 1:
            {
                updateHeaderView();
                @SuppressWarnings("unchecked")
                ListDataWrapper<Product> wrapper = (ListDataWrapper<Product>) msg.obj;
                updateList(wrapper);
                break;
            }
            case HANDLER_UPDATE_MORE:
            {
                @SuppressWarnings("unchecked")
                ListDataWrapper<Product> wrapper = (ListDataWrapper<Product>) msg.obj;
                updateList(wrapper);
                break;
            }
        }
        return false;
    }

    /**
     * Appends rows instead of replacing them and adopts the wrapper's page cursor. For example,
     * after page 1 with nextPage 2, the next footer load asks for page 2 and its rows go after the
     * first page's. It ends with the same loaded() and footer state 0 reset as the error path.
     */
    private void updateList(ListDataWrapper<Product> wrapper)
    {
        synchronized (adapter)
        {
            adapter.page = wrapper.page;
            adapter.nextPage = wrapper.nextPage;
            adapter.addAll(wrapper.data);
            adapter.notifyDataSetChanged();
            adapter.loaded();
            viewFooter.setState(0);
        }
    }

    /**
     * A null choices gives a null title, which updateOthers treats as no title row.
     */
    private void updateHeaderView()
    {
        viewHeader.updateGallery(topics);
        viewHeader.updateOthers(recommends, choices == null ? null : choices.getTitle());
    }

    @Override
    public void onStart()
    {
        // Once a user touch has stopped the gallery, isStop() stays true, so auto-advance is not
        // resumed on later starts.
        if (!viewHeader.isStop()) viewHeader.start();
        super.onStart();

    }

    @Override
    public void onStop()
    {
        // Cancels the auto-advance Timer so it does not keep posting while the fragment is
        // stopped.
        viewHeader.stop();
        super.onStop();
    }

    /**
     * Fetches one further page of choice products. Without a network it resets the adapter and
     * footer at once so the user can retry. Unlike obtainData it shows no loading indicator and
     * writes nothing to the cache.
     */
    private void obtainChoiceData(final int page)
    {
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            adapter.loaded();
            viewFooter.setState(0);
        } else
        {
            // req holds the pending request and is cleared at the end of both callbacks.
            req = HTTP.obtainTravelChoiceProducts(countryId, cityId, page, coverSize);
            NBSOkHttp2Instrumentation.newCall(App.http, req.request)
                    .enqueue(new JsonHttpResponse()
                    {

                        @Override
                        protected void onComplete(Object data)
                        {
                            ELog.i(data.toString());
                            try
                            {
                                // Any failure here, including a response that is not a JSONObject,
                                // becomes the generic error message.
                                JSONObject obj = (JSONObject) data;
                                ListDataWrapper<Product> wrapper = choiceJson2data(page, obj);
                                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_MORE,
                                        wrapper));
                            } catch (Exception e)
                            {
                                handler.sendMessage(handler.obtainMessage(0,
                                        getString(R.string.err_obtain_data)));
                            }
                            req = null;
                        }

                        @Override
                        protected void onError(int code, String msg, Exception e)
                        {
                            ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                                    + (e == null ? null : e.getMessage()));
                            // -99998: request cancelled by the app itself
                            if (code != -99998)
                            {
                                handler.sendMessage(handler.obtainMessage(0, msg));
                            }
                            req = null;
                        }
                    });
        }
    }

    /**
     * Loads the first screen: header data plus the first choice page. The page argument only tags
     * the result wrapper; the request itself carries no page number.
     */
    private void obtainData(final int page)
    {
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else
        {
            showLoading();
            req = HTTP.obtainTravelProducts(countryId, cityId, coverSize);
            NBSOkHttp2Instrumentation.newCall(App.http, req.request)
                    .enqueue(new JsonHttpResponse()
                    {

                        @Override
                        protected void onComplete(Object data)
                        {
                            ELog.i(data.toString());
                            try
                            {
                                JSONObject obj = (JSONObject) data;
                                ListDataWrapper<Product> wrapper = json2data(page, obj);
                                // Caches the raw JSON under a "product" id built from cityId when
                                // positive, else countryId; for example, cityId 0 and countryId 12
                                // use "12". If the insert throws, the generic error is sent and
                                // the parsed data is not shown.
                                Cache cache = new Cache(Cache.getCacheId("product", null,
                                        String.valueOf(cityId > 0 ? cityId : countryId)),
                                        data.toString(), System.currentTimeMillis());
                                Cache.insert(cache, App.DB);
                                handler.sendMessage(handler.obtainMessage(1, wrapper));
                            } catch (Exception e)
                            {
                                handler.sendMessage(handler.obtainMessage(0,
                                        getString(R.string.err_obtain_data)));
                            }
                            req = null;
                        }

                        @Override
                        protected void onError(int code, String msg, Exception e)
                        {
                            ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                                    + (e == null ? null : e.getMessage()));
                            // -99998: request cancelled by the app itself
                            if (code != -99998)
                            {
                                handler.sendMessage(handler.obtainMessage(0, msg));
                            }
                            req = null;
                        }
                    });
        }
    }

    /**
     * Parses the first-screen response. The "topic" and "recommend" arrays must be present,
     * because a missing one makes optJSONArray return null and length() throw, which the caller
     * reports as an error. Both header lists are swapped in only after both arrays parse.
     */
    private ListDataWrapper<Product> json2data(int page, JSONObject obj) throws Exception
    {
        JSONArray array = obj.optJSONArray("topic");
        ArrayList<Product> tmpTopics = new ArrayList<Product>();
        for (int i = 0; i < array.length(); i++)
            tmpTopics.add(new Product(array.getJSONObject(i)));

        array = obj.optJSONArray("recommend");
        ArrayList<Products> tmpRecommends = new ArrayList<Products>();
        for (int i = 0; i < array.length(); i++)
            tmpRecommends.add(new Products(array.getJSONObject(i)));
        topics = tmpTopics;
        recommends = tmpRecommends;

        // Stays -1 unless "choice" is an object; -1 makes onFooterLoad skip further pages.
        int nextPage = -1;

        if (obj.opt("choice") instanceof JSONObject)
        {
            JSONObject tmpObj = obj.optJSONObject("choice");
            if (tmpObj != null)
            {
                choices = new Products(tmpObj);
                nextPage = Tools.getInt(tmpObj, "nextPage");
            }
        }

        return new ListDataWrapper<Product>(Product.class.getName(), page, nextPage, 0, false,
                choices == null ? new ArrayList<Product>() : choices.getData());
    }

    /**
     * Parses one choice page. A missing or empty "data" array gives an empty row list, and
     * nextPage is taken straight from the response.
     */
    private ListDataWrapper<Product> choiceJson2data(int page, JSONObject obj) throws Exception
    {
        List<Product> tmp = new ArrayList<Product>();

        int nextPage = Tools.getInt(obj, "nextPage");

        JSONArray array = obj.optJSONArray("data");
        if (array != null && array.length() > 0)
            for (int i = 0; i < array.length(); i++)
                tmp.add(new Product(array.getJSONObject(i)));

        return new ListDataWrapper<Product>(Product.class.getName(), page, nextPage, 0, false, tmp);
    }

    /**
     * Rows are Item views reused through convertView; each reuse rebinds the row's product and
     * position.
     */
    private class AdapterImpl extends HSZAbstractListViewAdapter<Product>
    {

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Item item;
            if (convertView == null)
            {
                item = new Item(host);
                convertView = item;
            } else
            {
                item = (Item) convertView;
            }
            item.update(get(position), position);
            return convertView;
        }

        @Override
        public void onFooterLoad()
        {
            // nextPage -1 marks the last page. Otherwise the footer shows state 2 and the page
            // after the current one is requested; for example, page 3 loaded gives a request for
            // page 4.
            if (nextPage != -1)
            {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainChoiceData(page + 1);
            }
        }
    }

    /**
     * Row view that insets a HotChoiceItemView by the large padding on both sides and opens the
     * product detail on click.
     */
    private class Item extends FrameLayout implements View.OnClickListener
    {

        private HotChoiceItemView item;
        private int index;

        public Item(Context context)
        {
            this(context, null, 0);
        }

        public Item(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            LayoutParams params = new LayoutParams(-1, -2);
            params.leftMargin = padding;
            params.rightMargin = padding;
            item = new HotChoiceItemView(context);
            addView(item, params);
            setOnClickListener(this);
        }

        public void update(Product data, int index)
        {
            // The product is kept in the tag so onClick reads the data currently bound after the
            // row is reused.
            setTag(data);
            item.update(data);
            this.index = index;
        }

        @Override
        public void onClick(View view)
        {
            NBSEventTrace.onClickEvent(view);
            Product data = (Product) view.getTag();
            // Clicks are ignored once the host activity is null or destroyed.
            if (data != null && host != null && !host.isDestroy())
            {
                NewProductDetailActivity.start(host, String.valueOf(data.getId()), 2);
                // The row position is sent along with the product id as the choice statistic.
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(
                        host.getApplicationContext(), "product", STATISTIC_PRODUCT_CHOICE, "id",
                        String.valueOf(data.getId()), index);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    }
}
