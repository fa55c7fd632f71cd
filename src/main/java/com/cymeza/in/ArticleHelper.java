/*
 * Records, in a private preferences file, when each article was last read and orders article lists
 * by that time. ArticleHelper is a single lazily created instance. init must be given a Context
 * before any read, mark or sort call, because those calls use the preferences handle it opens.
 * markReadTime stamps both the article's own key and a shared last-read key, and
 * getLastReadArticleTime returns that shared key. sortArticles puts never-read articles (time 0)
 * first, then the least recently read.
 */
package com.cymeza.in;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cymeza.in.lib.model.ContentInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArticleHelper {

    private static final String ARTICLES_READ_TIME = "articles_read_time.pref";
    SharedPreferences pref;

    private ArticleHelper() {
    }

    private static ArticleHelper sArticleUtil;

    public static ArticleHelper getInstance() {
        if (sArticleUtil == null) {
            sArticleUtil = new ArticleHelper();
        }
        return sArticleUtil;
    }

    public long getReadTime(String artId) {
        return pref.getLong(artId, 0);
    }
    private static final String LAST_READ_TIME_KEY = "000000000_abcdef_aabbccddeeff";
    public void markReadTime(String artId) {
        Editor editor = pref.edit();
        long readTime = System.currentTimeMillis();
        editor.putLong(artId, readTime);
        editor.putLong(LAST_READ_TIME_KEY, readTime);
        editor.commit();
    }

    public void init(Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(ARTICLES_READ_TIME, Context.MODE_PRIVATE);
        }
    }

    public void sortArticles(List<ContentInfo> contents) {
        if (contents != null && contents.size() > 0) {
            Comparator<ContentInfo> comparator = new Comparator<ContentInfo>() {

                @Override
                public int compare(ContentInfo lhs, ContentInfo rhs) {
                    long lreadTime = getReadTime(lhs.getNodeId());
                    long rreadTime = getReadTime(rhs.getNodeId());
                    if (lreadTime < rreadTime) {
                        return -1;
                    } else if (lreadTime > rreadTime) {
                        return 1;
                    }
                    // When read times are equal, for example two unread articles both at 0,
                    // lastUpdated is compared from rhs to lhs, so the newer article sorts first.
                    return rhs.getLastUpdated().compareTo(lhs.getLastUpdated());
                }
            };
            Collections.sort(contents, comparator);
        }
    }

    public long getLastReadArticleTime() {
        return pref.getLong(LAST_READ_TIME_KEY, 0);
    }
}
