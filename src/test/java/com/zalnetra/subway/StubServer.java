package com.zalnetra.subway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/server/server.py on a free port and points the JVM's HTTP proxy at it, with its own
 * copies of the settings and notices files, and a reports file, in a temporary folder.
 */
final class StubServer implements Closeable {
	final Path dir;
	final int port;
	private final Process process;

	private StubServer(Path dir, String db) throws IOException {
		this.dir = dir;
		Files.copy(new File("stubs/server/settings.json").toPath(), dir.resolve("settings.json"), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("stubs/server/notices.json").toPath(), dir.resolve("notices.json"), StandardCopyOption.REPLACE_EXISTING);
		process = new ProcessBuilder("python3", "stubs/server/server.py", "--db", db,
				"--settings", dir.resolve("settings.json").toString(), "--notices", dir.resolve("notices.json").toString(),
				"--reports", dir.resolve("reports.jsonl").toString())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
		port = Integer.parseInt(line.replace("listening on ", "").trim());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static StubServer start() throws IOException {
		return start("src/main/res/raw/subway");
	}

	static StubServer start(String db) throws IOException {
		return new StubServer(Files.createTempDirectory("stub-server"), db);
	}

	void setting(String key, Object value) throws Exception {
		Path file = dir.resolve("settings.json");
		org.json.JSONObject settings = new org.json.JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		Files.write(file, settings.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
	}

	String reports() throws IOException {
		Path file = dir.resolve("reports.jsonl");
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
	}

	/** Stops the server; the proxy setting stays, so the app finds its server down. */
	@Override
	public void close() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, waiting for the app's worker threads. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
