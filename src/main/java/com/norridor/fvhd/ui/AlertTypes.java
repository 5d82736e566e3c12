/*
 * Enumerates four alert kinds for the ui package.
 */
package com.norridor.fvhd.ui;

enum AlertTypes {

	APP_ALERT, APP_FINISH_ALERT, VIDEO_REVIWED_ALERT, LOCATION_NOT_AVAILABLE;
}
