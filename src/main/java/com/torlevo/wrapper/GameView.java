package com.torlevo.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

// Shows the game's frame: the bitmap that the game player draws into
public class GameView extends View
{
	final Bitmap frame;

	public GameView(Context context, int width, int height, Bitmap bitmap, int pixelFormat)
	{
		super(context);
		frame = bitmap;
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(frame, 0, 0, null);
	}
}
