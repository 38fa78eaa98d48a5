/*
 * Tests the local data store behind JustForLaughsData.instance(). It stores two voices, ambiences
 * and emoticons and reads them back by id and as lists. It then keeps a call history, where
 * storing the same call again updates its row, and deletes one entry and then all of them.
 */
package com.apps.just4laughs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.Recents;
import com.apps.just4laughs.models.Voices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JustForLaughsDataTest {

    @Test
    public void storesItemsAndKeepsCallHistory() {
        JustForLaughsData data = JustForLaughsData.instance();

        // Each pass stores one voice, one ambience and one emoticon, with ids built from v1 or v2,
        // giving two of each kind.
        for (String id : new String[]{"v1", "v2"}) {
            Voices v = new Voices();
            v.setUid(id);
            v.setName("voice " + id);
            v.setShort_code("1" + id);
            data.setVoices(v);

            Ambiences a = new Ambiences();
            a.setUid("a" + id);
            a.setAudioUrl("http://host/" + id + ".mp3");
            data.setAmbiences(a);

            Emoticon e = new Emoticon();
            e.setUid("e" + id);
            e.setSound_url("http://host/" + id + ".wav");
            data.setEmoticon(e);
        }
        assertEquals(2, data.getAllVoices().size());
        assertEquals("1v2", data.getVoice("v2").getShort_code());
        // An unknown id gives back an empty voice with a null uid, not null itself.
        assertNull(data.getVoice("missing").getUid());
        assertEquals(2, data.getAllAmbiences().size());
        assertEquals("http://host/v1.mp3", data.getAmbience("av1").getAudioUrl());
        assertEquals(2, data.getEmoticons().size());
        // Emoticons come back in the order stored, so index 1 is the one built from v2.
        assertEquals("http://host/v2.wav", data.getEmoticons().get(1).getSound_url());
        assertEquals("http://host/v1.wav", data.getEmoticon("ev1").getSound_url());

        Recents first = recent("1000", "Ann");
        Recents second = recent("2000", "Bob");
        data.setRecent(first);
        data.setRecent(second);
        // The call end stores the same object again with its duration: one row, not two.
        second.setDuration("5 secs");
        // Only the duration changes between the two stores of this call.
        data.setRecent(second);
        List<Recents> recents = data.getRecentCalls();
        assertEquals(2, recents.size());
        // The call with timestamp 2000 comes first and carries the later duration; its demo flag
        // survives the round trip.
        assertEquals("Bob", recents.get(0).getUserName());
        assertEquals("5 secs", recents.get(0).getDuration());
        assertTrue(recents.get(0).isDemoCall());

        // Deleting that entry leaves only the call with timestamp 1000.
        data.deleteRecentLog(recents.get(0));
        recents = data.getRecentCalls();
        assertEquals(1, recents.size());
        assertEquals("Ann", recents.get(0).getUserName());

        data.deleteAllRecentLog();
        assertEquals(0, data.getRecentCalls().size());
    }

    /**
     * Builds a demo call record with just a timestamp and a caller name, the fields the history
     * checks read.
     */
    private static Recents recent(String timeStamp, String name) {
        Recents r = new Recents();
        r.setTimeStamp(timeStamp);
        r.setUserName(name);
        r.setDemoCall(true);
        return r;
    }
}
