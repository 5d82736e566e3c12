/*
 * Feeds a list view of camera videos: row 0 always shows the live camera state set through
 * setCameraStatus, and each later row shows one video's details read from a map of strings. The
 * list behind the rows is paired with an insertion-ordered set of the same maps, and each mutator
 * updates both so that a map with the same entries is not added twice. Video rows request their
 * thumbnail from a DAImageLoader by row position minus one, and row views are recycled through a
 * holder stored as the view's tag.
 */
package com.norridor.fvhd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DASharedPreference;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.utils.DAImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class DAVideoInfoBaseAdapter extends BaseAdapter {

    Context context;
    /**
     * Backs getCount and getView; it is the caller's own list, kept by reference and changed in
     * place, so the caller sees every change the adapter makes.
     */
    List<HashMap<String, String>> itemList;
    /**
     * Duplicate check for itemList: HashMap equality compares entries, so two separate maps
     * holding the same keys and values count as one item, and the LinkedHashSet keeps
     * first-insertion order for setItemList's rebuild.
     */
    HashSet<HashMap<String, String>> itemSet;
    /**
     * Reassigned on each getView call to the holder of the row being bound; it carries nothing
     * between rows.
     */
    VideoItemViewHolder holder;
    LayoutInflater inflater;
    ImageView thumb_image;
    public DAImageLoader imageLoader; 
    /**
     * Compared with the DACameraSocketInterface state constants, and read only when drawing row 0.
     */
    private int cameraStatus = 0;

    public DAVideoInfoBaseAdapter(List<HashMap<String, String>> itemList,
            Context context) {
        this.itemList = itemList;
        this.context = context;
        // Seeds the set from the initial list so later setItem and setItemList calls reject maps
        // already present; duplicates inside the initial list stay in itemList until the next
        // setItemList rebuild.
        this.itemSet = new LinkedHashSet<HashMap<String,String>>(itemList);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new DAImageLoader(context.getApplicationContext());
    }

    /**
     * @param cameraStatus
     *            the cameraStatus to set
     */
    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    /**
     * @return the cameraStatus
     */
    public int getCameraStatus() {
        return cameraStatus;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for any position.
        return (itemList != null) ? itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (itemList != null) ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the map's content hash, so two rows with equal entries share an id, and an id
        // changes if its map is edited.
        return ((itemList != null) ? itemList.get(position).hashCode() : 0l);
    }

    public List<HashMap<String, String>> getItemList() {
        return itemList;
    }

    /**
     * Merges the given items into everything seen so far and rebuilds the list from the set, in
     * the order the items first came. Items are only added here, never dropped.
     */
    public void setItemList(List<HashMap<String, String>> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            this.itemSet.add(itemList.get(i));
        }

        // The list is cleared and refilled rather than appended to, so the caller's list object
        // stays the same but takes set order; e.g. set {A, B} merged with input [B, C] leaves the
        // list as [A, B, C].
        this.itemList.clear();
        this.itemList.addAll(this.itemSet);
    }

    public boolean setItem(HashMap<String, String> item) {
        boolean status = false;
        // Set.add returns false for a map equal to one already held, so the list grows only for a
        // new item and the return value tells the caller whether a row was added.
        if (this.itemSet.add(item)) {
            this.itemList.add(item);
            status = true;
        }

        return status;
    }

    /**
     * Clears both collections together; clearing only the list would make later setItem calls
     * reject items that are no longer shown.
     */
    public void removeAllItems() {
        this.itemSet.clear();
        this.itemList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        HashMap<String, String> videoDetailsHashMap;
        // A new row view gets a holder of its child views stored as the tag, so a recycled view
        // skips the findViewById lookups.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_video_list_item, null);
            holder = new VideoItemViewHolder();
            holder.tvVideoName = ((TextView) vi
                    .findViewById(R.id.tvVideoName));
            holder.tvVideoLengthStatus = ((TextView) vi
                    .findViewById(R.id.tvVideoItemLengthTimeStatus));
            holder.tvVideoIncidentType = ((TextView) vi
                    .findViewById(R.id.tvIncidentType));
            holder.iv_VideoThumbnail = ((ImageView) vi
                    .findViewById(R.id.iv_VideoThumbnail));
            holder.ivVideoStatusIcon = ((ImageView) vi
                    .findViewById(R.id.ivRecordingIcon));
            vi.setTag(holder);

        } else {
            holder = (VideoItemViewHolder) vi.getTag();
        }

        // Row 0 is a status row: it does not read itemList and shows the camera state instead.
        if (position == 0) {
            holder.tvVideoName.setVisibility(View.INVISIBLE);
            holder.tvVideoIncidentType.setVisibility(View.INVISIBLE);
            // Text colour is reset to white before the switch because a recycled view may still
            // carry the grey or green of another row; only the recording case overrides it.
            holder.tvVideoLengthStatus.setTextColor(vi.getResources().getColor(
                    R.color.white));
            // Hidden first and shown only for recording, so a recycled view does not keep the icon
            // from an earlier binding.
            holder.ivVideoStatusIcon.setVisibility(View.GONE);
            switch (cameraStatus) {
            case DACameraSocketInterface.CAMERA_STATE_STANDBY: // Standby
                holder.tvVideoLengthStatus.setText(R.string.strVideoStandby);
                holder.iv_VideoThumbnail.setImageDrawable(vi.getResources()
                        .getDrawable(R.drawable.ic_standby));
                break;
            case DACameraSocketInterface.CAMERA_STATE_RECRODING: // Recording
                holder.tvVideoLengthStatus.setText(R.string.strVideoRecording);
                holder.tvVideoLengthStatus.setTextColor(vi.getResources()
                        .getColor(R.color.green));
                holder.iv_VideoThumbnail.setImageDrawable(vi.getResources()
                        .getDrawable(R.drawable.ic_recording));
                holder.ivVideoStatusIcon.setVisibility(View.VISIBLE);
                break;
            case DACameraSocketInterface.CAMERA_STATE_PRE_EVENT: // Pre Event
                holder.tvVideoLengthStatus.setText(R.string.strVideoPreEvent);
                holder.iv_VideoThumbnail.setImageDrawable(vi.getResources()
                        .getDrawable(R.drawable.ic_standby));
                break;
            // An unknown state shows the standby text but leaves whatever thumbnail the recycled
            // view already had.
            default:
                holder.tvVideoLengthStatus.setText(R.string.strVideoStandby);
                break;
            }
        } else {
            holder.tvVideoName.setVisibility(View.INVISIBLE);
            holder.tvVideoIncidentType.setVisibility(View.VISIBLE);
            holder.ivVideoStatusIcon.setVisibility(View.GONE);
            videoDetailsHashMap = itemList.get(position);

            // Shows length and creation time as "length | time"; a missing key appears as the text
            // null, because string concatenation converts a null value that way.
            holder.tvVideoLengthStatus
                    .setText(videoDetailsHashMap
                            .get(DASharedPreference.KEY_VIDEO_LENGTH_DISPLAY_FORMAT)
                            + " | "
                            + videoDetailsHashMap
                                    .get(DASharedPreference.KEY_VIDEO_CREATION_TIME));
            holder.tvVideoLengthStatus.setTextColor(vi.getResources().getColor(
                    R.color.grey2));            
            holder.tvVideoIncidentType.setText(videoDetailsHashMap
                    .get(DASharedPreference.KEY_VIDEO_INCIDENT_TYPE));
            holder.tvVideoIncidentType.setTextColor(vi.getResources()
                    .getColor(R.color.red));
            // Video rows start at position 1, so the loader gets position minus one: row 1 passes
            // 0, row 2 passes 1.
            imageLoader.DisplayImage(position-1, holder.iv_VideoThumbnail);
        }

        return vi;
    }

    /**
     * Stored as a row view's tag so getView can bind data without searching the view hierarchy
     * again.
     */
    static class VideoItemViewHolder {

        /*
         * This contains view items of the item row in list
         */
        TextView tvVideoName;
        TextView tvVideoLengthStatus;
        TextView tvVideoIncidentType;
        ImageView iv_VideoThumbnail;
        ImageView ivVideoStatusIcon;
    }

}
