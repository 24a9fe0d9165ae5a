/*
 * Launches the splash screen under Robolectric and checks where it hands off: the login screen
 * without a stored login, the first page after loginAs, and the countdown text left on the splash
 * once it has moved on.
 */
package com.quaravik.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.LanuchActivity;
import com.quaravik.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	private LanuchActivity splash;

	/**
	 * Polls at most 12 times, one simulated second apart, and stops as soon as the splash is
	 * finishing; the splash is kept in the field so the countdown test can read its views
	 * afterwards.
	 */
	private String screenAfterSplash() {
		splash = Robolectric.buildActivity(LanuchActivity.class).setup().get();
		for (int second = 0; second < 12; second++) {
			settle();
			if (splash.isFinishing()) {
				break;
			}
			advance(1000);
		}
		return nextStartedClassName(splash);
	}

	@Test
	public void withoutATokenTheSplashOpensLogin() {
		assertEquals(LoginActivity.class.getName(), screenAfterSplash());
	}

	@Test
	public void withAStoredTokenTheSplashOpensTheFirstPage() {
		loginAs("13800000001");
		assertEquals(FirstPageActivity.class.getName(), screenAfterSplash());
	}

	@Test
	public void theAdCountdownStopsWhenTheSplashMovesOn() {
		screenAfterSplash();
		advance(3000);
		// Another 3000 ms after the hand-off still shows the count at 0.
		assertEquals("跳过(0)", ((TextView) splash.findViewById(R.id.text)).getText().toString());
	}
}
