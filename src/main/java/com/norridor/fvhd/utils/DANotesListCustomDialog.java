/*
 * Lists marks and notes in a full-screen, bottom-placed dialog that is fed by a caller-supplied
 * adapter. Tapping a row opens a read-only note dialog with the back button for that item. Its
 * save callback does nothing. The close button first notifies the callback set through
 * registerCallBack and then dismisses. The listener reads that callback at click time, so
 * registering it after construction still works.
 */
package com.norridor.fvhd.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.ui.DAMarksNotesBaseAdapter;
import com.norridor.fvhd.ui.DAVideoActivity;

import java.util.List;

public class DANotesListCustomDialog extends Dialog
{
	View v;
	Context mContext;
	Button closeButton;
	View viewButtonDivider;
	TextView mTitle = null;
	TextView mMessage = null;

	private DAMarksNotesBaseAdapter mMarksNotesBaseAdapter = null;
	private ListView lv;


	public DANotesListCustomDialog(Context context, DAMarksNotesBaseAdapter marksNotesBaseAdapter)
	{
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;
		mMarksNotesBaseAdapter = marksNotesBaseAdapter;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_marks_notes_list);

		super.getWindow().getAttributes().windowAnimations = R.style.NoteDialogAnimation;
		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
					
		closeButton = (Button) findViewById(R.id.bt_titlebar_left_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only this button calls the callback; other ways the dialog closes do not.
				if(callBack != null)
				callBack.dialogDismissed();
				dismiss();
			}
		});
		
		lv = (ListView)findViewById(R.id.listviewMarksNotes);
		lv.setAdapter(mMarksNotesBaseAdapter);
		mMarksNotesBaseAdapter.notifyDataSetChanged();
		lv.setDivider(mContext.getResources().getDrawable(R.drawable.list_item_divider_color));
		// setDivider resets the height from the drawable, so the 1-pixel height has to be set
		// after it.
		lv.setDividerHeight(1);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The clicked position indexes the adapter's list directly, so rows and list
				// entries must stay aligned one to one.
				List<DAVideoActivity.MarkNoteInfo> markInfoList = mMarksNotesBaseAdapter.getItemList();
				DAVideoActivity.MarkNoteInfo markInfo = markInfoList.get(position);
				
				final DANoteCustomDialog notesCustomDialog = new DANoteCustomDialog(mContext, new DANoteDialogInterface(){
					public void onSaveButtonClicked(DAVideoActivity.MarkNoteInfo item) 
					{

					}
				  
				  }, true, false);
				notesCustomDialog.addMarkNoteToMarkNoteDialog(markInfo);
				notesCustomDialog.show();
			}
		});
	}

	@Override
	public void show()
	{
		super.show();
		super.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	 public interface IDismissCallBack
	    {
	    	void dialogDismissed();
	    }
	 
	 IDismissCallBack callBack = null;
	 public void registerCallBack(IDismissCallBack listener)
		{
			callBack = listener;
		}
}
