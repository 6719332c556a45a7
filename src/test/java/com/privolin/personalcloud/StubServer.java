package com.privolin.personalcloud;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in servers (stubs/server.py: the web service on port 90, S3 on 443) for the
 * tests, unless they already run, and ends them when the JVM ends. Tests call start() first.
 */
public class StubServer {

	public static synchronized void start() throws Exception {
		if (accepts(90))
			return;
		final Process process = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 300 && !(accepts(90) && accepts(443)); i++) {
			if (!process.isAlive())
				throw new IllegalStateException("stubs/server.py ended with " + process.exitValue());
			Thread.sleep(50);
		}
		if (!(accepts(90) && accepts(443)))
			throw new IllegalStateException("stubs/server.py does not answer on ports 90 and 443");
	}

	private static boolean accepts(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
