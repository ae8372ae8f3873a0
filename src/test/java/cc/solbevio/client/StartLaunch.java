package cc.solbevio.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drabero.client.activity.GuideActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.StartupActivity;
import com.drabero.framework.util.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.StubApiServer;

/**
 * The start (README): not part of `mvn test`. It serves the sample data (stubs/data, or -Ddata=DIR)
 * with the stand-in API server, launches StartupActivity, runs the main looper until the guide of a
 * first start shows, taps its start button on to MainActivity, then prints the texts on the screen
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLaunch {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("data", "stubs/data"));
		int port = new URL(ConfigUtil.getInstance().getProperty("SERVER_IWAA")).getPort();
		StubApiServer server = new StubApiServer(data, port);
		server.start();
		try {
			Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(startup).getNextStartedActivity();
			}
			// a first start opens the guide: its start button goes on to MainActivity
			Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().visible().get();
			System.out.println("Screen: GuideActivity\n" + Screen.text(guide.getWindow().getDecorView()));
			guide.findViewById(R.id.btn_start).performClick();
			next = shadowOf(guide).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
			// let the screen's requests answer
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			View root = main.getWindow().getDecorView();
			System.out.println("Screen: " + main.getClass().getSimpleName() + "\n" + Screen.text(root));
			for (StubApiServer.Request r : server.requests()) {
				System.out.println("request: " + r.method + " " + r.path);
			}
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File out = new File("target/start.png");
			out.getParentFile().mkdirs();
			FileOutputStream os = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			System.out.println("Picture of the screen: " + out.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
