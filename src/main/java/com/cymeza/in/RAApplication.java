/*
 * Application subclass that, at startup, loads settings from the ra.properties asset and from a
 * private SharedPreferences store, then offers them to the rest of the app as typed getters and
 * setters. onCreate fixes the order: properties load first, because the TestFlight token and
 * Facebook id are read from them. Preferences open next. Then a background task and a separate
 * thread set up button drawables and the database helper, and last the article read-time helper is
 * initialised. The integer getters parse property strings with Integer.valueOf. Preference writers
 * use commit, so each write finishes before the method returns.
 */
package com.cymeza.in;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.util.Log;

import com.cymeza.in.lib.Constants.TabType;
import com.cymeza.in.lib.ForceLoadType;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.debug.TFDebug;
import com.cymeza.in.lib.model.VersionInfo;
import com.cymeza.in.lib.model.YouScoreCollection;
import com.cymeza.in.lib.util.AndroidUtil;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.util.Util;
import com.cymeza.in.util.WebtrendsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

public class RAApplication extends Application {

    private static final String TAG = RAApplication.class.getSimpleName();

    private final static String PACKAGE_COM_CYMEZA_CN = "com.cymeza.cn";
    private final static String PACKAGE_COM_CYMEZA_IN = "com.cymeza.in";

    private static final String LANGUAGE_CHINESE_ZH = "zh";
    private static final String LANGUAGE_INDONESIAN_IN = "in";
    /**
     * Static copy of the ra_facebook_app_id property, filled during onCreate; it is null before
     * then and empty when the property is absent.
     */
    public static String MY_FACEBOOK_APP_ID;
    /**
     * Loaded once in initProperties; if loading fails the object stays empty or partly filled and
     * getters fall back to their defaults.
     */
    private Properties props;
    /**
     * Private preferences file for version data, about texts, share urls, quiz score, tooltip
     * state, last tab and the force-load flag.
     */
    private SharedPreferences stores;

    /**
     * Runs Util.initDBHelper; getInitDBThread exposes it so code needing the database helper can
     * join it.
     */
    private Thread initDBThread;

    /**
     * Called when the application is starting, before any activity, service, or
     * receiver objects (excluding content providers) have been created. Implementations
     * should be as quick as possible (for example using lazy initialization of state)
     * since the time spent in this function directly impacts the performance of
     * starting the first activity, service, or receiver in a process.
     * If you override this method, be sure to call super.onCreate().
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must precede initTFDebug and initFacebookAPI, which both read props.
        initProperties();

        initTFDebug();

        initStores();

        initFacebookAPI();
        startBackgroundTask();

        // Database helper setup runs on its own thread, so onCreate returns without waiting for
        // it.
        initDBThread = new Thread() {
            @Override
            public void run() {
                Util.initDBHelper(getApplicationContext());
            }
        };
        initDBThread.start();
        // Opens the read-time preferences; ArticleHelper calls other than init depend on this
        // having run.
        ArticleHelper.getInstance().init(this);
    }

    private void initFacebookAPI() {
        MY_FACEBOOK_APP_ID = getFacebookAppID();
    }

    public String getFacebookAppID() {
        return props.getProperty("ra_facebook_app_id", "");
    }

    private void startBackgroundTask(){
        if (AndroidUtil.hasHoneycomb()) {
            // From Honeycomb on, execute runs tasks serially, so the thread pool executor is
            // requested explicitly; older versions use plain execute.
            new RAApplicationBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
        } else {
            new RAApplicationBackgroundTask().execute("");
        }
    }

    private void initTFDebug() {
        TFDebug.init(this, getTestFlightAppToken());
        TFDebug.log("started testflight log");
    }

    /**
     * This method is for use in emulated process environments. It will never be called on a
     * production Android device, where processes are removed by simply killing them; no user code
     * (including this callback) is executed when doing so.
     */
    @Override
    public void onTerminate() {
        WebtrendsUtil.onInstanceAppTerminate(getAppName(), "Application Terminate");
        super.onTerminate();
    }

    public Thread getInitDBThread() {
        return initDBThread;
    }

    public Properties getProps() {
        return props;
    }

    /**
     * Concatenates the ra_url property with the type's file name, so CONTENT gives ra_url followed
     * by content1.json; TODAY and MEDIA_VERSION come back with %s still unfilled.
     */
    public String getUrl(JsonType type) {
        String url = props.getProperty("ra_url", "");
        return new StringBuilder(url).
                append(type.getValue()).
                toString();
    }

    /**
     * Returns an empty string for any other language type, including null, and when the matching
     * property is missing.
     */
    public String getXMLUrl(LanguageType type){
        String url = "";
        if(type == LanguageType.ENGLISH){
            url = props.getProperty("about_en_url", "");
        }else if(type == LanguageType.CHINESE){
            url = props.getProperty("about_cn_url", "");
        } else if (type == LanguageType.INDO) {
            url = props.getProperty("about_in_url", "");
        }

        return url;
    }

    /**
     * The default applies only when the key is absent; a non-numeric value makes Integer.valueOf
     * throw NumberFormatException, as in the getters below.
     */
    public int getNumberOfLatestVersion() {
        String counter = props.getProperty("ra_number_latest_version", "1");
        return Integer.valueOf(counter);
    }

    /**
     * Returns -1 when the key is absent, as do the next two getters.
     */
    public int getHistoryDateCount() {
        String counter = props.getProperty("ra_history_date_count", "-1");
        return Integer.valueOf(counter);
    }

    public int getMaxFeedNumber() {
        String counter = props.getProperty("ra_max_feed_number", "-1");
        return Integer.valueOf(counter);
    }
    
    public int getNewsHistoryDateCount() {
        String counter = props.getProperty("ra_news_date_count", "-1");
        return Integer.valueOf(counter);
    }
    
    public int getNewsFeedNumber() {
        String counter = props.getProperty("ra_news_feed_number", "-1");
        return Integer.valueOf(counter);
    }
    
    public int getNewsMinimumArticleItem() {
        String counter = props.getProperty("ra_news_minimum_article_item", "0");
        return Integer.valueOf(counter);
    }
    
    public int getDefaultUnlockedAussiegramCounter() {
        String counter = props.getProperty("ra_default_aussiegram_unlocked", "0");
        return Integer.valueOf(counter);
    }
    
    /**
     * Returns false only when the package is one of the two localized builds and the device
     * language equals that build's language. For example, com.cymeza.in on a device set to "in"
     * gives false, while the same package on a "zh" device, or any other package, gives true.
     */
    public boolean isCheckLanguageEn() {
        String[] localizedLang = new String[] { LANGUAGE_CHINESE_ZH, LANGUAGE_INDONESIAN_IN };
        TreeMap<String, String> langAndPackage = new TreeMap<String, String>();
        langAndPackage.put(LANGUAGE_CHINESE_ZH, PACKAGE_COM_CYMEZA_CN);
        langAndPackage.put(LANGUAGE_INDONESIAN_IN, PACKAGE_COM_CYMEZA_IN);
        String appPackageName = getPackageName();
        for (int i = 0 ; i < localizedLang.length ; i++) {
            if (appPackageName.equals(langAndPackage.get(localizedLang[i]))) {
                // localized application
                if (Locale.getDefault().getLanguage().equals(localizedLang[i])) {
                    // local language is same with application language
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The Indonesian package gives Locale "in", the Chinese package gives zh with country cn, and
     * any other package gives English.
     */
    public Locale getAltLocale() {
        String appPackageName = getPackageName();
        if (appPackageName.equals(PACKAGE_COM_CYMEZA_IN)) {
            return new Locale("in");
        }else if (appPackageName.equals(PACKAGE_COM_CYMEZA_CN)) {
            return new Locale(LANGUAGE_CHINESE_ZH, "cn");
        }
        return Locale.ENGLISH;
    }

    /**
     * Changes both the JVM default locale and the application resources' configuration, so later
     * getString calls resolve in the new language.
     */
    public void changeDefaultLanguage(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Switches to the given locale just long enough to read one string, then restores the previous
     * default locale.
     */
    public String getStringByLocal(Locale locale, int stringId) {
        Locale defaultLocal = Locale.getDefault();
        changeDefaultLanguage(locale);
        String val = getString(stringId);
        changeDefaultLanguage(defaultLocal);
        return val;
    }

    public SharedPreferences getStores() {
        return stores;
    }

    /**
     * An empty or absent entry makes Gson return null, which gives 0.
     */
    public int getVersion() {
        String result = stores.getString("ra_version", "");
        VersionInfo version = new Gson().fromJson(result, VersionInfo.class);
        if (version == null) {
            return 0;
        }
        return version.getVersion();
    }

    /**
     * Saved as a JSON array string; getVersions parses it back and returns null when nothing was
     * saved.
     */
    public void setVersions(String[] versions) {
        Editor editor = stores.edit();
        String jsonData = new Gson().toJson(versions);
        editor.putString("ra_version_ids", jsonData);
        editor.commit();
    }

    public String[] getVersions() {
        String result = stores.getString("ra_version_ids", "");
        Type type = new TypeToken<String[]>() {}.getType();
        return new Gson().fromJson(result, type);
    }

    /**
     * Stores the response text unchanged; getVersion parses it later, so it must be JSON matching
     * VersionInfo.
     */
    public void saveVersion(String response) {
        Editor editor = stores.edit();
        editor.putString("ra_version", response);
        editor.commit();
    }

    /**
     * Any type other than CHINESE or INDO, including null, uses the English key; getAboutContent
     * applies the same mapping, so reads and writes meet.
     */
    public void setAboutContent(LanguageType type, String content){
        String key = "about_en";
        if(type == LanguageType.CHINESE){
            key = "about_cn";
        }else if(type == LanguageType.INDO){
            key = "about_in";
        }

        Editor editor = stores.edit();
        editor.putString(key, content);
        editor.commit();
    }

    public String getAboutContent(LanguageType type){
        String key="about_en";
        if(type == LanguageType.CHINESE){
            key = "about_cn";
        }else  if(type == LanguageType.INDO){
            key = "about_in";
        }

        return stores.getString(key, "");
    }

    public void setShareUrlContent(String key, String content){
        Editor editor = stores.edit();
        editor.putString(key, content);
        editor.commit();
    }

    public String getShareUrlContent(String key){
        return stores.getString(key, "");
    }

    public String getShareUrl(){
        return props.getProperty("share_url", "");
    }

    /**
     * True only when the property is exactly the lowercase string "true".
     */
    public boolean getIsDebug() {
        return "true".equals(props.getProperty("ra_is_debug", ""));
    }

    public String getTestFlightAppToken() {
        return props.getProperty("ra_test_flight_app_token","");
    }

    /**
     * An empty entry yields a fresh collection rather than null, so getAnsweredQuestionNumber can
     * read the counts directly.
     */
    public YouScoreCollection getStoreYouScore() {
        String result = stores.getString("ra_app_store_you_score", "");
        if (result.isEmpty()) {
            return new YouScoreCollection();
        }else {
            return new Gson().fromJson(result, YouScoreCollection.class);
        }
    }

    public void saveYouScore(YouScoreCollection scoreInfo){
        String result = (new Gson()).toJson(scoreInfo, YouScoreCollection.class);
        Editor editor = stores.edit();
        editor.putString("ra_app_store_you_score", result);
        editor.commit();
    }

    /**
     * The counter is stored as a decimal string rather than an int preference; empty means it has
     * never been increased.
     */
    public int getTooltipCounter() {
        String result = stores.getString("tooltip_counter", "");
        if (result.isEmpty()) {
            return 0;
        }else {
            return Integer.valueOf(result);
        }
    }

    /**
     * Reads, adds one and writes back as text, so a stored "2" becomes "3".
     */
    public void increaseTooltipCounter() {
        int counter = this.getTooltipCounter();
        counter++;
        Editor editor = stores.edit();
        editor.putString("tooltip_counter", String.format("%d", counter));
        editor.commit();
    }

    /**
     * True while the stored count is below ra_max_tooltip_counter: with a max of 3, a count of 2
     * gives true and 3 gives false. The property has no numeric default, so it must be present.
     */
    public boolean getShowCounter() {
        String maxCounter = props.getProperty("ra_max_tooltip_counter","");
        if (this.getTooltipCounter() < Integer.valueOf(maxCounter)) {
            return true;
        }
        return false;
    }

    /**
     * An absent entry counts as true; any stored value other than "true", ignoring case, reads as
     * false.
     */
    public boolean getForceShowTooltipPopup() {
        String result = stores.getString("tooltip_force_show", "");
        if (result.isEmpty()) {
            // this is the first time, so force show tooltips will be set to true
            return true;
        }else {
            return Boolean.valueOf(result).booleanValue();
        }
    }

    public void setForceShowTooltipPopup(boolean isShowed) {
        Editor editor = stores.edit();
        editor.putString("tooltip_force_show", isShowed?"true":"false");
        editor.commit();
    }

    public String getAndroidId() {
        return Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);
    }

    public String getAppName() {
        return this.getResources().getString(R.string.app_data_source_name);
    }

    /**
     * Clears every entry in the stores file; article read times live in ArticleHelper's own file
     * and are not affected.
     */
    public void clearAll() {
        Editor editor = stores.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Any failure, such as a missing asset, is logged and leaves props non-null, so the getters
     * still return their defaults.
     */
    private void initProperties() {
        try {
            props = new Properties();

            InputStream inputStream = getResources().getAssets().open("ra.properties");
            try {
                props.load(inputStream);
            } finally {
                // Closing in finally releases the asset stream even when load throws.
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    private void initStores() {
        stores = getSharedPreferences("radio_australia_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Reads the version bundled in the version.json asset, unlike getVersion, which reads the
     * stored copy; an IOException or an empty asset gives 0.
     */
    public int versionDefault() {
        VersionInfo version = null;
        AssetManager assets = getResources().getAssets();
        try {
            InputStream isVersion = assets.open("version.json");
            String json = StringUtil.convertStreamToString(isVersion);
            version = new Gson().fromJson(json, VersionInfo.class);
            isVersion.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }
        if (version == null) {
            return 0;
        }
        return version.getVersion();
    }

    /**
     * Sum of correct and wrong answers from the stored score, which is read and parsed once for
     * each count.
     */
    public int getAnsweredQuestionNumber() {
        int correctAnwers = getStoreYouScore().getCorrect();
        int wrongAnwers = getStoreYouScore().getWrong();
        return correctAnwers + wrongAnwers;
    }

    public boolean isChineseVersion() {
        return PACKAGE_COM_CYMEZA_CN.equals(getPackageName());
    }

    /**
     * Get device default language
     * @return current language
     */
    public LanguageType getDeviceSystemLanguage() {
        // Only Indonesian maps to INDO; every other language, Chinese included, returns ENGLISH.
        return Locale.getDefault().getLanguage().equalsIgnoreCase(LANGUAGE_INDONESIAN_IN) ? LanguageType.INDO : LanguageType.ENGLISH;
    }

    public void saveLastTabIndex(TabType tabType){
        Editor editor = stores.edit();
        editor.putString("APP_STORE_LAST_TABINDEX", tabType.name());
        editor.commit();
    }

    /**
     * Falls back to QUIZZES when nothing is saved; valueOf throws if the stored name matches no
     * TabType constant.
     */
    public TabType getLastTabIndex(){
        String tabName = stores.getString("APP_STORE_LAST_TABINDEX", TabType.QUIZZES.name());
        return TabType.valueOf(tabName);
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void setForceLoadContent(int loadStatus) {
        Editor editor = stores.edit();
        editor.putInt("ra_force_load_content", loadStatus);
        editor.commit();
    }

    /**
     * Returns ForceLoadType.ALWAYS's value until setForceLoadContent stores one.
     */
    public int getForceLoadContent() {
        return stores.getInt("ra_force_load_content", ForceLoadType.ALWAYS.getValue());
    }

    public String getAppDownloadUrlForBrowser() {
        return props.getProperty("ra_app_download_url_for_browser", "");
    }

    /**
     * Runs Util.initButtonDrawable off the main thread and only logs exceptions; calling
     * cancel(true) after the work marks the task cancelled, so onCancelled follows instead of
     * onPostExecute.
     */
    private class RAApplicationBackgroundTask extends AsyncTask<String, Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                    Util.initButtonDrawable(getApplicationContext());
                cancel(true);
            } catch (Exception e) {
                Log.e(TAG, "RASplashBackgroundTask.doInBackground - Exception", e);
            }
            return null;
        }
    }

}
