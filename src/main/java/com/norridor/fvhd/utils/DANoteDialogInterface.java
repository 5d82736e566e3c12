/*
 * Callback the note dialog uses to hand back the edited MarkNoteInfo.
 */
package com.norridor.fvhd.utils;

import com.norridor.fvhd.ui.DAVideoActivity;

public interface DANoteDialogInterface 
{
	abstract void onSaveButtonClicked(DAVideoActivity.MarkNoteInfo item);
}
