/*
 * Shows a list of news articles in one of two languages, with a bottom toggle that switches
 * between the English list and the other one, and a refresh button that checks a remote version
 * number. The shared collection holds the stored versions, the single news topic and two article
 * lists: English goes in contents, any other language in altContents, each filled on first use. A
 * refresh runs loadCheckVersion. If the version changed, the new contents arrive through this
 * fragment's own onTaskComplete; otherwise the list is rebuilt from stored data. Either way
 * cachedContents2 and cachedMedias2 then walk back through earlier versions, each finished
 * download starting the next missing one. onCreateView must run before initData, onToggleClick or
 * any refresh result, because those use lvToday and adapter.
 */
package com.cymeza.in.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.cymeza.in.ArticleHelper;
import com.cymeza.in.JsonType;
import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.adapter.RAArticlesAdapter;
import com.cymeza.in.async.RAAsyncTask;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.MediaCollection;
import com.cymeza.in.lib.model.MediaInfo;
import com.cymeza.in.lib.model.VersionInfo;
import com.cymeza.in.lib.ui.RAListView;
import com.cymeza.in.lib.ui.RAShareNavi;
import com.cymeza.in.lib.util.AndroidUtil;
import com.cymeza.in.util.Util;
import com.cymeza.in.view.CollectionTopicContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RANewsFragment extends RABaseFragment implements RAAsyncTask.RAAsyncTaskListener, RAShareNavi.NavigationListener
{
    /**
     * Also serves as the bundle key for the serialized collection and as the log tag.
     */
    public static final String TAG = RANewsFragment.class.getSimpleName();
    private static final String TOPIC_TODAY_TITLE = "ra_today_topic_content_title";
    private static final String TOPIC_DEFAULT_LANGUAGE = "ra_today_default_language";
    
    /**
     * Set in onCreateView, and used later by the download chains and by clearMediaCache to reach
     * the image cache.
     */
    private RAMainActivity activity;
    private RAApplication app;
    private RAListView lvToday;
    private RAArticlesAdapter adapter;
    private View view;
    /**
     * The task whose results arrive in this fragment's onTaskComplete and onTaskError;
     * loadDataToday replaces it for each download.
     */
    private RAAsyncTask async;
    private Animation animation;
    /**
     * The refresh button from the latest onClick, kept so the download callbacks can stop its
     * rotation.
     */
    private ImageButton btnRef;
    /**
     * List scroll state captured in onPause and reapplied by the next initData.
     */
    private Parcelable lvState;
    
    private String titleHeader;
    private CollectionTopicContent collection;
    private RAShareNavi navigation;   
    /**
     * ENGLISH selects collection.getContents(); every other value selects
     * collection.getAltContents().
     */
    private LanguageType defaultLanguage = LanguageType.NONE;
    private int dividerHeight; 
    /**
     * Compared with ArticleHelper's last read time to tell whether an article was opened since the
     * fragment was last resumed.
     */
    private long lastTimeIKNowUserReadArtical;
    
    public RANewsFragment()
    {
        
    }
    
    /**
     * Builds the collection from stored data right away, and fills and sorts only the list for the
     * device language; the other list stays null until initData is asked for that language.
     */
    public RANewsFragment(Context context, String titleHeader)
    {
        app = (RAApplication) context.getApplicationContext();
        defaultLanguage = app.getDeviceSystemLanguage();
        this.titleHeader = titleHeader;
        
        if(collection == null)
        {
            collection = new CollectionTopicContent();  
            collection.setVersions(Util.getVersionsByHistory(app.getNewsHistoryDateCount(), app.getNewsFeedNumber()));
            
            List<String> topics = new ArrayList<String>();
            topics.add(TopicType.NEWS.getValue());
            collection.setTopicNames(topics);
            
            // The versions come from the app's news history date count and feed number, and the
            // app's minimum article item setting is passed along with them.
            List<ContentInfo> articleToday = Util.getArticleToday(collection.getVersions(), collection.getTopicNames(), 
                    defaultLanguage, app.getNewsMinimumArticleItem());
            ArticleHelper.getInstance().sortArticles(articleToday);
            
            if(defaultLanguage == LanguageType.ENGLISH)
                collection.setContents(articleToday);
            else
                collection.setAltContents(articleToday);
        }        
    }

    /**
     * Same setup as the constructor above, but the given contents are stored as they are, without
     * sorting, in the slot for the device language.
     */
    public RANewsFragment(Context context, List<ContentInfo> contents, String titleHeader)
    {
        app = (RAApplication) context.getApplicationContext();
        defaultLanguage = app.getDeviceSystemLanguage(); 
        this.titleHeader = titleHeader;
        
        collection = new CollectionTopicContent();  
        collection.setVersions(Util.getVersionsByHistory(app.getNewsHistoryDateCount(), app.getNewsFeedNumber()));
        
        List<String> topics = new ArrayList<String>();
        topics.add(TopicType.NEWS.getValue());
        collection.setTopicNames(topics);
        
        if(defaultLanguage == LanguageType.ENGLISH)
            collection.setContents(contents);
        else
            collection.setAltContents(contents);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Taken at creation so articles read earlier do not trigger a re-sort on the first
        // onResume.
        lastTimeIKNowUserReadArtical = System.currentTimeMillis();
        
        // The framework recreates fragments through the empty constructor, which leaves collection
        // null. In that case the collection, title and language come back from the bundle written
        // in onSaveInstanceState; here, as a recreated fragment waiting in the back stack gets no
        // onCreateView before its state is saved again.
        if(collection == null && savedInstanceState != null)
        {
            collection = (CollectionTopicContent) savedInstanceState.getSerializable(TAG);
            titleHeader = savedInstanceState.getString(TOPIC_TODAY_TITLE);
            // The language was stored as its int value, so getFromValue maps it back to the enum.
            defaultLanguage = LanguageType.getFromValue(savedInstanceState.getInt(TOPIC_DEFAULT_LANGUAGE));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(titleHeader, null, true);
        
        activity = (RAMainActivity) getActivity();
        app = (RAApplication) getActivity().getApplication();
        
        // The default task for this fragment's own callbacks; loadDataToday later swaps in a fresh
        // one for each download.
        async = new RAAsyncTask(getActivity());
        async.setAsyncTaskListener(this);
        
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ra_anim_rotation_refresh);
        
        view = inflater.inflate(R.layout.ra_today_content_layout, null);
        dividerHeight = getResources().getDimensionPixelSize(R.dimen.ra_divider_h);  
        // Order matters here: initData sets the adapter on lvToday, so the list view must exist
        // first. The navigation comes last, and for English its toggle click can lead back into
        // initData.
        initListView(view);       
        initData(defaultLanguage);
        setPanelNavigation(defaultLanguage);

        return view;
    }
    
    /**
     * The parameter shadows the field of the same name and carries the same value when called from
     * onCreateView.
     */
    private void setPanelNavigation(LanguageType defaultLanguage)
    {
        FrameLayout container = (FrameLayout) view.findViewById(R.id.ra_topic_today_container);
        
        // The bar height uses the same dimension as the layout params below, so the bar fills its
        // slot at the bottom of the container exactly.
        navigation = new RAShareNavi(activity, getResources().getDimensionPixelSize(R.dimen.ra_panel_tab_bottom_h));
        container.addView(navigation, getLayoutParams());
        
        // Sharing is hidden here, and onShareClick has no body.
        navigation.getBtnShare().setVisibility(View.GONE);
        navigation.setTabListener(this);
        
        // The toggle is clicked in code so it starts in the active state, which onToggleClick maps
        // to ENGLISH.
        if(defaultLanguage == LanguageType.ENGLISH)
            navigation.getTgbOnOff().performClick();
    }
    
    private FrameLayout.LayoutParams getLayoutParams()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.ra_panel_tab_bottom_h));
        // Full width and pinned to the bottom. Because the bar is added to the FrameLayout after
        // the list, it is drawn on top of the list's lower edge.
        params.gravity = Gravity.BOTTOM;
        params.setMargins(0, 0, 0, 0);
        return params;
    }

    @Override
    public void onShareClick()
    {
          
    }

    @Override
    public void onToggleClick(boolean isActive)
    {
        // Active means ENGLISH and inactive means INDO. initData reuses the list already held for
        // that language, or loads it if that slot is still null.
        defaultLanguage = isActive ? LanguageType.ENGLISH : LanguageType.INDO;  
        initData(defaultLanguage);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // putSerializable requires CollectionTopicContent to be Serializable; onCreate casts it
        // back under the same key.
        outState.putSerializable(TAG, collection);
        outState.putString(TOPIC_TODAY_TITLE, titleHeader);
        outState.putInt(TOPIC_DEFAULT_LANGUAGE, defaultLanguage.getValue()); 
    }
    
    /**
     * new Handler() binds to the looper of the calling thread, so this must be called from a
     * thread that has one, such as the main thread. The one-second delay keeps the rotation
     * visible briefly after a task ends.
     */
    private void stopAnimation(final ImageButton btnRef)
    {
        new Handler().postDelayed(new Runnable()
        {            
            @Override
            public void run()
            {
                // animation is loaded in onCreateView, so it can only be null if this runs before
                // the view was created.
                if(animation != null)
                    animation.cancel();
                
                btnRef.clearAnimation();                  
                
                try
                {
                    finalize();
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
    
    private void startAnimation(ImageButton btnRef)
    {
        btnRef.startAnimation(animation);
    }
    
    private void initListView(View v)
    {
        FrameLayout container = (FrameLayout) v.findViewById(R.id.ra_topic_today_container);
        int hHeader = getResources().getInteger(R.integer.ra_topic_list_header_h);
        
        // The header height is read as an integer resource and the footer height as a dimension in
        // pixels.
        lvToday = new RAListView(getActivity());
        lvToday.setHeader(hHeader);
        lvToday.setFootter(getResources().getDimensionPixelSize(R.dimen.ra_button_share_h));
        lvToday.setFooterDividersEnabled(false);
        
        container.addView(lvToday, lvToday.getParams());  
    }       
    
    /**
     * A null list means that language has not been loaded into this collection yet. It is built
     * and stored once, so later toggles reuse it until the collection is replaced. Unlike the
     * constructor path, the list built here is not sorted.
     */
    private void initData(LanguageType languageType)
    {
        List<ContentInfo> cInfo = null;
        
        if(languageType == LanguageType.ENGLISH)
            cInfo = collection.getContents();
        else
            cInfo = collection.getAltContents();
            
        if(cInfo == null)
        {
            cInfo = Util.getArticleToday(collection.getVersions(), collection.getTopicNames(), 
                    languageType, app.getNewsMinimumArticleItem());
            if(languageType == LanguageType.ENGLISH)
                collection.setContents(cInfo);
            else
                collection.setAltContents(cInfo);
        }     
        
        // A new adapter replaces the old one on every call, and sortDataAgainIfNeed sorts whatever
        // list the current adapter holds.
        adapter = new RAArticlesAdapter(getActivity(), cInfo, titleHeader);
        lvToday.setAdapter(adapter);        
        lvToday.setDivider(dividerHeight);
        adapter.notifyDataSetChanged();
        
        // lvState is set only after an onPause, so the first display keeps the default scroll
        // position. After a toggle, the saved position is applied to the other language's list.
        if (lvState != null) 
        {
            lvToday.onRestoreInstanceState(lvState);            
        } 
    }
    
    @Override
    public void onClick(View v)
    {
        // The view is cast to ImageButton, so only an ImageButton may route clicks here.
        btnRef = (ImageButton) v;
        startAnimation(btnRef);

        loadCheckVersion();     
    }
    
    @Override
    public void onPause()
    {
        super.onPause();       
        
        lvState = lvToday.onSaveInstanceState();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The check runs before the timestamp is reset. In the reverse order it would compare
        // against the current moment and miss reads made while the fragment was paused.
        sortDataAgainIfNeed();
        
        lastTimeIKNowUserReadArtical = System.currentTimeMillis();
    }
    
    private void sortDataAgainIfNeed()
    {
        if(adapter != null && doesUserHaveJustReadAnArtical())
        {
            ArticleHelper.getInstance().sortArticles(adapter.getMenuInfos());
            adapter.notifyDataSetChanged();
        }        
    }
    
    /**
     * For example, with lastTimeIKNowUserReadArtical at 1000 and a last read time of 1500, the
     * result is true and the adapter's list is sorted again; equal times give false.
     */
    private boolean doesUserHaveJustReadAnArtical()
    { 
        long readTime = ArticleHelper.getInstance().getLastReadArticleTime();
        
        return readTime > lastTimeIKNowUserReadArtical;
    }

    @Override
    public void onTaskError(String errorMessage)
    {
        // Reached only from the today-contents download started in loadDataToday, since the other
        // downloads use their own anonymous listeners.
        async.cancel(true);
        stopAnimation(btnRef);
    }

    @Override
    public void onTaskComplete(String response)
    {
        ContentCollection contents = new Gson().fromJson(response, ContentCollection.class);
        // Stored under app.getVersion(). loadCheckVersion saves the new version before starting
        // this download, so the contents are filed under the value the app holds after that save.
        Util.initContents(contents, app.getVersion());
        
        // Rebuilds the collection from storage, just like loadDataToCollection. The other
        // language's list is therefore dropped and reloaded on the next toggle.
        collection = new CollectionTopicContent();  
        collection.setVersions(Util.getVersionsByHistory(app.getNewsHistoryDateCount(), app.getNewsFeedNumber()));
        
        List<String> topics = new ArrayList<String>();
        topics.add(TopicType.NEWS.getValue());
        collection.setTopicNames(topics);
        
        List<ContentInfo> articleToday = Util.getArticleToday(collection.getVersions(), collection.getTopicNames(), 
                defaultLanguage, app.getNewsMinimumArticleItem());
        ArticleHelper.getInstance().sortArticles(articleToday);
        
        if(defaultLanguage == LanguageType.ENGLISH)
        {
            collection.setContents(articleToday);
            adapter.updatedArticles(collection.getContents(), titleHeader);
        }
        else
        {
            collection.setAltContents(articleToday);
            adapter.updatedArticles(collection.getAltContents(), titleHeader);
        }
                
        async.cancel(true);
        stopAnimation(btnRef);
    }
    
    private void loadDataToday(int version)
    {
        // The app's URL template is filled in by String.format with the version as an int.
        String url = String.format(app.getUrl(JsonType.TODAY), version); 
        
        // A task runs only once, so each download gets a new one.
        async = new RAAsyncTask(activity);
        async.setAsyncTaskListener(this);
        
        // From Honeycomb on, plain execute runs tasks one after another on a single thread. The
        // thread pool lets this download run beside the version and caching tasks.
        if(AndroidUtil.hasHoneycomb())
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
            async.execute(url);
    }
    
    private void loadCheckVersion()
    {   
        // A separate task with its own anonymous listener, so the version response never reaches
        // the fragment's onTaskComplete.
        final RAAsyncTask versionAsync = new RAAsyncTask(getActivity());
        
        versionAsync.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener()
        {
            
            @Override
            public void onTaskError(String errorMessage)
            {
                versionAsync.cancel(true);
                stopAnimation(btnRef);
            }
            
            @Override
            public void onTaskComplete(String response)
            {
                VersionInfo newVersion = new Gson().fromJson(response, VersionInfo.class);
                
                // On a changed version, the refresh animation is stopped later by the fragment's
                // onTaskComplete or onTaskError. When the version is unchanged, the list is
                // rebuilt from stored data and the animation stops at once.
                if(newVersion.getVersion() != app.getVersion())
                {
                    Util.saveVersion(newVersion);
                    app.saveVersion(response);
                    // Called after app.saveVersion, so the download uses the version the app holds
                    // after saving the raw response.
                    loadDataToday(app.getVersion());
                    
                    cachedMedias(app.getVersion());
                }
                else
                {
                    loadDataToCollection();
                    stopAnimation(btnRef);
                }
                
                // cache contents and medias of this and any missing earlier versions
                cachedContents2(newVersion.getVersion());
                // These run whether or not the version changed, starting with the fetched version
                // itself. On a change this means the same contents and media are requested
                // alongside loadDataToday and cachedMedias.
                cachedMedias2(newVersion.getVersion());
                
                versionAsync.cancel(true);
            }
            
        });
        
        String url = app.getUrl(JsonType.VERSION);
        
        if(AndroidUtil.hasHoneycomb())
            versionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
            versionAsync.execute(url);
    }
    
    /**
     * Uses adapter, so it must run on the main thread after onCreateView. ContentAsync2 reaches it
     * through runOnUiThread for that reason.
     */
    private void loadDataToCollection()
    {
        collection = new CollectionTopicContent();  
        collection.setVersions(Util.getVersionsByHistory(app.getNewsHistoryDateCount(), app.getNewsFeedNumber()));
        
        List<String> topics = new ArrayList<String>();
        topics.add(TopicType.NEWS.getValue());
        collection.setTopicNames(topics);
        
        List<ContentInfo> articleToday = Util.getArticleToday(collection.getVersions(), collection.getTopicNames(), 
                defaultLanguage, app.getNewsMinimumArticleItem());
        ArticleHelper.getInstance().sortArticles(articleToday);
        
        if(defaultLanguage == LanguageType.ENGLISH)
        {
            collection.setContents(articleToday);
            adapter.updatedArticles(collection.getContents(), titleHeader);
        }
        else
        {
            collection.setAltContents(articleToday);
            adapter.updatedArticles(collection.getAltContents(), titleHeader);
        }
    }
    
    /**
     * Downloads the media list for one version; parsing, cache clearing and storing happen off the
     * main thread in MediaAsync.
     */
    private void cachedMedias(final int version)
    {        
        final RAAsyncTask async = new RAAsyncTask(activity);
        
        async.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener()
        {
            @Override
            public void onTaskError(String errorMessage)
            {
                async.cancel(true);
                Log.i(TAG, errorMessage);
            }

            @Override
            public void onTaskComplete(String response)
            {
                // AsyncTask params here are Strings, so the version is passed as text and parsed
                // back in doInBackground.
                if(AndroidUtil.hasHoneycomb())
                    new MediaAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
                            new String[]{response, String.valueOf(version)});
                else
                    new MediaAsync().execute(new String[]{response, String.valueOf(version)});
                
                async.cancel(true);
            }
            
        });
        
        String url = String.format(app.getUrl(JsonType.MEDIA_VERSION), version);
        Log.d(TAG, url);

        if(AndroidUtil.hasHoneycomb())
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
            async.execute(url);
    }
    
    /**
     * Stores one version's media list. Util.getMediasByURL is queried inside clearMediaCache
     * before Util.initMedias stores the new list, so the comparison sees the entries held before
     * this download.
     */
    private class MediaAsync extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... response)
        {
            try
            {
                MediaCollection medias = new Gson().fromJson(response[0], MediaCollection.class);
                int version = Integer.parseInt(response[1]);
                
                clearMediaCache(medias);
                Util.initMedias(medias, version);
                
                cancel(true);
            }
            catch (Exception e)
            {
                Log.e(TAG, "MediaAsync.doInBackground - Exception", e);
            }
            
            return null;
        }
    }
    
    // drops cached images whose checksum changed for the same url
    private void clearMediaCache(MediaCollection medias)
    {
        // For each downloaded entry, every stored entry with the same URL (case ignored) is
        // checked. The first one whose md5 differs clears that URL from the image cache and ends
        // the inner loop, while a matching md5 lets the scan go on. For example, a new md5 "b"
        // against a stored "a" for the same URL clears that image once.
        List<MediaInfo> inf = medias.getResults();
        List<MediaInfo> infos = Util.getMediasByURL(inf);
        
        for(MediaInfo mi : inf)
        {
            for(int i = 0; i < infos.size(); i++)
            {
                MediaInfo _mi = infos.get(i);
                if(mi.getUrl().equalsIgnoreCase(_mi.getUrl()))
                {
                    if(!mi.getMd5().equalsIgnoreCase(_mi.getMd5()))
                    {
                        // Runs on a background thread from MediaAsync and MediaAsync2, and reaches
                        // the image cache through the activity.
                        activity.getImageCached().clearImageCache(mi.getUrl());
                        break;
                    }
                }
            }
        }   
    }
    
    /**
     * Downloads one version's contents and hands them to ContentAsync2, which stores them and may
     * start the next older version. This forms a chain of one request at a time per call.
     */
    private void cachedContents2(final int version)
    {        
        final RAAsyncTask contentAsync = new RAAsyncTask(activity);
        
        contentAsync.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener()
        {
            @Override
            public void onTaskError(String errorMessage)
            {
                contentAsync.cancel(true);
                Log.i(TAG, errorMessage); 
            }

            @Override
            public void onTaskComplete(String response)
            {
                if(AndroidUtil.hasHoneycomb())
                    new ContentAsync2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
                            new String[]{response, String.valueOf(version)});
                else
                    new ContentAsync2().execute(new String[]{response, String.valueOf(version)});
                
                contentAsync.cancel(true);
            }
            
        });
        
        String url = String.format(app.getUrl(JsonType.TODAY), version);
        Log.d(TAG, url);

        if(AndroidUtil.hasHoneycomb())
            contentAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
            contentAsync.execute(url);
    }
    
    /**
     * Stores one version's contents, then finds the floor. For example, app version 10 with 3
     * latest versions gives a floor of 7, while app version 2 with 3 gives -1, which is not above
     * zero, so the floor stays 1.
     */
    private class ContentAsync2 extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... response)
        {
            try
            {                
                ContentCollection content = new Gson().fromJson(response[0], ContentCollection.class);
                int version = Integer.parseInt(response[1]);
                
                Util.initContents(content, version);
                
                int minVersion = 1;
                
                if(app.getVersion() - app.getNumberOfLatestVersion() > 0)
                    minVersion = app.getVersion() - app.getNumberOfLatestVersion();
                
                // fetch the newest older version that isn't stored yet
                for(int i = version - 1; i >= minVersion; i--)
                {
                    Log.i(TAG, String.format("calling ContentAsync %d of %d", i, minVersion));
                    // Looping down from version - 1, the first version not stored gets a
                    // VersionInfo with a null date saved before its download is requested. The
                    // break keeps each run to one new request, and the next run continues the
                    // walk.
                    if(!Util.isVersionExisted(i))
                    {
                        Util.saveVersion(new VersionInfo(i, null));
                        cachedContents2(i);
                        break;
                    }
                }
                
                // True only for the version just above the floor, for example version 8 when the
                // floor is 7. That run logs the stored versions and rebuilds the list on the UI thread.
                if(version - 1 == minVersion)
                {
                    testVersion();
                    // loadDataToCollection touches the adapter, so it is posted to the main thread
                    // instead of running here.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadDataToCollection();
                        }
                    });
                }
                
                cancel(true);
            }
            catch (Exception e)
            {
                Log.e(TAG, "ContentAsync.doInBackground - Exception", e);
            }
            
            return null;
        }
    }
    
    /**
     * Logs each stored version, with entries after the first joined by " - ", giving a line such
     * as " v: 8 d: X - v: 7 d: Y", and then logs the latest version on its own line.
     */
    private void testVersion()
    {
        List<VersionInfo> vInfos = Util.getAllVersion();
        StringBuilder sb = new StringBuilder();
        
        for(VersionInfo v : vInfos)
        {
            if(sb.length() > 0)
                sb.append(String.format(" - v: %s d: %s", String.valueOf(v.getVersion()), v.getDate()));
            else
                sb.append(String.format(" v: %s d: %s", String.valueOf(v.getVersion()), v.getDate()));
        }
        
        Log.i(TAG, String.format("AppVersion result: %s", sb.toString()));
        
        VersionInfo latest = Util.getLatestVersion();
        // %d takes the version as a number here, whereas the loop above converts it to a String
        // for %s.
        Log.i(TAG, String.format("AppVersion Latest: v: %d d: %s", latest.getVersion(), latest.getDate()));
    }
    
    /**
     * Same as cachedMedias, except the response goes to MediaAsync2, which continues back through
     * older versions.
     */
    private void cachedMedias2(final int version)
    {
        final RAAsyncTask async = new RAAsyncTask(activity);
        
        async.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener()
        {
            @Override
            public void onTaskError(String errorMessage)
            {
                async.cancel(true);
                Log.i(TAG, errorMessage);
            }

            @Override
            public void onTaskComplete(String response)
            {
                if(AndroidUtil.hasHoneycomb())
                    new MediaAsync2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
                            new String[]{response, String.valueOf(version)});
                else
                    new MediaAsync2().execute(new String[]{response, String.valueOf(version)});
                
                async.cancel(true);
            }
            
        });
        
        String url = String.format(app.getUrl(JsonType.MEDIA_VERSION), version);
        Log.d(TAG, url);

        if(AndroidUtil.hasHoneycomb())
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        else
            async.execute(url);
    }
    
    /**
     * Uses the same floor as ContentAsync2 but checks Util.isVersionExistedMedia. It saves no
     * VersionInfo before requesting the next version and never rebuilds the list.
     */
    private class MediaAsync2 extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... response)
        {
            try
            {
                MediaCollection medias = new Gson().fromJson(response[0], MediaCollection.class);
                int version = Integer.parseInt(response[1]);
                
                clearMediaCache(medias);
                Util.initMedias(medias, version);
                
                int minVersion = 1;
                
                if(app.getVersion() - app.getNumberOfLatestVersion() > 0)
                    minVersion = app.getVersion() - app.getNumberOfLatestVersion();
                
                for(int i = version - 1; i >= minVersion; i--)
                {
                    Log.i(TAG, String.format("calling MediaAsync %d of %d", i, minVersion));
                    if(!Util.isVersionExistedMedia(i))
                    {
                        cachedMedias2(i);
                        break;
                    }
                }
                
                cancel(true);
            }
            catch (Exception e)
            {
                Log.e(TAG, "MediaAsync.doInBackground - Exception", e);
            }
            
            return null;
        }
    }
}
