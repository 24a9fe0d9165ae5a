/*
 * Launches the app from its launch activity, follows each activity it starts until one starts
 * nothing more, and reports that last screen: its visible texts, a PNG screenshot of its window,
 * and the texts of a dialog still showing over it. Waiting relies on the base class's settle and
 * advance, which let network callbacks and timed messages run before each check.
 */
package com.quaravik.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravik.app.activity.LanuchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric plays the host. It launches the app from LanuchActivity against the
 * stand-in server, follows the screens it starts until one stays, prints that screen's visible texts and writes a
 * screenshot to target/start-screen.png. Run it alone: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LanuchActivity.class).setup().get();
		for (Intent next = waitForNext(screen); next != null; next = waitForNext(screen)) {
			// The intent names its target only as a class name. Loading that class and building it
			// with the same intent hands the new screen its extras.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
		settle();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(root);
		// Native graphics mode makes draw render real pixels, sized to the laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		// Only the most recent dialog is checked, so it is printed only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static Intent waitForNext(Activity screen) {
		// Gives each screen up to 12 simulated seconds. Each round settles pending requests, then
		// checks for a started activity, then advances the clock one second so countdowns and
		// delayed starts fall due. Returning null ends the loop in start.
		for (int second = 0; second < 12; second++) {
			settle();
			Intent next = nextStarted(screen);
			if (next != null) {
				return next;
			}
			advance(1000);
		}
		return null;
	}

	private static void printTexts(View v) {
		// A hidden view hides its whole subtree, so the walk stops here.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
