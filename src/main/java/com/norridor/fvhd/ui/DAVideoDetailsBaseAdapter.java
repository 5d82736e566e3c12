/*
 * Backs a list of key and value rows for video details, each row a string map read through
 * VIDEO_DETAILS_KEY and VIDEO_DETAILS_VAL. The adapter holds the list it was given and edits it in
 * place through setItem, set, remove, setItemList and removeAllItems. None of these call
 * notifyDataSetChanged, so callers must do so themselves. getView reuses row views through a
 * ViewHolder kept as each view's tag.
 */
package com.norridor.fvhd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norridor.fvhd.R;

import java.util.HashMap;
import java.util.List;

public class DAVideoDetailsBaseAdapter extends BaseAdapter {

    public static final String VIDEO_DETAILS_ID = "video_details_id";
    public static final String VIDEO_DETAILS_KEY = "video_details_key"; // To
                                                                        // populate
                                                                        // key
                                                                        // of
                                                                        // the
                                                                        // pair
    public static final String VIDEO_DETAILS_VAL = "video_details_val"; // To
                                                                        // populate
                                                                        // value
                                                                        // part
                                                                        // of
                                                                        // the
                                                                        // pair
    public static final String VIDEO_DETAILS_TYPE = "video_details_type";

    /**
     * Holds the caller's own list, not a copy, so outside edits to it appear on the next redraw.
     */
    List< HashMap< String, String > > itemList;
    Context context;
    LayoutInflater inflater;
    ViewHolder holder;

    public DAVideoDetailsBaseAdapter(List< HashMap< String, String > > list, Context context) {
        this.itemList = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (itemList != null) ? itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (itemList != null) ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the map's hashCode, so rows with equal contents get equal IDs.
        return (itemList != null) ? itemList.get(position).hashCode() : 0;
    }

    public List< HashMap< String, String > > getItemList() {
        return itemList;
    }

    /**
     * Clears before copying, so passing the adapter's own list as the argument leaves it empty.
     */
    public void setItemList(List< HashMap< String, String > > itemList) {
        this.itemList.clear();
        this.itemList.addAll(itemList);
    }

    /**
     * Always appends and always returns true.
     */
    public boolean setItem(HashMap< String, String > item) {
        itemList.add(item);
        return true;
    }

    public void remove(int index) {
        itemList.remove(index);
    }

    public void set(int index, HashMap< String, String > item) {
        itemList.set(index, item);
    }

    public void removeAllItems() {
        itemList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A row view is inflated only when there is none to recycle; its TextViews are cached in a
        // ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.layout_video_details_list_item, null);

            holder = new ViewHolder();
            holder.tvVideoDetailsKey = (TextView) vi.findViewById(R.id.tvVideoDetailsKey);
            holder.tvVideoDetailsVal = (TextView) vi.findViewById(R.id.tvVideoDetailsVal);

            vi.setTag(holder);

        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap< String, String > videoDetailsHashMap = itemList.get(position);

        holder.tvVideoDetailsKey.setText(videoDetailsHashMap.get(VIDEO_DETAILS_KEY));

        String strChoosenVal = videoDetailsHashMap.get(VIDEO_DETAILS_VAL);
        // A missing or empty value shows the not-added string instead, which also ensures a
        // recycled row never keeps the text of the row it last showed.
        if (strChoosenVal != null && strChoosenVal.length() > 0) {
            holder.tvVideoDetailsVal.setText(strChoosenVal);
        }
        else {
            holder.tvVideoDetailsVal.setText(context.getResources().getString(R.string.strVideoDetailsValNotAdded));
        }

        return vi;
    }

    static class ViewHolder {
        TextView tvVideoDetailsKey;
        TextView tvVideoDetailsVal;
    }
}
