/*
 * Runs the older planner as a single activity that swaps phase fragments into one container.
 * onCreate picks the first phase: the cities phase when the intent carries a country id, else the
 * country phase. It also starts loading the round-trip city options. The setPhase overloads build
 * a phase with its inputs, and show() replaces the container with it. submit sends every choice
 * held in the fields to the server. The HTTP callbacks only post messages, so the caches change
 * and the journey opens inside handleMessage.
 */
package com.ixrivel.travel.plan;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.plantrip.tripbuild.RoundtripCityItem;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host of the older trip planner: country (0), cities (1), more cities (2), city search (3),
 * departure day (4), dates (5), departure or return city (6), preferences (7), the built trip (8)
 * and a city's dates (9). The phases share the choices through this activity's fields and hand
 * results back to the phase that opened them through temp, under that phase's name.
 */
public class PlanActivity extends BaseActivity {

    /**
     * Message kinds posted from the HTTP callbacks. handleMessage tests HANDLER_TOAST first, so
     * these must not share its value.
     */
    private final int HANDLER_ROUNDTRIP_CITIES = 2;
    private final int HANDLER_SUBMITTED = 3;

    /**
     * Taken from the "isTry" extra that start() puts in the intent.
     */
    public boolean isTry;
    /** Whether the cities phase asks for the departure day before the dates. */
    public boolean isSelectedEnableCountry;

    /**
     * Bound once in onCreate. They are public, so code outside this class can reach the title bar
     * and step views.
     */
    public View barTitle;
    public TextView txtTitle;
    public TextView txtSubTitle;
    public View btnSearch;
    public View btnSkip;
    public TextView btnAction;
    public View barPhase;
    public TextView viewPhase1;
    public TextView viewPhase2;
    public TextView viewPhase3;

    /** Results a phase hands back to the phase that opened it, under that phase's name. */
    public final Bundle temp = new Bundle();

    /**
     * Data loaded for the phases, kept while the user moves between them. In this class only
     * cacheRoundtripCities is filled, by handleMessage. cacheDestinationCities is only cleared
     * here, and preferences is only read, by submit.
     */
    public final ArrayList<PlanCountry> cacheCountries = new ArrayList<PlanCountry>();
    public final ArrayList<PlanCity> cacheDestinationCities = new ArrayList<PlanCity>();
    public final ArrayList<RoundtripCityItem> cacheRoundtripCities = new ArrayList<RoundtripCityItem>();
    public final ArrayList<PlanPreference> preferences = new ArrayList<PlanPreference>();
    /**
     * Starts true, and setCountryId sets it true again whenever the country changes.
     */
    public boolean isReloadPreferenceOptions = true;

    /**
     * Stays 0 until setCountryId runs. An intent country id of 0 or less opens the country phase
     * instead.
     */
    public int selectedCountryId;
    public final ArrayList<PlanCity> selectedCities = new ArrayList<PlanCity>();

    /** Milliseconds; 0 is not chosen. */
    public long departDate;
    public long backDate;
    /**
     * Default to 0 or null until a phase sets them. submit sends them as they are.
     */
    public int departCityId;
    public String departCityName;
    public int backCityId;
    public String backCityName;

    /**
     * The first phase shown is kept off the back stack. Back from it therefore reaches the
     * activity's default back handling rather than an earlier phase.
     */
    private boolean isFirstPhase = true;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // The on-screen back button goes through the same path as the system back key, so the
            // current phase can consume it first.
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan);

        barTitle = findViewById(R.id.title_bar);
        findViewById(R.id.back).setOnClickListener(onClickListener);
        txtTitle = (TextView) findViewById(R.id.title);
        txtSubTitle = (TextView) findViewById(R.id.sub_title);
        btnSearch = findViewById(R.id.search);
        btnSkip = findViewById(R.id.skip);
        btnAction = (TextView) findViewById(R.id.action);
        barPhase = findViewById(R.id.phase_bar);
        viewPhase1 = (TextView) findViewById(R.id.phase_1);
        viewPhase2 = (TextView) findViewById(R.id.phase_2);
        viewPhase3 = (TextView) findViewById(R.id.phase_3);

        isTry = getIntent().getBooleanExtra("isTry", false);
        int countryId = getIntent().getIntExtra("countryId", 0);
        // On recreation the fragment manager restores the phase that was shown, so no new phase is
        // added.
        if (savedInstanceState == null) {
            // For example, start(host, false, 12) stores country 12 and opens the cities phase
            // directly.
            if (countryId > 0) {
                setCountryId(countryId);
                setPhase(1);
            } else {
                setPhase(0);
            }
        }
        // Runs on every create, recreation included.
        obtainRoundtripCities();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message ends the loading view that submit shows.
        dismissLoading();
        if (msg.what == HANDLER_TOAST) {
            if (msg.obj != null) {
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
            }
        } else if (msg.what == HANDLER_ROUNDTRIP_CITIES) {
            @SuppressWarnings("unchecked")
            List<RoundtripCityItem> cities = (List<RoundtripCityItem>) msg.obj;
            // Replaces the cached options with the new list instead of appending to them.
            cacheRoundtripCities.clear();
            cacheRoundtripCities.addAll(cities);
        } else if (msg.what == HANDLER_SUBMITTED) {
            // msg.obj is the Long customInfoId, and String.valueOf gives its decimal text.
            // RESULT_OK tells the caller that a trip was made.
            JourneyDetailActivity.start(this, String.valueOf(msg.obj), 1);
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    public void setPhase(int phase) {
        setPhase(phase, null, null);
    }

    /**
     * Opens a phase that hands its result back to the phase named receiveDataTargetName.
     */
    public void setPhase(int phase, String receiveDataTargetName) {
        setPhase(phase, receiveDataTargetName, null);
    }

    /**
     * Only phases 2, 3 and 4 use receiveDataTargetName, and only phase 4 uses state. Without a
     * state, phase 4 starts from departDate.
     */
    public void setPhase(int phase, String receiveDataTargetName, DepartPhaseFragment.DepartPhaseState state) {
        Fragment fragment;
        switch (phase) {
            case 0:
                fragment = new CountryPhaseFragment();
                break;
            case 1:
                fragment = new CityPhaseFragment();
                break;
            case 2:
                AddCityPhaseFragment addCity = new AddCityPhaseFragment();
                addCity.receiveDataTargetName = receiveDataTargetName;
                fragment = addCity;
                break;
            case 3:
                SearchPhaseFragment search = new SearchPhaseFragment();
                search.receiveDataTargetName = receiveDataTargetName;
                fragment = search;
                break;
            case 4:
                DepartPhaseFragment depart = new DepartPhaseFragment();
                depart.receiveDataTargetName = receiveDataTargetName;
                depart.initialize(state != null ? state : new DepartPhaseFragment.DepartPhaseState(departDate));
                fragment = depart;
                break;
            case 5:
                fragment = new RoundtripPhaseFragment();
                break;
            case 7:
                fragment = new PreferencePhaseFragment();
                break;
            case 8:
                fragment = new BuildPhaseFragment();
                break;
            // Phases 6 and 9 and any unknown number show nothing here; 6 and 9 need their own
            // overloads.
            default:
                return;
        }
        show(fragment);
    }

    /**
     * Phase 9 picks one of a city's dates.
     */
    public void setPhase(int phase, ModifyDatePhaseFragment.ModifyDatePhaseState state) {
        // Any other phase number is ignored.
        if (phase == 9) {
            ModifyDatePhaseFragment fragment = new ModifyDatePhaseFragment();
            fragment.state = state;
            show(fragment);
        }
    }

    /**
     * Phase 6 picks the departure (mode 0) or the return (mode 1) city.
     */
    public void setPhase(int phase, int mode) {
        // Any other phase number is ignored.
        if (phase == 6) {
            RoundtripCityPhaseFragment fragment = new RoundtripCityPhaseFragment();
            fragment.mode = mode;
            show(fragment);
        }
    }

    private void show(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Only the first call skips the back stack. Later phases are added under their class's
        // simple name.
        if (!isFirstPhase) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        isFirstPhase = false;
        transaction.commit();
    }

    /**
     * Marks the step with viewId as the current one, naming it nameResId when given.
     */
    public void setPhaseName(Integer nameResId, int viewId) {
        int colorCurrent = getResources().getColor(R.color.main);
        int colorOther = getResources().getColor(R.color.text_grey_dark);
        for (TextView view : new TextView[]{viewPhase1, viewPhase2, viewPhase3}) {
            // A viewId that matches none of the three steps turns all of them grey.
            if (view.getId() == viewId) {
                // A null nameResId keeps the step's current text and changes only its colour.
                if (nameResId != null) {
                    view.setText(nameResId);
                }
                view.setTextColor(colorCurrent);
            } else {
                view.setTextColor(colorOther);
            }
        }
    }

    /**
     * A new country drops the cities loaded and chosen for the one before.
     */
    public void setCountryId(int countryId) {
        // Choosing the same country again keeps the loaded and chosen cities.
        if (selectedCountryId != countryId) {
            selectedCountryId = countryId;
            cacheDestinationCities.clear();
            selectedCities.clear();
            isReloadPreferenceOptions = true;
        }
    }

    /**
     * Cities are chosen: the built trip is shown before it is made.
     */
    public boolean isNewBuildMode() {
        // False while no city is chosen.
        return !selectedCities.isEmpty();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // A phase whose onBackPressed returns true has consumed the key, so the activity does not
        // go back.
        if (current instanceof PhaseFragment && ((PhaseFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void obtainRoundtripCities() {
        // With no network, nothing is loaded and the cache stays as it was.
        if (!App.PHONE.isNetworkAvailable()) {
            return;
        }
        RequestParams params = HTTP.obtainRoundtripCities();
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object data) {
                try {
                    JSONArray array = ((JSONObject) data).optJSONArray("fromCity");
                    // A missing "fromCity" array gives size 0. The empty list is still posted, so
                    // it clears the cache.
                    int size = array == null ? 0 : array.length();
                    ArrayList<RoundtripCityItem> cities = new ArrayList<RoundtripCityItem>(size);
                    for (int i = 0; i < size; i++) {
                        JSONObject item = array.getJSONObject(i);
                        cities.add(new RoundtripCityItem(Tools.getInt(item, "id"), item.optString("cityName")));
                    }
                    // The list is handed to the handler, so handleMessage changes the cache rather
                    // than this callback.
                    handler.sendMessage(handler.obtainMessage(HANDLER_ROUNDTRIP_CITIES, cities));
                } catch (Exception e) {
                    // On a parse failure the error is only logged and the cache is left untouched.
                    ELog.e(e);
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg);
            }
        });
    }

    /**
     * Makes the trip from the cities of the build phase with their days, or, with none chosen,
     * from the country, dates and preferences alone, and opens it as the user's customised
     * journey.
     */
    public void submit(List<PlanBuildCityItem> cities, long customInfoId) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // With null or no cities, the trip is asked for from the country, dates and preferences
        // alone.
        int size = cities == null ? 0 : cities.size();
        // Each row holds a city id and its days. For example, city 5 for 3 days and city 8 for 2
        // days gives {{5,3},{8,2}}.
        int[][] journeyCities = new int[size][2];
        for (int i = 0; i < size; i++) {
            journeyCities[i][0] = cities.get(i).id;
            journeyCities[i][1] = cities.get(i).days;
        }
        StringBuilder prefIds = new StringBuilder();
        for (PlanPreference preference : preferences) {
            if (preference.isSelected) {
                // Selected ids are joined with commas, so ids 3 and 7 give "3,7". With none
                // selected, null is sent.
                prefIds.append(prefIds.length() > 0 ? "," : "").append(preference.id);
            }
        }
        // The token is null when no user is signed in. Dates go from milliseconds to seconds, so
        // 1500000000000 becomes 1500000000, and an unchosen 0 stays 0.
        RequestParams params = HTTP.obtainPlanBuildData(App.SELF == null ? null : App.SELF.getToken(), customInfoId, selectedCountryId,
                journeyCities, prefIds.length() > 0 ? prefIds.toString() : null, departDate / 1000L, departCityId, backDate / 1000L,
                backCityId);
        showLoading();
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object data) {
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
