package com.garsatec.notes;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsatec.notes.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the saved notes. A tap on a row opens that note in NoteActivity.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.NoteHolder> implements Filterable {

    private final MainActivity activity;
    private List<Note> allNotes = new ArrayList<>();
    private List<Note> notes = new ArrayList<>();

    public RecyclerViewAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the notes from the preferences; the no-notes text shows only when there are none.
     */
    public void setItems() {
        String json = PrefUtils.getNotes(activity.getApplicationContext());
        allNotes = new ArrayList<>();
        // An empty string means no notes were ever saved, so the list stays empty instead of being
        // parsed.
        if (!json.equals("")) {
            allNotes = new Gson().fromJson(json, new TypeToken<List<Note>>() {}.getType());
        }
        // Both fields hold the same list until a search publishes its results; filtering always
        // starts from allNotes.
        notes = allNotes;
        // The no-notes text follows allNotes, so a search with no matches leaves it hidden.
        activity.textNoNotes.setVisibility(allNotes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_note, parent, false));
    }

    @Override
    public void onBindViewHolder(NoteHolder holder, int position) {
        final Note note = notes.get(position);
        holder.textNote.setText(note.getNoteText());
        holder.textDate.setText(note.getNoteCreatedDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NoteActivity.class);
                intent.putExtra("note", note);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Keeps the notes whose text contains the query, ignoring case; an empty query keeps all.
     */
    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and only reads allNotes; notes is replaced in
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query becomes "", which every text contains, so clearing the search lists
                // all notes again.
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                List<Note> found = new ArrayList<>();
                for (Note note : allNotes) {
                    // Both sides are lowercased with the same locale, so "MILK" matches "Buy milk"
                    // and "milk for cake".
                    if (note.getNoteText().toLowerCase(Locale.getDefault()).contains(query)) {
                        found.add(note);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notes = (List<Note>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class NoteHolder extends RecyclerView.ViewHolder {
        final TextView textNote, textDate;

        NoteHolder(View itemView) {
            super(itemView);
            textNote = (TextView) itemView.findViewById(R.id.textRowNote);
            textDate = (TextView) itemView.findViewById(R.id.textRowDate);
        }
    }
}
