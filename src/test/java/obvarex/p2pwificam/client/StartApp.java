package obvarex.p2pwificam.client;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: `mvn -B test -Dtest=StartApp` launches the app from its MAIN/LAUNCHER intent, prints the
 * texts of the screen it reaches and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity main = AppRunner.launch(null);
		// The wait comes from the start.wait system property in milliseconds, 3000 by default,
		// e.g. -Dstart.wait=5000.
		AppRunner.settle(Long.getLong("start.wait", 3000L));
		System.out.println("== Screen: " + main.getClass().getSimpleName());
		for (String text : AppRunner.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
		// A relative path, so the PNG lands under target in the working directory.
		File png = AppRunner.screenshot(main, new File("target/start-screen.png"));
		System.out.println("== Saved " + png.getPath());
	}
}
