package com.norridor.fvhd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DACameraDetails;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.utils.DACameraUtility;

import java.util.ArrayList;

/**
 * This is the BaseAdapter implementation for the ListView - it contains list of
 * DACameraDetails objects <br>
 * <br>
 * Methods defined for it include row setters/getters for addition/deletion of
 * DACameraDetails objects.
 * 
 */

public class DACameraInfoBaseAdapter extends BaseAdapter {

	/**
	 * One row per camera IP, and setItem keeps that rule.
	 */
	ArrayList<DACameraDetails> itemList = new ArrayList<DACameraDetails>();
	ViewHolder holder;
	Context context;
	LayoutInflater inflater;

	/**
	 * Constructor - which takes context
	 * 
	 * @param context
	 */
	public DACameraInfoBaseAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the # rows
	 */
	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	/**
	 * Gets the item at the position specified
	 * 
	 * @param position
	 *            for which the object has to be returned
	 * @return null if object doesn't exist else object
	 */
	@Override
	public DACameraDetails getItem(int position) {
		// A position at or beyond the list size gives null instead of throwing.
		return itemList != null && position < itemList.size() ? itemList
				.get(position) : null;
	}

	/**
	 * Gets the itemId (key) for the item at the position specified
	 * 
	 * @param position
	 *            for which the itemId has to be returned
	 * @return 0 if object doesn't exist else the object's hash code
	 */
	@Override
	public long getItemId(int position) {
		return itemList != null && position < itemList.size() ? itemList.get(
				position).hashCode() : 0;
	}

	/**
	 * gets all the items
	 * 
	 * @return the itemList instance
	 */
	public ArrayList<DACameraDetails> getItemList() {
		return itemList;
	}

	/**
	 * Adds an item to the ArrayList (which is specified in AdapterView)
	 * 
	 * @param item
	 *            to add
	 * @return true on successful addition
	 */
	public boolean setItem(DACameraDetails item) {
		// Rows are matched by camera IP. A new IP is appended, and a known IP with a changed state
		// replaces its row. A known IP with the same state leaves the list untouched and returns
		// false.
		int i = 0, size;
		boolean bIpExists = false, ret = false;

		if (itemList.size() == 0) {
			ret = itemList.add(item);
		} else {
			size = itemList.size();
			for (i = 0; i < size; i++) {
				DACameraDetails duplicate = itemList.get(i);
				if (duplicate.getCameraIp().equals(item.getCameraIp())) {
					// Check camera status differs
					bIpExists = true;
					// The row is replaced at the same index so it does not move in the list.
					if (duplicate.getCameraState() != item.getCameraState()) {
						// update state and update list
						itemList.remove(i);
						itemList.add(i, item);
						ret = true;
					}
				}
			}

			// The loop always runs up to size, so this branch depends on bIpExists alone.
			if (i >= size) { // Camera not present in list
				if (bIpExists == false) {
					ret = itemList.add(item);
				}
			}
		}

		return ret;
	}

	/**
	 * Deletes the item at the position specified from the BaseAdapter
	 * 
	 * @param position
	 *            - index at which deletion to be done
	 */
	public void removeItemOnDisconnect(int position) {
		// Indexes follow the current list, and an index out of range throws.
		itemList.remove(position);
	}

	/**
	 * Clears all the elements in the Arraylist and resets to 0
	 */
	public void removeAllItems() {
		itemList.clear();
	}

	/**
	 * Specifies a new View at the index pointed (position). Each item in the
	 * list will inflate the list item layout along with the contents populated
	 * from the DACameraDetails object.
	 */
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		View vi = view;
		if (view == null) {
			// A view is inflated only when none is recycled. The ViewHolder in the tag saves
			// repeated findViewById calls.
			vi = inflater.inflate(R.layout.layout_camera_list_item, null);

			holder = new ViewHolder();
			holder.tvCameraName = (TextView) vi.findViewById(R.id.tvCameraID);
			holder.tvCameraSerial = (TextView) vi
					.findViewById(R.id.tvCameraSerial);
			holder.tvCameraStatusText = (TextView) vi
					.findViewById(R.id.tvCameraStatusText);
			holder.ivCameraStatusIcon = (ImageView) vi
					.findViewById(R.id.ivCameraStatusIcon);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Reads itemList directly, so position must be below getCount().
		DACameraDetails cameraDetails = itemList.get(position);

		holder.tvCameraName.setText(cameraDetails.getCameraName());
		holder.tvCameraSerial.setText(cameraDetails.getCameraSerialNo());

		DACameraUtility utility = new DACameraUtility(context);
		String stateString = utility.GetStringForCameraState(cameraDetails
				.getCameraState());
		holder.tvCameraStatusText.setText(stateString);

		// 0 = standby, 1 = event recording, 2 = pre-event mode
		switch (cameraDetails.getCameraState()) {
		case DACameraSocketInterface.CAMERA_STATE_STANDBY:
			holder.ivCameraStatusIcon.setImageDrawable(vi.getResources()
					.getDrawable(R.drawable.ic_camera_standby));
			holder.tvCameraStatusText.setTextColor(vi.getResources().getColor(
					R.color.orange));
			break;
		case DACameraSocketInterface.CAMERA_STATE_RECRODING:
			holder.ivCameraStatusIcon.setImageDrawable(vi.getResources()
					.getDrawable(R.drawable.ic_camera_recording));
			holder.tvCameraStatusText.setTextColor(vi.getResources().getColor(
					R.color.green));
			break;
		case DACameraSocketInterface.CAMERA_STATE_PRE_EVENT:
			holder.ivCameraStatusIcon.setImageDrawable(vi.getResources()
					.getDrawable(R.drawable.ic_camera_preevent));
			holder.tvCameraStatusText.setTextColor(vi.getResources().getColor(
					R.color.orange));
			break;
		}

		return vi;
	}

	/**
	 * ViewHolder pattern to cache all the view references
	 */
	static class ViewHolder {
		TextView tvCameraName;
		TextView tvCameraSerial;
		TextView tvCameraStatusText;
		ImageView ivCameraStatusIcon;
	}

}
