/*
 * Keeps the app's settings in one SharedPreferences file held in a static field, so initialize
 * must run before any other method, or prefs is null and every call throws NullPointerException.
 * Each setter opens an editor, writes one key and calls apply, which updates the in-memory values
 * at once and writes to disk in the background. Getters return a fixed default when their key is
 * absent. clear removes every key, so all getters fall back to their defaults.
 */
package com.ixrivel.travel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;

public class Config {
    private static SharedPreferences prefs;

    static void initialize(Context context, String name) {
        // A second call replaces the stored instance, so later reads and writes go to the file
        // named last.
        prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static void clear() {
        SharedPreferences.Editor edt = prefs.edit();
        edt.clear();
        edt.apply();
    }

    public static void setChannel(String channel) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString("channel", channel);
        edt.apply();
    }

    public static String getChannel() {
        // Returns null until a channel has been stored.
        return prefs.getString("channel", null);
    }

    public static boolean isPopupPlanActivity() {
        // Defaults to true, so the popup counts as enabled until it is switched off.
        return prefs.getBoolean("is_popup_plan", true);
    }

    public static void setPopupPlanActivity(boolean isPopup) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("is_popup_plan", isPopup);
        edt.apply();
    }

    public static String getGuideVersion() {
        // Returns null until a guide version has been stored.
        return prefs.getString("guide", null);
    }

    public static void setGuideVersion(String version) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString("guide", version);
        edt.apply();
    }

    /**
     * Whether the shine topic tip is to be shown; the splash sets it on a new version.
     */
    public static void setShineTopicTipShow(boolean isShow) {
        prefs.edit().putBoolean("shine_topic_tip", isShow).apply();
    }

    public static void setUserEmail(String email) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString("email", email);
        edt.apply();
    }

    public static String getUserEmail() {
        return prefs.getString("email", null);
    }

    public static String getConfigVersion() {
        return prefs.getString("config_version", null);
    }

    public static void setConfigVersion(String version) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString("config_version", version);
        edt.apply();
    }

    /**
     * Joins the three values with commas: id "12", areaId "3", name "Paris" are stored as
     * "12,3,Paris"; a null id or areaId is written as the text "null".
     */
    public static void setUserChooseCityData(String id, String areaId, String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(id)).append(',');
        builder.append(String.valueOf(areaId)).append(',');
        builder.append(name);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString("user_choose_city", builder.toString());
        edt.apply();
    }

    public static String[] getUserChooseCityData() {
        String temp = prefs.getString("user_choose_city", null);
        // split drops trailing empty strings, so "12,3," gives two elements, and a name containing
        // a comma gives more than three; callers must not assume length 3.
        return temp != null ? temp.split(",") : null;
    }

    public static boolean isShakeOpen() {
        return prefs.getBoolean("shakeopen", true);
    }

    public static void setShakeOpen(boolean isOpen) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("shakeopen", isOpen);
        edt.apply();
    }

    public static boolean isSoundOpen() {
        return prefs.getBoolean("soundopen", true);
    }

    public static void setSoundOpen(boolean isOpen) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("soundopen", isOpen);
        edt.apply();
    }

    public static boolean isIgnoreRecommendUsers() {
        return prefs.getBoolean("ignore_recommend_users", false);
    }

    public static void setIgnoreRecommendUsers(boolean ignore) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("ignore_recommend_users", ignore);
        edt.apply();
    }

    /**
     * The caller's name is the key itself; -1 is returned when that key has never been set.
     */
    public static int getIntroVersion(String name) {
        return prefs.getInt(name, -1);
    }

    public static void setIntroVersion(String name, int version) {
        prefs.edit().putInt(name, version).apply();
    }

    public static void setOverAllCountor(int index) {
        SharedPreferences.Editor edt = prefs.edit();
        edt.putInt("over_all_countor", index);
        edt.apply();
    }

    public static int getOverAllCountor() {
        // Starts at 0 when never stored.
        return prefs.getInt("over_all_countor", 0);
    }

    public static String getExchangeRateSetting() {
        // Defaults to an empty string, as getTranslationSetting does, while the other string
        // getters return null.
        return prefs.getString("ExchangeRateSetting", "");
    }

    public static void setExchangeRateSetting(String setting) {
        prefs.edit().putString("ExchangeRateSetting", setting).apply();
    }

    public static String getRecommendTopic() {
        return prefs.getString("recommend_topic", null);
    }

    public static void setRecommendTopic(String topic) {
        prefs.edit().putString("recommend_topic", topic).apply();
    }

    public static String getTranslationSetting() {
        return prefs.getString("TranslationSetting", "");
    }

    public static void setTranslationSetting(String setting) {
        prefs.edit().putString("TranslationSetting", setting).apply();
    }

    public static void setIsFirstSelectCityInPlan(boolean isFirstSelectCityInPlan) {
        prefs.edit().putBoolean("isFirstSelectCityInPlan", isFirstSelectCityInPlan).apply();
    }

    public static boolean getIsFirstSelectCityInPlan() {
        // Defaults to true until something stores false.
        return prefs.getBoolean("isFirstSelectCityInPlan", true);
    }

    public static void setIsOverseas(boolean isOverseas) {
        prefs.edit().putBoolean("isOverseas", isOverseas).apply();
    }

    public static boolean isOverseas() {
        // Defaults to true when the key is missing.
        return prefs.getBoolean("isOverseas", true);
    }

    public static void setShowOverseasDialogTimestamp(long timestamp) {
        prefs.edit().putLong("OverseasDialogTimestamp", timestamp).apply();
    }

    public static long getShowOverseasDialogTimestamp() {
        // 0 means no timestamp has been stored.
        return prefs.getLong("OverseasDialogTimestamp", 0);
    }

    public static void setSecondNagvigationBarState(int currentFragmentId) {
        prefs.edit().putInt("secondNagvigationBarState", currentFragmentId).apply();
    }

    public static int getSecondNagvigationBarState() {
        // Defaults to 1 when no state has been stored.
        return prefs.getInt("secondNagvigationBarState", 1);
    }

    public static boolean getHttpState() {
        // Defaults to true when the key is missing.
        return prefs.getBoolean("isHttpOnline", true);
    }

    public static void setHttpState(boolean isOnline) {
        prefs.edit().putBoolean("isHttpOnline", isOnline).apply();
    }

    /**
     * The topics last used for shine posts, as the JSON array text TopicItem writes.
     */
    public static String getLatelyUsedTopics() {
        return prefs.getString("lately_used_topics", null);
    }

    public static void setLatelyUsedTopics(String topics) {
        prefs.edit().putString("lately_used_topics", topics).apply();
    }

}
