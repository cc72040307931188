package com.ellatro.esign.util;

/**
 * Receives the choice of the "camera or gallery" dialog.
 */
public interface OpenPicModeDAO {

	void openMode(int item);
}
