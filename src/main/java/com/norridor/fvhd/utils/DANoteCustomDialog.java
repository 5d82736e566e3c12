/*
 * Shows one mark note in a full-screen dialog with a transparent background, placed at the bottom
 * of the screen. bEditMode picks an editable or read-only layout. bLeftRightAnimation picks the
 * window animation and whether a back button or a close button dismisses it.
 * addMarkNoteToMarkNoteDialog must run before the save button is pressed, because saving writes
 * the edited text back into that same MarkNoteInfo, passes it to target and then dismisses.
 */
package com.norridor.fvhd.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.ui.DAVideoActivity;

public class DANoteCustomDialog extends Dialog
{
	View v = null;
	Context mContext;
	Button closeButton,backButton,saveButton;
	View viewButtonDivider;
	TextView tvMarkTime = null;
	TextView tvNoteTitle = null;
	TextView tvNoteDetails = null;
	View viewMarkColor = null;
	/**
	 * Set only by addMarkNoteToMarkNoteDialog, and the save handler changes this object in place
	 * rather than a copy.
	 */
	DAVideoActivity.MarkNoteInfo mMarkInfo = null;
	/**
	 * Only the edit layout fills the EditText pair and only the read-only layout fills the
	 * TextView pair; the other pair stays null, so every access is guarded by mEditMode.
	 */
	EditText etNoteTitle = null;
	EditText etNoteDetails = null;
	boolean mEditMode = false;
	
	public DANoteCustomDialog(Context context,final DANoteDialogInterface target, boolean bLeftRightAnimation, boolean bEditMode)
	{
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;
		mEditMode = bEditMode;
		
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(mEditMode)
		{
			setContentView(R.layout.layout_mark_note_edit_dialog);
		}
		else
		{
			setContentView(R.layout.layout_mark_note_dialog);
		}
		
		
		if(bLeftRightAnimation)
		{
			super.getWindow().getAttributes().windowAnimations = R.style.NoteDialogAnimationLR;
		}
		else
		{
			super.getWindow().getAttributes().windowAnimations = R.style.NoteDialogAnimation;
		}
		// Clearing the decor background leaves only the layout's own background visible around the
		// content.
		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		
		closeButton = (Button) findViewById(R.id.bt_titlebar_left_button);
		backButton = (Button) findViewById(R.id.bt_titlebar_left_back);
		saveButton = (Button) findViewById(R.id.ib_titlebar_right_button);
		
		tvMarkTime = (TextView) findViewById(R.id.tvMarkTime);
		
		if(mEditMode)
		{
			etNoteTitle = (EditText) findViewById(R.id.etNoteTitle);
			etNoteDetails = (EditText) findViewById(R.id.etNoteDetails);
		}
		else
		{
			tvNoteTitle = (TextView) findViewById(R.id.tvNoteTitle);
			tvNoteDetails = (TextView) findViewById(R.id.tvNoteDetails);
		}
		
		
		viewMarkColor = findViewById(R.id.viewMarkColor);
		
		if(mEditMode)
		{
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0)
				{
					// mMarkInfo is null until addMarkNoteToMarkNoteDialog has run, so that call is
					// a precondition of saving.
					mMarkInfo.setMarkNote(etNoteTitle.getText().toString());
					mMarkInfo.setMarkDetails(etNoteDetails.getText().toString());
					
					target.onSaveButtonClicked(mMarkInfo);
					
					dismiss();
				}
			});
		}
		
		// Both buttons only dismiss; the unused one is made INVISIBLE, so it still takes its
		// layout space.
		if(bLeftRightAnimation)
		{
			closeButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
		else
		{
			backButton.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
	}
	
	public void addMarkNoteToMarkNoteDialog(DAVideoActivity.MarkNoteInfo item)
	{
		mMarkInfo = item;
		// The mark time is scaled by 1000 into milliseconds, for example 75 becomes 75000 and
		// shows as "01:15"; anything finer than a millisecond is truncated by the cast.
		tvMarkTime.setText(DATimeDateFormatter.formatTimeFromMillis((long)(item.getMarkTime() * 1000)));
		
		if(mEditMode)
		{
			etNoteTitle.setText(item.getMarkNote());
			etNoteDetails.setText(item.getMarkDetails());
		}
		else
		{
			tvNoteTitle.setText(item.getMarkNote());
			tvNoteDetails.setText(item.getMarkDetails());
		}
		// mark type 0 is shown red, 1 yellow
		switch (item.getMarkType())
		{
		// Other mark types fall to default and keep whatever background viewMarkColor already has.
		case DACameraSocketInterface.MARKS_CAMERA:
			viewMarkColor.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			break;

		case DACameraSocketInterface.MARKS_MOBILE_APP:
			viewMarkColor.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			break;
			
		default:
			break;
		}
	}
	
	@Override
	 public void show()
	 {
		// Gravity is applied after super.show(), once the window is displayed.
		super.show();
		super.getWindow().setGravity(Gravity.BOTTOM);
	 }
}
