/*
 * Puts the caller's view into a new Dialog styled DialogStyle and returns it unshown, so the
 * caller calls show() itself.
 */
package com.ellatro.esign.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ellatro.esign.R;

/** Builds the app's small dialogs: the given view in a dialog of style DialogStyle. */
public class DialogAddFriend {

	public static Dialog getMenuDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setContentView(view);
		return dialog;
	}
}
