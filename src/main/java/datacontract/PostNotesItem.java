/*
 * Plain holder for one NoteItem and a list of NoteItem objects; not parcelable.
 */
package datacontract;

import java.util.ArrayList;

public class PostNotesItem {
	public NoteItem note;
	public ArrayList<NoteItem> notes;
}
