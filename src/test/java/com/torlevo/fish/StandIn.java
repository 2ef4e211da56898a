package com.torlevo.fish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torlevo.stubs.GameServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

// Runs the server stand-in on this machine and points the app's HTTP requests at it
class StandIn
{
	static HttpServer start(String config) throws IOException
	{
		Path file = Files.createTempFile("config", ".txt");
		Files.writeString(file, config);
		HttpServer server = GameServer.start(0, file);
		proxyTo(server.getAddress().getPort());
		return server;
	}

	static void proxyTo(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void stop(HttpServer server)
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
		{
			server.stop(0);
		}
	}

	// Runs the main looper until the condition holds, as the app's background requests answer
	static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
