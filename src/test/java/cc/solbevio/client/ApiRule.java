package cc.solbevio.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabero.framework.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stub.StubApiServer;

/**
 * Starts the stand-in API server for one test, on the port that the app's settings name, with a
 * data folder of the test's own answers.
 */
public class ApiRule extends ExternalResource {

	public StubApiServer server;
	public File data;

	@Override
	protected void before() throws Throwable {
		data = Files.createTempDirectory("api").toFile();
		int port = new URL(ConfigUtil.getInstance().getProperty("SERVER_IWAA")).getPort();
		server = new StubApiServer(data, port);
		// another build on this machine may hold the port for a moment
		for (int i = 0; ; i++) {
			try {
				server.start();
				break;
			} catch (java.net.BindException e) {
				if (i == 600) throw e;
				Thread.sleep(200);
			}
		}
	}

	@Override
	protected void after() {
		server.stop();
		try {
			Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		} catch (IOException e) {
		}
	}

	/** The answer to /<path> (for instance "iwaa/v1/initinfo"). */
	public ApiRule answer(String path, String json) {
		File f = new File(data, path + ".json");
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return this;
	}

	/** The number of requests so far: request(pathSuffix, count()) waits for one sent after them. */
	public int count() {
		return server.requests().size();
	}

	/** Waits for the app to send a request whose path ends with pathSuffix, idling the main looper. */
	public StubApiServer.Request request(String pathSuffix) {
		return request(pathSuffix, 0);
	}

	/** As request(pathSuffix), among the requests after the first from only. */
	public StubApiServer.Request request(final String pathSuffix, final int from) {
		idleUntil(() -> server.last(pathSuffix, from) != null);
		return server.last(pathSuffix, from);
	}

	/** Idles the main looper until done holds: AQuery answers on its threads and delivers on the main looper. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
