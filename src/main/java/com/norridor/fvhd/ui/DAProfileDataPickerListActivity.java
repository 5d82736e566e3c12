/*
 * Shows a single-choice list of profile values for one picker type given by the launching intent,
 * and returns the chosen row to the caller as the activity result. onCreate creates and opens the
 * database helper, wires the custom title bar, reads the picker type and list position from the
 * intent, attaches an empty adapter and then fills it through populateAdapter. Each populate
 * method builds one map per row, holding an ID and a display name, and passes it to
 * addProfileDataToAdapter; event and workflow rows come from the database, the others from
 * constants and string resources. Clicking a row only moves the adapter's radio selection, and
 * nothing is returned until save is pressed.
 */
package com.norridor.fvhd.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DAEventObjDb;
import com.norridor.fvhd.businesslayer.DASQLiteHelper;
import com.norridor.fvhd.businesslayer.DAWorkflowObjDb;
import com.norridor.fvhd.businesslayer.socket.DACameraSocketInterface;
import com.norridor.fvhd.utils.DAByteConversionUtil;
import com.norridor.fvhd.utils.DACustomButton;

import java.util.ArrayList;
import java.util.HashMap;

public class DAProfileDataPickerListActivity extends ListActivity {

	/**
	 * Both extras are read from the launching intent and copied back into the result intent
	 * unchanged, so the caller can tell which picker and which of its own rows the answer belongs
	 * to.
	 */
	public static final String KEY_PROFILE_PICKER_TYPE = "key_profile_picker_type";
	public static final String KEY_LIST_ITEM_POSITION = "key_list_item_position";

	/**
	 * Put into the result only when a row is selected, so a cancelled result carries neither of
	 * these keys.
	 */
	public static final String KEY_PROFILE_PICKER_ID = "key_profile_picker_id";
	public static final String KEY_PROFILE_PICKER_VALUE = "key_profile_picker_value";

	/**
	 * Values accepted under KEY_PROFILE_PICKER_TYPE; populateAdapter has cases only for event,
	 * ethnicity, gender, age and workflow, so the incident and reference types open an empty list.
	 */
	public static final int PROFILE_PICKER_TYPE_EVENT_ID = 1;
	public static final int PROFILE_PICKER_TYPE_INCIDENT_ID = 2;
	public static final int PROFILE_PICKER_TYPE_REFERENCE_ID = 3;
	public static final int PROFILE_PICKER_TYPE_ETHNICITY_ID = 4;
	public static final int PROFILE_PICKER_TYPE_GENDER = 5;
	public static final int PROFILE_PICKER_TYPE_AGE = 6;
	public static final int PROFILE_PICKER_TYPE_WORKFLOW = 7;

	public static final int PROFILE_PICKER_REQUEST_CODE = 100;

	private DAProfileDataPickerAdapter profileDataPickerAdapter = null;

	/**
	 * -1 matches no picker type, so while these keep their initial value populateAdapter adds no
	 * rows.
	 */
	private int mProfilePickerType = -1;
	private int mListItemPosition = -1;

	TextView tvTitlebar = null;

	private DASQLiteHelper sqliteHelper = null;

	ListView lv = null;

	private ArrayList< DAEventObjDb > eventList;
	private ArrayList< DAWorkflowObjDb > workflowList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; the returned flag decides whether the title bar
		// and its save and back buttons are set up below.
		boolean featureSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.layout_profile_data_picker_list);
		// The libraries are loaded before the helper is constructed and opened, in the same order
		// the splash screen uses.
		DASQLiteHelper.loadCiperLibs(DAProfileDataPickerListActivity.this);
		sqliteHelper = new DASQLiteHelper(this, null, null, 1);

		if (sqliteHelper != null) {
			sqliteHelper.openDB();
		}

		// When the custom title is not granted, no save button is wired, so nothing in this class
		// sets a result and the screen can only be left with the default cancelled result.
		if (featureSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);

			tvTitlebar = (TextView) findViewById(R.id.WindowTitle).findViewById(R.id.tv_titlebar_title);

			titleSaveButton = (DACustomButton) findViewById(R.id.ib_titlebar_right_save_button);
			titleSaveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The result always carries the picker type and list position, even when
					// cancelled, so the caller can route the answer back to the row that opened
					// the picker.
					Intent intent = new Intent();
					intent.putExtra(KEY_PROFILE_PICKER_TYPE, mProfilePickerType);
					intent.putExtra(KEY_LIST_ITEM_POSITION, mListItemPosition);

					String strProfilePickerValue = profileDataPickerAdapter.getSelectedItemValue();

					// A null value means no row is selected; the same intent then goes back with
					// RESULT_CANCELED instead of RESULT_OK.
					if (strProfilePickerValue != null) {
						intent.putExtra(KEY_PROFILE_PICKER_VALUE, strProfilePickerValue);

						intent.putExtra(KEY_PROFILE_PICKER_ID, profileDataPickerAdapter.getSelectedItemId());

						setResult(RESULT_OK, intent);
					}
					else {
						setResult(RESULT_CANCELED, intent);
					}

					finish();
				}
			});
			titleSaveButton.setVisibility(View.VISIBLE);

			titleBackButton = (DACustomButton) findViewById(R.id.ib_titlebar_left_button);
			// Finishes without calling setResult, so the caller receives the activity default of
			// RESULT_CANCELED with no data.
			titleBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			titleBackButton.setVisibility(View.VISIBLE);
		}

		// The intent keeps its extras when the activity is recreated from saved state.
		Bundle extras = getIntent().getExtras();
		// With no extras at all both values stay at -1, which selects no picker type.
		if (extras == null) {
			mProfilePickerType = -1;
			mListItemPosition = -1;
		}
		else {
			// getInt returns 0 for a missing key, and 0 matches no picker type, so an intent
			// lacking these keys also shows an empty list.
			mProfilePickerType = extras.getInt(KEY_PROFILE_PICKER_TYPE);
			mListItemPosition = extras.getInt(KEY_LIST_ITEM_POSITION);
		}

		// The adapter starts with an empty list and is told the picker type; rows are added only
		// later by populateAdapter, which runs at the end of onCreate once the adapter is attached
		// and the click listener is set.
		profileDataPickerAdapter = new DAProfileDataPickerAdapter(new ArrayList< HashMap< String, String > >(), this, mProfilePickerType);
		setListAdapter(profileDataPickerAdapter);

		lv = getListView();
		lv.setDivider(getResources().getDrawable(R.drawable.list_item_divider_color));
		lv.setDividerHeight(1);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
				// A click only records the chosen position in the adapter; invalidating the data
				// set makes the list rebuild its rows so they draw the new selection.
				profileDataPickerAdapter.setSelectedRadioButtonPosition(position);
				profileDataPickerAdapter.notifyDataSetInvalidated();
			}

		});

		populateAdapter(mProfilePickerType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the helper opened in onCreate.
		if (sqliteHelper != null) {
			sqliteHelper.close();
		}
	}

	/**
	 * Called from onCreate on the main thread, where runOnUiThread runs the block at once, so rows
	 * reach the adapter in the order they are added; from any other thread the block is queued to
	 * the main thread instead. The list is refreshed only when setItem reports that it took the
	 * item.
	 */
	void addProfileDataToAdapter(final HashMap< String, String > item) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean bResult = profileDataPickerAdapter.setItem(item);

				if (bResult == true) {
					profileDataPickerAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Posted the same way as the adds, so when called on the main thread it sorts every row added
	 * before it.
	 */
	void sortProfileDataAdapter() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				profileDataPickerAdapter.sortItemList();
				profileDataPickerAdapter.notifyDataSetChanged();
			}
		});
	}

	public void populateAdapter(int nProfilePickerType) {

		switch (nProfilePickerType) {
			case PROFILE_PICKER_TYPE_EVENT_ID:
				populateAdapterWithEventId();
				break;

			case PROFILE_PICKER_TYPE_ETHNICITY_ID:
				populateAdapterWithEthnicity();
				break;

			case PROFILE_PICKER_TYPE_GENDER:
				populateAdapterWithGender();
				break;

			case PROFILE_PICKER_TYPE_AGE:
				populateAdapterWithAge();
				break;

			case PROFILE_PICKER_TYPE_WORKFLOW:
				populateAdapterWithWorkflow();
				break;

			default:
				break;
		}
	}

	// Fallback event list used when the database holds no events
	private void showDefaultEventIds() {
		HashMap< String, String > data = null;

		// Rebuilds eventList next to the adapter rows so both hold the same five events in the
		// same order; the adapter rows take the IDs 001 to 005, while eventList takes the socket
		// interface event constants. These rows are not sorted, unlike rows read from the
		// database.
		eventList = new ArrayList< DAEventObjDb >();
		DAEventObjDb eventObj = new DAEventObjDb();
		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, "001");
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEventTrafficStop));
		eventObj.setEventDescription(getResources().getString(R.string.strEventTrafficStop));
		eventObj.setEventId(DACameraSocketInterface.EVENT_TRAIFFIC_STOP);
		eventList.add(eventObj);
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, "002");
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEventDui));
		eventObj = new DAEventObjDb();
		eventObj.setEventDescription(getResources().getString(R.string.strEventDui));
		eventObj.setEventId(DACameraSocketInterface.EVENT_DUI);
		eventList.add(eventObj);
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, "003");
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEventAccident));
		eventObj = new DAEventObjDb();
		eventObj.setEventDescription(getResources().getString(R.string.strEventAccident));
		eventObj.setEventId(DACameraSocketInterface.EVENT_ACCIDENT);
		eventList.add(eventObj);
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, "004");
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEventPursuit));
		eventObj = new DAEventObjDb();
		eventObj.setEventDescription(getResources().getString(R.string.strEventPursuit));
		eventObj.setEventId(DACameraSocketInterface.EVENT_PURSUIT);
		eventList.add(eventObj);
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, "005");
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEventWarning));
		eventObj = new DAEventObjDb();
		eventObj.setEventDescription(getResources().getString(R.string.strEventWarning));
		eventObj.setEventId(DACameraSocketInterface.EVENT_WARNING);
		eventList.add(eventObj);
		addProfileDataToAdapter(data);
	}

	/**
	 * Reads every stored event; an empty result falls back to the built-in list. With, for
	 * example, three stored events, three rows are added and then one sort is requested after the
	 * last add.
	 */
	private void populateAdapterWithEventId() {
		HashMap< String, String > data = null;
		eventList = sqliteHelper.getEventInfo();
		int noOfEvents = eventList.size();
		if (noOfEvents == 0) {
			showDefaultEventIds();
		}
		else {
			for (int i = 0; i < noOfEvents; i++) {
				DAEventObjDb eventItem = eventList.get(i);
				data = new HashMap< String, String >();
				data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, eventItem.getEventID());
				data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, eventItem.getEventDescription());
				addProfileDataToAdapter(data);
			}

			sortProfileDataAdapter();
		}
	}

	/**
	 * Six fixed rows in a set order, using socket interface constants as IDs and localized strings
	 * as names; nothing here touches the database.
	 */
	private void populateAdapterWithEthnicity() {
		HashMap< String, String > data = null;

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.ETH_WHITE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEthnicityWhite));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.ETH_BLACK);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEthnicityBlack));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.ETH_LATINO);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEthnicityLatino));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.ETH_AMERICAN_INDIAN);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEthnicityAmericanIndian));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.ETH_ASIAN);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEthnicityAsian));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.ETH_OTHER);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strEthnicityOther));
		addProfileDataToAdapter(data);
	}

	/**
	 * Two fixed rows, male first, built the same way as the ethnicity rows.
	 */
	private void populateAdapterWithGender() {
		HashMap< String, String > data = null;

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.GENDER_MALE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strGenderMale));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.GENDER_FEMALE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strGenderFemale));
		addProfileDataToAdapter(data);
	}

	/**
	 * Five age ranges added youngest first; no sort is requested, so the order is the order of
	 * these adds.
	 */
	private void populateAdapterWithAge() {
		HashMap< String, String > data = null;

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.AGE_ZERO_TO_NINTEEN);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strAge0to19));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.AGE_TWENTY_TO_TWENTY_NINE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strAge20To29));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.AGE_THIRTY_TO_THIRTY_NINE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strAge30To39));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.AGE_FORTY_TO_FORTY_NINE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strAge40To49));
		addProfileDataToAdapter(data);

		data = new HashMap< String, String >();
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DACameraSocketInterface.AGE_FIFTY_AND_ABOVE);
		data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strAge50AndAbove));
		addProfileDataToAdapter(data);
	}

	/**
	 * Lists the default workflow followed by every workflow stored in the database, in the order
	 * the helper returns them; no sort is requested.
	 */
	private void populateAdapterWithWorkflow() {
		HashMap< String, String > data = null;
		HashMap< String, String > dataDefault = null;

		workflowList = sqliteHelper.getWorkflowInfo();

		int noOfWorkflows = workflowList.size();

		// The default row is added before the loop, so the list has at least one row even when the
		// workflow table is empty.
		dataDefault = new HashMap< String, String >();
		dataDefault.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, "0000000000000000000000000000000000000000");
		dataDefault.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, getResources().getString(R.string.strWorkflowDefault));
		addProfileDataToAdapter(dataDefault);

		for (int i = 0; i < noOfWorkflows; i++) {
			DAWorkflowObjDb workflowItem = workflowList.get(i);
			data = new HashMap< String, String >();
			// Workflow IDs are read as bytes and converted to a hex string so they fit the
			// string-valued row map.
			data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_ID, DAByteConversionUtil.bytesToHexString(workflowItem.getWorkflowId()));
			data.put(DAProfileDataPickerAdapter.KEY_PICKER_DATA_NAME, workflowItem.getWorkflowDescription());
			addProfileDataToAdapter(data);
		}
	}

	/**
	 * Assigned only when the custom title feature is granted; otherwise they stay null.
	 */
	private DACustomButton titleSaveButton = null;
	private DACustomButton titleBackButton = null;
}
