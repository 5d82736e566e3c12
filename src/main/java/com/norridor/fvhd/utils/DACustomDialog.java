/*
 * Builds a title-less dialog in one of three forms chosen in the constructor: an action sheet
 * pinned near the bottom of the screen with an animation, a popup with a length-limited text box,
 * or a plain popup with a message. Each button reports to a DADialogInterface, with true for OK
 * and false for cancel, plus a string that is the typed text in the edit form and otherwise the
 * button's label. The title, message and button setters write into whichever views the chosen
 * layout provides.
 */
package com.norridor.fvhd.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.fvhd.R;

/**
 * Class to represent the On-screen Common Dialog
 */

public class DACustomDialog extends Dialog {

    TextView mTitle, mMessage;
    EditText editView;

    Button okButton, cancelButton;
    Context mContext;

    View v = null;
    View viewButtonDivider;

    /**
     * Set only in the edit form; it makes setMessage fill the text box and makes the OK callback
     * pass the typed text.
     */
    boolean editDialog = false;

    boolean mIsActionSheet;

    /**
     * Vertical offset in pixels for the action sheet window, applied through its layout
     * parameters.
     */
    private final int MARGIN_BOTTOM = 20;

    public DACustomDialog(Context context, DADialogInterface target,
            boolean enableCancelButton, boolean isActionSheet,
            boolean isEdit, int max_length) {
        super(context, R.style.CustomTheme);

        mContext = context;
        mTitle = null;
        mMessage = null;
        v = null;
        mIsActionSheet = false;
        editDialog = false;

        mIsActionSheet = isActionSheet;

        // Must come before setContentView, because the framework rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /**
         * Handling the dialog view based on the type received
         */
        if (isActionSheet) {
            /*
             * If action sheet then show linear layout with animation
             */
            enableCancelButton = true;
            // enableCancelButton was forced true just above, so an action sheet shows the cancel
            // button whatever the caller passed.
            setContentView(R.layout.layout_actionsheet_dialog);

            /*
             * Set dialog animation
             */
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // With the bottom gravity that show applies later, this y offset lifts the sheet 20
            // pixels off the bottom edge.
            params.y = MARGIN_BOTTOM;

            getWindow().setAttributes(params);

        } else if (isEdit) {

            // isEdit only takes effect when isActionSheet is false, since the action-sheet branch
            // is tested first.
            editDialog = true;
            setContentView(R.layout.layout_popup_edit_dialog);
            editView = (EditText) findViewById(R.id.editBox);
            // Limits typed and pasted text to max_length characters; the other two forms ignore
            // max_length.
            editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    max_length) });

        } else {
            /*
             * If not action sheet then show popup dialog
             */
            setContentView(R.layout.layout_popup_dialog);
        }

        v = getWindow().getDecorView();
        // Makes the window background transparent so only the layout's own background shows.
        v.setBackgroundResource(android.R.color.transparent);

        mTitle = (TextView) findViewById(R.id.dialogTitle);

        // The message view is looked up only for the plain popup, so mMessage stays null in the
        // other forms and setMessage does not touch it there.
        if (isActionSheet == false && !isEdit)
            mMessage = (TextView) findViewById(R.id.dialogMessage);

        /*
         * Dialog divider should be available in the case of popup dialog
         */
        if (!isActionSheet || isEdit) {
            viewButtonDivider = findViewById(R.id.button_divider_view);
        }

        okButton = (Button) findViewById(R.id.OkButton);
        cancelButton = (Button) findViewById(R.id.CancelButton);

        /*
         * If Cancel button visibility is enable, then make Cancel and Divider
         * button visible
         */
        if (enableCancelButton == true) {

            // The divider between the buttons is shown only in the popup forms; the action sheet
            // never looks it up.
            if (!isActionSheet)
                viewButtonDivider.setVisibility(View.VISIBLE);

            cancelButton.setVisibility(View.VISIBLE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses before calling back, while OK calls back first and
                    // dismisses after, so during the OK callback the dialog and its text box are
                    // still showing.
                    dismiss();

                    target.onButtonClicked(
                            false,
                            cancelButton.getText().toString());
                }
            });
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonName;
                if (editDialog)
                    buttonName = editView.getText().toString();
                else
                    buttonName = okButton.getText().toString();
                target.onButtonClicked(true,
                        buttonName);
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The custom title view is written too, since the window's own title bar was removed by
        // FEATURE_NO_TITLE.
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle.setText(mContext.getResources().getString(titleId));
    }

    @Override
    public void show() {
        super.show();
        // Gravity is set after super.show, so an action sheet is placed at the bottom each time it
        // is shown.
        if (mIsActionSheet)
            super.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setMessage(CharSequence message) {
        if (editDialog) {
            editView.setText(message);
            // Puts the cursor after the inserted text so typing continues at the end.
            editView.setSelection(editView.getText().length());
        } else if (!mIsActionSheet)
            mMessage.setText(message);
    }

    public void setMessage(int messageId) {
        setMessage(mContext.getResources().getString(messageId));
    }

    public void setPositiveButtonTitle(int buttonId) {
        okButton.setText(mContext.getResources().getString(buttonId));
    }

    public void setPositiveButtonTitle(CharSequence buttonName) {
        okButton.setText(buttonName);
    }

    public void setNegativeButtonTitle(int buttonId) {
        cancelButton.setText(mContext.getResources().getString(buttonId));
    }

    public void setNegativeButtonTitle(CharSequence buttonName) {
        cancelButton.setText(buttonName);
    }

}
