/*
 * Shows the plan flow's country-selection step as a three-column grid of country pictures. The
 * grid is filled from the hosting PlanActivity's cacheCountries, and a search box filters that
 * cache by Chinese name. The host list is copied into the adapter on start when the adapter is
 * empty, and notifyDataSetChanged replaces it wholesale. Every shown read or write of the
 * adapter's contents locks on the adapter itself, matching its synchronized getView and
 * onItemClick. Picking a country stores its id on the host and moves to phase 1. The host's action
 * button, shown only in try mode, leaves the flow for MainActivity.
 */
package com.ixrivel.travel.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.RecommendTopic;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.SynchronAdapter;
import elmevan.widget.picture.LoadingImageView;
import elmevan.widget.picture.TextPictureView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class CountryPhaseFragment extends PhaseFragment {

    TextView btnRecommendTopic;
    EditText edtSearch;
    TextView txtEmpty;
    GridView grid;

    /**
     * Serves as the grid's adapter and item-click listener, and also as the lock for its own list;
     * AdapterImpl's synchronized methods lock on this same instance.
     */
    final AdapterImpl adapter = new AdapterImpl();

    /**
     * Side length in pixels of each square grid cell and of each cell's loading indicator,
     * resolved once in onCreate before any view is built.
     */
    private int pictureSize, progressSize;
    private String templateSearchNotFound;
    private ForegroundColorSpan spanHighlight;
    /**
     * Reused for every not-found message; it is emptied after each use so text and spans never
     * pile up across searches.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        pictureSize = getPictureSize(res);
        progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
        templateSearchNotFound = res.getString(R.string.plan_phase_destination_search_not_found_template);
        spanHighlight = new ForegroundColorSpan(res.getColor(R.color.main));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.plan_phase_country, container, false);

        btnRecommendTopic = (TextView) root.findViewById(R.id.recommend);
        btnRecommendTopic.setOnClickListener(onClickListener);

        edtSearch = (EditText) root.findViewById(R.id.search);
        edtSearch.addTextChangedListener(textInputListener);

        txtEmpty = (TextView) root.findViewById(R.id.empty);

        grid = (GridView) root.findViewById(R.id.list);
        // Column width equals the cell size from getPictureSize, so three cells plus two dividers
        // span the screen width.
        grid.setColumnWidth(pictureSize);
        grid.setOnItemClickListener(adapter);
        grid.setAdapter(adapter);

        updateHostActivity();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        PlanActivity host = (PlanActivity) this.host;
        // Seeds the grid only while it is still empty, so contents already in the adapter survive
        // a stop and start; an empty host cache leaves the grid untouched.
        synchronized (adapter) {
            if (adapter.isEmpty() && !host.cacheCountries.isEmpty()) {
                adapter.addAll(host.cacheCountries);
                adapter.notifyDataSetChanged();
            }
        }

        RecommendTopic topic = getRecommendTopic();
        // Marks the topic as shown and stores topic.toString() back in Config; that stored value
        // is what getRecommendTopic parses on later starts and on banner clicks.
        if (null != topic && !topic.isHideForPlan) {
            topic.isHideForPlan = true;
            btnRecommendTopic.setText(topic.title);
            ViewTools.setViewVisibility(btnRecommendTopic, View.VISIBLE);
            Config.setRecommendTopic(topic.toString());
        } else {
            ViewTools.setViewVisibility(btnRecommendTopic, View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard opened by the search box while its window token is still valid,
        // before the superclass tears the view down.
        InputMethodManager inputmanger = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        super.onDestroyView();
    }

    /**
     * Sets the host's shared chrome for this phase: title only, search and skip hidden with their
     * listeners removed, and the phase bar at step one. In try mode the action button becomes a
     * skip button wired to onHostClickListener; otherwise its text and listener are cleared. Does
     * nothing while no PlanActivity is attached.
     */
    void updateHostActivity() {
        PlanActivity host = getPlanActivity();
        if (null != host) {
            ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
            ViewTools.setViewVisibility(host.btnSearch, View.GONE);
            host.btnSearch.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            host.btnSkip.setOnClickListener(null);

            if (host.isTry) {
                ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
                host.btnAction.setTextColor(getResources().getColor(R.color.text_black));
                host.btnAction.setBackgroundResource(R.color.transparent_white_90p);
                host.btnAction.setText(R.string.plan_country_skip);
                host.btnAction.setOnClickListener(onHostClickListener);
            } else {
                ViewTools.setViewVisibility(host.btnAction, View.GONE);
                host.btnAction.setText(null);
                host.btnAction.setOnClickListener(null);
            }

            ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.GONE);
            ViewTools.setViewVisibility(host.viewPhase3, View.GONE);
            host.setPhaseName(R.string.plan_select_country, R.id.phase_1);
        }
    }

    /**
     * Replaces the grid contents with dataSource under the adapter lock; any search text currently
     * typed is not reapplied to the new list.
     */
    void notifyDataSetChanged(ArrayList<PlanCountry> dataSource) {
        synchronized (adapter) {
            adapter.clear();
            adapter.addAll(dataSource);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the topic JSON stored in Config and returns null when nothing is stored or the JSON
     * cannot be parsed, so callers only need a null check.
     */
    private RecommendTopic getRecommendTopic() {
        RecommendTopic topic = null;
        try {
            String jsonRecommendTopic = Config.getRecommendTopic();
            if (!TextUtils.isEmpty(jsonRecommendTopic)) {
                topic = new RecommendTopic(jsonRecommendTopic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topic;
    }

    private class AdapterImpl extends SynchronAdapter<PlanCountry> implements AdapterView.OnItemClickListener {

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            TextPictureView itemView;

            if (null == convertView) {
                itemView = new TextPictureView(parent.getContext());
                itemView.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
                itemView.options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
                itemView.createProgressView(progressSize, progressSize);
                itemView.setImageSize(pictureSize, pictureSize);
                itemView.addShadeView();
                itemView.addTextView();
                itemView.setLayoutParams(new AbsListView.LayoutParams(pictureSize, pictureSize));
            } else {
                itemView = (TextPictureView) convertView;
            }

            PlanCountry itemData = get(position);
            itemView.setText(itemData.chineseName);
            itemView.update(itemData.pictureUrl);

            return itemView;
        }

        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            PlanActivity host = getPlanActivity();
            // The position check ignores a click whose position is no longer in the list, for
            // example after a search filter shrank it.
            if (null != host && position < getCount()) {
                PlanCountry itemData = get(position);
                host.setCountryId(itemData.id);
                // Advances the flow to phase index 1 after recording the chosen country id on the
                // host.
                host.setPhase(1);

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().planCountrySelect(host.getApplicationContext(), viewType, itemData.id);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    }

    /**
     * Time in milliseconds of the previous search-text change; it starts at 0, so the first change
     * is always reported.
     */
    private long lastInputTimestamp;

    /**
     * Skip action for try mode: reopens MainActivity on fragment 0 with a data-update request,
     * clearing activities above it, then finishes this flow as cancelled and reports the skip.
     */
    private final View.OnClickListener onHostClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            Activity host = getActivity();
            if (null != host) {
                Intent intent = new Intent(host, MainActivity.class);
                intent.putExtra("fragment", 0);
                intent.putExtra("req_update_data", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                host.setResult(Activity.RESULT_CANCELED);
                host.finish();

                StatisticsBuilder builder = StatisticsBuilder.getIntstance().planSkip(host.getApplicationContext(), viewType);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    };

    /**
     * Re-reads the topic from Config and opens it in the topic browser when its type is "topic",
     * otherwise in the plain web browser, then hides the banner; a missing topic or empty url
     * makes the click do nothing.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == btnRecommendTopic) {
                RecommendTopic topic = getRecommendTopic();
                if (null != topic && !TextUtils.isEmpty(topic.url)) {
                    if ("topic".equals(topic.type)) {
                        WebBrowserTopicActivity.start(v.getContext(), topic.title, topic.url, String.valueOf(topic.id), "indexactivity");
                    } else {
                        WebBrowserActivity.start(v.getContext(), topic.title, topic.url, null, "indexactivity");
                    }
                    ViewTools.setViewVisibility(btnRecommendTopic, View.GONE);
                }
            }
        }
    };

    private final TextWatcher textInputListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            PlanActivity host = getPlanActivity();
            if (null != host) {
                synchronized (adapter) {
                    adapter.clear();
                    if (TextUtils.isEmpty(s)) {
                        adapter.addAll(host.cacheCountries);
                        ViewTools.setViewVisibility(grid, View.VISIBLE);
                        ViewTools.setViewVisibility(txtEmpty, View.GONE);
                    } else {
                        for (PlanCountry i : host.cacheCountries) {
                            if (i.chineseName.contains(s)) {
                                adapter.add(i);
                            }
                        }
                        if (adapter.isEmpty()) {
                            // The template's $1 placeholder is replaced by the query, and the
                            // first occurrence of the query in the result is highlighted; for
                            // query "ab" found at index 5, the span covers 5 to 7.
                            String tip = templateSearchNotFound.replace("$1", s);
                            int begin = tip.indexOf(s.toString());
                            int end = begin + s.length();
                            builder.append(tip);
                            builder.setSpan(spanHighlight, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            txtEmpty.setText(builder);
                            // Reset right after setText so the shared builder starts empty at the
                            // next miss.
                            builder.clearSpans();
                            builder.clear();
                            ViewTools.setViewVisibility(grid, View.GONE);
                            ViewTools.setViewVisibility(txtEmpty, View.VISIBLE);
                        } else {
                            ViewTools.setViewVisibility(grid, View.VISIBLE);
                            ViewTools.setViewVisibility(txtEmpty, View.GONE);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Report searches only after a pause in typing
                    long now = System.currentTimeMillis();
                    // With changes at 0 s, 1 s and 5 s, the changes at 0 s and 5 s are reported
                    // and the one at 1 s is not, because the gap is measured from the previous
                    // change rather than the previous report.
                    if (now - lastInputTimestamp > TimeUnit.SECONDS.toMillis(3)) {
                        StatisticsBuilder builder = StatisticsBuilder.getIntstance().planCountrySearch(host.getApplicationContext(), viewType, s.toString());
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }
                    lastInputTimestamp = now;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Width of one of three columns after subtracting two divider widths, using integer division;
     * a 1080 px screen with 3 px dividers gives (1080 - 6) / 3 = 358.
     */
    public static int getPictureSize(Resources res) {
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int dividerWidth = res.getDimensionPixelSize(R.dimen.divider);
        return (screenWidth - dividerWidth * 2) / 3;
    }

}
