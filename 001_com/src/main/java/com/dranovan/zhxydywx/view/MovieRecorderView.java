/*
 * Compound view that shows a camera preview on a SurfaceView, records it with MediaRecorder into a
 * timestamped MP4 under a caller-set directory, and advances a ProgressBar once per second. The
 * surface callbacks open the camera when the surface exists and release it when it goes away.
 * record() names the file, opens the camera if needed, prepares and starts the recorder, then
 * starts a Timer whose thread counts seconds and, at the maximum, posts a stop and the listener
 * call to the UI thread. stop() and cancelRecord() share the teardown of timer and recorder; only
 * stop() also releases the camera.
 */
package com.dranovan.zhxydywx.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dranovan.zhxydywx.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录像控件：摄像头预览，按住录制，进度条显示已录秒数，到最长时间自动结束
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;
	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private Timer mTimer;
	private OnRecordFinishListener mOnRecordFinishListener;

	private int mWidth = 320;
	private int mHeight = 240;
	/** 最长录制秒数 */
	private int mRecordMaxTime = 10;
	/**
	 * Seconds in the current take: the timer thread increments it and cancelRecord resets it to
	 * zero, which is how the posted finish step tells a cancelled take apart.
	 */
	private int mTimeCount;
	private File mVecordFile;
	/**
	 * Set through setVideoPath before record(), because createRecordFile builds the clip's
	 * directory from it.
	 */
	private String mVideoPath = "";

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar's range is in seconds, matching the one-second ticks, so a full bar means
		// mRecordMaxTime has been reached.
		mProgressBar.setMax(mRecordMaxTime);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Opening the camera here starts the preview as soon as the view appears; a
					// failure is only printed, and record() calls initCamera again.
					initCamera();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				freeCameraResource();
			}
		});
		// Ignored from Android 3.0 on, where the surface type is set automatically; older versions
		// need it for a camera preview.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 设置录像文件存放目录
	 */
	public void setVideoPath(String videoPath) {
		this.mVideoPath = videoPath;
	}

	private void initCamera() throws IOException {
		// Both the surface callback and record() call this, so an open camera is kept rather than
		// opened twice.
		if (mCamera != null) {
			return;
		}
		mCamera = Camera.open();
		// Camera.open() returns null when the device has no back-facing camera; the method then
		// leaves preview unset.
		if (mCamera == null) {
			return;
		}
		// Rotates the preview for a portrait screen; setOrientationHint(90) in initRecord gives
		// the recorded file the same rotation.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			// The camera is locked back to this process before release, because initRecord
			// unlocked it for MediaRecorder.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	private void createRecordFile() {
		File dir = new File(mVideoPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name carries the start time to the second, for example VID_ followed by fourteen
		// digits and .mp4.
		String name = "VID_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
		mVecordFile = new File(dir, name);
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		if (mCamera != null) {
			// unlock() hands the camera over to MediaRecorder; freeCameraResource locks it again.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// MediaRecorder needs this order: sources, output format, then size, bit rate and
		// encoders, then output file, prepare and start; calling them out of order throws
		// IllegalStateException.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(mWidth, mHeight);
		// 512 * 1024 = 524288 bits per second.
		mMediaRecorder.setVideoEncodingBitRate(512 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * 开始录制，到最长时间时结束并回调
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		// The file is named before the camera opens, so getmVecordFile returns this take's path
		// even when recording then fails.
		createRecordFile();
		try {
			initCamera();
			initRecord();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the partly built recorder is torn down and the camera released; the timer
			// is never started, so no finish callback follows.
			cancelRecord();
			freeCameraResource();
			return;
		}
		mTimeCount = 0;
		mProgressBar.setProgress(0);
		mTimer = new Timer();
		// The first tick comes after one second and then every second, so mTimeCount counts whole
		// seconds recorded.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeCount++;
				mProgressBar.setProgress(mTimeCount);
				// Equality rather than >= posts the finish step once, at the tick that reaches the
				// maximum, e.g. the tenth tick with the default of 10.
				if (mTimeCount == mRecordMaxTime) {
					post(new Runnable() {
						public void run() {
							// 在界面线程结束，不与界面上的停止、取消并发；已取消时不再结束
							if (mTimeCount < mRecordMaxTime) {
								return;
							}
							stop();
							if (mOnRecordFinishListener != null) {
								mOnRecordFinishListener.onRecordFinish();
							}
						}
					});
				}
			}
		}, 1000, 1000);
	}

	/**
	 * 停止录制并释放摄像头
	 */
	public void stop() {
		// The recorder is stopped and released before the camera it was using is released.
		stopRecord();
		releaseRecord();
		freeCameraResource();
	}

	/**
	 * 取消录制(文件由调用方删除)
	 */
	public void cancelRecord() {
		stopRecord();
		releaseRecord();
		// Resetting the count makes a finish step already posted for this take return early.
		mTimeCount = 0;
		mProgressBar.setProgress(0);
	}

	private void stopRecord() {
		if (mTimer != null) {
			// Cancelling the timer first keeps further ticks from posting a finish while the
			// recorder is being stopped.
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			// The error listener is cleared before stop() so onError is not called during
			// teardown.
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.setPreviewDisplay(null);
			try {
				// MediaRecorder.stop() throws a RuntimeException when no valid data was recorded,
				// as in a very short take; it is printed and teardown goes on.
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Nulling the field makes later stopRecord and releaseRecord calls do nothing with the
			// recorder.
			mMediaRecorder = null;
		}
	}

	/**
	 * 已录制秒数
	 */
	public int getTimeCount() {
		return mTimeCount;
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			if (mr != null) {
				// reset() returns the recorder to its idle state after an error; the timer and
				// camera are left as they are.
				mr.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
