package com.torlevo.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.util.UUID;

// Plays the game's data in a game view: the game's picture follows the pointer
public class GamePlayer
{
	public boolean soundEnabled;

	boolean paused = false;

	private final GameView view;

	private final Canvas canvas;

	private Bitmap picture;

	public GamePlayer(Activity activity, GameView view)
	{
		this.view = view;
		canvas = new Canvas(view.frame);
	}

	public static String getUniqueId()
	{
		return UUID.randomUUID().toString();
	}

	// Returns 0 when the data holds no picture, else draws it into the frame
	public int loadGame(ByteBuffer data, int len)
	{
		if (data == null || len == 0)
		{
			return 0;
		}
		picture = BitmapFactory.decodeByteArray(data.array(), 0, len);
		if (picture == null)
		{
			return 0;
		}
		draw(0, 0);
		return 1;
	}

	// type: 32 down, 33 up, 34 move
	public void onTouch(int x, int y, int type)
	{
		if (!paused && (type == 32 || type == 34))
		{
			draw(x, y);
		}
	}

	private void draw(int x, int y)
	{
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(picture, x, y, null);
		view.invalidate();
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}
}
