// Stand-in for app 2's native camera player library gtplayer (JNI): no video platform is reachable, so no stream starts.
package com.dranovan.framework.videoplayer;

public class gtplayer {
	private boolean initialised;

	public int init() {
		initialised = true;
		return 0;
	}

	/** -1: the camera platform cannot be reached, no stream starts. */
	public int start(String deviceId, String userName, String password, String address, String mode,
			String resolution, String param3, String param4, int channel, int streamType) {
		return initialised ? -1 : -2;
	}

	public int startnew(String deviceId, String userName, String password, String address, String mode,
			String resolution, String param3, String param4, int channel, int streamType, String extraParams) {
		return initialised ? -1 : -2;
	}

	/** No stream, so no frame: 0 bytes. */
	public int getpicture(byte[] buffer, int bufferSize, int[] width, int[] height) {
		width[0] = 0;
		height[0] = 0;
		return 0;
	}

	public int getplaystate(int[] status) {
		status[0] = -1;
		return -1;
	}

	public int controlptz(int type, int step, int scale) {
		return -1;
	}

	public int snap(String fileName) {
		return -1;
	}

	public void stop() {
	}

	public void release() {
		initialised = false;
	}
}
