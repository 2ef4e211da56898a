/*
 * Fetches and lists a leaderboard. onCreate reads the game id and the optional score from the
 * intent and starts a background thread. That thread calls fetchRanking and posts the result to
 * the handler on the main thread. The handler fills the list with one row per answer line, or
 * shows a toast when the result is null.
 */
package com.torlevo.fish;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

// The leaderboard: sends the player's high score, if any, and lists the game's rows
public class Ranking extends ListActivity
{
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. The unchecked cast holds because the only non-null obj sent here is fetchRanking's
	 * list.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.obj == null)
			{
				Toast.makeText(Ranking.this, "Can't reach the leaderboard", Toast.LENGTH_LONG).show();
			}
			else
			{
				setListAdapter(new ArrayAdapter<String>(Ranking.this, android.R.layout.simple_list_item_1,
						(ArrayList<String>) msg.obj));
			}
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String gameId = getIntent().getStringExtra("mGameID");
		final String score = getIntent().getStringExtra("mThisGameHighScore");
		new Thread(null, new Runnable()
		{

			public void run()
			{
				handler.sendMessage(handler.obtainMessage(0, fetchRanking(gameId, score)));
			}
		}, "Ranking").start();
	}

	// Returns the lines of the leaderboard's answer, or null when it can't be reached
	ArrayList<String> fetchRanking(String gameId, String score)
	{
		try
		{
			String urlStr = MainActivity.mLeaderBoardServer + "?gameid=" + URLEncoder.encode(gameId, "utf-8")
					+ "&userid=" + URLEncoder.encode(MainActivity.mUserID, "utf-8");
			if (score != null)
			{
				urlStr += "&score=" + URLEncoder.encode(score, "utf-8");
			}
			HttpURLConnection httpConn = (HttpURLConnection) new URL(urlStr).openConnection();
			httpConn.setConnectTimeout(10000);
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
				ArrayList<String> list = new ArrayList<String>();
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					list.add(line);
				}
				return list;
			}
			finally
			{
				httpConn.disconnect();
			}
		}
		catch (Exception e)
		{
			// Any failure ends in null and so in the toast: a refused connection, a connect taking
			// over 10 seconds, or a null id given to URLEncoder. An empty answer gives an empty,
			// non-null list and no toast.
			e.printStackTrace();
			return null;
		}
	}
}
