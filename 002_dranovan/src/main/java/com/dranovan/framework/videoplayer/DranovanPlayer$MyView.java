package com.dranovan.framework.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Draws the player's frames: each pass takes the oldest queued frame (four bytes per pixel, RGBA),
 * turns it by the player's rotation and scales it from sourceRect into destRect, and draws again
 * 40 ms later for as long as the view is shown.
 */
class DranovanPlayer$MyView extends View {
	private DranovanPlayer player;

	DranovanPlayer$MyView(DranovanPlayer player, Context context) {
		super(context);
		this.player = player;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (player.layoutMode.equals("_height,_width,_y,_x")) {
			setMeasuredDimension(player.videoHeight, player.videoWidth);
		} else {
			setMeasuredDimension(player.videoWidth, player.videoHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Object frame = null;
		try {
			frame = player.frameQueue.poll();
		} catch (Exception e) {
		}
		int width = player.frameWidth;
		int height = player.frameHeight;
		if (frame instanceof byte[] && ((byte[]) frame).length >= width * height * 4) {
			if (player.bitmap == null || player.bitmap.getWidth() != width || player.bitmap.getHeight() != height) {
				player.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			player.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap((byte[]) frame, 0, width * height * 4));
			player.playchecktime = System.currentTimeMillis();
		}
		if (player.bitmap != null && player.sourceRect != null && player.destRect != null) {
			Bitmap turned = Bitmap.createBitmap(player.bitmap, 0, 0, player.bitmap.getWidth(), player.bitmap.getHeight(),
					player.rotationMatrix, false);
			canvas.drawBitmap(turned, player.sourceRect, player.destRect, null);
			if (turned != player.bitmap) {
				turned.recycle();
			}
		}
		postInvalidateDelayed(40);
	}
}
