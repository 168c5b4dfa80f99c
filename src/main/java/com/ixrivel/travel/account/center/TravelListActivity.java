/*
 * Shows a checklist of grouped items fetched from the server for the given id, lets the user tick
 * items and posts the ticked item ids back. Network callbacks never touch views; they post
 * messages to handler, and handleMessage appends loaded groups, shows errors, or finishes after a
 * save. The data list is shared by the adapter, the click handler and the save routine. Each
 * item's selection flag is the single source of truth, and each group's selected count is derived
 * from it. The loaded groups and the id survive recreation through the saved-instance bundle.
 */
package com.ixrivel.travel.account.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.TravelListGroup;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for handleMessage: a load result uses SAVE_FAILED or SAVE_SUCCESSED as what,
     * while a save result uses HANDLER_SAVE as what and one of those two as arg1; a load token
     * failure uses the literal 10, which collides with none of these.
     */
    private final int HANDLER_SAVE = 2;
    private final int HANDLER_SAVE_TOKEN_INVAILD = 3;
    private final int SAVE_FAILED = 0;
    private final int SAVE_SUCCESSED = 1;

    protected TitleBar barTitle;
    protected TextView txtTip;
    protected ExpandableListView list;
    protected Button btnSubmit;

    /**
     * Backing list for the adapter, addressed by group and child position; onClick flips item
     * flags in place and save reads them, so positions must stay aligned with what the list view
     * shows.
     */
    protected final ArrayList<TravelListGroup> data = new ArrayList<TravelListGroup>();
    protected final AdapterImpl adapter = new AdapterImpl();
    /**
     * Sent unchanged with both the fetch and the save request.
     */
    private int selectedBackgroundColor, id;
    /**
     * One span instance reused for every group title, since setSpan on the cleared builder moves
     * it rather than duplicating it.
     */
    private ForegroundColorSpan spanSelected;
    /**
     * Holds $1 for the group title, $2 for its selected count and $3 for its item count.
     */
    private String groupTitleTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_list);
        groupTitleTemplate = getString(R.string.travel_list_group_title_template);
        selectedBackgroundColor = getResources().getColor(R.color.grey_lv6);
        spanSelected = new ForegroundColorSpan(getResources().getColor(R.color.travel_list_select_count));
        initLoading();

        barTitle = (TitleBar)findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setVisibility(View.GONE);
        txtTip = (TextView)findViewById(R.id.tip);
        list = (ExpandableListView)findViewById(R.id.list);
        btnSubmit = (Button)findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);
        
        // On first launch the id comes from the intent (0 if absent) and the list is fetched. On
        // recreation the id and groups come back from the bundle instead, with each item's
        // selection state, and the list is fetched only if no groups were saved.
        if (savedInstanceState == null) {
            id = getIntent().getIntExtra("id", 0);

            // The adapter is attached while data is still empty, so the list shows nothing until a
            // load message appends groups.
            list.setAdapter(adapter);
            obtainData();
        } else {
            id = savedInstanceState.getInt("id");
            ArrayList<TravelListGroup> tmp = savedInstanceState.getParcelableArrayList("data");
            // Appending, recounting and attaching happen together under the adapter's lock, the
            // same lock the load message takes before changing data.
            synchronized (adapter) {
                data.addAll(tmp);
                updateTip();
                list.setAdapter(adapter);
            }
            // Restored selections may already include ticked items, so the submit button is set
            // from them instead of being left at its default.
            updataButtonState();
            if (data.isEmpty()) {
                obtainData();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", id);
        // The selection flags ride inside each parcelled item, so ticks made before recreation are
        // not lost.
        outState.putParcelableArrayList("data", data);
        super.onSaveInstanceState(outState);
    }

    /**
     * Recounts selections from the item flags, so it corrects any drift in the per-group counts.
     * Example: groups of 4, 5 and 2 items with 3 ticked give "$1" → 11 and "$2" → 3.
     */
    private void updateTip() {
        String template = getString(R.string.travel_list_tip_template);
        int count = 0, total = 0;
        for (int i = 0, length = data.size(); i < length; ++i) {
            int singleCount = 0;
            TravelListGroup group = data.get(i);
            for (int j = 0, itemLength = group.getItems().size(); j < itemLength; ++j) {
                TravelListGroup.Item item = group.getItems().get(j);
                if (item.isSelected()) {
                    ++count;
                    ++singleCount;
                }
                ++total;
            }
            // Overwrites the count that onClick adjusts by ±1, resetting it to the true number of
            // ticked items.
            group.setSelectedCount(singleCount);
        }
        // Each "\\$1" pattern matches a literal "$1"; the replacements are plain digits, so they
        // need no quoting.
        txtTip.setText(template.replaceAll("\\$1", String.valueOf(total)).replaceAll("\\$2", String.valueOf(count)));
    }
    
    /**
     * Expects a "listing" array; a missing key throws JSONException, which the caller turns into
     * the err_obtain_data toast.
     */
    protected ArrayList<TravelListGroup> json2data(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("listing");
        ArrayList<TravelListGroup> tmp = new ArrayList<TravelListGroup>(array.length());
        for (int i = 0, length = array.length(); i < length; ++i) {
            tmp.add(new TravelListGroup(array.getJSONObject(i)));
        }
        return tmp;
    }

    /**
     * Network is checked before login, so an offline user without a session sees only the network
     * toast.
     */
    private void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else if (App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
        } else {
            showLoading();
            // req is kept while the call is in flight and cleared in every callback path.
            req = HTTP.getTravelList(App.SELF.getToken(), id);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // A non-object response fails the cast, and a bad payload fails parsing;
                        // both land in the catch below.
                        ArrayList<TravelListGroup> tmp = json2data((JSONObject)data);
                        handler.sendMessage(handler.obtainMessage(SAVE_SUCCESSED, tmp));
                        TravelListActivity.this.req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // getString is called on this callback's thread before posting, so the
                        // handler gets a ready-made message string.
                        handler.sendMessage(handler.obtainMessage(SAVE_FAILED, getString(R.string.err_obtain_data)));
                        TravelListActivity.this.req = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // 10: token invalid; -99998: no message shown
                    if (code == 10) {
                        // No string is attached; handleMessage treats what 10 as a load-time token
                        // failure and closes the screen.
                        handler.sendEmptyMessage(10);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(SAVE_FAILED, msg));
                    }
                    TravelListActivity.this.req = null;
                }
            });
        }
    }

    /**
     * Each break leaves only the inner loop, but result stays true once set, so any ticked item in
     * any group yields true; an empty list yields false.
     */
    private boolean hasSelected() {
        boolean result = false;
        if (!data.isEmpty()) {
            for (TravelListGroup g : data) {
                for (TravelListGroup.Item i : g.getItems()) {
                    if (i.isSelected()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void save() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            // Ids are joined with commas in group then item order. Example: ticked ids 4 and 7
            // give "4,7," and the trim below leaves "4,7".
            StringBuilder buf = new StringBuilder();
            for (TravelListGroup g : data) {
                for (TravelListGroup.Item i : g.getItems()) {
                    if (i.isSelected()) {
                        buf.append(i.getId()).append(',');
                    }
                }
            }
            // The trim is guarded because nothing ticked leaves the buffer empty and there is no
            // comma to remove.
            if (buf.length() > 0) {
                buf.delete(buf.length() - 1, buf.length());
            }

            // The id string is built before the login check, so a missing session discards it and
            // opens login.
            if (App.SELF == null) {
                showToast(R.string.please_login, Toast.LENGTH_SHORT);
                LoginActivity.start(this);
            } else {
                showLoading();
                req = HTTP.saveTravelList(App.SELF.getToken(), id, buf.toString());
                App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object data) {
                        ELog.i(data.toString());
                        // Success carries no payload; only arg1 tells handleMessage which branch
                        // to take.
                        handler.sendMessage(handler.obtainMessage(HANDLER_SAVE, SAVE_SUCCESSED, 0));
                    }

                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        if (code == 10) {
                            handler.sendEmptyMessage(HANDLER_SAVE_TOKEN_INVAILD);
                        } else if (code != -99998) {
                            handler.sendMessage(handler.obtainMessage(HANDLER_SAVE, SAVE_FAILED, 0, msg));
                        }
                        TravelListActivity.this.req = null;
                    }
                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message ends the request that showed the spinner, so it is dismissed before
        // dispatching on what.
        dismissLoading();
        if (msg.what == SAVE_FAILED) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == SAVE_SUCCESSED) {
            // The unchecked cast holds because only the load callback sends SAVE_SUCCESSED as
            // what, always with the parsed list.
            ArrayList<TravelListGroup> tmp = (ArrayList<TravelListGroup>)msg.obj;
            synchronized (adapter) {
                // addAll appends rather than replaces. Loading runs only while data is still
                // empty.
                data.addAll(tmp);
                updateTip();
                adapter.notifyDataSetChanged();
            }
            updataButtonState();
        } else if (msg.what == HANDLER_SAVE) {
            if (msg.arg1 == SAVE_SUCCESSED) {
                // Recounts after a successful save so the tip matches what was sent before the
                // delayed finish.
                updateTip();
                showToast(R.string.save_success, Toast.LENGTH_SHORT);
                // Waits three seconds so the success toast is seen before the screen closes.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000L);
            } else {
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
        } else if (msg.what == 10) {
            // A token failure while loading closes the screen, since it has nothing to show.
            LoginActivity.handleTokenInvalid();
            finish();
        } else if (msg.what == HANDLER_SAVE_TOKEN_INVAILD) {
            // A token failure while saving leaves the screen open, so the user's ticks stay on
            // screen.
            LoginActivity.handleTokenInvalid();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == barTitle.getLeftImageView()) {
            finish();
        } else if (view == btnSubmit) {
            save();
        } else if (view instanceof LinearLayout) {
            // The tag holds {group, child}, which getChildView keeps current whenever the row view
            // is reused.
            int[] pos = (int[])view.getTag();
            TravelListGroup group = data.get(pos[0]);
            TravelListGroup.Item child = group.getItems().get(pos[1]);
            if (child.isSelected()) {
                // Adjusting the count by one keeps it equal to what updateTip would compute,
                // without a full recount.
                group.setSelectedCount(group.getSelectedCount() - 1);
                child.setSelected(false);
            } else {
                group.setSelectedCount(group.getSelectedCount() + 1);
                child.setSelected(true);
            }
            // Redraws the group titles, whose $2 count changed, and the tapped row's tick icon and
            // background.
            adapter.notifyDataSetInvalidated();
            updataButtonState();
        }
    }

    /**
     * id is the country whose checklist opens, under the same "id" extra the other callers set.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent(context, TravelListActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Submit is enabled only while at least one item is ticked, so save is not reached from the
     * button with an empty selection.
     */
    private void updataButtonState() {
        if (hasSelected()) {
            btnSubmit.setEnabled(true);
            btnSubmit.setBackgroundResource(R.drawable.round_default_bg);
        } else {
            btnSubmit.setEnabled(false);
            btnSubmit.setBackgroundResource(R.drawable.round_rect_grey_lv4_bg_state);
        }
    }

    /**
     * Builds every row in code rather than from layouts: a vertical LinearLayout holding text, a
     * 2-pixel line and a spacer, all read back by child index on reuse.
     */
    private class AdapterImpl extends BaseExpandableListAdapter {
        /**
         * One builder shared by all group rows; it is cleared of text and spans before each use.
         */
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView txt;
            LinearLayout item;
            View spaceDivider;
            if (convertView == null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
                int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);

                txt = new HSZTextView(parent.getContext());
                txt.setGravity(Gravity.CENTER_VERTICAL);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
                txt.setTextColor(Color.BLACK);
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_flag, 0, R.drawable.icon_arrow_right1, 0);
                txt.setCompoundDrawablePadding(padding);
                txt.setPadding(paddingLarge, padding, paddingLarge, padding);
                txt.setBackgroundColor(Color.WHITE);
                View lineDivider = new View(parent.getContext());
                lineDivider.setBackgroundResource(R.color.grey_lv1);
                spaceDivider = new View(parent.getContext());
                item = new LinearLayout(parent.getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; children 0 and 2 are fetched by
                // index on reuse, so this order must not change.
                item.addView(txt, -1, -2);
                item.addView(lineDivider, -1, 2);
                item.addView(spaceDivider, -1, paddingLarge);
            } else {
                item = (LinearLayout)convertView;
                txt = (TextView)item.getChildAt(0);
                spaceDivider = item.getChildAt(2);
            }

            TravelListGroup itemData = data.get(groupPosition);
            

            // Matcher.quoteReplacement keeps any $ or \ in a title literal instead of being read
            // as group references.
            String title = groupTitleTemplate.replaceAll("\\$1", Matcher.quoteReplacement(itemData.getTitle()))
                    .replaceAll("\\$2", String.valueOf(data.get(groupPosition).getSelectedCount()))
                    .replaceAll("\\$3", String.valueOf(itemData.getItems().size()));

            builder.clearSpans();
            builder.clear();
            builder.append(title);
            // Colours the text from just after the first '(' up to the last '/'. Example: "Visa
            // (2/5)" gives start 6 and end 7, so only the "2" is coloured; the template must
            // produce both characters in that order or setSpan throws.
            builder.setSpan(spanSelected, title.indexOf('(') + 1, title.lastIndexOf('/'), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            txt.setText(builder);
            // An expanded group drops its spacer, and the gap moves below its last child instead.
            spaceDivider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            return item;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView txt;
            LinearLayout item;
            View spaceDivider;
            if (convertView == null) {
                // The array is created once per new row view and later updated in place, so the
                // onClick tag always matches the current position.
                int[] pos = new int[] {
                        groupPosition, childPosition
                };
                

                int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
                int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
                txt = new HSZTextView(parent.getContext());
                txt.setGravity(Gravity.CENTER_VERTICAL);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
                txt.setTextColor(Color.BLACK);
                txt.setCompoundDrawablePadding(padding);
                txt.setPadding(paddingLarge, padding, paddingLarge, padding);
                View lineDivider = new View(parent.getContext());
                lineDivider.setBackgroundResource(R.color.grey_lv1);
                spaceDivider = new View(parent.getContext());
                item = new LinearLayout(parent.getContext());
                item.setTag(pos);
                item.setOrientation(LinearLayout.VERTICAL);
                item.addView(txt, -1, -2);
                item.addView(lineDivider, -1, 2);
                item.addView(spaceDivider, -1, paddingLarge);
                item.setOnClickListener(TravelListActivity.this);
            } else {
                item = (LinearLayout)convertView;
                txt = (TextView)item.getChildAt(0);
                spaceDivider = item.getChildAt(2);
                // A recycled row may have shown another position; rewriting the shared array keeps
                // onClick pointing at this child.
                int[] pos = (int[])item.getTag();
                pos[0] = groupPosition;
                pos[1] = childPosition;
            }

            // The tick icon and the grey background both follow the item's flag, so a reused row
            // never keeps the previous item's look.
            TravelListGroup.Item itemData = data.get(groupPosition).getItems().get(childPosition);
            txt.setText(itemData.getTitle());
            if (itemData.isSelected()) {
                txt.setBackgroundColor(selectedBackgroundColor);
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_selected, 0, 0, 0);
            } else {
                txt.setBackgroundColor(Color.WHITE);
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_select, 0, 0, 0);
            }
            // Only the last child shows the spacer, separating the group from the next one.
            spaceDivider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
            return item;
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return data.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Combines the two positions. Example: group 2, child 5 gives 205; with hasStableIds
            // false, the list does not rely on these ids across changes.
            return groupPosition * 100 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Reports only ticked children as selectable; toggling does not depend on this,
            // because each child row handles its own clicks.
            return data.get(groupPosition).getItems().get(childPosition).isSelected();
        }
    }
}
