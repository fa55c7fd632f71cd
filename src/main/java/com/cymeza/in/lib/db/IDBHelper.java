package com.cymeza.in.lib.db;

import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.model.ContentCollection;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.MediaCollection;
import com.cymeza.in.lib.model.MediaInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.VersionInfo;

import java.util.List;

/**
 * Contract for the local content cache. Question ids are passed as String everywhere except
 * getQuestionAnwered, which takes a Long.
 */
public interface IDBHelper {
    //======== Insert Data Cached ================================

    //Save QuestionInfo into DB
    void addQuestion(QuestionInfo item, String version);

    /**
     * Paired with addQuestion so callers can check before adding.
     */
    boolean isQuestionExisted(QuestionInfo item);
    //Save related content into DB
    void addRelatedContent(ContentInfo item, String version);

    /**
     * Paired with addRelatedContent so callers can check before adding.
     */
    boolean isContentExisted(ContentInfo item);

    //Save VERSION information to DB
    void saveVersion(VersionInfo version);

    //If version is existed in DB, return TRUE
    boolean isVersionExistedMedia(String version);

    //If version is existed in DB, return TRUE
    boolean isVersionExisted(String version);

    //======== End Insert Data Cached ============================

    //======== Query Data       ================================


    //1. PULL QUESTIONS
    List<QuestionInfo> getListQuizByTopics(String[] versions, List<String> topics);

    //Question History
    String[] getVersionsByHistory(Integer historyDateCount, Integer maxFeedNumber);
    //Save Answer
    QuestionInfo updateAnswerQuestion(QuestionInfo answer);

    //Get list questions by version type favourite or latest
    List<QuestionInfo> getQuestionToday(final Integer version, final String limit);

    //List Question today by default setup

    List<QuestionInfo> getQuestionTodayDefault(final int version,  final String limit);

    //Get question by its id
    QuestionInfo getQuestion(String questionId);

    //=======3. LEAD TO MORE RELEVANT CONTENT LINK
    //Get related content
    ContentInfo getRelatedContent(String contentId);

    //Get contents by app topics
    List<ContentInfo> getListArticlesByTopics(String[] versions, TopicType type, LanguageType language);

    //Get contents by app topics
    List<ContentInfo> getListArticlesByTopics(String[] versions, List<String> topics, LanguageType language);

    //Get related content
    List<ContentInfo> getRelatedContentByResource(String[] versions, TopicType type, ResourcesType resourceType, LanguageType language);

    //Get related content by RA topics
    List<ContentInfo> getRelatedContentByResource(String[] versions, List<String> topics, ResourcesType resourceType, LanguageType language);

    //Get related content by question id
    List<ContentInfo> getRelatedContentByQuestionId(String questionId, ResourcesType resourceType, LanguageType language);


    //=======4. CHECK QUESTION ANSWER CORRECT OR NOT BY CONTENT ANSWER


    //Get questions by app topic
    List<QuestionInfo> getQuestionsByAppTopic(String[] versions, String appTopic);

    //Init Question | Related Content Data
    void initContents(ContentCollection contents, int version);

    //Init Media Data
    void initMedias(MediaCollection medias, int version);

    //Delete all Related content
    void deleteAllRelatedContent();

    //Delete all quetion
    void deleteAllQuestion();

    //Delete all medias
    void deleteAllMedia();

    //Delete version data
    void deleteAllVersion();

    //Get latest version
    VersionInfo getLatestVersion();

    /**
     * Returns every stored version, unlike getLatestVersion, which returns one.
     */
    List<VersionInfo> getAllVersion();

    //=======Media=======================================================

    void deleteMedia(String url);

    /**
     * The version is passed in by the caller, as in addQuestion and addRelatedContent.
     */
    void addMedia(MediaInfo md, String version);

    boolean isMediaExisted(MediaInfo media);

    /**
     * Media are looked up by url, the same key deleteMedia takes.
     */
    MediaInfo getMedia(String url);


    //=======end Media====================================================

    //=======TopicView====================================================
    List<ContentInfo> getRelatedContentByList(List<String> ids);

    ContentInfo getContentByLead(String cid);

    List<QuestionInfo> getQuestions(String questionId);

    List<QuestionInfo> getQuestionsByKey(String[] versions, TopicType type);

    /**
     * Takes one question; setQuestionsReplies below takes a list.
     */
    void setQuestionReplies(QuestionInfo qsn);

    QuestionInfo getQuestionsByNodeId(String nodeId);

    void setQuestionsReplies(List<QuestionInfo> qsns);

    List<ContentInfo> getArticleToday(String[] versions, List<String> topics, LanguageType language, int newsLimitCounter);

    /**
     * Takes the question id as a Long, unlike getQuestion, which takes a String.
     */
    QuestionInfo getQuestionAnwered(Long questionId);

    /**
     * Takes MediaInfo objects rather than url strings, even though the lookup is by url.
     */
    List<MediaInfo> getMediasByURL(List<MediaInfo> medias);

}
