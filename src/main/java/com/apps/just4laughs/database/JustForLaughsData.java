/*
 * Single entry point through which the app reads and writes voices, ambiences, emoticons and
 * recent-call records in a local Room database. The first call to `instance()` builds the database
 * and caches its four DAOs in static fields, so every other method relies on `instance()` having
 * run first. `setVoices`, `setAmbiences` and `setEmoticon` copy selected fields into a fresh model
 * before inserting it. The single-item getters copy a fetched row into a fresh object and return
 * an empty object instead of null when nothing matches. List getters log the row count through
 * `DebugLogManager` before returning the DAO's list.
 */
package com.apps.just4laughs.database;

import androidx.room.Room;

import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.gson.Gson;

import java.util.List;

public class JustForLaughsData {

    /**
     * Created lazily by `instance()`; stays null until that method is first called.
     */
    public static JustForLaughsData instance;
    private static Gson gson = new Gson();
    public static String TAG = JustForLaughsData.class.getSimpleName();
    /**
     * Static DAO references set in `instance()`; calling any data method before then finds them
     * null.
     */
    private static VoiceDao voiceDao;
    private static AmbienceDao ambienceDao;
    private static EmoticonDao emoticonDao;
    private static RecentsDao recentsDao;
    /**
     * Builds the database and fetches the DAOs only when no instance exists yet; later calls
     * return the cached object.
     */
    public static JustForLaughsData instance() {
        if (null == instance) {
            instance = new JustForLaughsData();
            // allowMainThreadQueries lets every DAO call here run on the UI thread.
            // fallbackToDestructiveMigration makes Room drop and recreate the tables when the
            // schema version changes without a migration, which discards all stored rows.
            MyAppDatabase voiceRoomDatabase = Room.databaseBuilder(MyAppContext.getInstance(),
                    MyAppDatabase.class, "Just4Laughs - itemsdatabase").allowMainThreadQueries().fallbackToDestructiveMigration().build();

            voiceDao = voiceRoomDatabase.voiceDao();
            ambienceDao = voiceRoomDatabase.ambienceDao();
            emoticonDao = voiceRoomDatabase.emoticonDao();
            recentsDao = voiceRoomDatabase.recentsDao();
        }
        return instance;
    }

    public void setVoices(Voices voices) {

        // Only uid, code, name, short_code, image_url, priority and description are copied. Any
        // other field is stored as a freshly built `Voices` holds it.
        Voices voice = new Voices();

        voice.setUid(voices.getUid());
        voice.setCode(voices.getCode());
        voice.setName(voices.getName());
        voice.setShort_code(voices.getShort_code());
        voice.setImage_url(voices.getImage_url());
        voice.setPriority(voices.getPriority());
        voice.setDescription(voices.getDescription());

        voiceDao.insert(voice);
    }

    /**
     * Never returns null: when `getVoicewithId` finds no row, the caller gets a new `Voices` with
     * none of these fields set.
     */
    public Voices getVoice(String code) {

        Voices voice = new Voices();

        Voices myVoice = voiceDao.getVoicewithId(code);

        if(myVoice != null) {
            voice.setUid(myVoice.getUid());
            voice.setName(myVoice.getName());
            voice.setImage_url(myVoice.getImage_url());
            voice.setShort_code(myVoice.getShort_code());
            voice.setCode(myVoice.getCode());
            voice.setPriority(myVoice.getPriority());
            voice.setDescription(myVoice.getDescription());
            return voice;
        }

        return voice;
    }

    public List<Voices> getAllVoices() {
        List<Voices> listOfVoices = voiceDao.getAllVoices();
        // Logs the row count before handing the DAO's list straight back to the caller.
        DebugLogManager.getInstance().logsForDebugging(TAG,"getAllVoices() totalCount-> " + listOfVoices.size());
        return listOfVoices;
    }

    /**
     * A null argument is ignored and nothing is written. Fields not copied below are stored as a
     * new `Ambiences` holds them.
     */
    public void setAmbiences(Ambiences myAmbiences) {
        Ambiences ambiences = new Ambiences();
        if (myAmbiences != null) {
            ambiences.setUid(myAmbiences.getUid());
            ambiences.setCode(myAmbiences.getCode());
            ambiences.setName(myAmbiences.getName());
            ambiences.setShort_code(myAmbiences.getShort_code());
            ambiences.setImage_url(myAmbiences.getImage_url());
            ambiences.setPriority(myAmbiences.getPriority());
            ambiences.setDescription(myAmbiences.getDescription());
            ambiences.setAudioUrl(myAmbiences.getAudioUrl());
            ambiences.setAudioSampleUrl(myAmbiences.getAudioSampleUrl());
            // Goes through the INSERT OR REPLACE of the ambience DAO, so saving again with the
            // same key overwrites the stored row.
            ambienceDao.insert(ambiences);
        }
    }

    public Ambiences getAmbience(String code) {

        Ambiences ambiences = new Ambiences();

        // `getAmbiencewithId` compares its argument with the `uid` column, so `code` must carry a
        // uid value to find a row.
        Ambiences myambiences = ambienceDao.getAmbiencewithId(code);

        // On a match, nine fields are copied into the fresh object. With no match, the empty
        // object made above is returned instead of null.
        if(myambiences != null) {
            ambiences.setUid(myambiences.getUid());
            ambiences.setName(myambiences.getName());
            ambiences.setImage_url(myambiences.getImage_url());
            ambiences.setAudioUrl(myambiences.getAudioUrl());
            ambiences.setAudioSampleUrl(myambiences.getAudioSampleUrl());
            ambiences.setShort_code(myambiences.getShort_code());
            ambiences.setCode(myambiences.getCode());
            ambiences.setPriority(myambiences.getPriority());
            ambiences.setDescription(myambiences.getDescription());
            return ambiences;
        }

        return ambiences;
    }

    public List<Ambiences> getAllAmbiences() {
        List<Ambiences> listOfAmbiences = ambienceDao.getAllAmbiences();
        DebugLogManager.getInstance().logsForDebugging(TAG,"getAllAmbiences() totalCount-> " + listOfAmbiences.size());
        return listOfAmbiences;
    }

    /**
     * A null argument is skipped. Otherwise uid, name, image_url, short_code, code and sound_url
     * are copied, and the copy is inserted with replace-on-conflict.
     */
    public void setEmoticon(Emoticon jsonTemp) {
        Emoticon emoticon = new Emoticon();
        if (jsonTemp != null) {
            emoticon.setUid(jsonTemp.getUid());
            emoticon.setName(jsonTemp.getName());
            emoticon.setImage_url(jsonTemp.getImage_url());
            emoticon.setShort_code(jsonTemp.getShort_code());
            emoticon.setCode(jsonTemp.getCode());
            emoticon.setSound_url(jsonTemp.getSound_url());
            emoticonDao.insert(emoticon);
        }
    }

    /**
     * Looks up by uid through the emoticon DAO. When no row matches, the result is a blank
     * `Emoticon` rather than null.
     */
    public Emoticon getEmoticon(String code) {
        Emoticon emoticon = new Emoticon();
        Emoticon emoticonTemp = emoticonDao.getEmoticonwithId(code);

        if(emoticonTemp != null) {
            emoticon.setUid(emoticonTemp.getUid());
            emoticon.setName(emoticonTemp.getName());
            emoticon.setImage_url(emoticonTemp.getImage_url());
            emoticon.setShort_code(emoticonTemp.getShort_code());
            emoticon.setCode(emoticonTemp.getCode());
            emoticon.setSound_url(emoticonTemp.getSound_url());
            return emoticon;
        }

        return emoticon;
    }

    public List<Emoticon> getEmoticons() {
        // Returns the DAO's list as is, after logging how many rows it holds.
        List<Emoticon> listOfEmotions = emoticonDao.getAllEmoticons();
        DebugLogManager.getInstance().logsForDebugging(TAG,"getEmoticons() totalCount-> " + listOfEmotions.size());
        return listOfEmotions;
    }

    public void setRecent(Recents myRecent) {
        Recents myRecents = new Recents();

        myRecents.setCallLogId(myRecent.getCallLogId());
        myRecents.setCallTime(myRecent.getCallTime());
        myRecents.setCallType(myRecent.getCallType());
        myRecents.setCreatedDate(myRecent.getCreatedDate());
        myRecents.setDemoCall(myRecent.isDemoCall());
        myRecents.setDuration(myRecent.getDuration());
        myRecents.setMsisdn(myRecent.getMsisdn());
        myRecents.setTimeStamp(myRecent.getTimeStamp());
        myRecents.setUserName(myRecent.getUserName());

        recentsDao.insert(myRecent);
    }

    public void deleteRecentLog(Recents pair) {
        // A null record is ignored, so no delete is sent to the DAO.
        if (pair != null)
            recentsDao.deleteRecentLog(pair);
    }

    public void deleteAllRecentLog() {
        recentsDao.delete();
    }

    public List<Recents> getRecentCalls() {
        List<Recents> listOfRecents = recentsDao.getRecents();
        // Logs the number of recent-call rows before returning them.
        DebugLogManager.getInstance().logsForDebugging(TAG,"getRecentCalls() totalCount-> " + listOfRecents.size());
        return listOfRecents;
    }
}
