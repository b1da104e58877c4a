/*
 * Downloads an update package on its own thread and reports progress and the outcome to a Handler.
 * run calls downFile, which opens the remote file and streams it in 4 KB chunks to a fixed file
 * name in the local update directory. It posts a size message before the loop and a progress
 * message after each chunk. On success the handler receives the saved path; any exception escaping
 * downFile becomes a single failure message instead.
 */
package com.dranovan.android.base.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranovan.android.base.consts.UpdateGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class UpdateDownload extends Thread{
	
	String apkPathServer="";
	String apkPath="";
	String lastestVersion="";
	private Handler mHandler;
	private Context context;
	public UpdateDownload(Handler handler,String apkUrl,String version,Context context) {
		this.mHandler=handler;
		this.context=context;
		// apkUrl is a path relative to the server, not a full URL; downFile appends it to a fixed
		// base address.
		this.apkPathServer=apkUrl;
		this.lastestVersion=version;
	}
	@Override
	public void run() {
		try {
			downFile();
		} catch (Exception e) {
			e.printStackTrace();
			// Failure is signalled with what 0x109 and no data, after downFile has already logged
			// and rethrown the error.
			mHandler.sendEmptyMessage(0x109);
		}
	}
	void downFile() throws Exception{
		FileOutputStream out = null;// 创建一个输出流对象
		OutputStreamWriter outWt = null;// 创建输出流写入对象
		InputStream stream = null;// 创建输入流对象
		try {
			String fileName="zhxy.apk";
			String path="http://update.example/static";
			//远程路径
			apkPathServer=apkPathServer.replace("\\", "/");
			path=path+apkPathServer;
			URL url = new URL(path);
			URLConnection uc = url.openConnection();
			uc.connect();
			stream = uc.getInputStream();
			int fileSize=uc.getContentLength();
			// getContentLength returns -1 when the server sends no length, so an unknown or zero
			// size aborts before any local file is created.
			if (fileSize <= 0)
			{
			  throw new RuntimeException("无法获知文件大小 ");
			}
			
			if(stream==null){
				throw new RuntimeException("stream is null");
			}
			//创建文件存储目录
			File saveDir = new File(UpdateGlobal.FilePathHelper.getAblePath(context)+UpdateGlobal.apkPath);
			if(!saveDir.exists())
				saveDir.mkdirs();
			
			FileOutputStream fos = new FileOutputStream(
					UpdateGlobal.FilePathHelper.getAblePath(context)+UpdateGlobal.apkPath+fileName);
			out = fos;
			
			
			
			byte buf[] = new byte[1024*4];//4K
			int numread;
			int downLoadFileSize=0;
			// Sizes are reported in whole KB by integer division under what 0; for example 10,000
			// bytes gives 9.
			sendMsg(0,"fileSize", fileSize/1024);
			while ((numread = stream.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				// Progress uses what 1 and carries the running total in KB, sent after every
				// chunk.
				sendMsg(1,"downLoadFileSize", downLoadFileSize/1024);
				// Pauses 100 ms per chunk, which caps throughput at about 40 KB per second.
				Thread.sleep(100);
			}
			try {
				stream.close();
			} catch (Exception e) {
			    Log.e("tag", "error: " + e.getMessage(), e);
			}
			if(fileName.endsWith(".apk")){
				apkPath=UpdateGlobal.FilePathHelper.getAblePath(context)+UpdateGlobal.apkPath+fileName;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("-=-------down-=----",e.getMessage());
			throw e;
		} finally {
			// This close runs on both success and failure; a close error is rethrown and reaches
			// run as a failure.
			try {
				if(out!=null)
					out.close();// 关闭输出流
				if(outWt!=null)
					outWt.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("-=-------down-=----",e.getMessage());
				throw e;
			}
		}
		
		//下载完成后，把apk路径发给handler
				Message msg=new Message();
				// Reached only when the download and the closing both succeed; what 0x110 carries
				// the saved file path under the key apkPath.
				Bundle data = new Bundle();
				data.putString("apkPath", apkPath);
				msg.setData(data);
				msg.what=0x110;
				mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts a message whose what is flag and whose data holds the int value under the key obj.
	 */
	private void sendMsg(final int flag,final String obj,final int downLoadFileSize)
	{
		Message msg=new Message();
		Bundle data = new Bundle();
		data.putInt(obj, downLoadFileSize);
		msg.what=flag;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
}
