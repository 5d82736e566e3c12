package com.norridor.fvhd.utils;

/**
 * positiveButton is true for OK; title is the button label, or the typed text in edit dialogs.
 */
public interface DADialogInterface {
    
    /**
     * Interface callback listener to receive click events from DACustomDialog
     * 
     */
    
    public void onButtonClicked(boolean positiveButton, String title);

}
