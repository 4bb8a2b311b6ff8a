/*
 * Robolectric tests of the note screen opened from an activity's details, using
 * DetailsDefaultActivityTest's join and startedFromDetails. Pausing the screen stores the note
 * unsynced, and the note turns synced once the stub server has it. Offline, the note stays
 * unsynced and shows again when the screen reopens with the same intent. Pressing enter after a
 * short first line turns the text into numbered lines.
 */
package com.ixbenor.app.ixbenor;

import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.join;
import static com.ixbenor.app.ixbenor.DetailsDefaultActivityTest.startedFromDetails;
import static com.ixbenor.app.ixbenor.StubConference.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import datacontract.ConferenceItem;
import datacontract.NoteItem;
import helper.SharedResources;

@RunWith(RobolectricTestRunner.class)
public class TakeNoteActivityTest {

    @Test
    public void storesTheNoteUnsyncedAndMarksItSyncedOnceTheStubHasIt() throws Exception {
        ConferenceItem conference = join(true);
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class, startedFromDetails(R.id.llNote)).setup();
        assertEquals("Opening keynote by Ann Lee", text(screen.get(), R.id.tvTitle));

        ((EditText) screen.get().findViewById(R.id.etNote)).setText("Ask about offline sync");
        // The note is stored on pause, before any sync, so it is checked here as unsynced.
        screen.pause();
        NoteItem note = conference.notes.get(0);
        assertEquals("act-1", note.activityId);
        assertEquals("Ask about offline sync", note.note);
        assertFalse(note.isSynced);
        assertTrue(StubConference.prefs().getString(SharedResources.CONFERENCES_PREFS, "").contains("Ask about offline sync"));

        // until runs the main looper so the background upload can finish and set isSynced.
        StubConference.until(() -> note.isSynced);
        // The stub keeps notes under a user key, and that entry must hold the note's activity id
        // and text.
        assertTrue(StubConference.server().conference(StubConference.ID).getAsJsonObject("notes").get("u-1").toString()
                .contains("{\"activityId\":\"act-1\",\"note\":\"Ask about offline sync\"}"));
    }

    @Test
    public void keepsTheNoteOfflineAndShowsItAgain() throws Exception {
        ConferenceItem conference = join(true);
        StubConference.offline();
        Intent intent = startedFromDetails(R.id.llNote);
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.etNote)).setText("Bring the workshop notes");
        // The first screen is destroyed and its intent reused, so the text can only come back from
        // storage, not from the old view.
        screen.pause().stop().destroy();

        TakeNoteActivity again = Robolectric.buildActivity(TakeNoteActivity.class, intent).setup().get();
        assertEquals("Bring the workshop notes", text(again, R.id.etNote));
        // There is still exactly one note, and it stays unsynced because the device is offline.
        assertEquals(1, conference.notes.size());
        assertFalse(conference.notes.get(0).isSynced);
    }

    @Test
    public void enterNumbersAShortFirstLineAndKeepsIt() throws Exception {
        join(true);
        EditText note = Robolectric.buildActivity(TakeNoteActivity.class, startedFromDetails(R.id.llNote)).setup().get().findViewById(R.id.etNote);
        note.setText("Ok.");
        note.append("\n");
        // One line followed by a newline becomes a numbered list: the first line gains "1. " and
        // the new line starts with "2. ".
        assertEquals("1. Ok.\n2. ", note.getText().toString());
    }
}
