/*
 * Lists the current user's consultations in a paged pull-to-refresh list, with a header of
 * designers that only the first page fills. obtainData checks the network and the login, then
 * sends one request. Its callback parses the JSON into ListDataWrapper objects and posts them to
 * the handler, and handleMessage applies them to viewHeader or to the adapter and resets the
 * footer. The adapter keeps page and nextPage, which onFooterLoad uses to fetch the next page.
 * Both lists are saved into the instance-state bundle, so a recreated activity restores them
 * without sending a request.
 */
package com.ixrivel.travel.account.center.consulting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.customization.consulting.ConsultingGroup;
import com.ixrivel.travel.account.center.customization.consulting.ConsultingItemView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This what-code tags designer results. handleMessage also uses 0 for an error toast, 1 for
     * list data and 10 for an invalid token.
     */
    private final int HANDLER_UPDATE_DESIGNER=2;

    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions coverOptions;
    private ForegroundColorSpan spanTextGrey;
    private String templeteQuestion;
    private String templeteAnswer;

    private View btnBack;
    private SwipeRefreshLayout containerSwipe;
    private HSZSimpleListView<ConsultingGroup> list;
    private HSZFooterView viewFooter;
    private ConsultingHeaderView viewHeader;

    /**
     * The adapter is also the lock shared by the synchronized getView and by the list update in
     * handleMessage.
     */
    private final AdapterImpl adapter=new AdapterImpl();

    /**
     * This must run before the header and the adapter are used, because viewHeader takes
     * avatarOptions and each new item view takes the templates, the span and both image options.
     */
    private void initResources() {
        templeteQuestion=getString(R.string.my_consulting_question);
        templeteAnswer=getString(R.string.my_consulting_answer);

        spanTextGrey=new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark));
        avatarOptions=App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.radius_small));
        coverOptions=App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_consulting);

        initResources();

        dialogLoading=new LoadingDialog(this, true, this);

        final TitleBar barTitle=(TitleBar)findViewById(R.id.title_bar);
        btnBack=barTitle.getLeftImageView();
        btnBack.setOnClickListener(this);
        containerSwipe=(SwipeRefreshLayout)findViewById(R.id.swipe);
        containerSwipe.setColorSchemeColors(getResources().getColor(R.color.background));
        containerSwipe.setSize(SwipeRefreshLayout.LARGE);
        containerSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and page 1 is requested with isClear true. The
                // page-1 loading dialog takes the spinner's place, and the reply replaces the old
                // rows.
                containerSwipe.setRefreshing(false);
                obtainData(1, true);
            }
        });

        ImageView empty=new ImageView(this);
        empty.setImageResource(R.drawable.result_default);

        // The header starts collapsed and grows once designers are known
        final android.widget.AbsListView.LayoutParams headerParams=
                new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        viewHeader=new ConsultingHeaderView(this);
        viewHeader.setLayoutParams(headerParams);
        viewHeader.avatarOptions=avatarOptions;
        // The footer shows the empty image when the adapter has no rows. Hide-if-empty stays on
        // until the first list result or a restore turns it off.
        viewFooter=new HSZFooterView(this);
        viewFooter.setEmptyView(empty);
        viewFooter.setHideIfEmpty(true);
        viewFooter.setAdapter(adapter);
        viewFooter.update();
        list=(HSZSimpleListView<ConsultingGroup>)findViewById(R.id.list);
        list.addHeaderView(viewHeader);
        list.addFooterView(viewFooter);
        list.setAdapter(adapter);

        // A first launch fetches page 1 without clearing, since the adapter is still empty. A
        // recreated activity instead reads back the lists stored under param1 and param2.
        if (savedInstanceState==null) {
            obtainData(1, false);
        } else {
            ArrayList<BaseUser> toAdd=savedInstanceState.getParcelableArrayList("param1");
            viewHeader.dataSource.addAll(toAdd);
            viewHeader.notifyDataSetChanged();
            // The header grows to WRAP_CONTENT only when restored designers exist; otherwise it
            // keeps its 1-pixel height.
            if (!toAdd.isEmpty()) {
                headerParams.height=AbsListView.LayoutParams.WRAP_CONTENT;
                viewHeader.setLayoutParams(headerParams);
            }

            viewFooter.setHideIfEmpty(false);

            ArrayList<ConsultingGroup> toAdd2=savedInstanceState.getParcelableArrayList("param2");
            adapter.addAll(toAdd2);
            adapter.notifyDataSetChanged();
            viewFooter.update();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate: param1 holds the designers and param2
        // the consultation groups.
        outState.putParcelableArrayList("param1", viewHeader.dataSource);
        outState.putParcelableArrayList("param2", adapter.getAll());
        super.onSaveInstanceState(outState);
    }

    private void obtainData(final int page, final boolean isClear) {
        // Both checks return before any request, leaving the list unchanged and the footer reset.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            resetFooter();

            return;
        }

        if (App.SELF==null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            resetFooter();
            startActivityForResult(new Intent(getApplicationContext(),
                    LoginActivity.class), 9999);
            return;
        }

        // Only page 1 shows the loading dialog; later pages show the footer state that
        // onFooterLoad sets.
        if (page==1) {
            dialogLoading.show();
        }

        req=HTTP.obtainMyConsultings(App.SELF.getToken(), page);
        // The callback touches no views. It only parses and posts messages, and it clears req on
        // every outcome.
        App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
            @Override
            protected void onComplete(Object data) {
                ELog.i(data.toString());

                JSONObject json=(JSONObject)data;

                try {
                    ListDataWrapper<?> wrapper;
                    // On page 1 the designer message is posted before the list message, so the
                    // header is updated first.
                    if (page==1) {
                        wrapper=json2designers(json);
                        handler.sendMessage(handler.obtainMessage(
                                HANDLER_UPDATE_DESIGNER, wrapper));
                    }
                    wrapper=json2data(page, isClear, json);
                    handler.sendMessage(handler.obtainMessage(
                            1, wrapper));

                    req=null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();

                    handler.sendMessage(handler.obtainMessage(
                            0, getString(R.string.err_obtain_data)));
                    req=null;
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e==null ? null : e.getMessage()));

                // Code 10 goes to the token-invalid path, and -99998 posts nothing. Every other
                // code posts msg as an error toast.
                if (code==10) {
                    handler.sendEmptyMessage(10);
                } else if (code!=-99998) {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }

                req=null;
            }
        });
    }

    /**
     * This marks the adapter's current load as finished and puts the footer back in state 0. It is
     * used on each failure path and before a login redirect.
     */
    private void resetFooter() {
        adapter.loaded();
        viewFooter.setState(0);
    }

    /**
     * A missing designerList gives an empty list, which handleMessage turns into a 1-pixel header.
     * The page fields are zero and isClear is false, because the header is always replaced whole.
     */
    private ListDataWrapper<BaseUser> json2designers(final JSONObject json) throws JSONException {
        List<BaseUser> dataSource;
        JSONArray array=json.optJSONArray("designerList");
        if (array!=null) {
            final int length=array.length();
            dataSource=new ArrayList<BaseUser>(length);
            for (int i=0; i<length; i++) {
                dataSource.add(new BaseUser(array.getJSONObject(i)));
            }
            return new BaseUser.BaseUserListDataWrapper(0, 0, 0, false, dataSource);
        }
        dataSource=new ArrayList<BaseUser>(0);
        return new BaseUser.BaseUserListDataWrapper(0, 0, 0, false, dataSource);
    }

    private ListDataWrapper<ConsultingGroup> json2data(final int page, final boolean isClear,
            final JSONObject json) throws JSONException {
        // A missing "line" array still yields a wrapper that carries page and nextPage, only with
        // no rows.
        final int nextPage=Tools.getInt(json, "nextPage");
        List<ConsultingGroup> dataSource;
        JSONArray array=json.optJSONArray("line");
        if (array!=null) {
            final int length=array.length();
            dataSource=new ArrayList<ConsultingGroup>(length);
            for (int i=0; i<length; i++) {
                dataSource.add(new ConsultingGroup(array.getJSONObject(i)));
            }
            return new ConsultingGroup.ConsultingGroupListDataWrapper(
                    page, nextPage, 0, isClear, dataSource);
        } else {
            dataSource=new ArrayList<ConsultingGroup>(0);
        }
        return new ConsultingGroup.ConsultingGroupListDataWrapper(
                page, nextPage, 0, isClear, dataSource);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what==0) {
            dismissLoadingDialog();
            resetFooter();
            showToast((String)msg.obj, Toast.LENGTH_SHORT);
        } else if (msg.what==1) {
            dismissLoadingDialog();
            @SuppressWarnings("unchecked")
            ListDataWrapper<ConsultingGroup> wrapper=(ListDataWrapper<ConsultingGroup>)msg.obj;
            synchronized (adapter) {
                // With isClear true the old rows are dropped first; otherwise pages build up. For
                // example, page 2 with 10 rows after page 1 with 10 rows gives 20 rows.
                if (wrapper.isClear) {
                    adapter.clear();
                }
                adapter.addAll(wrapper.data);
                // The page stored here drives the next footer load. After page 2 with nextPage 3,
                // onFooterLoad requests page+1, that is 3. A nextPage of -1 stops further loads.
                adapter.page=wrapper.page;
                adapter.nextPage=wrapper.nextPage;
                adapter.notifyDataSetChanged();
                adapter.loaded();
                viewFooter.setHideIfEmpty(false);
                viewFooter.setState(0);
            }
        } else if (msg.what==HANDLER_UPDATE_DESIGNER) {
            @SuppressWarnings("unchecked")
            ListDataWrapper<BaseUser> wrapper=(ListDataWrapper<BaseUser>)msg.obj;
            synchronized (viewHeader.dataSource) {
                viewHeader.dataSource.clear();
                viewHeader.dataSource.addAll(wrapper.data);
                viewHeader.notifyDataSetChanged();
                final AbsListView.LayoutParams params=
                        (AbsListView.LayoutParams)viewHeader.getLayoutParams();
                // A refresh that returns no designers shrinks the header back to 1 pixel.
                if (wrapper.data.isEmpty()) {
                    params.height=1;
                } else {
                    params.height=AbsListView.LayoutParams.WRAP_CONTENT;
                }
                viewHeader.setLayoutParams(params);
            }
        } else if (msg.what==10) {
            // An invalid token resets the footer and passes the activity to
            // LoginActivity.handleTokenInvalid.
            resetFooter();
            LoginActivity.handleTokenInvalid(this);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v==btnBack) {
            finish();
        }
    }

    private class AdapterImpl extends HSZAbstractListViewAdapter<ConsultingGroup> {

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            ConsultingItemView item;

            if (convertView==null) {
                item=new ConsultingItemView(MyConsultingActivity.this);
                item.init(avatarOptions, coverOptions,
                        templeteQuestion, templeteAnswer, spanTextGrey);
            } else {
                item=(ConsultingItemView)convertView;
            }

            ConsultingGroup itemData=get(position);
            item.update(itemData);

            return item;
        }

        @Override
        public void onFooterLoad() {
            // Nothing is loaded once nextPage is -1. Otherwise the footer is set to state 2 and
            // page+1 is requested without clearing.
            if (nextPage!=-1) {
                super.onFooterLoad();
                viewFooter.setState(2);
                obtainData(page+1, false);
            }
        }
    }
}
