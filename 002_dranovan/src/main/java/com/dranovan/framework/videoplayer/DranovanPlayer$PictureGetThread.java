package com.dranovan.framework.videoplayer;

import android.graphics.Rect;

import com.dranovan.zhxydywx.base.LOG;

class DranovanPlayer$PictureGetThread
  implements Runnable
{
private DranovanPlayer player;

DranovanPlayer$PictureGetThread(DranovanPlayer player)
{
  this.player = player;
}

@Override
public void run()
{
  // Any exception from the loop ends the thread without logging.
  try
  {
    while (true) {
      if (player.playing)
      {
        LOG.d("DranovanPlayer", "0>>");
        // Four bytes per pixel: 1280x720 needs 3,686,400 bytes. The buffer is reallocated only
        // when this size changes.
        int bufferSize = player.frameWidth * player.frameHeight * 4;
        if (player.pictureBuffer.length != bufferSize) {
          player.pictureBuffer = new byte[bufferSize];
        }
        int[] widthOut = new int[1];
        int[] heightOut = new int[1];
        int retLen = player.nativePlayer.getpicture(player.pictureBuffer, bufferSize, widthOut, heightOut);
        int realWidth = widthOut[0];
        int realHeight = heightOut[0];
        LOG.d("DranovanPlayer", "JNI getpicture result:" + retLen + " W:" + realWidth + " H:" + realHeight);
        // A frame counts only when the returned length equals its reported width times height
        // times four.
        if ((retLen > 0) && (retLen == realWidth * realHeight * 4))
        {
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
          // The same buffer object is queued each time, so entries share its latest contents. Past
          // 50 entries the whole queue is emptied.
          player.frameQueue.add(player.pictureBuffer);
          if (player.frameQueue.size() > 50) {
            player.frameQueue.clear();
          }
          LOG.d("DranovanPlayer", ">>0");
        }
      }
      try
      {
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
