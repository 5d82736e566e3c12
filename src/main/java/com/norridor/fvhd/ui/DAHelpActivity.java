/*
 * Shows a help screen that any of its buttons closes. When the window accepts a custom title, the
 * title bar gets the help caption and a visible back button. Both that button and the OK button
 * just finish the activity, returning to the screen that opened it.
 */
package com.norridor.fvhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norridor.fvhd.R;
import com.norridor.fvhd.utils.DACustomButton;

public class DAHelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView. Its result decides whether the
		// custom title bar is set up below.
		boolean featureSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_help);
		if (featureSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);
			TextView tvTitle = (TextView)findViewById(R.id.WindowTitle).findViewById(R.id.tv_titlebar_title);
			tvTitle.setText(R.string.strHelp);
			DACustomButton btnBack = (DACustomButton)findViewById(R.id.ib_titlebar_left_button);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			btnBack.setVisibility(View.VISIBLE);
		}
		Button btnOk = (Button)findViewById(R.id.buttonOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
