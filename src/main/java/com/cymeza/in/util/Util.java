/*
 * A static facade that forwards content, media, question and version queries to a single
 * IDBHelper. Article lookups are also enriched with video URLs. Besides the database, it keeps two
 * process-wide caches: questions keyed by node id and Drawables keyed by resource id. Each cache
 * is guarded by synchronizing on its own map. initDBHelper must run before any database method,
 * because every one of them dereferences dbHelper.
 */
package com.cymeza.in.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.cymeza.in.R;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.db.DBHelper;
import com.cymeza.in.lib.db.IDBHelper;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.MediaCollection;
import com.cymeza.in.lib.model.MediaInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.ResourcesInfo;
import com.cymeza.in.lib.model.VersionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
	static final String TAG = Util.class.getSimpleName();
	/**
	 * Created once by initDBHelper and shared by all the static methods below.
	 */
	private static IDBHelper dbHelper;
	/**
	 * It can hold null values: a node id that the database returns no question for is cached as
	 * null and not queried again.
	 */
	final static Map<String, QuestionInfo> questionByNode = new HashMap<String, QuestionInfo>();
	final static Map<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();

	public static void initDBHelper(final Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * The database is treated as present once it holds at least one version record.
	 */
	public static boolean isDBExisted() {
		return dbHelper.getLatestVersion() != null;
	}

	public static VersionInfo getLatestVersion() {
		return dbHelper.getLatestVersion();
	}

	public static void saveVersion(final VersionInfo versionInfo) {
		dbHelper.saveVersion(versionInfo);
	}

	public static List<VersionInfo> getAllVersion() {
		return dbHelper.getAllVersion();
	}

	public static void initContents(ContentCollection collections,
			int newVersionId) {
		dbHelper.initContents(collections, newVersionId);
	}

	public static void initMedias(MediaCollection collections,
			int newVersionId) {
		dbHelper.initMedias(collections, newVersionId);
	}

	public static List<MediaInfo> getMediasByURL(List<MediaInfo> medias) {
		return dbHelper.getMediasByURL(medias);
	}

	/**
	 * The first entry in the resources' video list is itself a lead key. Its content row is looked
	 * up and that row's url becomes this article's video. For example, videos ["v1"] causes a
	 * lookup of "v1", and its url is copied into setVideo. If that lookup finds nothing, the video
	 * is left unchanged.
	 */
	public static ContentInfo getContentByLead(Context context,
			String leadContent) {
		ContentInfo info = dbHelper.getContentByLead(leadContent);
		if (info != null) {
			ResourcesInfo resources = info.getResources();
			if (resources != null)
				if ((resources.getVideos() != null)
						&& (resources.getVideos().length > 0)) {
					String v = info.getResources().getVideos()[0];
					ContentInfo vinfo = dbHelper.getContentByLead(v);
					if (vinfo != null)
						info.setVideo(vinfo.getUrl());
				}

		}
		return info;
	}

	/**
	 * Applies the same first-video resolution to each related article. This costs one extra query
	 * per article that has videos. Null items in the list are skipped and still returned.
	 */
	public static List<ContentInfo> getContentByLead(List<String> relatedArticles) {
		List<ContentInfo> contents = dbHelper.getRelatedContentByList(relatedArticles);
		for (ContentInfo info : contents) {
			if (info != null) {
				ResourcesInfo resources = info.getResources();
				if (resources != null)
					if ((resources.getVideos() != null)
							&& (resources.getVideos().length > 0)) {
						String v = info.getResources().getVideos()[0];
						ContentInfo vinfo = dbHelper.getContentByLead(v);
						if (vinfo != null)
							info.setVideo(vinfo.getUrl());
					}

			}
		}
		return contents;
	}

	public static List<QuestionInfo> getQuestionToday(Context mContext) {

		return dbHelper.getQuestionToday(null, null);

	}

	public static List<QuestionInfo> getQuestionTodayDefault(int versions) {

		return dbHelper.getQuestionTodayDefault(versions, null);

	}

	public static List<ContentInfo> getArticleToday(String[] versions,List<String> lstTopics,
			LanguageType languageType, int inCount) {
		return dbHelper.getArticleToday(versions, lstTopics, languageType, inCount);
	}

	public static List<QuestionInfo> getQuestionsByKey(String[] versionIds,
			TopicType topicType) {
		return dbHelper.getQuestionsByKey(versionIds, topicType);
	}

	/**
	 * Memoizes by nodeId only. The lock is held during the database query, so concurrent callers
	 * wait for it and then share the result. If the query throws, nothing is stored and null is
	 * returned, so the next call queries again.
	 */
	public static QuestionInfo getQuestionsByNodeId(Integer versionId,
			String nodeId) {
		synchronized (questionByNode) {
			if (!questionByNode.containsKey(nodeId)) {
				try {
					QuestionInfo q = dbHelper.getQuestionsByNodeId(nodeId);
					questionByNode.put(nodeId, q);
				} catch (Exception e) {
					Log.e(TAG, "Error Init Today Contents", e);
				}
			}
			return questionByNode.get(nodeId);
		}
	}

	public static List<ContentInfo> getRelatedContentByResource(String[] versions,TopicType topicType,ResourcesType resourcesType,LanguageType languageType) {
		return  dbHelper.getRelatedContentByResource(versions, topicType,resourcesType,languageType);
	}

	public static List<ContentInfo> getRelatedContentByResource(String[] versions,List<String> lstTopics,ResourcesType resourcesType,LanguageType languageType) {
		return  dbHelper.getRelatedContentByResource(versions, lstTopics,resourcesType,languageType);
	}

	public static List<ContentInfo> getRelatedContentByQuestionId(String questionID,ResourcesType resourcesType,LanguageType languageType) {
		return  dbHelper.getRelatedContentByQuestionId(questionID, resourcesType,languageType);
	}

	public static QuestionInfo getQuestionAnwered(Long qId) {
		return  dbHelper.getQuestionAnwered(qId);
	}
	public static void setQuestionReplies(QuestionInfo q) {
		dbHelper.setQuestionReplies(q);
	}
	public static void setQuestionsReplies(List<QuestionInfo> qs){
		dbHelper.setQuestionsReplies(qs);
	}
	public static List<QuestionInfo> getListQuizByTopics(String[] versions, List<String> lstTopics) {
		return dbHelper.getListQuizByTopics(versions, lstTopics);
	}
	public static List<ContentInfo> getListArticlesByTopics(String[] versions, List<String> lstTopics, LanguageType languageType) {
		return dbHelper.getListArticlesByTopics(versions, lstTopics, languageType);
	}
	public static List<ContentInfo> getListArticlesByTopics(String[] versions, TopicType topic, LanguageType languageType) {
		return dbHelper.getListArticlesByTopics(versions,topic,languageType);
	}
	public static boolean isVersionExisted(Integer currentVersionId) {
		// String.valueOf turns a null id into the text "null" rather than throwing.
		return dbHelper.isVersionExisted(String.valueOf(currentVersionId));
	}
	public static boolean isVersionExistedMedia(Integer currentVersionId) {
		return dbHelper.isVersionExistedMedia(String.valueOf(currentVersionId));
	}
	public static String[] getVersionsByHistory(
			Integer historyDateCount, Integer maxFeedNumber) {
		return dbHelper.getVersionsByHistory(historyDateCount, maxFeedNumber);

	}

	/**
	 * Loads all the listed drawables up front. The lock is taken for each put, not for the whole
	 * loop. ra_btn_answer_sel appears twice, so the second put replaces the same entry and the map
	 * ends up with eight keys.
	 */
	public static void initButtonDrawable(Context context) {
		int[] idArr = new int[] {
				R.drawable.ra_btn_ans_correct_selector,
				R.drawable.ra_btn_ans_wrong_selector,
				R.drawable.ra_btn_correct_answer_on,
				R.drawable.ra_btn_answer_sel,
				R.drawable.ra_btn_incorrect_answer,
				R.drawable.ra_btn_answer_sel,
				R.drawable.ra_img_correct_unlock,
				R.drawable.ra_img_correct,
				R.drawable.ra_answer_wrong
		};
		for(int id : idArr) {
			Drawable draw = context.getResources().getDrawable(id);
			synchronized (drawables) {
				drawables.put(id, draw);
			}
		}
	}

	/**
	 * Loads and caches on the first request for an id. Every later caller gets the same Drawable
	 * object. If loading fails, nothing is cached and null is returned, so the next call tries
	 * again.
	 */
	public static Drawable getDrawables(final Context ct, int id) {
		synchronized (drawables) {
			if (!drawables.containsKey(id)) {
				try {
					Drawable draw = ct.getResources().getDrawable(id);
					drawables.put(id, draw);
				} catch (Exception e) {
					Log.e(TAG, "getDrawables - Exception", e);
				}
			}
			return drawables.get(id);
		}
	}
}
