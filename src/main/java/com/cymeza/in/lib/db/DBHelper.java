/*
 * Stores and reads quiz questions, related content, media records and version numbers in four
 * tables of the DB singleton. Model objects are turned into ContentValues and back, and nested
 * lists and objects are held as Gson JSON strings. Writers tag each row with a version string, and
 * readers filter by lists of versions through OR chains of "col=?" placeholders whose argument
 * arrays must match those placeholders in order. A question or content node can be stored under
 * several versions, so most readers keep one row per id, the one with the greatest lastUpdated,
 * and then sort newest first. Article and resource lookups take two steps: question rows give lead
 * content node ids, which are then resolved in relatedContent, while answer states are also cached
 * in memory in userScore.
 */
package com.cymeza.in.lib.db;

import android.content.ContentValues;
import android.content.Context;

import com.cymeza.in.lib.AnswerType;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.AnswersInfo;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.MediaCollection;
import com.cymeza.in.lib.model.MediaInfo;
import com.cymeza.in.lib.model.MetadataInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.RaTopic;
import com.cymeza.in.lib.model.ResourcesInfo;
import com.cymeza.in.lib.model.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class DBHelper implements IDBHelper {
	/**
	 * Shared instance from DB.getInstance; every query, insert, update and delete in this class
	 * goes through it.
	 */
	private DB dbHelper;
	/**
	 * Maps questionId to a QuestionInfo so getQuestionAnwered can answer without touching the
	 * database. The constructor fills it with questions answered RIGHT or WRONG,
	 * updateAnswerQuestion puts each updated object here whatever its answered value, and
	 * deleteAllTable replaces it with an empty map.
	 */
	private HashMap<String, QuestionInfo> userScore;
	
	/**
	 * The DB instance must be set before getQuestionsWithAnswer runs, since that query goes
	 * through it. When one questionId is stored under several versions, each of its answered rows
	 * is put in turn, and the last row the query returns is the one kept.
	 */
	public DBHelper(Context context) {
		dbHelper = DB.getInstance(context);
        List<QuestionInfo> infos = getQuestionsWithAnswer();
        userScore = new HashMap<String, QuestionInfo>();
        for (QuestionInfo q : infos) {
        	userScore.put(q.getId(), q);
        }
	}
	
	/**
	 * Used only by the answer-shuffling comparator in convertToContentValues. As a field
	 * initializer it runs before the constructor body, even though it appears after the
	 * constructor.
	 */
	private final Random random = new Random();
	
	public void deleteAllTable(){
		// The cache is cleared along with the tables, so getQuestionAnwered returns nothing for
		// questions that no longer exist.
		userScore = new HashMap<String, QuestionInfo>();
		deleteAllQuestion();
		deleteAllMedia();
		deleteAllRelatedContent();
		deleteAllVersion();
	}

	@Override
	public void saveVersion(VersionInfo versionInfo) {
		// Finds rows that already hold this version number, so that a repeated save replaces them
		// instead of adding a second row for the same version.
		ArrayList<ContentValues> existing = 
				dbHelper.queryWithAndCondition("version",
				DB.COLS_VERSION,
				new String[]{"lastVersion"},
				new String[]{String.valueOf(versionInfo.getVersion())});
		if (existing != null && existing.size() > 0) {
			// Builds one "lastVersion=?" term per matching row, all bound to the same value. For
			// example, two rows of version 12 give "lastVersion=? OR lastVersion=?" with arguments
			// {"12","12"}, and both are deleted before the insert below.
			String whereCondition = "";
			String[] lastVersions = new String[existing.size()];
			for (int i = 0; i < existing.size(); i++) {
				if (whereCondition.length() > 0) {
					whereCondition += " OR ";
				}
						whereCondition += String.format("%s=?",
								"lastVersion");
						lastVersions[i] = existing.get(i).getAsString(
								"lastVersion");				
			}
			dbHelper.delete("version", whereCondition, lastVersions);
		}
		ContentValues values = convertToContentValues(versionInfo);
		dbHelper.insert("version", values);
	}

	@Override
	public void deleteAllVersion() {
		dbHelper.delete("version", null, null);
	}

	@Override
	public VersionInfo getLatestVersion() {
		// Starts from version -1, so an empty table yields a VersionInfo with -1 rather than null;
		// getVersionsByHistory and getQuestionToday then work with -1.
		VersionInfo info = new VersionInfo();
		info.setVersion(-1);
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("version",DB.COLS_VERSION,null,null,null);
		if (contentValues != null && contentValues.size() > 0) {
			// Keeps the row with the highest version. Because of the -1 start, any stored version
			// of 0 or more replaces the start value, and on equal versions the earlier row stays.
			for (ContentValues c : contentValues) {
				VersionInfo inf = (VersionInfo) 
						convertContentValuesToObj(c, "version");
				if (info == null){
					info = inf;
				}else if (info.getVersion() < inf.getVersion()){
					info = inf;
				}
			}
		} 
		return info;
	}

	@Override
	public List<VersionInfo> getAllVersion() {
		List<VersionInfo> infos = new ArrayList<VersionInfo>();
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("version",DB.COLS_VERSION,null,null,null);
		if (contentValues != null && contentValues.size() > 0) {
			for (ContentValues c : contentValues) {
				VersionInfo inf = (VersionInfo) 
						convertContentValuesToObj(c, "version");
				// A converted row is added only if the inner loop finds no kept entry whose
				// getVersion() compares equal with ==; the first such row seen is the one that
				// stays.
				boolean is_exsited = false;
				for(VersionInfo inf2 : infos){
					if (inf.getVersion() == inf2.getVersion()){
						is_exsited = true;
						break;
					}
				}
				if (!is_exsited){
					infos.add(inf);
				}
			}
			// Sorted highest version first. getVersionsByHistory depends on this order, because it
			// stops at the first version whose date matches.
			Collections.sort(infos, new CompareVersion());
		}
		return infos;
	}

	/**
	 * Returns the version codes from the version dated historyDateCount days
	 * back (GMT) up to the latest version. If no version has that date, returns
	 * at most maxFeedNumber versions counting down from the latest one.
	 */
	@Override
	public String[] getVersionsByHistory(Integer historyDateCount,
			Integer maxFeedNumber) {
		List<String> versions = new ArrayList<String>();
		// This is the latest stored version, or -1 when the version table is empty, and it is the
		// top of every range returned below.
		final int todayVersion = getLatestVersion().getVersion();
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Moves back historyDateCount - 1 days so that the window includes today. With
		// historyDateCount 7 and a GMT date of the 10th, the start day is the 4th.
		ca.add(Calendar.DATE, 1-historyDateCount);
        ca.set(Calendar.MILLISECOND, 0);  
        // With AM_PM set to AM, HOUR 0 means midnight, so firstDay is 00:00:00.000 GMT of the start
        // day.
        ca.set(Calendar.HOUR, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.AM_PM, Calendar.AM);
		Date firstDay = ca.getTime();
		// The start instant as an epoch-millisecond string, which is compared below by string
		// equality with each version's normalised date.
		String lFirstDay = String.valueOf(firstDay.getTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stored dates are parsed in GMT to match the calendar, so a date string and firstDay use
		// the same day boundaries.
		format.setTimeZone(ca.getTimeZone());
		int firstVersion = -1;
		List<VersionInfo> allVersions = getAllVersion();
		for (int i = 0 ; i < allVersions.size();i++) {
			VersionInfo vi = allVersions.get(i);
			try {
				// The stored date is GMT and has no milliseconds. After the time fields are zeroed
				// in GMT, a version matches only when its epoch milliseconds equal firstDay's
				// exactly. Rows that fail to parse are logged and skipped.
				Date date = format.parse(vi.getDate());
				if (date!=null){
					// Reuses ca for normalising. firstDay and lFirstDay were captured above, so
					// changing the calendar here does not move the window start.
					ca.setTime(date);
					ca.set(Calendar.HOUR_OF_DAY, 0);
					ca.set(Calendar.MINUTE, 0);
					ca.set(Calendar.SECOND, 0);
					date = ca.getTime();
				}
				if (String.valueOf(date.getTime()).equalsIgnoreCase(lFirstDay)){
					firstVersion = vi.getVersion();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Lists every integer from todayVersion down to firstVersion, not only the stored
		// versions. With latest 20 and a date match at version 15, the result is
		// "20","19",...,"15".
		if (firstVersion>0) {
			for (int i = todayVersion; i >= firstVersion;i--){
				versions.add(String.valueOf(i));
			}
		}
		// Fallback when no stored date equals the start day: take maxFeedNumber versions ending at
		// the latest. With latest 20 and maxFeedNumber 7, firstVersion is 14 and the result is 20
		// down to 14. With latest 5 it is 5 down to 1. With an empty table (latest -1) the loop
		// never runs and an empty array is returned.
		if (versions.size() == 0){
			if (todayVersion > maxFeedNumber){
				firstVersion = todayVersion  - maxFeedNumber + 1;
			}else{
				firstVersion = 1;
			}
			for (int i = todayVersion; i >= firstVersion;i--){
				versions.add(String.valueOf(i));
			}
		}
		return versions.size() > 0 ? versions.toArray(new String[versions.size()]) : new String[0];
	}

	@Override
	public void addMedia(MediaInfo mediaInfo, String version) {
		ContentValues values = convertToContentValues(mediaInfo);
		// The version goes in its own column next to the fields from convertToContentValues, which
		// writes no version for media.
		values.put("version", version);
		dbHelper.insert("media", values);
	}

	@Override
	public boolean isMediaExisted(MediaInfo mediaInfo) {
		// Matches the url exactly, unlike deleteMedia and getMedia, which match by prefix.
		ArrayList<ContentValues> contentValues = dbHelper.queryDistinct(
				"media", DB.COLS_MEDIA,
				String.format("%s=?", "url"), new String[] { mediaInfo.getUrl() },
				null);	
		return contentValues!= null && contentValues.size() >0;
	}

	@Override
	public void deleteAllMedia() {
		dbHelper.delete("media", null, null);
	}

	@Override
	public void deleteMedia(String url) {
		// Matches by prefix through LIKE, so deleting "img/a" also removes "img/a2", and any % or
		// _ inside the url acts as an SQL wildcard.
		dbHelper.delete("media", String.format("%s LIKE ?", "url"),
				new String[] { url + "%" });
	}

	@Override
	public MediaInfo getMedia(String url) {
		// Returns null when no row's url starts with the given url. When several rows match, only
		// the first row the query returns is converted.
		MediaInfo info = null;
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("media",DB.COLS_MEDIA,
						String.format("%s LIKE ?", "url"),
						new String[] { url + "%" } ,null);
		if (contentValues != null && contentValues.size() > 0) {
			ContentValues first = contentValues.get(0);
			info = (MediaInfo) 
					convertContentValuesToObj(first, "media");
		}
		return info;
	}
	
	@Override
	public void deleteAllQuestion() {
		dbHelper.delete("questions", null, null); 
	}

	@Override
	public void addQuestion(QuestionInfo info, String version) {
		// check for available question
		ContentValues values = convertToContentValues(info);
		values.put("version", version);
		// Inserts only when deleteQuestionIfExisted reports that no stored row has this version or
		// a newer one. Integer.valueOf throws NumberFormatException for a non-numeric version
		// string.
		if (deleteQuestionIfExisted(info.getId(), Integer.valueOf(version))){
			dbHelper.insert("questions", values);
		}	
	}
	
	/**
	 * Removes the stored rows of this question whose version is lower than versionId. It returns
	 * true only when no stored row was equal or higher, or when none existed. For stored versions
	 * 3 and 5, a new version 6 deletes both and returns true; a new version 5 still deletes
	 * version 3 but returns false, so the caller skips the insert.
	 */
	private boolean deleteQuestionIfExisted(String questionId,
			int versionId) {
		Boolean result = false;

		List<QuestionInfo> qs = getQuestions(questionId);
		if (qs.size() > 0) {
			List<String> ids = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			boolean isVersionIdLargerThanDatabaseId = true;
			for (QuestionInfo q : qs) {
				int cVersion = Integer.valueOf(q.getVersion());

				if (cVersion < versionId) {

					// Each older row is matched by its question id and version pair, giving
					// "(questionId=? AND version=?) OR (...)". ids receives the two arguments per
					// row in the same order as the placeholders.
					StringBuilder sb2 = new StringBuilder();
					sb2.append(String.format("%s=?", "questionId"));
					sb2.append(" AND ");
					sb2.append(String.format("%s=?", "version"));

					if (sb.length() > 0) {
						sb.append(" OR ");
					}
					sb.append(String.format("(%s)", sb2.toString()));

					ids.add(q.getId());
					ids.add(q.getVersion());

				} else {
					isVersionIdLargerThanDatabaseId = false;
				}
			}
			// delete
			if (sb.length() > 0) {
				dbHelper.delete("questions", sb.toString(),
						ids.toArray(new String[ids.size()]));
				result = true;
			}

			if (!isVersionIdLargerThanDatabaseId) {
				result = false;
			}

		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isQuestionExisted(QuestionInfo info) {
		// Only the questionId column is fetched, because the result depends only on whether any
		// row has this id.
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("questions", new String[]{"questionId"},
						String.format("%s=?",
								"questionId"), new String[] { info.getId() },
						null);
		return contentValues != null && contentValues.size() > 0 ? true : false;
	}

	/**
	 * A question may be stored under several versions. This returns the first row the query gives,
	 * or null when none exists.
	 */
	@Override
	public QuestionInfo getQuestion(String questionId) {
		QuestionInfo info = null;
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
						String.format("%s=?", "questionId"),
						new String[] { questionId } ,null);
		if (contentValues != null && contentValues.size() > 0) {
			ContentValues first = contentValues.get(0);
			info = (QuestionInfo) 
					convertContentValuesToObj(first, "questions");
		}
		return info;
	}

	/**
	 * Converts every stored row of this question id, one per stored version, into its own
	 * QuestionInfo. Returns an empty list when none exists.
	 */
	@Override
	public List<QuestionInfo> getQuestions(String questionId) {
		List<QuestionInfo> infos = new ArrayList<QuestionInfo>();
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
						String.format("%s=?", "questionId"),
						new String[] { questionId } ,null);
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				QuestionInfo info = (QuestionInfo) 
						convertContentValuesToObj(first, "questions");
				infos.add(info);
			}
		}
		return infos;
	}
	
	@Override
	public boolean isVersionExisted(String version) {
		// Null or empty input returns false without running a query.
		if (version == null || version.isEmpty()){
			return false;
		}	
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
						String.format("%s=?",
								"version"), new String[] {version},
						null);
		return contentValues != null && contentValues.size() > 0 ? true : false;
	}
	
	@Override
	public boolean isVersionExistedMedia(String version) {
		if (version == null || version.isEmpty()){
			return false;
		}	
		// Checks the media table rather than questions, so a version can be present in one table
		// and absent from the other.
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("media", DB.COLS_MEDIA,
						String.format("%s=?",
								"version"), new String[] {version},
						null);
		return contentValues != null && contentValues.size() > 0 ? true : false;
	}
	
	@Override
	public void deleteAllRelatedContent() {
		dbHelper.delete("relatedContent", null, null);
	}

	@Override
	public void addRelatedContent(ContentInfo contentInfo, String version) {
		ContentValues values = convertToContentValues(contentInfo);
	    // Rows are appended without checking for an existing nodeId, so a node that is saved again
	    // gets another row. Readers such as getRelatedContent choose among those rows by
	    // lastUpdated.
	    values.put("version", version);
		dbHelper.insert("relatedContent", values);
	}

	@Override
	public boolean isContentExisted(ContentInfo contentInfo) {
		// Matches by nodeId alone, across all versions.
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("relatedContent", DB.COLS_RELATED_COTENT,
						String.format("%s=?",
								"nodeId"), new String[] {contentInfo.getNodeId()},
						null);
		return contentValues != null && contentValues.size() > 0 ? true : false;
	}

	@Override
	public ContentInfo getRelatedContent(String nodeID) {
		ContentInfo info = null;
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("relatedContent",DB.COLS_RELATED_COTENT,
						String.format("%s=?", "nodeId"),
						new String[] { nodeID } ,null);
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				ContentInfo inf2 = (ContentInfo) 
						convertContentValuesToObj(first, "relatedContent");
				// Keeps the row with the greatest lastUpdated among all rows for this node, and on
				// a tie the earlier row stays. lastUpdated must hold a number, since Long.valueOf
				// throws otherwise.
				if (info != null) {
					Long update1 = Long.valueOf(info.getLastUpdated());
					Long update2 = Long.valueOf(inf2.getLastUpdated());
					if (update1 < update2) {
						info = inf2;
					}
				} else {
					info = inf2;
				}
			}
		}
		return info;
	}
	
	/**
	 * Maps each supported model type to its table's columns, and callers add the version column.
	 * An object of any other type yields empty ContentValues. Nested lists and objects become Gson
	 * JSON, and a null one is stored as an empty string, which Gson reads back as null in
	 * convertContentValuesToObj.
	 */
	private ContentValues convertToContentValues(Object obj){
		ContentValues contentValues = new ContentValues(); 
		if (obj instanceof VersionInfo){
			VersionInfo info = (VersionInfo) obj;
			contentValues.put("lastVersion", info.getVersion());
			contentValues.put("lastDate", info.getDate());
		}else if (obj instanceof MediaInfo){
			MediaInfo info = (MediaInfo) obj;
			contentValues.put("url", info.getUrl());
			contentValues.put("lastUpdated", info.getLastUpdated());
			contentValues.put("md5", info.getMd5());
		}else if (obj instanceof QuestionInfo){
			QuestionInfo info = (QuestionInfo) obj;
			contentValues.put("questionId", info.getId());
			contentValues.put("questionTitle", info.getTitle());
			contentValues.put("lastUpdated", info.getUpdated());
			contentValues.put("questionEnglish", info.getQuestionEng());
			contentValues.put("questionAlt", info.getQuestionAlt());
			contentValues.put("leadRelatedContent", info.getLeadRelatedContentEng());
			contentValues.put("leadRelatedContentAlt", info.getLeadRelatedContentAlt());
			contentValues.put("imageTitle", info.getImageTitle());
			contentValues.put("imageAltText", info.getImageAltText());
			contentValues.put("image", info.getImage());
			contentValues.put("appTopics", info.getTopics() != null ? 
					new Gson().toJson(info.getTopics()) : "");
			contentValues.put("raTopics", info.getRaTopics() != null ? 
					new Gson().toJson(info.getRaTopics()) : "");
			List<AnswersInfo> ans = info.getAnswers();
			// With at least two answers, the first is flagged correct and the second not, before
			// shuffling. The flags stay with each answer object, so the correct one can still be
			// found after the order changes. Answers beyond the second keep whatever flag they
			// already had.
			if (ans != null && ans.size() > 1){
				ans.get(0).setCorrected(true);
				ans.get(1).setCorrected(false);
			}
			// random order for the answers
			if (ans != null) Collections.sort(ans, new Comparator<AnswersInfo>() {
				@Override
				public int compare(AnswersInfo lhs, AnswersInfo rhs) {
					// nextInt(3001) % 2 gives 0 or 1, so each comparison returns 0 or -1 at random
					// and the sort leaves the answers in a random order.
					return 0 - random.nextInt(3000 + 1) % 2;
				}
			});
			contentValues.put("answers", ans != null ? 
					new Gson().toJson(ans) : "");
			contentValues.put("relatedContent", info.getRelatedContent() != null ? 
					new Gson().toJson(info.getRelatedContent()) : "");
			// The answered state is stored as an integer, and CompareQuestion and
			// getQuestionsWithAnswer compare it with AnswerType values.
			contentValues.put("answered", Integer.valueOf(info.getAnswered()));
		}
		else if (obj instanceof ContentInfo){
			ContentInfo info = (ContentInfo) obj;
			contentValues.put("nodeId", info.getNodeId());
			contentValues.put("title", info.getTitle());
			contentValues.put("teaser", info.getTeaser());
			contentValues.put("text", info.getText());
			contentValues.put("lastUpdated", info.getLastUpdated());
			contentValues.put("type", info.getType());
			contentValues.put("url", info.getUrl());
			contentValues.put("imageTitle", info.getImageEngTitle());
			contentValues.put("imageAltText", info.getImageAltText());
			contentValues.put("image", info.getImage());
			contentValues.put("metaData", info.getMetadata() != null ? 
					new Gson().toJson(info.getMetadata()): "");
			contentValues.put("resources", info.getResources() != null ? 
					new Gson().toJson(info.getResources()): "");
		}	
		return contentValues;
	}
	
	/**
	 * Reverses convertToContentValues, with the branch chosen by table name ignoring case. An
	 * unknown table name returns null. Question and related content rows also get their version
	 * column back, but version and media rows do not carry one.
	 */
	private Object convertContentValuesToObj(ContentValues cv,String table){
		Object obj = null;
		if (table.equalsIgnoreCase("version")){
			VersionInfo info = new VersionInfo();
			obj = info;
			// lastVersion is read as a string and then parsed, so a null or non-numeric value
			// throws here.
			info.setVersion(Integer.valueOf(cv.getAsString("lastVersion")));
			info.setDate(cv.getAsString("lastDate"));
		}else if (table.equalsIgnoreCase("media")){
			MediaInfo info = new MediaInfo();
			obj = info;
			info.setUrl(cv.getAsString("url"));
			info.setLastUpdated(cv.getAsString("lastUpdated"));
			info.setMd5(cv.getAsString("md5"));
		}else if (table.equalsIgnoreCase("questions")){
			QuestionInfo info = new QuestionInfo();
			obj = info;
			info.setId(cv.getAsString("questionId"));
			info.setTitle(cv.getAsString("questionTitle"));
			info.setUpdated(cv.getAsString("lastUpdated"));
			info.setQuestionEng(cv.getAsString("questionEnglish"));
			info.setQuestionAlt(cv.getAsString("questionAlt"));
			info.setLeadRelatedContentEng(cv.getAsString("leadRelatedContent"));
			info.setLeadRelatedContentAlt(cv.getAsString("leadRelatedContentAlt"));
			info.setImageTitle(cv.getAsString("imageTitle"));
			info.setImageAltText(cv.getAsString("imageAltText"));
			info.setImage(cv.getAsString("image"));
			// TypeToken keeps the generic element type, so Gson builds List<String>, List<RaTopic>
			// and List<AnswersInfo> instead of lists of raw maps.
			Type listString = new TypeToken<List<String>>(){}.getType();
			info.setTopics(new Gson().fromJson(cv.getAsString("appTopics"), listString));
			Type listRATopic = new TypeToken<List<RaTopic>>(){}.getType();
			info.setRaTopics(new Gson().fromJson(cv.getAsString("raTopics"), listRATopic));
			Type listAnswer = new TypeToken<List<AnswersInfo>>(){}.getType();
			info.setAnswers(new Gson().fromJson(cv.getAsString("answers"), listAnswer));
			info.setRelatedContent(new Gson().fromJson(cv.getAsString("relatedContent"), ResourcesInfo.class));
			// Integer.valueOf throws for a null answered column, so every question row needs one;
			// convertToContentValues always writes it.
			info.setAnswered(Integer.valueOf(cv.getAsString("answered")));
			info.setVersion(cv.getAsString("version"));
		}else if (table.equalsIgnoreCase("relatedContent")){
			ContentInfo info = new ContentInfo();
			obj = info;
			info.setNodeId(cv.getAsString("nodeId"));
			info.setTitle(cv.getAsString("title"));
			info.setTeaser(cv.getAsString("teaser"));
			info.setText(cv.getAsString("text"));
			info.setLastUpdated(cv.getAsString("lastUpdated"));
			info.setType(cv.getAsString("type"));
			info.setUrl(cv.getAsString("url"));
			info.setImageEngTitle(cv.getAsString("imageTitle"));
			info.setImageAltText(cv.getAsString("imageAltText"));
			info.setImage(cv.getAsString("image"));
			info.setMetadata(new Gson().fromJson(cv.getAsString("metaData"), MetadataInfo.class));
			info.setResources(new Gson().fromJson(cv.getAsString("resources"), ResourcesInfo.class));
			info.setVersion(cv.getAsString("version"));
		}	
		return obj;
	}
	
	@Override
	public List<QuestionInfo> getQuestionsByAppTopic(String[] versions, String appTopic) {
		List<QuestionInfo> infos = new ArrayList<QuestionInfo>();
		StringBuilder sb = new StringBuilder();
		// The LIKE %topic% pattern matches the topic as a substring of the stored JSON text, so a
		// topic that is part of another topic's name also matches.
		sb.append(String.format("(%s) ", String.format("%s LIKE ?",
				"appTopics")));
		List<String> args = new ArrayList<String>();
		args.add("%" + appTopic + "%");
		ArrayList<ContentValues> contentValues;
		// With versions, the clause becomes "(appTopics LIKE ?) AND (version=? OR ...)" and the
		// arguments are the topic pattern followed by the versions in the same order. With no
		// versions there is no version filter, and questions of every version are searched.
		if (versions.length > 0){
			StringBuilder condition = new StringBuilder();
			for(int i = 0; i < versions.length; i++){
				if (condition.length() > 0) {
					condition.append(" OR ");
				}
				condition.append(String.format("%s=?", "version"));
			}
			sb.append(String.format(" AND (%s)", condition.toString()));
			Collections.addAll(args, versions);
			contentValues = 
					dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
							sb.toString(), args.toArray(new String[args.size()]), null);
		}else{
			contentValues = 
					dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
							sb.toString(), args.toArray(new String[args.size()]), null);
		}
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				QuestionInfo info = (QuestionInfo) 
						convertContentValuesToObj(first, "questions");
				// Keeps one entry per question id, ignoring case. A later row with a greater
				// updated value replaces the kept one; otherwise the kept one stays. For two rows
				// of the same id updated 100 and 200, only the 200 row remains, in either order.
				// updated must parse as a long.
				boolean is_exsited = false;
				for(int ie = 0; ie < infos.size();ie++){
					QuestionInfo inf2 = infos.get(ie);
					if (info.getId().equalsIgnoreCase(inf2.getId())){
							Long update1 = Long.valueOf(info.getUpdated());
							Long update2 = Long.valueOf(inf2.getUpdated());
							if (update1 > update2){
								infos.remove(ie);
							}else{
								is_exsited = true;
							}
							break;
					}
				}
				if (!is_exsited){
					infos.add(info);
				}
			}
			Collections.sort(infos, new CompareQuestion());
		}
		return infos;
	}
	
	/**
	 * Orders questions with no answer before answered ones, and within each group by updated,
	 * largest first. For q1 unanswered and q2 answered it returns -1, so q1 comes first. For q1
	 * answered and q2 unanswered the initial 1 is returned. Two questions in the same group
	 * compare update2 with update1.
	 */
	private class CompareQuestion implements Comparator<QuestionInfo> {
		@Override
		public int compare(QuestionInfo q1, QuestionInfo q2) {
			int result = 1;
			Long update1 = Long.valueOf(q1.getUpdated());
			Long update2 = Long.valueOf(q2.getUpdated());
			
			final boolean q1_has_answer = (q1.getAnswered() != AnswerType.UNANSWER.getValue());
			final boolean q2_has_answer = (q2.getAnswered() != AnswerType.UNANSWER.getValue());
			if (q1_has_answer) { // Q1 have answer
				if (q2_has_answer) { // Q2 have answer
					result = update2.compareTo(update1);

				}
			} else { // Q1 have not answer
				result = q2_has_answer ? -1 : update2.compareTo(update1);
			}
			return result;
		}
	}

	@Override
	public QuestionInfo updateAnswerQuestion(QuestionInfo info) {
		// Writes only the answered column, matching rows by questionId rather than by version.
		ContentValues values = new ContentValues();
		values.put("answered", Integer.valueOf(info.getAnswered()));

		dbHelper.update("questions", values,
				new String[] { "questionId" },
				new String[] { info.getId() });
		// The cache stores the caller's object itself, and the method returns that same object.
		userScore.put(info.getId(), info);
		return userScore.get(info.getId());
	}
	
	public List<QuestionInfo> getQuestionsWithAnswer() {
		List<QuestionInfo> infos = new ArrayList<QuestionInfo>();
		String whereCondition = "";
		// The two iterations give "answered=? OR answered=?", one placeholder for each value in
		// answers, so the loop count must match that array's length.
		for (int i = 0; i < 2; i++) {
			if (whereCondition.length() > 0) {
				whereCondition += " OR ";
			}
			whereCondition += String.format("%s=?", "answered");
		}
		String[] answers = new String[] {
				String.valueOf(AnswerType.RIGHT.getValue()),
				String.valueOf(AnswerType.WRONG.getValue()) };
		ArrayList<ContentValues> contentValues = dbHelper.queryDistinct(
				"questions", DB.COLS_QUESTION, whereCondition, answers,
				null);
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				QuestionInfo info = (QuestionInfo) 
						convertContentValuesToObj(first, "questions");
				infos.add(info);
			}
		}
		return infos;
	}
	
	@Override
	public void initContents(ContentCollection collection, int version) {
		// Questions go through addQuestion, which skips any question already stored at this
		// version or newer. Related content is always appended. Entries with a null or empty id
		// are skipped in both loops.
		List<QuestionInfo> questions = collection.getQuestions();
		for (QuestionInfo questionInfo : questions) {
			if (questionInfo.getId() != null && !questionInfo.getId().isEmpty()) {
				addQuestion(questionInfo, String.valueOf(version));
			}
		}
		Map<Long, ContentInfo> relatedContents = collection.getRelatedContents();
		// The map's keys are used only to reach the values.
		Iterator<Long> rcIterator = relatedContents.keySet().iterator();
		Long key;
		while (rcIterator.hasNext()) {
			key = rcIterator.next();
			ContentInfo value = relatedContents.get(key);
			if (value.getNodeId() != null && !value.getNodeId().isEmpty()) {
				addRelatedContent(value, String.valueOf(version));
			}
		}
	}

	@Override
	public void initMedias(MediaCollection collections, int version) {
		// Media with a null or empty url is skipped. The rest are inserted, tagged with the
		// version, without any duplicate check.
		List<MediaInfo> infos = collections.getResults();
		for (MediaInfo info : infos) {
			if (info.getUrl() != null && !info.getUrl().isEmpty()) {
				addMedia(info, String.valueOf(version));
			}
		}
	}

	@Override
	public List<MediaInfo> getMediasByURL(List<MediaInfo> keys) {
		List<MediaInfo> infos = new ArrayList<MediaInfo>();
		String whereCondition = "";
		int length = keys.size();
		// An empty key list returns an empty list without a query. Each key adds "url LIKE ?"
		// bound to %url%, so a stored url that contains a key anywhere matches. Results are
		// reduced to one per url, the one with the greatest lastUpdated, and are not sorted.
		if (length > 0) {
			List<String> args = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				if (whereCondition.length() > 0) {
					whereCondition += " OR ";
				}
				whereCondition += String.format("%s LIKE ?", "url");
				args.add("%" + keys.get(i).getUrl() + "%");
			}
			ArrayList<ContentValues> contentValues = dbHelper.queryDistinct(
					"media", DB.COLS_MEDIA, whereCondition,
					args.toArray(new String[args.size()]), null);
			if (contentValues != null && contentValues.size() > 0) {
				for (int i = 0; i < contentValues.size(); i++) {
					ContentValues first = contentValues.get(i);
					MediaInfo info = (MediaInfo) convertContentValuesToObj(
							first, "media");
					boolean is_exsited = false;
					for (int ie = 0; ie < infos.size(); ie++) {
						MediaInfo inf2 = infos.get(ie);
						if (info.getUrl().equalsIgnoreCase(inf2.getUrl())) {
							Long update1 = Long.valueOf(info.getLastUpdated());
							Long update2 = Long.valueOf(inf2.getLastUpdated());
							if (update1 > update2) {
								infos.remove(ie);
							} else {
								is_exsited = true;
							}
							break;
						}
					}
					if (!is_exsited) {
						infos.add(info);
					}
				}
			}
		}
		return infos;
	}

	@Override
	public ContentInfo getContentByLead(String leadContent) {
		// A lead content id is a relatedContent nodeId, so this returns the newest row for that
		// node, or null.
		return getRelatedContent(leadContent);
	}

	@Override
	public List<QuestionInfo> getQuestionToday(Integer version, String limit) {
		// A null version means the latest stored one. When the version table is empty that is -1,
		// and the query then finds no rows.
		if (version == null){
			version = getLatestVersion().getVersion();
		}
		List<QuestionInfo> infos = new ArrayList<QuestionInfo>();
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
						String.format("%s=?", "version"),
						new String[]{String.valueOf(version)} ,null);
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				QuestionInfo info = (QuestionInfo) convertContentValuesToObj(first,"questions");
				boolean is_exsited = false;
				for(int ie = 0; ie < infos.size();ie++){
					QuestionInfo inf2 = infos.get(ie);
					if (info.getId().equalsIgnoreCase(inf2.getId())){
						Long update1 = Long.valueOf(info.getUpdated());
						Long update2 = Long.valueOf(inf2.getUpdated());
						if (update1 > update2){
							infos.remove(ie);
						}else{
							is_exsited = true;
						}
						break;
					}
				}
				if (!is_exsited){
					infos.add(info);
				}
			}
			Collections.sort(infos, new CompareQuestion());
		}
		// The limit applies after sorting, so unanswered and newest questions are kept first; for
		// example, 12 questions with limit "5" return the first 5. A non-numeric limit throws
		// NumberFormatException, and the returned list is a subList view over infos.
		if (limit != null && infos.size() > Integer.valueOf(limit)){
			infos = infos.subList(0, Integer.valueOf(limit));
		}
		return infos;
	}

	@Override
	public List<QuestionInfo> getQuestionTodayDefault(int version, String limit) {
		// The int is boxed and is never null, so no latest-version lookup takes place.
		return getQuestionToday(version, limit);
	}

	@Override
	public List<ContentInfo> getArticleToday(
			String[] versions, List<String> topics,
			LanguageType languageType, int newsLimitCounter) {
		// Articles from the given versions are tried first. If there are fewer than
		// newsLimitCounter, the search is repeated over all versions and cut to newsLimitCounter.
		// With a limit of 5, three articles in the versions lead to a full search of, say, 40
		// results, and the newest 5 are returned. Eight articles in the versions are all returned,
		// because only the fallback is trimmed.
		List<ContentInfo> infos = 
				getListArticlesByTopics(versions, topics, languageType);
		if (infos.size() < newsLimitCounter) {
			infos = 
					getListArticlesByTopics(new String[]{}, topics, languageType);
			Collections.sort(infos, new CompareContent());
			if (infos.size() > newsLimitCounter) {
				infos = infos.subList(0, newsLimitCounter);
			}
		}else{
			Collections.sort(infos, new CompareContent());
		}
		return infos;
	}

	@Override
	public List<QuestionInfo> getQuestionsByKey(String[] versions, TopicType topicType) {
		// Uses the topic's text as the appTopics search term.
		return getQuestionsByAppTopic(versions, topicType.getText());
	}

	@Override
	public QuestionInfo getQuestionsByNodeId(String nodeId) {
		return getQuestionFromRelatedContentId(nodeId);
	}
	
	/**
	 * Finds a question whose English or alternate lead content is this node. If several match, the
	 * first row returned is used; if none match, the result is null.
	 */
	private QuestionInfo getQuestionFromRelatedContentId(String nodeId){
		QuestionInfo info = null;
		ArrayList<ContentValues> contentValues = 
				dbHelper.queryWithOrCondition("questions",
						DB.COLS_QUESTION,
						new String[]{"leadRelatedContent","leadRelatedContentAlt"},
						new String[]{nodeId,nodeId});
		if (contentValues != null && contentValues.size() > 0) {
			ContentValues first = contentValues.get(0);
			info = (QuestionInfo) 
					convertContentValuesToObj(first, "questions");
		}
		return info;
	}
	
	@Override
	public List<ContentInfo> getRelatedContentByResource(
			String[] versions,
			TopicType topicType, ResourcesType resourcesType,
			LanguageType language) {
		List<String> topics = new ArrayList<String>();
		// Wraps the single topic in a list so that both overloads share the list-based path.
		topics.add(topicType.getText());
		return getRelatedContentByResource(versions, topics, resourcesType, language);
	}

	@Override
	public List<ContentInfo> getRelatedContentByResource(
			String[] versions,
			List<String> topics,
			ResourcesType resourcesType,
			LanguageType language) {
		// First finds the articles linked to questions on these topics, then resolves their
		// resources of the requested type.
		List<ContentInfo> cInfos = 
				getContentInfoByArticleType(versions, topics, language);
		return getRelatedContentByResource(versions, cInfos, resourcesType);
	}
	
	/**
	 * Collects the resource ids of the requested type from each article's resources. For videos
	 * and downloads, map records which article owns each id, and a later article wins when two
	 * share an id. For ELLs no owner is recorded here, because the ELL rows are resolved again
	 * through their audio ids below.
	 */
	private List<ContentInfo> getRelatedContentByResource(String[] versions,
			List<ContentInfo> cInfos, ResourcesType resourcesType) {
		List<ContentInfo> infos = new ArrayList<ContentInfo>();
		List<String> ids = new ArrayList<String>();
		HashMap<String, ContentInfo> map = new HashMap<String, ContentInfo>();
		for (int i = 0; i < cInfos.size(); i++) {
			ContentInfo cInfo = cInfos.get(i);
			ResourcesInfo resources = cInfo.getResources();
			if (resources != null) {
				if (resources.getElls() != null
						&& resourcesType == ResourcesType.ELLS) {
					Collections.addAll(ids, resources.getElls());
				} else if (resourcesType == ResourcesType.VIDEOS
						&& resources.getVideos() != null) {
					String[] vidIDs = resources.getVideos();
					Collections.addAll(ids, vidIDs);
					for (String vidID : vidIDs) {
						map.put(vidID, cInfo);
					}
				} else if (resourcesType == ResourcesType.DOWNLOADS
						&& resources.getDownloads() != null) {
					String[] dwnIDs = resources.getDownloads();
					Collections.addAll(ids, dwnIDs);
					for (String dwnID : dwnIDs) {
						map.put(dwnID, cInfo);
					}
				}
			}
		}

		// idSize is taken before the version arguments are appended to ids. Because new
		// String[idSize] is then too small, toArray allocates a full-size array, so the version
		// arguments are still passed.
		final int idSize = ids.size();
		if (idSize > 0) {
			String whereCondition = "";
			// The clause takes the shape "(nodeId=? OR ...) AND (version=? OR ...)". ids holds the
			// node ids followed by the versions, matching the order of the placeholders.
			for (int i = 0; i < idSize; i++) {
				if (whereCondition.length() > 0) {
					whereCondition += " OR ";
				}
				whereCondition += String.format("%s=?",
						"nodeId");
			}
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("(%s) ", whereCondition));
			if (versions.length > 0){
				StringBuilder condition = new StringBuilder();
				for(int i = 0; i < versions.length; i++){
					if (condition.length() > 0) {
						condition.append(" OR ");
					}
					condition.append(String.format("%s=?", "version"));
					ids.add(String.valueOf(versions[i]));
				}
				sb.append(String.format(" AND (%s)", condition.toString()));
			}
			ArrayList<ContentValues> relatedValues = dbHelper.queryDistinct(
					"relatedContent", DB.COLS_RELATED_COTENT,
					sb.toString(), ids.toArray(new String[idSize]), null);
			if (relatedValues != null && relatedValues.size() > 0) {
				// ELL rows are resolved a second time through their audio ids; rows without audio
				// ids are skipped. The returned entries are the ELL objects with url taken from the
				// matching audio row.
				if (resourcesType == ResourcesType.ELLS) {
					List<String> audioIDs = new ArrayList<String>();
					for (int i = 0; i < relatedValues.size(); i++) {
						ContentValues first = relatedValues.get(i);
						ContentInfo info = (ContentInfo) convertContentValuesToObj(
								first, "relatedContent");
						// Only rows whose type matches the requested resource type and that list
						// audio ids are followed, and each audio id maps back to its ELL object.
						if (info.getType() != null
								&& info.getType().equalsIgnoreCase(resourcesType.getValue())
								&& info.getResources() != null && info.getResources().getAudios() != null) {
							//Update to object ELL name from list audio name, URL, nodeID...
							String[] aIDs = info.getResources().getAudios();
							Collections.addAll(audioIDs, aIDs);
							for (String aID : aIDs) {
								map.put(aID, info);
							}
						}
					}
					if (audioIDs.size() > 0) {
						infos = getContentInfoByAudioIDs(audioIDs, map);
					}

				} else {
					for (int i = 0; i < relatedValues.size(); i++) {
						ContentValues first = relatedValues.get(i);
						ContentInfo info = (ContentInfo) convertContentValuesToObj(
								first, "relatedContent");
						// For videos and downloads, the returned entry is the owning article with
						// its url overwritten by the resource row's url. An article with videos v1
						// and v2 appears once: v1's row adds it, and v2's row sets its url to v2's
						// url; because it is the same object with an equal lastUpdated, it is not
						// added again.
						if (info.getType() != null
								&& info.getType().equalsIgnoreCase(resourcesType.getValue())) {
							ContentInfo inf = map.get(info.getNodeId());
							inf.setUrl(info.getUrl());
							boolean is_exsited = false;
							for (int ie = 0; ie < infos.size(); ie++) {
								ContentInfo inf2 = infos.get(ie);
								if (inf.getNodeId().equalsIgnoreCase(
										inf2.getNodeId())) {
									Long update1 = Long.valueOf(inf
											.getLastUpdated());
									Long update2 = Long.valueOf(inf2
											.getLastUpdated());
									if (update1 > update2) {
										infos.remove(ie);
									} else {
										is_exsited = true;
									}
									break;
								}
							}
							if (!is_exsited) {
								infos.add(inf);
							}

						}
					}
				}

			}
			// Sorted newest first by the lastUpdated of the returned entries, which are the owning
			// articles or ELLs, not the resource rows.
			Collections.sort(infos, new CompareContent());
		}

		return infos;
	}
	
	/**
	 * Orders content by lastUpdated, largest first. A null or non-numeric lastUpdated throws from
	 * Long.valueOf.
	 */
	private class CompareContent implements Comparator<ContentInfo> {
		@Override
		public int compare(ContentInfo q1, ContentInfo q2) {
			Long update1 = Long.valueOf(q1.getLastUpdated());
			Long update2 = Long.valueOf(q2.getLastUpdated());
			return update2.compareTo(update1);
		}
	}

	@Override
	public List<ContentInfo> getRelatedContentByQuestionId(String questionID,
			ResourcesType resourcesType,
			LanguageType language) {
		// The articles come from every stored version of the question, and the empty version array
		// removes the version filter from the resource query.
		List<ContentInfo> cInfos =
                getContentInfoByQuestionId(questionID, language);
		return getRelatedContentByResource(new String[]{}, cInfos, resourcesType);
	}
	
	@Override
	public QuestionInfo getQuestionAnwered(Long qId) {
		// The answered state comes only from the in-memory cache, not from the database. The key
		// is the id's decimal form, so an id stored with leading zeros is not found.
		return userScore.get(String.valueOf(qId));
	}
	
	@Override
	public void setQuestionReplies(QuestionInfo q) {
		// Writes through updateAnswerQuestion, so both the database rows and the cache change.
		updateAnswerQuestion(q);
	}

	@Override
	public void setQuestionsReplies(List<QuestionInfo> list) {
		// Each question is written with its own update call.
		for (QuestionInfo q : list) {
			setQuestionReplies(q);
		}
	}
	
	@Override
	public List<QuestionInfo> getListQuizByTopics(String[] versions, List<String> topics) {
		List<QuestionInfo> infos = new ArrayList<QuestionInfo>();
		String whereCondition = "";
		List<String> args = new ArrayList<String>();
		int length = topics.size();
		// With no topics the result is empty and no query runs. getContentInfoByArticleType
		// behaves differently and instead drops the topic filter.
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (whereCondition.length() > 0) {
					whereCondition += " OR ";
				}
				whereCondition += String.format("%s LIKE ?", "appTopics");
				args.add("%" + topics.get(i) + "%");
			}
		} else {
			return infos;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("(%s) ", whereCondition));
		ArrayList<ContentValues> contentValues;
		// The clause shape and deduplication are the same as in getQuestionsByAppTopic, except
		// that topics are joined with OR, so a question that matches any one topic is included.
		if (versions.length > 0){
			StringBuilder condition = new StringBuilder();
			for(int i = 0; i < versions.length; i++){
				if (condition.length() > 0) {
					condition.append(" OR ");
				}
				condition.append(String.format("%s=?", "version"));
			}
			sb.append(String.format(" AND (%s)", condition.toString()));
			Collections.addAll(args, versions);
			contentValues = 
					dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
							sb.toString(), args.toArray(new String[args.size()]), null);
		}else{
			contentValues = 
					dbHelper.queryDistinct("questions", DB.COLS_QUESTION,
							sb.toString(), args.toArray(new String[args.size()]), null);
		}
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				QuestionInfo info = (QuestionInfo) 
						convertContentValuesToObj(first, "questions");
				boolean is_exsited = false;
				for(int ie = 0; ie < infos.size();ie++){
					QuestionInfo inf2 = infos.get(ie);
					if (info.getId().equalsIgnoreCase(inf2.getId())){
							Long update1 = Long.valueOf(info.getUpdated());
							Long update2 = Long.valueOf(inf2.getUpdated());
							if (update1 > update2){
								infos.remove(ie);
							}else{
								is_exsited = true;
							}
							break;
					}
				}
				if (!is_exsited){
					infos.add(info);
				}
			}
			Collections.sort(infos, new CompareQuestion());
		}
		return infos;
	}
	
	@Override
	public List<ContentInfo> getListArticlesByTopics(String[] versions, List<String> topics,
			LanguageType language) {
		List<ContentInfo> infos = 
				getContentInfoByArticleType(versions, topics, language);
		// getContentInfoByArticleType returns its articles unsorted, so they are sorted newest
		// first here.
		Collections.sort(infos, new CompareContent());
		return infos;
	}

	@Override
	public List<ContentInfo> getListArticlesByTopics(String[] versions, TopicType topicType,
			LanguageType language) {
		List<String> strs = new ArrayList<String>();
		strs.add(topicType.getText());
		return getListArticlesByTopics(versions, strs, language);
	}
	
	/**
	 * Gathers the distinct, non-empty English and alternate lead content ids from every stored
	 * version of the question, then resolves them as articles in the requested language.
	 */
	private List<ContentInfo> getContentInfoByQuestionId(String questionID,
			LanguageType language) {
		List<String> leadRelatedContent = new ArrayList<String>();
		List<String> leadRelatedContentAlt = new ArrayList<String>();
		ArrayList<ContentValues> contentValues = dbHelper.queryDistinct(
				"questions", DB.COLS_QUESTION,
				String.format("%s=?", "questionId"),
				new String[] { questionID }, null);
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				String lead_RC = first.getAsString("leadRelatedContent");
				String lead_RC_alt = first
						.getAsString("leadRelatedContentAlt");

				if (!leadRelatedContent.contains(lead_RC) && lead_RC != null
						&& !lead_RC.isEmpty()) {
					leadRelatedContent.add(lead_RC);
				}
				if (!leadRelatedContentAlt.contains(lead_RC_alt)
						&& lead_RC_alt != null && !lead_RC_alt.isEmpty()) {
					leadRelatedContentAlt.add(lead_RC_alt);
				}

			}
		}
		return getRelatedContentByList(language, leadRelatedContent,
				leadRelatedContentAlt);
	}

	private List<ContentInfo> getContentInfoByArticleType(String[] versions,
			List<String> topics, LanguageType language) {
		List<String> leadRelatedContent = new ArrayList<String>();
		List<String> leadRelatedContentAlt = new ArrayList<String>();
		String whereCondition = "";
		List<String> args = new ArrayList<String>();
		int length = topics.size();
		for (int i = 0; i < length; i++) {
			if (whereCondition.length() > 0) {
				whereCondition += " OR ";
			}
			whereCondition += String.format("%s LIKE ?", "appTopics");
			args.add("%" + topics.get(i) + "%");
		}
		
		StringBuilder sb = new StringBuilder();
		// The topic and version parts are each optional, giving "(topics)", "(versions)" or
		// "(topics) AND (versions)". args holds the topic patterns first and then the versions, in
		// that order.
		if (whereCondition.length() > 0){
			sb.append(String.format("(%s) ", whereCondition));
		}

		ArrayList<ContentValues> contentValues;
		if (versions.length > 0) {
			StringBuilder condition = new StringBuilder();
			for (int i = 0; i < versions.length; i++) {
				if (condition.length() > 0) {
					condition.append(" OR ");
				}
				condition.append(String.format("%s=?", "version"));
			}
			if (whereCondition.length() > 0){
				sb.append(String.format(" AND (%s)", condition.toString()));
			}else{
				sb.append(String.format("(%s)", condition.toString()));
			}
			Collections.addAll(args, versions);
			contentValues = dbHelper.queryDistinct("questions",
					DB.COLS_QUESTION, sb.toString(),
					args.toArray(new String[args.size()]), null);
		} else {
			// Without versions, a null argument array is passed when there are no topics, because
			// the clause then has no placeholders.
			contentValues = dbHelper.queryDistinct("questions",
					DB.COLS_QUESTION, sb.toString(),
					args.size() > 0 ? args.toArray(new String[args.size()]) : null, null);
		}
		if (contentValues != null && contentValues.size() > 0) {
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues first = contentValues.get(i);
				String lead_RC = first
						.getAsString("leadRelatedContent");
				String lead_RC_alt = first
						.getAsString("leadRelatedContentAlt");
				if (!leadRelatedContent.contains(lead_RC) && lead_RC != null
						&& !lead_RC.isEmpty()) {
					leadRelatedContent.add(lead_RC);
				}
				if (!leadRelatedContentAlt.contains(lead_RC_alt)
						&& lead_RC_alt != null && !lead_RC_alt.isEmpty()) {
					leadRelatedContentAlt.add(lead_RC_alt);
				}
			}
		}
		return getRelatedContentByList(language, leadRelatedContent,
				leadRelatedContentAlt);
	}

	private List<ContentInfo> getRelatedContentByList(
			LanguageType language,
			List<String> leadRelatedContent,
			List<String> leadRelatedContentAlt) {
		List<ContentInfo> infos = new ArrayList<ContentInfo>();
		String whereCondition = "";
		String[] values;
		
		// ENGLISH selects the leadRelatedContent ids; any other language uses the alternate ids.
		if (language == LanguageType.ENGLISH) {
			for (int i = 0; i < leadRelatedContent.size(); i++) {
				if (whereCondition.length() > 0) {
					whereCondition += " OR ";
				}
				whereCondition += String.format("%s=?",
						"nodeId");
			}
			values = leadRelatedContent
					.toArray(new String[leadRelatedContent.size()]);
		} else {
			for (int i = 0; i < leadRelatedContentAlt.size(); i++) {
				if (whereCondition.length() > 0) {
					whereCondition += " OR ";
				}
				whereCondition += String.format("%s=?",
						"nodeId");
			}
			values = leadRelatedContentAlt
					.toArray(new String[leadRelatedContentAlt.size()]);
		}
		// With no ids, no query runs and the result is an empty list.
		if (values != null && values.length > 0){
			ArrayList<ContentValues> relatedValues = 
					dbHelper.queryDistinct("relatedContent", DB.COLS_RELATED_COTENT,
							whereCondition,values,null);
			if (relatedValues != null && relatedValues.size() > 0) {
				for (int i = 0; i < relatedValues.size(); i++) {
					ContentValues first = relatedValues.get(i);
					ContentInfo  info = (ContentInfo) convertContentValuesToObj(first,"relatedContent");
					// Only article rows with a non-empty nodeId are kept, one per node: the one
					// with the greatest lastUpdated. The list is left unsorted for callers to
					// sort.
					if (info.getType() != null
							&& info.getType().equalsIgnoreCase("article") && !info.getNodeId().isEmpty()) {
						boolean is_exsited = false;
						for (int ie = 0; ie < infos.size(); ie++) {
							ContentInfo inf2 = infos.get(ie);
							if (info.getNodeId().equalsIgnoreCase(
									inf2.getNodeId())) {
								Long update1 = Long.valueOf(info.getLastUpdated());
								Long update2 = Long.valueOf(inf2.getLastUpdated());
								if (update1 > update2) {
									infos.remove(ie);
								} else {
									is_exsited = true;
								}
								break;
							}
						}
						if (!is_exsited) {
							infos.add(info);
						}

					}
				}
			}
		}
		return infos;
	}
	
	/**
	 * Resolves audio ids to audio rows and returns the ELL objects that own them, taken from map,
	 * with url set to the audio row's url. An ELL with two audio rows appears once, carrying the
	 * url of whichever audio row came last.
	 */
	private List<ContentInfo> getContentInfoByAudioIDs(List<String> audioIDs,HashMap<String, ContentInfo> map) {
		List<ContentInfo> infos = new ArrayList<ContentInfo>();
		int idSize = audioIDs.size();
		String whereCondition = "";
		for (int i = 0; i < idSize; i++) {
			if (whereCondition.length() > 0) {
				whereCondition += " OR ";
			}
			whereCondition += String.format("%s=?",
					"nodeId");
		}
		ArrayList<ContentValues> relatedValues = 
				dbHelper.queryDistinct("relatedContent", DB.COLS_RELATED_COTENT,
						whereCondition,audioIDs.toArray(new String[idSize]),null);
		if (relatedValues != null && relatedValues.size() > 0) {
			for (int i = 0; i < relatedValues.size(); i++) {
				ContentValues first = relatedValues.get(i);
				ContentInfo info = (ContentInfo) convertContentValuesToObj(first,"relatedContent");
				if (info.getType() != null && info.getType().equalsIgnoreCase("audio") && !info.getNodeId().isEmpty()){
					ContentInfo inf = map.get(info.getNodeId());
					inf.setUrl(info.getUrl());
					boolean is_exsited = false;
					for(int ie = 0; ie < infos.size();ie++){
						ContentInfo inf2 = infos.get(ie);
						if (inf.getNodeId().equalsIgnoreCase(inf2.getNodeId())){
								Long update1 = Long.valueOf(inf.getLastUpdated());
								Long update2 = Long.valueOf(inf2.getLastUpdated());
								if (update1 > update2){
									infos.remove(ie);
								}else{
									is_exsited = true;
								}
								break;
						}
					}
					if (!is_exsited){
						infos.add(inf);
					}
				}
			}
		}
		return infos;
	}
	
	/**
	 * Performs the same article lookup as the private overload, but over the given node ids
	 * directly and with no language choice. Empty input returns an empty list without a query, and
	 * the result is unsorted.
	 */
	@Override
	public List<ContentInfo> getRelatedContentByList(List<String> leadRelatedContent) {
		List<ContentInfo> infos = new ArrayList<ContentInfo>();
		String whereCondition = "";
		for (int i = 0; i < leadRelatedContent.size(); i++) {
			if (whereCondition.length() > 0) {
				whereCondition += " OR ";
			}
			whereCondition += String.format("%s=?",
					"nodeId");
		}
	
		String[] values = leadRelatedContent
				.toArray(new String[leadRelatedContent.size()]);
		
		if (values != null && values.length > 0){
			ArrayList<ContentValues> relatedValues = 
					dbHelper.queryDistinct("relatedContent", DB.COLS_RELATED_COTENT,
							whereCondition,values,null);
			if (relatedValues != null && relatedValues.size() > 0) {
				for (int i = 0; i < relatedValues.size(); i++) {
					ContentValues first = relatedValues.get(i);
					ContentInfo  info = (ContentInfo) convertContentValuesToObj(first,"relatedContent");
					if (info.getType() != null
							&& info.getType().equalsIgnoreCase("article") && !info.getNodeId().isEmpty()) {
						boolean is_exsited = false;
						for (int ie = 0; ie < infos.size(); ie++) {
							ContentInfo inf2 = infos.get(ie);
							if (info.getNodeId().equalsIgnoreCase(
									inf2.getNodeId())) {
								Long update1 = Long.valueOf(info.getLastUpdated());
								Long update2 = Long.valueOf(inf2.getLastUpdated());
								if (update1 > update2) {
									infos.remove(ie);
								} else {
									is_exsited = true;
								}
								break;
							}
						}
						if (!is_exsited) {
							infos.add(info);
						}

					}
				}
			}
		}
		return infos;
	}
	
	/**
	 * Orders versions highest first, which the history range in getVersionsByHistory depends on.
	 */
	private class CompareVersion implements Comparator<VersionInfo> {
		@Override
		public int compare(VersionInfo v1, VersionInfo v2) {
			return v2.getVersion().compareTo(v1.getVersion());
		}
	}
}
