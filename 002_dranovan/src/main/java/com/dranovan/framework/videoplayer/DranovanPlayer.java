/*
 * Shows a video stream from the native gtplayer object inside an Android AbsoluteLayout. The
 * constructor stores connection settings and validates the mode and resolution codes. Play
 * initialises and starts the native stream, then starts a PictureGetThread that fetches RGBA
 * frames every 40 ms into frameQueue. SetVideoScreen places a container and a MyView at the given
 * position, size and rotation, and MyView draws queued frames every 40 ms. The thread and the view
 * share frameQueue, the frame size, the rects and layoutMode. Pause and Replay only toggle the
 * playing flag, while Stop ends the thread and releases the native player.
 */
package com.dranovan.framework.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.dranovan.zhxydywx.base.LOG;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class DranovanPlayer {
	/**
	 * Checked by the picture thread on every 40 ms pass; while false it skips fetching but keeps
	 * looping.
	 */
	boolean playing = false;
	private int posX = 0, posY = 0;
	int videoWidth = 0, videoHeight = 0;
	private int rotation = 0;
	/**
	 * Holds byte[] frames; the picture thread adds them and MyView.onDraw removes one per draw, on
	 * the UI thread.
	 */
	Queue frameQueue = new LinkedList();
	/**
	 * Starting frame size, which sizes the first buffer at 1280*720*4 = 3,686,400 bytes; it is
	 * replaced by the native-reported size on the first accepted frame.
	 */
	int frameWidth = 1280, frameHeight = 720;
	/**
	 * Millisecond time of the last frame copied into the bitmap; it stays 0 until a frame is
	 * drawn.
	 */
	public long playchecktime = 0;
	private RelativeLayout container = null;
	public Activity activity = null;
	private AbsoluteLayout parentLayout = null;
	int frameCount = 0;
	/**
	 * Empty until updateLayout runs; "_height,_width,_y,_x" means width/height and x/y are swapped
	 * for a quarter-turn, which decides the rect orientation and MyView's measured size.
	 */
	String layoutMode = "";
	/**
	 * Both rects stay null until the first accepted frame, and drawing is skipped while they are
	 * null.
	 */
	Rect sourceRect;
	Rect destRect;
	Bitmap bitmap;
	private ViewGroup.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams viewLayoutParams;
	/**
	 * Starts at -1, so the first SetVideoScreen always builds the rotation matrix.
	 */
	private int lastRotation = -1;
	Matrix rotationMatrix;
	private String mode = "0";
	private String resolution = "0";
	private String param3 = "";
	private String param4 = "";
	private int channel = 1;
	private int streamType = 0;
	private String extraParams = "";
	/**
	 * Replaced by the picture thread with an array of frameWidth*frameHeight*4 bytes before the
	 * first fetch.
	 */
	byte[] pictureBuffer = new byte[1024];
	private Thread pictureThread;
	gtplayer nativePlayer;
	private MyView view;
	private String deviceId;
	private String userName;
	private String password;
	private String address;

	public DranovanPlayer(Activity activity, AbsoluteLayout layout,
			String deviceId, String userName, String password, String address,
			String mode, String resolution, String param3, String param4,
			int channelIndex, int streamType, String extraParams) {
		this.activity = activity;
		this.parentLayout = layout;
		this.rotationMatrix = new Matrix();
		this.nativePlayer = new gtplayer();
		this.deviceId = deviceId;
		this.userName = userName;
		this.password = password;
		this.address = address;
		// mode and resolution must be non-null, because equals is called on them; any mode other
		// than "0" or "1" becomes "0".
		if ((mode.equals("0")) || (mode.equals("1")))
			this.mode = mode;
		else {
			this.mode = "0";
		}
		// Any resolution outside these eight codes falls back to "1".
		if ((resolution.equals("0")) || (resolution.equals("1"))
				|| (resolution.equals("2")) || (resolution.equals("3"))
				|| (resolution.equals("D1")) || (resolution.equals("CIF"))
				||

				(resolution.equals("QVGA")) || (resolution.equals("REAL")))
			this.resolution = resolution;
		else {
			this.resolution = "1";
		}
		this.param3 = param3;
		this.param4 = param4;
		this.channel = 1;
		this.streamType = streamType;
		this.extraParams = extraParams;

		if ((streamType == 4) || (streamType == 5) || (streamType == 6)) {
			this.frameWidth = 1280;
			this.frameHeight = 720;
		}
	}

	/**
	 * Returns -1 when there is no native player, otherwise the native result, which is logged.
	 */
	public int ControlPtz(int type, int step, int scale) {
		int result = -1;
		if (nativePlayer != null) {
			result = nativePlayer.controlptz(type, step, scale);
			LOG.d("DranovanPlayer", "ControlPtz result:" + result + " type:"
					+ type + " step:" + step + " scale:" + scale);
		}
		return result;
	}

	public long GetPlayLastActivteTime() {
		return this.playchecktime;
	}

	public int GetPlayStatus() {
		int[] status = new int[1];
		return nativePlayer.getplaystate(status);
	}

	public void Pause() {
		this.playing = false;
	}

	/**
	 * start is only tried when init returns 0; a blank extraParams (which must be non-null)
	 * selects start, and anything else selects startnew. The picture thread is started and playing
	 * is set only when the start call returns 0; the method returns the init or start code.
	 */
	public int Play() {
		int result = nativePlayer.init();
		LOG.d("DranovanPlayer", "JNI init result:" + result);
		if (result == 0) {
			if (this.extraParams.trim().equals(""))
				result = this.nativePlayer.start(this.deviceId, this.userName,
						this.password, this.address, this.mode, this.resolution,
						this.param3, this.param4, this.channel, this.streamType);
			else {
				result = this.nativePlayer.startnew(this.deviceId,
						this.userName, this.password, this.address, this.mode,
						this.resolution, this.param3, this.param4, this.channel,
						this.streamType, this.extraParams);
			}
			LOG.d("DranovanPlayer", "JNI start result:" + result);
			int reTry = 0;
			while (reTry < 3) {
				reTry++;
				if (result == 0) {
					this.pictureThread = new Thread(
							new PictureGetThread(this));
					this.pictureThread.setName("pictrueGetThread");
					this.pictureThread.start();
					this.playing = true;
					break;
				}
				LOG.d("DranovanPlayer", "JNI start retry:" + reTry + " result:"
						+ result);
			}
		}
		return result;
	}

	/**
	 * Only resumes fetching by a thread that is still running, as after Pause; Stop has already
	 * interrupted the thread.
	 */
	public void Replay() {
		this.playing = true;
	}

	/**
	 * Each call replaces the previous container with a fresh one in the parent layout. Rotation codes: 0 none, 1 is 90°, 2
	 * is -90°, 3 is 180°; values outside 0 to 3 keep the previous rotation.
	 */
	public void SetVideoScreen(int rotation, int x, int y, int width, int height) {
		// Removing the old container stops repeated calls from stacking video views in the parent
		// layout.
		if (this.container != null) {
			this.parentLayout.removeView(this.container);
		}
		this.container = new RelativeLayout(this.activity);
		this.parentLayout.addView(this.container);

		this.posX = x;
		this.posY = y;
		this.videoWidth = width;
		this.videoHeight = height;

		if ((rotation >= 0) && (rotation <= 3)) {
			this.rotation = rotation;
		}
		// The matrix is reset and rotated only when the code differs from the last one applied.
		if (this.lastRotation != this.rotation) {
			// layoutMode is cleared so that updateLayout picks the orientation from the rotation
			// code alone. For example, code 1 with x=10, y=20, w=640, h=360 gives a 360x640
			// container at (20,10).
			this.rotationMatrix.reset();
			this.layoutMode = "";
			switch (this.rotation) {
			case 0:
				this.rotationMatrix.postRotate(0.0F);
				updateLayout(false);
				this.container.setLayoutParams(this.layoutParams);
				this.lastRotation = this.rotation;
				break;
			case 1:
				this.rotationMatrix.postRotate(90.0F);
				updateLayout(true);
				this.container.setLayoutParams(this.layoutParams);
				this.lastRotation = this.rotation;
				break;
			case 2:
				this.rotationMatrix.postRotate(-90.0F);
				updateLayout(true);
				this.container.setLayoutParams(this.layoutParams);
				this.lastRotation = this.rotation;
				break;
			case 3:
				this.rotationMatrix.postRotate(180.0F);
				updateLayout(false);
				this.container.setLayoutParams(this.layoutParams);
				this.lastRotation = this.rotation;
				break;
			default:
				this.rotation = 0;
				this.rotationMatrix.postRotate(0.0F);
				updateLayout(false);
				this.container.setLayoutParams(this.layoutParams);
				this.lastRotation = this.rotation;
			}
		} else {
			// With an unchanged rotation, false keeps the current orientation and applies only the
			// new size and position.
			updateLayout(false);
			this.container.setLayoutParams(this.layoutParams);
		}
		// After playback has started, the rects are re-set so the next draw scales to the new
		// size. For example, a 1280x720 frame in swapped mode at 640x360 gives a source of
		// 720x1280 and a destination of 360x640.
		if ((this.sourceRect != null) && (this.destRect != null)) {
			if (this.layoutMode.equals("_width,_height,_x,_y")) {
				this.sourceRect.set(0, 0, this.frameWidth, this.frameHeight);
				this.destRect.set(0, 0, this.videoWidth, this.videoHeight);
			} else {
				this.sourceRect.set(0, 0, this.frameHeight, this.frameWidth);
				this.destRect.set(0, 0, this.videoHeight, this.videoWidth);
			}
		}
		if (this.container != null) {
			this.container.removeAllViews();
		}
		// A fresh MyView is created for every call, aligned to the top and centred horizontally in
		// the new container.
		this.view = new MyView(this, activity);
		this.viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.viewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		this.container.addView(this.view, this.viewLayoutParams);
	}

	public int Snap(String strName) {
		return this.nativePlayer.snap(strName);
	}

	/**
	 * The flag is cleared first, then the interrupt breaks the thread's sleep so run returns, and
	 * only then is the native player stopped and released.
	 */
	public void Stop() {
		this.playing = false;
		if ((this.pictureThread != null) && (!this.pictureThread.isInterrupted())) {
			this.pictureThread.interrupt();
			this.pictureThread = null;
		}
		this.nativePlayer.stop();
		this.nativePlayer.release();
	}

	/**
	 * When layoutMode is empty, rotations 0 and 3 give unswapped params and 1 and 2 give swapped
	 * ones. Otherwise rotated=true flips the current orientation and false keeps it; for example,
	 * "_width,_height,_x,_y" with true becomes (height, width, y, x).
	 */
	private void updateLayout(boolean rotated) {
		if (this.layoutMode.length() == 0) {
			if ((this.rotation == 0) || (this.rotation == 3)) {
				this.layoutParams = new AbsoluteLayout.LayoutParams(
						this.videoWidth, this.videoHeight, this.posX,
						this.posY);
				this.layoutMode = "_width,_height,_x,_y";
			} else {
				this.layoutParams = new AbsoluteLayout.LayoutParams(
						this.videoHeight, this.videoWidth, this.posY,
						this.posX);
				this.layoutMode = "_height,_width,_y,_x";
			}
		} else if (this.layoutMode.equals("_width,_height,_x,_y")) {
			if (!rotated) {
				this.layoutParams = new AbsoluteLayout.LayoutParams(
						this.videoWidth, this.videoHeight, this.posX,
						this.posY);
				this.layoutMode = "_width,_height,_x,_y";
			} else {
				this.layoutParams = new AbsoluteLayout.LayoutParams(
						this.videoHeight, this.videoWidth, this.posY,
						this.posX);
				this.layoutMode = "_height,_width,_y,_x";
			}
		} else if (this.layoutMode.equals("_height,_width,_y,_x")) {
			if (!rotated) {
				this.layoutParams = new AbsoluteLayout.LayoutParams(
						this.videoHeight,
						this.videoWidth, this.posY, this.posX);
				this.layoutMode = "_height,_width,_y,_x";
			} else {
				this.layoutParams = new AbsoluteLayout.LayoutParams(
						this.videoWidth,
						this.videoHeight, this.posX, this.posY);
				this.layoutMode = "_width,_height,_x,_y";
			}
		}
	}

	/**
	 * Draws the player's frames: each pass takes the oldest queued frame (four bytes per pixel, RGBA),
	 * turns it by the player's rotation and scales it from sourceRect into destRect, and draws again
	 * 40 ms later for as long as the view is shown.
	 */
	static class MyView extends View {
		private DranovanPlayer player;

		MyView(DranovanPlayer player, Context context) {
			super(context);
			this.player = player;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The measured size is swapped to match a quarter-turned frame.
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
				// poll returns null on an empty queue, and the bitmap then keeps showing the
				// previous frame.
				frame = player.frameQueue.poll();
			} catch (Exception e) {
			}
			int width = player.frameWidth;
			int height = player.frameHeight;
			// Frames shorter than width*height*4 bytes are ignored; a 1280x720 frame needs
			// 3,686,400 bytes.
			if (frame instanceof byte[] && ((byte[]) frame).length >= width * height * 4) {
				// A new bitmap is allocated only when the frame size differs from the current one.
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
				// Only a separately created rotated copy is recycled, so player.bitmap stays
				// usable for the next draw.
				if (turned != player.bitmap) {
					turned.recycle();
				}
			}
			postInvalidateDelayed(40);
		}
	}

	static class PictureGetThread
	  implements Runnable
	{
	private DranovanPlayer player;

	PictureGetThread(DranovanPlayer player)
	{
	  this.player = player;
	}

	@Override
	public void run()
	{
	  // Any exception other than the interrupt also ends the loop and the thread without logging.
	  try
	  {
	    while (true) {
	      if (player.playing)
	      {
	        LOG.d("DranovanPlayer", "0>>");
	        int bufferSize = player.frameWidth * player.frameHeight * 4;
	        if (player.pictureBuffer.length != bufferSize) {
	          player.pictureBuffer = new byte[bufferSize];
	        }
	        int[] widthOut = new int[1];
	        int[] heightOut = new int[1];
	        // The native call fills pictureBuffer, writes the frame size into the one-element
	        // arrays, and returns the byte length.
	        int retLen = player.nativePlayer.getpicture(player.pictureBuffer, bufferSize, widthOut, heightOut);
	        int realWidth = widthOut[0];
	        int realHeight = heightOut[0];
	        LOG.d("DranovanPlayer", "JNI getpicture result:" + retLen + " W:" + realWidth + " H:" + realHeight);
	        // A frame is kept only when its length matches its reported size; for example, 640x480
	        // must return 1,228,800 bytes.
	        if ((retLen > 0) && (retLen == realWidth * realHeight * 4))
	        {
	          // On the first accepted frame the reported size is adopted and the rects are built
	          // for the current layoutMode. The buffer is then resized on the next pass.
	          if (player.frameCount == 0)
	          {
	            player.frameWidth = realWidth;
	            player.frameHeight = realHeight;
	            if (player.layoutMode.equals("_width,_height,_x,_y")) {
	              player.sourceRect = new Rect(0, 0, realWidth, realHeight);
	              player.destRect = new Rect(0, 0, player.videoWidth, player.videoHeight);
	            } else {
	              player.sourceRect = new Rect(0, 0, realHeight, realWidth);
	              player.destRect = new Rect(0, 0, player.videoHeight, player.videoWidth);
	            }
	          }
	          player.frameCount++;
	          player.frameQueue.add(player.pictureBuffer);
	          // Once more than 50 frames are waiting, the whole queue is emptied, which bounds the
	          // backlog when drawing falls behind.
	          if (player.frameQueue.size() > 50) {
	            player.frameQueue.clear();
	          }
	          LOG.d("DranovanPlayer", ">>0");
	        }
	      }
	      try
	      {
	        // A 40 ms pause allows at most 25 fetches per second.
	        Thread.sleep(40L);
	      }
	      catch (InterruptedException e)
	      {
	        e.printStackTrace();
	        // Stop() interrupts this thread to end the loop
	        return;
	      }
	    }
	  }
	  catch (Exception e) {}
	}
	}
}
