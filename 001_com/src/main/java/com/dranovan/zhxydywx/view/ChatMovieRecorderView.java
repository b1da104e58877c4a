/*
 * Recorder view that points MovieRecorderView at a per-user video folder, built from the signed-in
 * identity.
 */
package com.dranovan.zhxydywx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.Consts;

/**
 * 聊天发送视频用的录像控件，录像存放在当前用户的视频目录
 */
public class ChatMovieRecorderView extends MovieRecorderView {

	public ChatMovieRecorderView(Context context) {
		this(context, null);
	}

	public ChatMovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Object identityId = ((DcAndroidContext) context.getApplicationContext()).getParam("identityId");
		// Every "userid" in Consts.VIDEO_PATH becomes the MD5 of identityId as a string; a null id
		// hashes "null".
		setVideoPath(Consts.VIDEO_PATH.replaceAll("userid", MD5Generator.generateMD5(identityId + "")));
	}
}
