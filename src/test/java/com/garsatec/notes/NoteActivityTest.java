package com.garsatec.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garsatec.notes.utils.PrefUtils;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

public class NoteActivityTest extends AppTestBase {

    private Note saveNew(String text) {
        NoteActivity note = openNote(new Intent(app, NoteActivity.class));
        type(note, text);
        tapMenu(note, R.id.action_done);
        return savedNotes().get(savedNotes().size() - 1);
    }

    private Intent opened(Note note) {
        return new Intent(app, NoteActivity.class).putExtra("note", note);
    }

    @Test
    public void notesAddedFromTheMenuAreListedWithCountingIdsAndDates() throws Exception {
        ActivityController<MainActivity> main = launchMain();
        tapMenu(main.get(), R.id.action_add_new_note);
        Intent addNote = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), addNote.getComponent().getClassName());
        // MainActivity is paused while notes are edited and resumed afterwards, as when returning
        // from the note screen.
        main.pause();
        NoteActivity first = openNote(addNote);
        // Surrounding spaces are trimmed before saving; the second done tap adds no second note.
        type(first, "  Buy milk  ");
        tapMenu(first, R.id.action_done);
        tapMenu(first, R.id.action_done);
        NoteActivity blank = openNote(addNote);
        // Text of spaces only is not saved.
        type(blank, "   ");
        tapMenu(blank, R.id.action_done);
        blank.onBackPressed();
        NoteActivity second = openNote(addNote);
        type(second, "Call Anna");
        // Leaving with back saves the typed text as well.
        second.onBackPressed();
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();

        List<Note> notes = savedNotes();
        assertEquals(2, notes.size());
        // Ids count up from 1 in save order.
        assertEquals(1, notes.get(0).getNoteId());
        assertEquals("Buy milk", notes.get(0).getNoteText());
        assertEquals(2, notes.get(1).getNoteId());
        // parse throws unless the stored date matches "dd MM yy hh:mm a".
        new SimpleDateFormat("dd MM yy hh:mm a", Locale.getDefault()).parse(notes.get(1).getNoteCreatedDate());
        RecyclerView list = main.get().findViewById(R.id.myrecyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows keep save order, so child 1 is the second note.
        TextView row = list.getChildAt(1).findViewById(R.id.textRowNote);
        assertEquals("Call Anna", row.getText().toString());
    }

    @Test
    public void tappedRowOpensReadOnlyAndEditsKeepIdAndDate() throws Exception {
        Note saved = saveNew("Buy milk");
        ActivityController<MainActivity> main = launchMain();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.get().findViewById(R.id.myrecyclerview)).getChildAt(0).performClick();
        NoteActivity note = openNote(shadowOf(main.get()).getNextStartedActivity());

        String shown = ((TextView) note.findViewById(R.id.textDate)).getText().toString();
        // The stored and shown dates use different patterns; parsing both and comparing the Date
        // values checks they name the same minute.
        assertEquals(new SimpleDateFormat("dd MM yy hh:mm a", Locale.getDefault()).parse(saved.getNoteCreatedDate()),
                new SimpleDateFormat("dd MMMM yyyy - hh:mm a", Locale.getDefault()).parse(shown));
        // A note opened from the list is read-only, without the done action, until frameNote is
        // tapped.
        assertFalse(note.findViewById(R.id.editNote).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Toolbar) note.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        note.findViewById(R.id.frameNote).performClick();
        assertTrue(note.findViewById(R.id.editNote).isEnabled());
        assertTrue(((Toolbar) note.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isVisible());
        type(note, "Buy milk and bread");
        // Back saves the edit over the same note, keeping its id and date.
        note.onBackPressed();

        List<Note> notes = savedNotes();
        assertEquals(1, notes.size());
        assertEquals("Buy milk and bread", notes.get(0).getNoteText());
        assertEquals(saved.getNoteCreatedDate(), notes.get(0).getNoteCreatedDate());
        assertEquals(saved.getNoteId(), notes.get(0).getNoteId());

        // A date not in the stored pattern is shown as it is.
        saved.setNoteCreatedDate("05.03.24 14:30");
        note = openNote(opened(saved));
        assertEquals("05.03.24 14:30", ((TextView) note.findViewById(R.id.textDate)).getText().toString());
    }

    /**
     * The action sheet's buttons are found by their text.
     */
    private void chooseInActionSheet(NoteActivity note, String title) {
        note.findViewById(R.id.imageDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        for (View button : sheet.getChildAt(0).getTouchables()) {
            if (((Button) button).getText().toString().equals(title)) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheNoteAndOpensABlankOneWhileCancelKeepsIt() {
        Note saved = saveNew("Buy milk");
        NoteActivity note = openNote(opened(saved));
        chooseInActionSheet(note, "Cancel");
        assertEquals(1, savedNotes().size());
        assertFalse(note.isFinishing());

        chooseInActionSheet(note, "Delete Note");
        assertEquals(0, savedNotes().size());
        assertTrue(note.isFinishing());
        // Deleting finishes this screen and opens NoteActivity with no "note" extra, that is a
        // blank note.
        Intent next = shadowOf(note).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getSerializableExtra("note"));
    }

    @Test
    public void shareSendsDateAndTextAndNewOpensABlankNote() {
        NoteActivity note = openNote(opened(saveNew("Buy milk")));
        note.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String date = ((TextView) note.findViewById(R.id.textDate)).getText().toString();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(date + ":\nBuy milk\n"));

        note.findViewById(R.id.imageNew).performClick();
        assertTrue(note.isFinishing());
        assertNull(shadowOf(note).getNextStartedActivity().getSerializableExtra("note"));
    }

    @Test
    public void bannerAndInterstitialShowOnlyWhileAdIdsAreSet() {
        launchMain();
        // MainActivity runs first; the reset clears any dialog it showed, so only the note
        // screen's dialogs count.
        ShadowDialog.reset();
        NoteActivity note = openNote(new Intent(app, NoteActivity.class));
        assertEquals(1, ((AdView) note.findViewById(R.id.adView)).getChildCount());
        // Eleven seconds of main-thread time lets the delayed interstitial show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertNotNull(interstitial);
        assertTrue(interstitial.isShowing());

        // Empty ad ids turn off both the banner and the interstitial.
        PrefUtils.saveToUserDefaults(app, "addid", "");
        PrefUtils.saveToUserDefaults(app, "addid1", "");
        ShadowDialog.reset();
        note = openNote(new Intent(app, NoteActivity.class));
        assertEquals(0, ((AdView) note.findViewById(R.id.adView)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
