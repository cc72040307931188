/*
 * Launches through the splash with no saved session and checks that the login screen follows.
 * report() prints the shown activity's class and every visible non-empty text. It also renders the
 * decor view to a 480×800 PNG under target/ for inspection.
 */
package com.ellatro.esign;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: launches the manifest's launcher activity against the backend stand-in, lets the splash
 * run and reports the screen then showing (its activity, its texts, a screenshot under target/).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

	@Test
	public void startShowsLoginForANewUser() throws Exception {
		Activity screen = launch();
		report(screen);
		assertEquals(LoginActivity.class, screen.getClass());
	}

	static void report(Activity screen) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getName() + "\nTexts:" + texts);
		View root = screen.getWindow().getDecorView();
		// The window is measured and laid out at exactly 480×800 so that drawing fills the
		// same-sized bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named after the activity class, so each run overwrites the previous
		// screenshot of that screen.
		File file = new File("target/" + screen.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void collect(View view, StringBuilder texts) {
		// Stopping at a non-visible view also skips its whole subtree, so texts inside hidden
		// containers are not listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
