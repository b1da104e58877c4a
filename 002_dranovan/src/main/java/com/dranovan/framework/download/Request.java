/*
 * Filled by the caller before DownloadFileManager.downloadFile, which reads both fields.
 */
package com.dranovan.framework.download;

/**
 * One download: the address to fetch and the file to write it to.
 */
public class Request {
	public String requestUrl;
	public String dstFilePath;
}
