package com.garsatec.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launchWithNoNotesShowsNoNotesTextAndFab() {
        MainActivity main = launchMain().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textNoNotes).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void searchListsOnlyMatchingNotes() throws Exception {
        // Two of the three texts contain "milk", in different case from the query below.
        for (String text : new String[]{"Buy milk", "Call Anna", "milk for cake"}) {
            NoteActivity note = openNote(new Intent(app, NoteActivity.class));
            type(note, text);
            tapMenu(note, R.id.action_done);
        }
        ActivityController<MainActivity> main = launchMain();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.get().findViewById(R.id.myrecyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.get().textNoNotes.getVisibility());

        SearchView search = main.get().searchView;
        search.setQuery("MILK", false);
        // Filtering runs on a worker thread, so the count is polled rather than read at once.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // An empty query lists all three notes again.
        search.setQuery("", false);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
