package com.quaravik.app;

import static org.junit.Assert.assertEquals;

import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.activity.LanuchActivity;
import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.util.SPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	private String screenAfterSplash() {
		LanuchActivity splash = Robolectric.buildActivity(LanuchActivity.class).setup().get();
		for (int second = 0; second < 12; second++) {
			settle();
			if (splash.isFinishing()) {
				break;
			}
			advance(1000);
		}
		return nextStarted(splash).getComponent().getClassName();
	}

	@Test
	public void withoutATokenTheSplashOpensLogin() {
		assertEquals(LoginActivity.class.getName(), screenAfterSplash());
	}

	@Test
	public void withAStoredTokenTheSplashOpensTheFirstPage() {
		SPManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginData("some-token", "店主", "13800000001");
		assertEquals(FirstPageActivity.class.getName(), screenAfterSplash());
	}
}
