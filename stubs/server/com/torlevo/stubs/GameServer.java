/* Stand-in for the game's config and leaderboard servers, which can't be had here. Start it with
 *   java stubs/server/com/torlevo/stubs/GameServer.java PORT CONFIGFILE
 * and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * /clock keeps each game's best score of each user in memory and answers that game's rows, best first;
 * /api.php answers with the lines of CONFIGFILE, read at each request. */
package com.torlevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}

	// Serves on 127.0.0.1:port, port 0 taking a free one
	public static HttpServer start(int port, Path configFile) throws IOException
	{
		Map<String, Map<String, Long>> games = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/clock", exchange ->
		{
			Map<String, String> query = query(exchange);
			Map<String, Long> scores = games.computeIfAbsent(query.get("gameid"), id -> new HashMap<>());
			if (query.get("score") != null)
			{
				scores.merge(query.get("userid"), Long.parseLong(query.get("score")), Math::max);
			}
			List<Map.Entry<String, Long>> rows = new ArrayList<>(scores.entrySet());
			rows.sort(Map.Entry.<String, Long>comparingByValue().reversed());
			StringBuilder answer = new StringBuilder();
			for (int i = 0; i < rows.size(); i++)
			{
				answer.append(i + 1).append(". ").append(rows.get(i).getKey()).append(' ')
						.append(rows.get(i).getValue()).append('\n');
			}
			reply(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/api.php", exchange -> reply(exchange, Files.readAllBytes(configFile)));
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length == 2 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
