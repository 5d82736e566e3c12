/*
 * Backs a single-choice list of picker entries, each a map holding an ID and a name under the two
 * keys. A LinkedHashSet tracks every entry ever added, in first-insertion order, so setItem and
 * setItemList reject maps with the same contents as an existing one. The selection is a row index
 * in selectedPosition. It changes when a row's radio button is tapped or
 * setSelectedRadioButtonPosition is called, and the getSelected methods read it back. The ID
 * column is made visible for the event ID picker type.
 */
package com.norridor.fvhd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norridor.fvhd.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class DAProfileDataPickerAdapter extends BaseAdapter {
	
	private int mProfilePickerType = -1;
	public static final String KEY_PICKER_DATA_ID = "picker_data_id";
	public static final String KEY_PICKER_DATA_NAME = "picker_data_name";
	
    Context context;
    LayoutInflater inflater;
    ViewHolder holder;
    /**
     * -1 means nothing is selected, and then the getSelected methods return null.
     */
    int selectedPosition = -1;
    List<HashMap<String, String>> itemList;
    HashSet<HashMap<String, String>> itemSet;

    public DAProfileDataPickerAdapter(List<HashMap<String,String>> itemList, Context context, int profilePickerType) {
        this.itemList = itemList;
        this.context = context;
        mProfilePickerType = profilePickerType;
        // The set starts as a copy of the initial list. HashMap equality compares entries, so two
        // maps with the same ID and name count as one item.
        itemSet = new LinkedHashSet<HashMap<String,String>>(itemList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (itemList != null ? itemList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (itemList != null ? itemList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return (itemList != null ? itemList.get(position).hashCode() : 0);
    }

    public List<HashMap<String,String>> getItemList(){
		return itemList;
    }
    
/**
 * Merges the new items into the set and rebuilds the list from it, so the list holds every item
 * seen so far, with earlier ones first and no duplicates. For example, a set of A and B plus input
 * B and C gives the list A, B, C.
 */
public void setItemList(List<HashMap<String,String>> itemList){
    	
		//itemList is the new input set.
		for (int i = 0; i < itemList.size(); i++) {
			itemSet.add(itemList.get(i));
		}
		this.itemList.clear();//clear existing list.
		this.itemList.addAll(itemSet);//add whole set of items without duplicates
    }
    
    public void sortItemList() {
        
        // IDs are compared as strings, so "10" sorts before "9". A map without an ID makes compare
        // throw NullPointerException.
        Collections.sort(this.itemList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs,
                    HashMap<String, String> rhs) {
            	return ((lhs.get(KEY_PICKER_DATA_ID).compareTo(rhs.get(KEY_PICKER_DATA_ID))));
            }
        
        });
    }

    	
    /**
     * Returns false and leaves the list unchanged when an equal map was added before.
     */
    public boolean setItem(HashMap<String, String> item){
    	if (this.itemSet.add(item)) {
			this.itemList.add(item);
			return true;
		}
		return false;
    }
    
    public int getSelectedRadioButtonPosition(){
    	return this.selectedPosition;
    }
    
    public void setSelectedRadioButtonPosition(int position){
    	this.selectedPosition = position;
    }
    
    public String getSelectedItemValue(){
    	String strSelectedItemValue = null;
    	if(selectedPosition >= 0){
    		strSelectedItemValue = this.itemList.get(selectedPosition).get(KEY_PICKER_DATA_NAME);
    	}
    	return strSelectedItemValue;
    }
    
    public String getSelectedItemId(){
    	String strSelectedItemValue = null;
    	if(selectedPosition >= 0){
    		strSelectedItemValue = this.itemList.get(selectedPosition).get(KEY_PICKER_DATA_ID);
    	}
    	return strSelectedItemValue;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.layout_profile_data_picker_list_item, null);
            holder.tvPickerDataID = (TextView) vi.findViewById(R.id.tvPickerDataID);
            holder.tvPickerDataName = (TextView) vi.findViewById(R.id.tvPickerDataName);
            holder.radioButtonDataPicker = (RadioButton) vi.findViewById(R.id.radioButtonDataPicker);
            
            // The picker type is only set in the constructor, so the column visibility needs
            // setting just once, when a row is inflated.
            switch(mProfilePickerType){
            	case DAProfileDataPickerListActivity.PROFILE_PICKER_TYPE_EVENT_ID:
            			// show ID
            			holder.tvPickerDataID.setVisibility(View.VISIBLE);
            			break;
            	default:
            		break;
            }
            
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap<String, String> profilePickerItemHashMap = itemList.get(position);
        holder.tvPickerDataID.setText(profilePickerItemHashMap.get(KEY_PICKER_DATA_ID));
        holder.tvPickerDataName.setText(profilePickerItemHashMap.get(KEY_PICKER_DATA_NAME));
        // Recycled rows are rechecked against selectedPosition each time, so only the selected row
        // shows as checked.
        holder.radioButtonDataPicker.setChecked(position == selectedPosition);
        // The tag carries the row position, so the click listener knows which row was tapped.
        holder.radioButtonDataPicker.setTag(Integer.valueOf( position));
        
        holder.radioButtonDataPicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectedPosition = (Integer) view.getTag();
				// Invalidating redraws every row, which clears the previously checked button.
				notifyDataSetInvalidated();
			}
		});
        return vi;
    }

    static class ViewHolder {
        TextView tvPickerDataID;
        TextView tvPickerDataName;
        RadioButton radioButtonDataPicker;
    }
}
