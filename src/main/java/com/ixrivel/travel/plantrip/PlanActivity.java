/*
 * Runs the trip planner as a single activity that swaps phase fragments into one container and
 * holds the shared choices in its fields. PlanModule loads the countries, destinations and
 * round-trip options. Its callback only posts messages, so handleMessage refreshes the phase on
 * screen when data arrives. Changing the country clears the cities and preferences tied to the old
 * one. submit turns the chosen country ids, cities, preferences and dates into one request, and
 * the customInfoId it returns opens the journey.
 */
package com.ixrivel.travel.plantrip;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.plantrip.city.CityPhaseFragment;
import com.ixrivel.travel.plantrip.city.CityPhaseMapFragment;
import com.ixrivel.travel.plantrip.city.PlanCity;
import com.ixrivel.travel.plantrip.country.CountryPhaseFragment;
import com.ixrivel.travel.plantrip.country.PlanCountry;
import com.ixrivel.travel.plantrip.country.PlanCountryGroup;
import com.ixrivel.travel.plantrip.date.RoundtripPhaseFragment;
import com.ixrivel.travel.plantrip.preference.PlanPreference;
import com.ixrivel.travel.plantrip.preference.PlanPreferenceGroup;
import com.ixrivel.travel.plantrip.preference.PreferencePhaseFragment;
import com.ixrivel.travel.plantrip.tripbuild.BuildPhaseFragment;
import com.ixrivel.travel.plantrip.tripbuild.PlanBuildCityItem;
import com.ixrivel.travel.plantrip.tripbuild.RoundtripCityItem;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host of the trip planner: country (phase 0), cities as a list (1) or on a map (2), dates (3),
 * preferences (4) and the built trip (5). The phases share the choices made so far and the data
 * loaded for them through this activity's fields; each step forward is kept on the back stack.
 */
public class PlanActivity extends BaseActivity {

    /**
     * Message kinds posted by the module callbacks and by submit. handleMessage tests
     * HANDLER_TOAST first, so these must not share its value.
     */
    private final int HANDLER_COUNTRIES = 2;
    private final int HANDLER_DESTINATIONS = 3;
    private final int HANDLER_SUBMITTED = 4;

    /** Opened to try the planner: the country phase offers to skip it. */
    public boolean isTry;
    /**
     * -1 until the first setPhase, which uses it to keep the first phase off the back stack.
     * updateIndicator also sets it.
     */
    public int phase = -1;

    public TextView txtTitle;
    public View btnSearch;
    public ImageView btnMap;

    /** Country groups of the country phase, the hot group first. */
    public final ArrayList<PlanCountryGroup> cacheCountries = new ArrayList<PlanCountryGroup>();
    /** Country groups the city phases switch between. */
    public final ArrayList<PlanCountryGroup> cacheDestinations = new ArrayList<PlanCountryGroup>();
    /** Cities of the country shown in the city phases. */
    public final ArrayList<PlanCity> cacheDestinationCities = new ArrayList<PlanCity>();
    /**
     * cacheRoundtripCities is not filled in this class. cacheprefs is emptied by clearPreferener
     * and read by hasPreferenceData and submit.
     */
    public final ArrayList<RoundtripCityItem> cacheRoundtripCities = new ArrayList<RoundtripCityItem>();
    public final ArrayList<PlanPreferenceGroup> cacheprefs = new ArrayList<PlanPreferenceGroup>();
    /** Set when the chosen cities changed, so the preference phase asks again. */
    public boolean isReloadPreferenceOptions = true;

    /**
     * setCountry sets both selectedCountry and currCountry. Only currCountry is read here.
     */
    public PlanCountry selectedCountry;
    /** The country whose cities the city phases show. */
    public PlanCountry currCountry;
    public final ArrayList<PlanCity> selectedCities = new ArrayList<PlanCity>();

    /** Milliseconds; 0 is not chosen. */
    public long departDate;
    public long backDate;
    public int departCityId;
    public String departCityName;
    public int backCityId;
    public String backCityName;

    /**
     * The last id given to setCountryId, 0 until then. It is the fallback for
     * getLastSelectedCountryId and getSelectedCountryIds.
     */
    private int countryId;
    /**
     * Its lifetime follows this activity: onCreate starts it and onDestroy ends it.
     */
    private final PlanModule module = new PlanModule();

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_trip);
        initLoading();

        findViewById(R.id.back).setOnClickListener(onClickListener);
        txtTitle = (TextView) findViewById(R.id.title);
        btnSearch = findViewById(R.id.search);
        btnMap = (ImageView) findViewById(R.id.map);

        isTry = getIntent().getBooleanExtra("isTry", false);
        int startCountryId = getIntent().getIntExtra("countryId", 0);

        // The module is created and given its callback before any load starts.
        module.onCreate(this);
        module.setPlanCallBack(new PlanModule.PlanCallback() {

            // The callbacks only post messages, so caches and fragments are touched only in
            // handleMessage.
            @Override
            public void onGetCountriesSuccess() {
                handler.sendEmptyMessage(HANDLER_COUNTRIES);
            }

            @Override
            public void onGetCityDestinationSuccess() {
                handler.sendEmptyMessage(HANDLER_DESTINATIONS);
            }

            @Override
            public void onError(String errMsg) {
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, errMsg));
            }
        });

        if (savedInstanceState == null) {
            if (startCountryId > 0) {
                // The start country carries only its id. setCountryId runs first so it can clear
                // data held for another id, and then setCountry marks the country in the
                // destinations.
                PlanCountry country = new PlanCountry();
                country.id = startCountryId;
                setCountryId(startCountryId);
                setCountry(country);
                setPhase(1);
            } else {
                setPhase(0);
            }
        }
        // All three loads run on every create, recreation included.
        module.obtainCountries(true);
        module.obtainCountries(false);
        module.obtainRoundtripCityOptions();
    }

    @Override
    protected void onDestroy() {
        module.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message ends the loading view that submit shows.
        dismissLoading();
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        if (msg.what == HANDLER_TOAST) {
            if (msg.obj != null) {
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
            }
        } else if (msg.what == HANDLER_COUNTRIES) {
            // The phase is skipped when its view is not created or has already been destroyed.
            if (current instanceof CountryPhaseFragment && current.getView() != null) {
                // The phase reads the list while this holds the cacheCountries lock, so code
                // locking the same list cannot change it meanwhile.
                synchronized (cacheCountries) {
                    ((CountryPhaseFragment) current).notifyDataSetChanged(cacheCountries);
                }
            }
        } else if (msg.what == HANDLER_DESTINATIONS) {
            // The destination groups can arrive after setCountry ran, so the current country is
            // marked again once they load.
            if (currCountry != null) {
                updateCityDestinationState(currCountry.id);
            }
            if (current instanceof CityPhaseFragment && current.getView() != null) {
                ((CityPhaseFragment) current).notifyDataSetChanged();
            }
        } else if (msg.what == HANDLER_SUBMITTED) {
            JourneyDetailActivity.start(this, String.valueOf(msg.obj), 1);
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    /**
     * Shows a phase. Each phase but the first is kept on the back stack, so back returns to the
     * phase before it.
     */
    public void setPhase(int phase) {
        Fragment fragment;
        String viewType;
        switch (phase) {
            case 0:
                fragment = new CountryPhaseFragment();
                viewType = "plan_country";
                break;
            case 1:
                fragment = new CityPhaseFragment();
                viewType = "plan_city_list";
                break;
            case 2:
                fragment = new CityPhaseMapFragment();
                viewType = "plan_city_map";
                break;
            case 3:
                fragment = new RoundtripPhaseFragment();
                viewType = "plan_date";
                break;
            case 4:
                fragment = new PreferencePhaseFragment();
                viewType = "plan_preference";
                break;
            case 5:
                fragment = new BuildPhaseFragment();
                viewType = "plan_build";
                break;
            default:
                return;
        }
        ((PhaseFragment) fragment).viewType = viewType;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // The check is false only before the first phase has been shown.
        if (this.phase >= 0) {
            transaction.addToBackStack(viewType);
        }
        transaction.commit();
        // Recorded after the commit, so the check above sees the phase that was showing before.
        this.phase = phase;
    }

    /**
     * Records the phase without changing the fragment and passes it on to the module.
     */
    public void updateIndicator(int phase) {
        this.phase = phase;
        module.updateIndicator(phase);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // A phase whose onBackPressed returns true has consumed the key.
        if (current instanceof PhaseFragment && ((PhaseFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A new country drops what was loaded and chosen for the one before.
     */
    public void setCountryId(int countryId) {
        // The same id does nothing. A new id empties the destination cities under their lock and
        // drops the preferences.
        if (this.countryId != countryId) {
            this.countryId = countryId;
            synchronized (cacheDestinationCities) {
                cacheDestinationCities.clear();
            }
            clearPreferener();
        }
    }

    public void setCountry(PlanCountry country) {
        selectedCountry = country;
        currCountry = country;
        // The country must not be null, because its id is read here.
        updateCityDestinationState(country.id);
    }

    /**
     * Marks the country with this id, and its group, as the selected ones of the destination
     * panel.
     */
    public void updateCityDestinationState(int countryId) {
        synchronized (cacheDestinations) {
            // For example, with country 7 in group B, only country 7 and group B end up selected.
            // An id found in no group leaves everything unselected.
            for (PlanCountryGroup group : cacheDestinations) {
                boolean found = false;
                for (PlanCountry country : group.countries) {
                    country.isSelected = country.id == countryId;
                    // The loop does not stop at a match, so the flags of every other country are
                    // cleared too.
                    found |= country.isSelected;
                }
                group.isSelected = found;
            }
        }
    }

    /**
     * The chosen cities changed: the preferences are asked for again.
     */
    public void clearPreferener() {
        isReloadPreferenceOptions = true;
        cacheprefs.clear();
    }

    /**
     * At least one preference is chosen.
     */
    public boolean hasPreferenceData() {
        // An empty cacheprefs returns false.
        for (PlanPreferenceGroup group : cacheprefs) {
            for (PlanPreference preference : group.preferences) {
                if (preference.isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The chosen cities lie in more than one country.
     */
    public boolean isMultiCountry() {
        synchronized (selectedCities) {
            for (PlanCity city : selectedCities) {
                // Each city is compared with the first one. An empty list or a list of one city
                // returns false.
                if (city.countryId != selectedCities.get(0).countryId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The country of the last chosen city, else the country shown.
     */
    public int getLastSelectedCountryId() {
        synchronized (selectedCities) {
            if (!selectedCities.isEmpty()) {
                // "Last" follows the list order.
                return selectedCities.get(selectedCities.size() - 1).countryId;
            }
        }
        // Falls back to currCountry and then to countryId, which is 0 if setCountryId never ran.
        return currCountry != null ? currCountry.id : countryId;
    }

    /**
     * The countries of the chosen cities, comma separated, else the chosen country.
     */
    public String getSelectedCountryIds() {
        // The set drops repeats and keeps first-seen order. For example, cities in countries 3, 3
        // and 5 give "3,5".
        LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
        synchronized (selectedCities) {
            for (PlanCity city : selectedCities) {
                ids.add(city.countryId);
            }
        }
        // With no chosen cities this is countryId as text, "0" if none was ever set.
        return ids.isEmpty() ? String.valueOf(countryId) : join(ids);
    }

    private static String join(Iterable<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Builds the trip from the choices made: the cities of the build phase with their days, or,
     * with none chosen, the country, dates and preferences alone. The trip built opens as the
     * user's customised journey.
     */
    public void submit(List<PlanBuildCityItem> cities, long customInfoId) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // Starts from the countries of the chosen cities. The countries of the build cities
        // replace it when there are any.
        String countryIds = getSelectedCountryIds();
        JSONArray array = new JSONArray();
        if (cities != null) {
            LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
            try {
                for (PlanBuildCityItem city : cities) {
                    // Each city becomes an object such as {"id":5,"days":3,"cid":2}. With null
                    // cities the array is sent as "[]".
                    JSONObject item = new JSONObject();
                    item.put("id", city.id);
                    item.put("days", city.days);
                    item.put("cid", city.countryId);
                    array.put(item);
                    ids.add(city.countryId);
                }
            } catch (JSONException e) {
                // A failure stops the loop, and the items already added are still sent.
                ELog.e(e);
            }
            // An empty cities list leaves the ids empty, so countryIds keeps its first value.
            if (!ids.isEmpty()) {
                countryIds = join(ids);
            }
        }
        StringBuilder prefIds = new StringBuilder();
        // Selected ids from every group are joined with commas. With none selected, null is sent.
        for (PlanPreferenceGroup group : cacheprefs) {
            for (PlanPreference preference : group.preferences) {
                if (preference.isSelected) {
                    prefIds.append(prefIds.length() > 0 ? "," : "").append(preference.id);
                }
            }
        }
        // The token is null when no user is signed in. Dates go from milliseconds to seconds, and
        // an unchosen 0 stays 0.
        RequestParams params = HTTP.obtainPlanBuildData(App.SELF == null ? null : App.SELF.getToken(), customInfoId, countryIds,
                array.toString(), prefIds.length() > 0 ? prefIds.toString() : null, departDate / 1000L, departCityId, backDate / 1000L,
                backCityId);
        // The request is built before it is sent so that its tag can be given to showLoading.
        Request request = params.toRequestBuilder().build();
        showLoading(request.tag().toString());
        App.http.newCall(request).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object data) {
                ELog.i(data.toString());
                try {
                    // Any failure to read "customInfoId" lands in the catch, which shows the
                    // err_obtain_data toast.
                    long id = Tools.getLong((JSONObject) data, "customInfoId");
                    handler.sendMessage(handler.obtainMessage(HANDLER_SUBMITTED, id));
                } catch (Exception e) {
                    ELog.e(e);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg);
                // An error with code -99998 shows no toast; any other error shows its message.
                if (code != -99998) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
            }
        });
    }

    public static void start(Activity host, boolean isTry, int countryId) {
        Intent intent = new Intent(host, PlanActivity.class);
        intent.putExtra("isTry", isTry);
        intent.putExtra("countryId", countryId);
        host.startActivity(intent);
    }
}
