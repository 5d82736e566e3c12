/*
 * Logs a user in against the local database and then opens the config details screen. Pressing
 * login trims both fields and runs DAParseConfigAsync on the shared helper. Only when that parse
 * returns 0 does it start LoginValidation, which looks up the user's network info. A non-zero code
 * goes to showPopupForParseError and is kept in parserErrorType. The remembered username and
 * password are read from the userInfo preferences at creation, and the password again on each
 * resume, while onPause blanks the password field.
 */
package com.norridor.fvhd.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norridor.fvhd.R;
import com.norridor.fvhd.businesslayer.DANetworkInfo;
import com.norridor.fvhd.businesslayer.DAParseConfigAsync;
import com.norridor.fvhd.businesslayer.DASQLiteHelper;
import com.norridor.fvhd.businesslayer.configparser.DAConfigConsts;
import com.norridor.fvhd.businesslayer.socket.DATCPFvhdBinder;
import com.norridor.fvhd.utils.DACustomButton;
import com.norridor.fvhd.utils.DACustomDialog;
import com.norridor.fvhd.utils.DADialogInterface;

public class DALoginActivity extends Activity {

    /**
     * These are keys in the userInfo preferences file. KEY_STORE_PASSWORD holds the
     * remember-password flag, which must be true before KEY_PASSWORD is read back into the form.
     */
    public static final String KEY_USERNAME = "key_username";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_STORE_PASSWORD = "key_store_password";
    public static final String LOGIN_PREF_NAME = "userInfo";
    private DACustomButton bt_Login;
    private Button btHelp;
    private EditText btUsername;
    private EditText btPassword;
    private CheckBox btSavePassword;
    private ProgressDialog pDialog;


    private DASQLiteHelper sqliteHelper;
    /**
     * Holds the last parse result code. 0 means success; other values are the DAConfigConsts error
     * types that showPopupForParseError handles.
     */
    private int parserErrorType;
    private String strUserName;
    private String strPassword;

    /**
     * The SSID and security go into preferences under these keys, while KEY_NETWORK_PASSWORD is
     * used only as the name of an intent extra for DAConfigDetailsActivity.
     */
    public static final String KEY_NETWORK_SSID = "key_network_ssid";
    public static final String KEY_NETWORK_PASSWORD = "key_network_password";
    public static final String KEY_NETWORK_SECURITY = "key_network_security";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_screen);
        parserErrorType = 0;

        // The cipher libraries are loaded before any helper is built or used.
        DASQLiteHelper.loadCiperLibs(this);
        sqliteHelper = new DASQLiteHelper(this, null, null, 1);

        // The splash screen can pass an error code as an extra. Without extras the code stays 0,
        // so the popup call at the end of onCreate shows nothing.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            parserErrorType = 0;
        } else {
            parserErrorType = b.getInt(DASplashActivity.KEY_EXTRA_PARSER_DB_ERROR_TYPE);
        }

        bt_Login = (DACustomButton) findViewById(R.id.bt_Login);
        btHelp = (Button) findViewById(R.id.bt_Help);
        btUsername = (EditText) findViewById(R.id.et_UserName);
        btPassword = (EditText) findViewById(R.id.et_Password);
        btSavePassword = (CheckBox) findViewById(R.id.bt_savePassword);

        SharedPreferences shared = getApplicationContext().getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        if (shared.contains(KEY_USERNAME)) {
            String usernameTxt = shared.getString(KEY_USERNAME, "");
            btUsername.setText(usernameTxt);
        }

        //Auto fill password
        if (shared.contains(KEY_PASSWORD) && shared.contains(KEY_STORE_PASSWORD)) {
            // The box is checked and the password filled only when a password is stored and the
            // flag is true. A stored password with a false flag is ignored.
            if (shared.getBoolean(KEY_STORE_PASSWORD, false)) {
                btSavePassword.setChecked(true);
                String passwordTxt = shared.getString(KEY_PASSWORD, "");
                btPassword.setText(passwordTxt);
            }
        }

        // One non-cancelable spinner dialog is created here and handed to both the parse task and
        // LoginValidation.
        pDialog = new ProgressDialog(this,R.style.MyTheme);

        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        bt_Login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each field is cut to its configured maximum. A name longer than
                // USER_ID_LEN_BYTES characters keeps only its first that-many characters, and
                // shorter input is used whole; the password follows the same rule with
                // PASSWORD_MAX_LEN_BYTES.
                strUserName =
                        btUsername.getText().toString()
                                .substring(
                                        0,
                                        (btUsername.length() < DAConfigConsts.USER_ID_LEN_BYTES ? btUsername
                                                .length() : DAConfigConsts.USER_ID_LEN_BYTES));
                strPassword =
                        btPassword.getText().toString()
                                .substring(
                                        0,
                                        (btPassword.length() < DAConfigConsts.PASSWORD_MAX_LEN_BYTES ? btPassword
                                                .length() : DAConfigConsts.PASSWORD_MAX_LEN_BYTES));

                // The config is parsed again before credentials are checked, so a missing or
                // changed config is reported first. Validation runs only on a 0 result, and the
                // code is stored either way.
                new DAParseConfigAsync(pDialog, new DAParseConfigAsync.ConfigParseCompleted() {
                    public void configParseDone(int error, String fileName) {
                        if (error != 0) {
                            showPopupForParseError(error);
                        } else {
                            new LoginValidation(pDialog, strUserName, strPassword,
                                    btSavePassword.isChecked()).execute();
                        }
                        setParserError(error);
                    }
                }, true, true)
                        .execute(sqliteHelper);
            }
        });

        btHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        DAHelpActivity.class);
                startActivity(intent);
            }
        });

        // Reports the code handed over by the splash screen once the views are set up; a code of 0
        // shows nothing.
        showPopupForParseError(parserErrorType);
    }

    @Override
    protected void onPause() {
        // Blanking the field means a password that was not remembered has to be typed again after
        // leaving the screen. onResume refills it only from preferences.
        btPassword.setText("");
        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences shared = getApplicationContext().getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        if (shared.contains(KEY_PASSWORD) && shared.contains(KEY_STORE_PASSWORD)) {
            if (shared.getBoolean(KEY_STORE_PASSWORD, false)) {
                btSavePassword.setChecked(true);
                String passwordTxt = shared.getString(KEY_PASSWORD, "");
                btPassword.setText(passwordTxt);
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sqliteHelper != null) {
            sqliteHelper.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Picks a dialog for a parse error code, and 0 returns without showing anything. A missing
     * config offers to open help, a new config asks the user to confirm a data reset, and an
     * incorrect config, an unsupported version or no access point show an error with nothing to
     * choose.
     */
    void showPopupForParseError(int error) {
        int titleID = 0;
        int messageID = 0;

        if (error != 0) {

            if (error == DAConfigConsts.ERROR_TYPE_NO_CONFIG) {
                DACustomDialog dialog = new DACustomDialog(this, new DADialogInterface() {
                    public void onButtonClicked(boolean isPositiveButton, String strInput1) {
                        if (isPositiveButton) {
                            Intent intent = new Intent(getApplicationContext(),
                                    DAHelpActivity.class);
                            startActivity(intent);

                        }
                    }
                }, false, false, false, 0);

                dialog.setTitle(R.string.strTitleError);
                dialog.setMessage(R.string.strErrConfigMissing);
                dialog.setPositiveButtonTitle(R.string.strButtonOpenHelp);
                dialog.show();
            } else {
                switch (error) {
                    case DAConfigConsts.ERROR_TYPE_INCORRECT_CONFIG:
                        titleID = R.string.strTitleError;
                        messageID = R.string.strErrInvalidConfig;
                        break;

                    case DAConfigConsts.ERROR_TYPE_INCORRECT_VERSION:
                        titleID = R.string.strTitleError;
                        messageID = R.string.strErrVerNotSupported;
                        break;

                    case DAConfigConsts.ERROR_TYPE_NEW_CONFIG:
                        titleID = R.string.strTitleAlert;
                        messageID = R.string.strErrNewConfig;
                        // Confirming wipes the mobile AP, user, version, event and workflow
                        // tables, then parses again with the last flag false. A failure of that
                        // parse comes back into this method, and declining leaves the stored data
                        // untouched.
                        DACustomDialog dialog = new DACustomDialog(this, new DADialogInterface() {
                            public void onButtonClicked(boolean isPositiveButton, String strInput1) {
                                if (isPositiveButton) {
                                    sqliteHelper.openDB();
                                    sqliteHelper.deleteAllFromMobileApInfo();
                                    sqliteHelper.deleteAllFromUserInfo();
                                    sqliteHelper.deleteAllFromVersionInfo();
                                    sqliteHelper.deleteAllFromEventInfo();
                                    sqliteHelper.deleteAllFromWorkflowInfo();
                                    sqliteHelper.close();
                                    new DAParseConfigAsync(pDialog, new DAParseConfigAsync.ConfigParseCompleted() {
                                        public void configParseDone(int error, String filename) {
                                            if (error != 0) {
                                                showPopupForParseError(error);
                                            }
                                            setParserError(error);
                                        }
                                    }, true, false)
                                            .execute(sqliteHelper);
                                }
                            }
                        }, false, false, false,  0);

                        dialog.setTitle(titleID);
                        dialog.setMessage(messageID);
                        dialog.show();
                        // Returning here keeps the generic error dialog below from also being
                        // shown.
                        return;
                    case DAConfigConsts.ERROR_TYPE_AP_NOT_CONFIGURED:
                        titleID = R.string.strTitleError;
                        messageID = R.string.strErrNoAP;
                        break;

                    default:

                }
                DACustomDialog dialog = new DACustomDialog(this, new DADialogInterface() {
                    public void onButtonClicked(boolean isPositiveButton, String strInput1) {
                    }
                }, false, false, false, 0);

                dialog.setTitle(titleID);
                dialog.setMessage(messageID);
                dialog.show();
            }
        }
    }


    /**
     * The parse callbacks call this after every parse, so the stored code belongs to the most
     * recent attempt.
     */
    public void setParserError(int error) {
        parserErrorType = error;
    }

    public int getParserError() {
        return parserErrorType;
    }

    /**
     * Checks the trimmed credentials off the UI thread. The values arrive through the constructor,
     * and the varargs of execute are not used.
     */
    class LoginValidation extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mProgressDialog = null;
        private String mUserName = null;
        private String mPassword = null;
        private boolean bRememberPassword = false;
        private boolean mFieldsEmpty = false;
        private DANetworkInfo networkInfo = null;

        public LoginValidation(ProgressDialog progress, String username, String password, Boolean remember_password) {
            mProgressDialog = progress;
            mUserName = username;
            mPassword = password;
            bRememberPassword = remember_password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            // The database is opened inside the background work and closed before returning, on
            // both the empty-field path and the lookup path.
            sqliteHelper.openDB();

            // Empty input is flagged separately so onPostExecute can show the fill-in-fields alert
            // instead of the wrong-credentials one.
            if ((mUserName.length() == 0) || (mPassword.length() == 0)) {
                mFieldsEmpty = true;
                ret = false;
            } else {
                // A non-null result counts as a successful login, and the same object later
                // supplies the network details that are saved.
                networkInfo = sqliteHelper.getNetworkInfo(mUserName, mPassword);
                if (networkInfo != null) {
                    ret = true;
                }
            }
            sqliteHelper.close();
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The spinner is dismissed before either outcome is handled.
            mProgressDialog.dismiss();
            // On success the username and the remember flag are always written.
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing details screen in
            // the task instead of stacking another copy.
            if (result) {
                Intent intent = new Intent(getApplicationContext(),
                        DAConfigDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                // save login details.
                SharedPreferences pref = getApplicationContext().getSharedPreferences(LOGIN_PREF_NAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString(KEY_USERNAME, mUserName);
                // The password is stored only when the user asks to remember it; the session
                // keeps it in memory.
                if (bRememberPassword) {
                    editor.putString(KEY_PASSWORD, mPassword);
                } else {
                    // An unchecked box removes any earlier stored password, so onCreate and
                    // onResume later find nothing to fill in.
                    editor.remove(KEY_PASSWORD);
                }
                DATCPFvhdBinder.sessionPassword = mPassword;
                editor.putBoolean(KEY_STORE_PASSWORD, bRememberPassword);

                //Save network info of the logged in user; its password goes to the screen only
                editor.putString(KEY_NETWORK_SSID, networkInfo.getNetSSID());
                intent.putExtra(KEY_NETWORK_PASSWORD, networkInfo.getNetPassword());
                editor.putString(KEY_NETWORK_SECURITY, networkInfo.getNetSecurity());

                // commit writes synchronously, so the values are saved before the next screen
                // starts.
                editor.commit();

                startActivity(intent);
            } else {

                int titleId = 0;
                int messageID = 0;
                if (mFieldsEmpty) {
                    titleId = R.string.strTitleAlert;
                    messageID = R.string.strLoginValidation;
                } else {
                    titleId = R.string.strWrongCredentials;
                    messageID = R.string.strLoginError;
                }
                DACustomDialog dialog = new DACustomDialog(DALoginActivity.this, new DADialogInterface() {

                    public void onButtonClicked(boolean isPositiveButton, String title) {
                    }
                }, false, false, false,  0);

                dialog.setTitle(titleId);
                dialog.setMessage(messageID);
                dialog.show();
            }

        }

    }

}
