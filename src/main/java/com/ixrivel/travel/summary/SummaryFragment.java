/*
 * Shows a destination summary screen: a cover image and a grid of menu buttons, two per row, taken
 * from a Summary. That Summary comes from a same-day database cache, from saved state or from an
 * HTTP request. onViewCreated chooses the source; a successful request stores the Summary in data,
 * caches the raw JSON and posts message 1, so handleMessage rebuilds the views through updateView.
 * createMenuButtons hands each row and cell to createRowView and createMenuItemView, which tag
 * every button with its MenuItem. onClick reads that tag and starts the screen matching the item's
 * type, passing the place id.
 */
package com.ixrivel.travel.summary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.TravelListActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.summary.Summary.MenuItem;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import org.json.JSONObject;

public class SummaryFragment extends BaseFragment implements OnClickListener {

    /**
     * The place id used for the cache key, the request and the outgoing intents; onViewCreated
     * overwrites it from the arguments or from saved state before it is used.
     */
    private int id = 959;
    /**
     * Stays null until a Summary is parsed from the cache, the network or saved state; updateView
     * does nothing while it is null.
     */
    private Summary data;
    private ImageView imgCover;
    private TitleBar titleBar;
    private ViewGroup containerButton;

    public final DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(300)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept across view recreations, so inflation and the view lookups run only the
        // first time, and later calls return the same view.
        if (root == null) {
            root = inflater.inflate(R.layout.summary, container, false);

            initLoading();

            titleBar = (TitleBar) root.findViewById(R.id.title_bar);
            titleBar.getLeftImageView().setOnClickListener(this);
            imgCover = (ImageView) root.findViewById(R.id.cover);
            containerButton = (ViewGroup) root.findViewById(R.id.container);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On a fresh start the id comes from the arguments and the cache is tried. On restore the
        // parcelled Summary is used, and a request is sent only when none was parcelled.
        if (savedInstanceState == null) {
            this.id = getArguments().getInt("id");
            // The cache key combines a fixed prefix with the place id; obtainData inserts under
            // the same key after a successful request.
            Cache cache = Cache.findById(Cache.getCacheId("summaryshareinfo", null, String.valueOf(id)), App.DB);
            // Cached JSON is used only if it is non-empty and was stored today by the device
            // clock; an older entry leads to a new request.
            if (cache != null && !TextUtils.isEmpty(cache.getContent()) && DateUtils.isToday(cache.getTimestamp()))
                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(cache.getContent());
                    data = new Summary(json);
                    updateView();
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    Cache.delete(Cache.getCacheId("summaryshareinfo", null, String.valueOf(id)), App.DB);
                    obtainData();
                }
            else
                obtainData();
        } else {
            this.id = savedInstanceState.getInt("id");
            // This is null if the state was saved before data arrived; it is then fetched again.
            data = savedInstanceState.getParcelable("data");
            if (data == null) {
                obtainData();
            }
            // When data is null, updateView returns without building anything, and the screen
            // fills in once the request posts message 1.
            updateView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", id);
        // Because Summary is Parcelable, the whole parsed object survives recreation and no
        // request is needed on restore.
        outState.putParcelable("data", data);
        super.onSaveInstanceState(outState);
    }

    protected void updateView() {
        if (data != null) {
            String url = data.coverUrl;
            ImageLoader.getInstance().displayImage(url, imgCover);
            // Existing buttons are removed first, so a second call (after the cache, a restore or
            // the network) never duplicates rows.
            containerButton.removeAllViews();
            createMenuButtons();
        }
    }

    protected void createMenuButtons() {
        // Without host there are no resources to size the buttons with, so nothing is built.
        if (host == null)
            return;
        final int colorLine = Color.WHITE;

        final int lineWidth = 1;
        final int textPadding = host.getResources().getDimensionPixelSize(R.dimen.padding_super);
        final int iconPadding = host.getResources().getDimensionPixelSize(R.dimen.padding_default);
        final int lineMargin = host.getResources().getDimensionPixelSize(R.dimen.padding_default);
        final int textSizeChineseName = host.getResources().getDimensionPixelSize(R.dimen.text_pretty);
        final int lineHeight = host.getResources().getDimensionPixelSize(R.dimen.summary_menu_line_height);

        // Both border drawables share colour, width and drawn edges, and differ only in the values
        // given to setMaringBottom: (0, lineMargin) for left cells and (lineMargin, 0) for right
        // cells.
        BorderDrawable bordDrawableLeft = new BorderDrawable();
        bordDrawableLeft.setColor(colorLine);
        bordDrawableLeft.setWidth(lineWidth);
        bordDrawableLeft.setDraw(false, false, false, true);
        bordDrawableLeft.setMaringBottom(0, lineMargin);

        BorderDrawable bordDrawableRight = new BorderDrawable();
        bordDrawableRight.setColor(colorLine);
        bordDrawableRight.setWidth(lineWidth);
        bordDrawableRight.setDraw(false, false, false, true);
        bordDrawableRight.setMaringBottom(lineMargin, 0);

        BorderDrawable bordDrawableDefault = new BorderDrawable();
        bordDrawableDefault.setColor(colorLine);
        bordDrawableDefault.setWidth(lineWidth);
        bordDrawableDefault.setDraw(false, false, false, true);
        bordDrawableDefault.setMaringBottom(0, 0);

        // One builder and one span are shared by every button; createMenuItemView empties the
        // builder and removes its spans after each use.
        SpannableStringBuilder text = new SpannableStringBuilder();
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(
                host.getResources().getDimensionPixelSize(R.dimen.text_micro));

        LinearLayout row = null;
        // Two menu items per row: even indexes start a new row, odd ones are appended to it
        for (int i = 0, index = 0; i < data.items.length; i++) {
            if (host == null)
                return;
            MenuItem itemData = data.items[i];

            if (index % 2 == 0) {
                // A cell gets a border only if another row follows it. With 5 items the rows are
                // (0,1), (2,3), (4): indexes 0 (0<3), 1 (1<4), 2 (2<3) and 3 (3<4) get borders,
                // and 4 (not <3) gets none.
                row = createRowView(itemData, text, absoluteSizeSpan, null, textSizeChineseName, textPadding,
                        iconPadding, lineMargin, lineWidth, colorLine,
                        i < data.items.length - 2 ? bordDrawableLeft : null, lineHeight);
            } else {
                createRowView(itemData, text, absoluteSizeSpan, row, textSizeChineseName, textPadding,
                        iconPadding, lineMargin, lineWidth, colorLine,
                        i < data.items.length - 1 ? bordDrawableRight : null, lineHeight);
            }

            index++;
        }

        // A full-width 1-pixel white line closes the grid under the last row, whose cells have no
        // border.
        View bottomLine = new View(containerButton.getContext());
        bottomLine.setBackgroundColor(colorLine);
        containerButton.addView(bottomLine, -1, 1);
    }

    private LinearLayout createRowView(MenuItem itemData, SpannableStringBuilder text,
            AbsoluteSizeSpan absoluteSizeSpan, LinearLayout row, int textSizeChineseName, final int textPadding,
            final int iconPadding, final int lineMargin, final int lineWidth, final int colorLine,
            BorderDrawable borderDrawable, final int lineHeight) {

        // A null row means this item starts a new row, which is added to the container at
        // lineHeight. Otherwise a vertical divider, inset by lineMargin at top and bottom, goes
        // before the second cell. Both cells have weight 1, so a pair splits the width evenly and
        // a lone last item fills the row.
        if (row == null) {
            row = new LinearLayout(host);
            row.setOrientation(LinearLayout.HORIZONTAL);
            containerButton.addView(row, LayoutParams.MATCH_PARENT, lineHeight);

            TextView txt = createMenuItemView(itemData, text, absoluteSizeSpan, textSizeChineseName, iconPadding);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setBackgroundDrawable(borderDrawable);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            row.addView(txt, lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lineWidth, LayoutParams.MATCH_PARENT);
            lp.bottomMargin = lineMargin;
            lp.topMargin = lineMargin;
            lp.gravity = Gravity.CENTER_VERTICAL;
            View line = new View(host);
            line.setBackgroundColor(colorLine);
            row.addView(line, lp);

            TextView txt = createMenuItemView(itemData, text, absoluteSizeSpan, textSizeChineseName, iconPadding);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            // Only the second cell gets left padding, which keeps its text clear of the divider.
            txt.setPadding(textPadding, 0, 0, 0);
            txt.setBackgroundDrawable(borderDrawable);
            lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            row.addView(txt, lp);
        }

        // The row is returned so the caller can pass it back in for the next, odd-indexed item.
        return row;
    }

    private TextView createMenuItemView(MenuItem itemData, SpannableStringBuilder text,
            AbsoluteSizeSpan absoluteSizeSpan, int textSizeChineseName, final int iconPadding) {
        // The Chinese name goes on the first line and the English name on the second, and the span
        // covers only the English part. For "AB" and "xyz" the text is "AB\nxyz", of length 6, so
        // the span runs from 3 to 6.
        text.append(itemData.chineseName).append('\n').append(itemData.englishName);
        text.setSpan(absoluteSizeSpan, text.length() - itemData.englishName.length(), text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView txt = new HSZTextView(host);
        // onClick uses this tag to tell menu buttons apart from the back button and to choose
        // where to go.
        txt.setTag(itemData);
        txt.setOnClickListener(this);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeChineseName);
        txt.setCompoundDrawablePadding(iconPadding);
        // The left icon is chosen from the item's type, not from its iconName.
        txt.setCompoundDrawablesWithIntrinsicBounds(IconResourceConvertor.getResId(itemData.type), 0, 0, 0);
        txt.setText(text);
        // The builder is emptied only after setText, so the next button starts from blank text
        // with no spans.
        text.clearSpans();
        text.clear();
        return txt;
    }

    private void obtainData() {
        // With no network only a toast is shown: no loading indicator is started and data stays
        // null.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }

        showLoading();
        // The request is kept in req; onError sets it back to null.
        req = HTTP.getSummary(String.valueOf(id));
        // When App.http is an OkHttpClient the call is created through an instrumentation wrapper;
        // otherwise it is created directly.
        Call call = App.http instanceof OkHttpClient
                ? NBSOkHttp2Instrumentation.newCall(App.http, this.req.request)
                : App.http.newCall(this.req.request);
        call.enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object jsonData) {
                ELog.i(jsonData.toString());
                // parsed separates a parse failure, which is shown to the user, from a failed
                // cache write, which is only logged because data is already set and message 1
                // already sent.
                boolean parsed = false;
                try {
                    // A payload that is not a JSONObject fails the cast and takes the same path as
                    // a parse failure.
                    data = new Summary((JSONObject) jsonData);
                    parsed = true;
                    handler.sendEmptyMessage(1);

                    Cache cache = new Cache(Cache.getCacheId("summaryshareinfo", null, String.valueOf(id)),
                            jsonData.toString(), System.currentTimeMillis());
                    Cache.insert(cache, App.DB);
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    if (!parsed && host != null)
                        handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int error, String msg, Exception e) {
                ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // Error code -99998 is logged but produces no toast.
                if (error != -99998)
                    handler.sendMessage(handler.obtainMessage(0, msg));
                req = null;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0: show the error message, 1: data received
        switch (msg.what) {
            case 0:
                dismissLoading();
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                break;
            case 1:
                dismissLoading();

                // The request callback set data before it sent message 1, so updateView finds a
                // non-null Summary.
                updateView();
                break;
        }
        // Returns true for every message, unknown codes included, so each one counts as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (host == null)
            return;

        // The title bar's left image finishes the host; a view tagged with a MenuItem opens its
        // target; any other view is ignored.
        if (v == titleBar.getLeftImageView()) {
            host.finish();
        } else {
            Object tag = v.getTag();
            if (tag instanceof MenuItem) {
                MenuItem itemData = (MenuItem) tag;
                Intent intent;
                ELog.w("Type:" + itemData.type);
                switch (itemData.type) {
                    case Summary.TYPE_TRAVEL_LIST:
                        // The travel list needs a signed-in user: when App.SELF is null the login
                        // screen opens instead and the method returns without starting the list.
                        if (App.SELF == null) {
                            showToast(R.string.please_login, Toast.LENGTH_SHORT);
                            startActivity(new Intent(host, LoginActivity.class));
                            return;
                        }
                        intent = new Intent(host, TravelListActivity.class);
                        intent.putExtra("id", id);
                        break;
                    case Summary.TYPE_EXCHANGE_RATE:
                        // Screens built from fragments go through FragmentWrapperActivity, which
                        // gets the fragment's class name and an argument bundle holding the place
                        // id.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        intent = new Intent(host, FragmentWrapperActivity.class);
                        intent.putExtra("fragment", ExchangeRateFragment.class.getName());
                        intent.putExtra("bundle", bundle);
                        break;
                    case Summary.TYPE_IMPRESSION:
                        String url = "http://m.tripguide.example/index/impressInfo?placeId=$1&fromChannel=example2014Android";
                        // The place id replaces the $1 placeholder, so for id 959 the query
                        // carries placeId=959.
                        url = url.replace("$1", String.valueOf(id));
                        intent = new Intent(host, ImpressWebActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("url", url);
                        intent.putExtra("title", itemData.chineseName);
                        break;
                    case Summary.TYPE_TRANSLATION:
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("id", id);
                        // Translation also needs the summary's language string; data is set here
                        // because buttons only exist after a Summary has been shown.
                        bundle2.putString("param1", data.language);
                        intent = new Intent(host, FragmentWrapperActivity.class);
                        intent.putExtra("fragment", TranslationFragment.class.getName());
                        intent.putExtra("bundle", bundle2);
                        break;
                    // Any other type opens a web page for the item's own id, not the place id, and
                    // uses its Chinese name as the title.
                    default:
                        String url2 = "http://m.tripguide.example/index/impressOverview?id=$1&fromChannel=example2014Android";
                        url2 = url2.replace("$1", String.valueOf(itemData.id));
                        intent = new Intent(host, SummaryWebActivity.class);
                        intent.putExtra("id", itemData.id);
                        intent.putExtra("url", url2);
                        intent.putExtra("title", itemData.chineseName);
                        break;
                }

                // Every branch that reaches this line has set intent; the login branch returns
                // before it.
                startActivity(intent);
            }
        }
    }
}
