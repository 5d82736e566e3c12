/*
 * Shows the splash layout while DAParseConfigAsync runs against a newly created database helper,
 * then opens the login screen. The parse callback passes its error type and input file path to the
 * login activity as extras, closes the helper and starts that activity after SPLASH_DURATION
 * milliseconds, finishing the splash screen so it is not left on the back stack.
 */
package com.norridor.fvhd.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DAParseConfigAsync;
import com.norridor.fvhd.businesslayer.DASQLiteHelper;

public class DASplashActivity extends Activity {

    /**
     * Delay in milliseconds between the parse callback and the start of the login screen.
     */
    private static int SPLASH_DURATION = 800;
    private DASQLiteHelper sqliteHelper;
    public static final String DELIMS = ",";

    public static final String KEY_CONFIG_FILE_PATH = "key_config_file_path";
    public static final String KEY_EXTRA_PARSER_DB_ERROR_TYPE = "key_extra_error_type";

    private ProgressDialog pDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_screen);

        DASQLiteHelper.loadCiperLibs(DASplashActivity.this);
        sqliteHelper = new DASQLiteHelper(this, null, null, 1);

        // Non-cancelable, so the back key cannot dismiss the spinner that is handed to the parse
        // task.
        pDialog = new ProgressDialog(this, R.style.MyTheme);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        DAParseConfigAsync parseConfigAsync = new DAParseConfigAsync(pDialog, new DAParseConfigAsync.ConfigParseCompleted() {

            @Override
            public void configParseDone(int nErrorType, String strInputFile) {

                Intent intentSplashScreen = new Intent(DASplashActivity.this, DALoginActivity.class);
                intentSplashScreen.putExtra(KEY_EXTRA_PARSER_DB_ERROR_TYPE, nErrorType);
                intentSplashScreen.putExtra(KEY_CONFIG_FILE_PATH, strInputFile);

                if (sqliteHelper != null) {
                    sqliteHelper.close();
                }
                // Cleared after closing so onDestroy does not close the helper a second time.
                sqliteHelper = null;

                new Handler().postDelayed(new Runnable() {
                    // The intent is passed in through init instead of being captured, and init
                    // returns the runnable itself so it can be built and posted in one expression.
                    Intent intent;

                    public Runnable init(Intent intent) {
                        this.intent = intent;
                        return this;
                    }

                    @Override
                    public void run() {
                        startActivity(intent);
                        finish();
                    }
                }.init(intentSplashScreen), SPLASH_DURATION);
            }
        }, false, true);
        parseConfigAsync.execute(sqliteHelper);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sqliteHelper != null) {
            sqliteHelper.close();
        }
    }
}
