/*
 * Backs the marks and notes list with a caller-supplied List of MarkNoteInfo, which setItem keeps
 * sorted by mark time. The set, add, remove and clear methods all edit that same list in place,
 * and none of them notifies the list view, so the caller must do that. getView reuses rows through
 * a ViewHolder and shows each mark's time, note, details and a color strip for its source.
 */
package com.norridor.fvhd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.utils.DATimeDateFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DAMarksNotesBaseAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ViewHolder holder;
	List<DAVideoActivity.MarkNoteInfo> itemList = null;

	public DAMarksNotesBaseAdapter(List<DAVideoActivity.MarkNoteInfo> itemList, Context context) {
		this.itemList = itemList;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns the same list under a wildcard type, so it can be read as MarkInfo items but not
	 * added to.
	 */
	public List<? extends DAVideoActivity.MarkInfo> getMarkInfoList(){
		List<? extends DAVideoActivity.MarkInfo> superList = itemList;
    	return superList;
    }
	
	@Override
	public int getCount() {
		return (itemList != null? itemList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// An empty list yields null instead of calling get.
		return ( (itemList != null && itemList.size() > 0)? itemList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return (itemList != null ? itemList.get(position).hashCode() : 0);
	}

	public List<DAVideoActivity.MarkNoteInfo> getItemList(){
		return this.itemList;
	}
	
	/**
	 * Replaces the contents in place, so the list instance shared with the caller stays the same
	 * object.
	 */
	public void setItemList(List<DAVideoActivity.MarkNoteInfo> itemList){
		this.itemList.clear();
		this.itemList.addAll(itemList);
	}
	
	/**
	 * Appends the item and then re-sorts the whole list by getMarkTimeForCompare, so an item added
	 * out of order ends up in time position. It always returns true.
	 */
	public boolean setItem(DAVideoActivity.MarkNoteInfo item){
		this.itemList.add(item);
		Collections.sort(this.itemList, new Comparator<DAVideoActivity.MarkNoteInfo>() {
			@Override
			public int compare(DAVideoActivity.MarkNoteInfo s1, DAVideoActivity.MarkNoteInfo s2) {
				return ((s1.getMarkTimeForCompare().compareTo(s2.getMarkTimeForCompare())));
			}
		});
		return true;
	}
	
	public void removeItemOnDisconnect(int position) {
		this.itemList.remove(position);
	}
	
	public void removeAllItems(){
		this.itemList.clear();
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_marks_notes_list_item, null);
			holder = new ViewHolder();
			holder.tvMarkTime = (TextView) vi.findViewById(R.id.tvMarkTime);
			holder.tvNoteTitle = (TextView) vi.findViewById(R.id.tvNoteTitle);
			holder.tvNoteDetails = (TextView) vi.findViewById(R.id.tvNoteDetails);
			holder.viewMarkColor = vi.findViewById(R.id.viewMarkColor);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		DAVideoActivity.MarkNoteInfo markInfo = itemList.get(position);
		// The mark time is in seconds and is scaled to milliseconds for the formatter; for
		// example, 75 becomes 75000.
		holder.tvMarkTime.setText(DATimeDateFormatter.formatTimeFromMillis(markInfo.getMarkTime()*1000));//Gets in seconds.
		holder.tvNoteTitle.setText(markInfo.getMarkNote());
		holder.tvNoteDetails.setText(markInfo.getMarkDetails());
		// Camera marks get red and mobile-app marks get yellow. Any other type leaves the strip's
		// background unchanged.
		switch (markInfo.getMarkType()) {
        case DACameraSocketInterface.MARKS_CAMERA:
        	holder.viewMarkColor.setBackgroundColor(vi.getResources().getColor(R.color.red));
            break;
        case DACameraSocketInterface.MARKS_MOBILE_APP:
        	holder.viewMarkColor.setBackgroundColor(vi.getResources().getColor(R.color.yellow));
            break;
        default:
           break;
		}
		return vi;
	}

	static class ViewHolder {
		TextView tvMarkTime;
		TextView tvNoteTitle;
		TextView tvNoteDetails;
		View viewMarkColor;
	}
}
