package com.dranovan.android.base.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传的文件：文件名、内容（字节或文件）、表单字段名、内容类型
 */
public class FormFile {

	private String filname;
	private byte[] data;
	private File file;
	private String parameterName;
	private String contentType = "application/octet-stream";

	public FormFile(String filname, byte[] data, String parameterName, String contentType) {
		this.filname = filname;
		this.data = data;
		this.parameterName = parameterName;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilname() {
		return filname;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}

	/** 文件内容的输入流 */
	public InputStream openStream() throws IOException {
		if (file != null) {
			return new FileInputStream(file);
		}
		return new java.io.ByteArrayInputStream(data == null ? new byte[0] : data);
	}
}
