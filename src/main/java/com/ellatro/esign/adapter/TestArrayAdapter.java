/*
 * An ArrayAdapter over a String array that draws each choice with the platform's simple spinner
 * row.
 */
package com.ellatro.esign.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The spinner adapter of a fixed list of choices (e.g. the genders), shown with the platform's
 * spinner row; the caller sets the drop-down row.
 */
public class TestArrayAdapter extends ArrayAdapter<String> {

	/**
	 * ArrayAdapter wraps the array as a fixed-size list, so add and remove on this adapter are not
	 * supported.
	 */
	public TestArrayAdapter(Context context, String[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

}
