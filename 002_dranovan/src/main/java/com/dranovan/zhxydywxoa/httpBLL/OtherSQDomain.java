/*
 * Carries an "other application" form: a title, the reason text and an optional attachment as a
 * FormFile, all null until set, with no checks.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import com.dranovan.android.base.http.FormFile;

/**
 * 其他申请：标题、申请理由和附件
 */
public class OtherSQDomain {
	private String title;
	private String reason;
	private FormFile file;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}
}
