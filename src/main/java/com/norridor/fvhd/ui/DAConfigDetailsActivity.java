/*
 * Shows the hotspot network name, password and security that the login screen saved, and starts
 * the camera list once that hotspot is reachable. The name and security type come from the login
 * preferences, while the password comes from the launching intent. Pressing Ready checks the
 * hotspot. If it is available, DACameraListActivity opens; otherwise an error dialog offers to
 * open the wireless settings. The title-bar logout removes the stored credentials and returns to
 * login.
 */
package com.norridor.fvhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DADialogInterface;
import com.norridor.fvhd.utils.DAWiFiHotSpotUtil;

public class DAConfigDetailsActivity extends Activity {

	// UI component local variable
	private TextView tvNetworkSSID, tvNetworkPassword, tvNetworkSecurity;

	// network parameters
	private String mNetworkSSID, mNetworkPassword, mNetworkSecurity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean featureSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_config_details_screen);

		if (featureSupported) {
			// Red Title Bar
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);

			// Get View
			((TextView) findViewById(R.id.WindowTitle).findViewById(R.id.tv_titlebar_title)).setText(R.string.strConfigurationDetailsTitle);

			// Set right button
			DACustomButton titleLogoutButton = (DACustomButton) findViewById(R.id.ib_titlebar_right_logout_button);
			titleLogoutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// show popup

					DACustomDialog customDialog = new DACustomDialog(DAConfigDetailsActivity.this, new DADialogInterface() {

						@Override
						public void onButtonClicked(boolean value, String text) {
							// Only a confirming click logs out. It removes the same credential and
							// network keys as the camera list screen and clears the session
							// password. This screen is not finished here, but CLEAR_TOP closes the
							// activities above login.
							if (value) {

								SharedPreferences pref = getApplicationContext().getSharedPreferences(DALoginActivity.LOGIN_PREF_NAME, 0); // 0-
								// for
								// private
								// mode
								Editor editor = pref.edit();
								editor.remove(DALoginActivity.KEY_PASSWORD);
								editor.remove(DALoginActivity.KEY_STORE_PASSWORD);
								editor.remove(DALoginActivity.KEY_NETWORK_SSID);
								editor.remove(DALoginActivity.KEY_NETWORK_PASSWORD);
								editor.remove(DALoginActivity.KEY_NETWORK_SECURITY);
								// commit writes synchronously, so the keys are gone before login
								// starts.
								editor.commit();
								DATCPFvhdBinder.sessionPassword = null;

								Intent logoutIntent = new Intent(getApplicationContext(), DALoginActivity.class);
								logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(logoutIntent);
							}
						}
					}, true, true, false, 0);
					customDialog.show();

				}
			});
			titleLogoutButton.setVisibility(View.VISIBLE);
		}

		// get all network parameters.
		SharedPreferences pref = getApplicationContext().getSharedPreferences(DALoginActivity.LOGIN_PREF_NAME, 0); // 0
		// -
		// for
		// private
		// mode
		mNetworkSSID = pref.getString(DALoginActivity.KEY_NETWORK_SSID, null);
		// The password is read only from the launching intent, not from preferences, so it is null
		// when that extra is absent.
		mNetworkPassword = getIntent().getStringExtra(DALoginActivity.KEY_NETWORK_PASSWORD);
		mNetworkSecurity = pref.getString(DALoginActivity.KEY_NETWORK_SECURITY, null);

		// Initialize TextViews
		tvNetworkSSID = (TextView) findViewById(R.id.tvNetworkSSID);
		tvNetworkPassword = (TextView) findViewById(R.id.tvNetworkPassword);
		tvNetworkSecurity = (TextView) findViewById(R.id.tvNetworkSecurity);

		// updates the Text in respective fields.
		tvNetworkSSID.setText(mNetworkSSID);
		tvNetworkPassword.setText(mNetworkPassword);
		tvNetworkSecurity.setText(mNetworkSecurity);

		// Set the ready button listener to have a launch cameralist screen.
		Button readyButton = (Button) findViewById(R.id.bt_Ready);
		readyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// on ready button clicked.
				launchCameraList();
			}
		});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*********************************** UTILITY FUNCTIONS ******************************************************************/

	/**
	 * This method verifies whether FVHD WIFI Hotspot connected and if connected, then start Camera List activity.
	 */
	private void launchCameraList() {

		// check whether the FVHD hot spot is available or not.
		if (true == DAWiFiHotSpotUtil.isHotSpotNetworkAvailable(getApplicationContext())) {

			// intent to launch Camera list.
			Intent launchCameraListIntent = new Intent(getApplicationContext(), DACameraListActivity.class);
			startActivity(launchCameraListIntent);

		} else {

			DACustomDialog customDialog = new DACustomDialog(this, new DADialogInterface() {

				@Override
				public void onButtonClicked(boolean value, String text) {
					// The negative button, titled to launch settings, is the one that opens the
					// wireless settings screen; the other button just closes the dialog.
					if (!value) {
						Intent i = new Intent(Intent.ACTION_MAIN, null);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			}, true, false, false, 0);

			// Set Title
			customDialog.setTitle(R.string.strTitleError);

			// Set Message
			customDialog.setMessage(R.string.strErrorNoNetwork);

			// Set Negative Buttoon title
			customDialog.setNegativeButtonTitle(R.string.strButtonLaunchSettings);
			customDialog.show();

		}
	}

}
