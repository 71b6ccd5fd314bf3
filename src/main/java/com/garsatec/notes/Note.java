/*
 * A single note: an integer id, its text, a created-date string and a view type. It is
 * Serializable so NoteActivity can pass it as the "note" intent extra, and Gson stores lists of it
 * as JSON. Equality depends only on the id. Because of this, list lookups find a stored note even
 * when its text differs from the copy being compared.
 */
package com.garsatec.notes;

import java.io.Serializable;

public class Note implements Serializable {

    int NoteId;
    String NoteText,NoteCreatedDate;
    /**
     * NoteActivity sets this to 1 for every note it creates.
     */
    int ViewType;

    public Note() {
    }

    /**
     * Parameter order is text, date, id, view type, which differs from the field declaration
     * order.
     */
    public Note(String noteText, String noteCreatedDate, int noteId, int viewType) {
        NoteCreatedDate = noteCreatedDate;
        NoteText = noteText;
        NoteId = noteId;
        ViewType = viewType;
    }

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int noteId) {
        NoteId = noteId;
    }

    public String getNoteText() {
        return NoteText;
    }

    public void setNoteText(String noteText) {
        NoteText = noteText;
    }

    public String getNoteCreatedDate() {
        return NoteCreatedDate;
    }

    public void setNoteCreatedDate(String noteCreatedDate) {
        NoteCreatedDate = noteCreatedDate;
    }

    @Override
    public String toString() {
        return "Note{" +
                "NoteId=" + NoteId +
                ", NoteText='" + NoteText + '\'' +
                ", NoteCreatedDate='" + NoteCreatedDate + '\'' +
                ", ViewType=" + ViewType +
                '}';
    }

    /**
     * Compares NoteId alone. For example, a note with id 5 and text "a" equals a stored note with
     * id 5 and text "b", which is what lets indexOf locate the stored copy to update or remove.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof Note)
        {
            sameSame = this.getNoteId() == ((Note) object).getNoteId();
        }

        return sameSame;
    }
}
