package com.zalnetra.subway;

import org.junit.After;
import org.junit.Before;

/** A test that starts the app with the stub server up and closes both after. */
public abstract class AppTest {
	protected App app;

	@Before
	public void startApp() throws Exception {
		app = App.start();
	}

	@After
	public void closeApp() {
		app.close();
	}
}
