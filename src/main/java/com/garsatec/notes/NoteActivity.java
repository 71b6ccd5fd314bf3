/*
 * Screen for viewing, creating, editing, sharing and deleting one note, with banner and
 * interstitial ads. All notes live as one JSON list in PrefUtils. Each save or delete reads the
 * whole list with Gson, changes it and writes it back. A "note" intent extra opens that note
 * read-only behind a tap-to-edit overlay; without the extra the editor starts empty for a new
 * note. The Done menu item and the back press save through the same steps, while delete and the
 * new-note button restart this activity without the extra.
 */
package com.garsatec.notes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsatec.notes.utils.PrefUtils;
import com.baoyz.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class NoteActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener {

    private EditText editNote;
    private ImageView imageShare, imageDelete, imageNew;
    private TextView textDate;
    private FrameLayout frameNote;
    /**
     * note is the note passed in through the intent; newNote is created by the first save of a
     * note typed on this screen.
     */
    private Note note, newNote;
    private Menu menu;
    private RelativeLayout relativeBottomPanel;
    /**
     * Replaced with a freshly parsed copy of the stored list on every save or delete, so it never
     * carries stale edits between actions.
     */
    private ArrayList<Note> notes;
    Gson gson = new Gson();
    /**
     * The type token lets Gson build a List of Note objects instead of generic maps when parsing
     * the stored JSON.
     */
    private Type type = new TypeToken<List<Note>>() {}.getType();
    /**
     * Stays null until a new note's first save and is non-null afterwards; its value only marks
     * that newNote exists and is not reread as the note text.
     */
    private String stringNote;
    private InterstitialAd mInterstitialAd;
    /**
     * The handler fires the runnable once after a random delay to try showing the interstitial;
     * onDestroy cancels it.
     */
    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            });
        }
        // The banner is requested only when the "addid" preference holds a non-empty value.
        if (!PrefUtils.getFromUserDefaults(getApplicationContext(), "addid").equals("")) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        textDate = (TextView) findViewById(R.id.textDate);
        relativeBottomPanel = (RelativeLayout) findViewById(R.id.relativeBottomPanel);
        imageNew = (ImageView) findViewById(R.id.imageNew);
        imageDelete = (ImageView) findViewById(R.id.imageDelete);
        imageShare = (ImageView) findViewById(R.id.imageShare);
        editNote = (EditText) findViewById(R.id.editNote);
        frameNote = (FrameLayout) findViewById(R.id.frameNote);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/helveticaRegular.ttf");
        textDate.setTypeface(font);
        editNote.setTypeface(font);
        // Existing-note mode: the date is reformatted for display and the text is shown read-only.
        if (getIntent().getSerializableExtra("note") != null) {

            note = (Note) getIntent().getSerializableExtra("note");
            SimpleDateFormat sdf;
            String date = "";
            try {
                // Saves store dates with the short pattern "dd MM yy hh:mm a"; this parses that
                // pattern and rewrites it with the full month name and four-digit year.
                sdf = new SimpleDateFormat("dd MM yy hh:mm a",Locale.getDefault());
                Date d = sdf.parse(note.getNoteCreatedDate());
                sdf = new SimpleDateFormat("dd MMMM yyyy - hh:mm a",Locale.getDefault());
                date = sdf.format(d);
            } catch (ParseException e) {
                // A stored date that fails to parse is shown as it was stored.
                date = note.getNoteCreatedDate();
            }
            textDate.setText(date);
            // Read-only state: the bottom panel is shown, the editor is disabled, the overlay
            // frame covers it to catch taps, and the keyboard is kept hidden.
            relativeBottomPanel.setVisibility(View.VISIBLE);
            editNote.setEnabled(false);
            editNote.setText(note.getNoteText());
            frameNote.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } else {
            // New-note mode shows the current time, enables the editor, hides the panel and
            // overlay, and asks for the keyboard.
            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy - hh:mm a",Locale.getDefault());
            String date = df.format(new Date());
            textDate.setText(date);
            editNote.setEnabled(true);
            relativeBottomPanel.setVisibility(View.GONE);
            frameNote.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editNote, InputMethodManager.SHOW_IMPLICIT);
        }
        // Tapping the overlay switches to editing. It enables the editor, puts the cursor at the
        // end and removes the overlay. performClick then runs editNote's listener, which shows
        // Done and hides the bottom panel.
        frameNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNote.setEnabled(true);
                editNote.setSelection(editNote.getText().length());
                frameNote.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editNote, InputMethodManager.SHOW_IMPLICIT);
                editNote.performClick();
            }
        });

        editNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // menu is null until onCreateOptionsMenu has run, so an early click changes
                // nothing.
                if (menu != null) {
                    menu.findItem(R.id.action_done).setVisible(true);
                    relativeBottomPanel.setVisibility(View.GONE);
                }
            }
        });

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet has one button besides Cancel, "Delete Note"; pressing it calls
                // onOtherButtonClick.
                setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles("Delete Note")
                        .setCancelableOnTouchOutside(true)
                        .setListener(NoteActivity.this).show();
            }
        });
        // Finishes this screen and opens a fresh one with no "note" extra, so it starts in
        // new-note mode; finishing here skips onBackPressed, so unsaved text is not stored.
        imageNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent=new Intent(getApplicationContext(),NoteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
        imageShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shares the displayed date, a colon and newline, the trimmed note text, and a
                // closing line with a store link built from this app's package name.
                String shareBody = textDate.getText().toString().trim() + ":\n" + editNote.getText().toString().trim() + "\nYou can also have a app that note on the go...http://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            }
        });

        // nextInt(8000) gives 0 to 7999, so the delay falls between 3000 and 10999 milliseconds.
        int delay = new Random(System.currentTimeMillis()).nextInt(8000)+3000;
        handler = new Handler();
        loadNewInterstitial();
        runnable=new Runnable() {
            @Override
            public void run() {
                // Shows the interstitial only if the "addid1" preference is non-empty and the ad
                // has finished loading by then; otherwise nothing happens and there is no retry.
                if (!PrefUtils.getFromUserDefaults(getApplicationContext(), "addid1").equals("")) {
                    showInterstitial();
                }
            }
        };
        handler.postDelayed(runnable, delay);
    }

    /**
     * All three listener callbacks are empty, so a failed or closed ad is neither reloaded nor
     * reported.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });
        return interstitialAd;
    }

    private void loadNewInterstitial() {
        // Create a fresh interstitial and start loading it.
        mInterstitialAd = newInterstitialAd();
        // loadInterstitial reads mInterstitialAd directly, so the field must be assigned on the
        // line before.
        loadInterstitial();
    }

    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Keeps the menu for editNote's click listener. Done starts hidden in existing-note mode, and
     * every item title is redrawn in the bold font.
     */
    public boolean onCreateOptionsMenu(Menu menu) {


        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        if (getIntent().getSerializableExtra("note") != null) {
            menu.findItem(R.id.action_done).setVisible(false);
        } else {
            menu.findItem(R.id.action_done).setVisible(true);

        }
        // Walks every menu item so each title gets the bold font span.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            applyFontToMenuItem(mi);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        String currentDateTimeString;
        // Saving needs non-blank trimmed text; blank text or any other item falls through to the
        // default handling.
        if ((editNote.getText().toString().trim().length() != 0)) {
            if (id == R.id.action_done) {
                item.setVisible(false);
                relativeBottomPanel.setVisibility(View.VISIBLE);
                editNote.setEnabled(false);
                frameNote.setVisibility(View.VISIBLE);
                // An empty stored string means nothing has been saved yet, so the list starts
                // empty.
                if (!PrefUtils.getNotes(getApplicationContext()).equals("")) {
                    notes = gson.fromJson(PrefUtils.getNotes(getApplicationContext()), type);
                } else {
                    notes = new ArrayList<>();
                }
                SimpleDateFormat sdf;
                // This short pattern is the one onCreate parses back when an existing note is
                // opened.
                sdf = new SimpleDateFormat("dd MM yy hh:mm a",Locale.getDefault());
                currentDateTimeString = sdf.format(new Date());

                if (getIntent().getSerializableExtra("note") != null) {
                    // Matches by NoteId through Note.equals, so the stored copy is found even
                    // though the intent's note is a separate object. Only the text changes; the
                    // created date is kept.
                    if (notes.indexOf(note) != -1) {
                        int pos = notes.indexOf(note);
                        notes.get(pos).setNoteText(editNote.getText().toString().trim());
                    }
                } else {

                    // stringNote is null until the first save of a new note. The first save
                    // assigns the next auto number as the id and adds the note. Later saves update
                    // that same newNote by id, so repeated Done presses don't create duplicates.
                    if (stringNote == null) {
                        newNote = new Note();
                        // The id is the stored counter plus one, and the counter is written back.
                        // For example, a counter of 7 gives this note id 8 and leaves the counter
                        // at 8.
                        int noteId = PrefUtils.getAutoNumber(getApplicationContext());
                        noteId++;
                        newNote.setNoteId(noteId);
                        newNote.setViewType(1);
                        PrefUtils.setAutoNumber(getApplicationContext(), noteId);
                        newNote.setNoteCreatedDate(currentDateTimeString);
                        stringNote = editNote.getText().toString().trim();
                        newNote.setNoteText(stringNote);
                        notes.add(newNote);
                    } else {

                        // If newNote is no longer in the stored list, the update is skipped and
                        // the note is not re-added.
                        if (notes.indexOf(newNote) != -1) {
                            notes.get(notes.indexOf(newNote)).setNoteText(editNote.getText().toString().trim());

                        }
                    }
                }
                // The entire list is serialized and replaces the previously stored JSON.
                PrefUtils.setNotes(getApplicationContext(), gson.toJson(notes));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * The button index is not checked, so any non-cancel button deletes. The note is removed by id
     * from a freshly loaded list, the list is saved, and a blank new-note screen replaces this
     * one.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        if (!PrefUtils.getNotes(getApplicationContext()).equals("")) {
            notes = gson.fromJson(PrefUtils.getNotes(getApplicationContext()), type);
        } else {
            notes = new ArrayList<>();
        }
        if (getIntent().getSerializableExtra("note") != null) {
            if (notes.indexOf(note) != -1) {
                notes.remove(notes.indexOf(note));
            }
        } else {

            // A new note that was never saved (stringNote still null) has nothing stored to
            // remove.
            if (stringNote != null) {
                if (notes.indexOf(newNote) != -1) {
                    notes.remove(notes.indexOf(newNote));
                }
            }
        }
        PrefUtils.setNotes(getApplicationContext(), gson.toJson(notes));
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        // The restarted screen gets no "note" extra, so it opens empty in new-note mode.
        Intent intent=new Intent(getApplicationContext(),NoteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    /**
     * Spans the whole title with CustomTypefaceSpan using the bold asset font; the font is loaded
     * again on each call.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/helveticaBold.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending interstitial callback so it cannot fire after the activity is gone.
        handler.removeCallbacks(runnable);
    }

    /**
     * Back saves exactly as Done does, then leaves. Blank text saves nothing, so an existing note
     * whose text was cleared keeps its old stored text.
     */
    @Override
    public void onBackPressed() {
        if ((editNote.getText().toString().trim().length() != 0)) {
                relativeBottomPanel.setVisibility(View.VISIBLE);
                editNote.setEnabled(false);
                frameNote.setVisibility(View.VISIBLE);
                if (!PrefUtils.getNotes(getApplicationContext()).equals("")) {
                    notes = gson.fromJson(PrefUtils.getNotes(getApplicationContext()), type);
                } else {
                    notes = new ArrayList<>();
                }
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("dd MM yy hh:mm a",Locale.getDefault());
                String   currentDateTimeString = sdf.format(new Date());

                // Because stringNote is set by an earlier Done press, backing out after Done
                // updates newNote instead of adding a second copy.
                if (getIntent().getSerializableExtra("note") != null) {
                    if (notes.indexOf(note) != -1) {
                        int pos = notes.indexOf(note);
                        notes.get(pos).setNoteText(editNote.getText().toString().trim());
                    }
                } else {

                    if (stringNote == null) {
                        newNote = new Note();
                        int noteId = PrefUtils.getAutoNumber(getApplicationContext());
                        noteId++;
                        newNote.setNoteId(noteId);
                        newNote.setViewType(1);
                        PrefUtils.setAutoNumber(getApplicationContext(), noteId);
                        newNote.setNoteCreatedDate(currentDateTimeString);
                        stringNote = editNote.getText().toString().trim();
                        newNote.setNoteText(stringNote);
                        notes.add(newNote);
                    } else {

                        if (notes.indexOf(newNote) != -1) {
                            notes.get(notes.indexOf(newNote)).setNoteText(editNote.getText().toString().trim());

                        }
                    }
                }
                // Written before super.onBackPressed so the list is saved before the screen
                // closes.
                PrefUtils.setNotes(getApplicationContext(), gson.toJson(notes));
            }
       super.onBackPressed();
    }
}
