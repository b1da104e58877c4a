/*
 * Parses resultStatus and result from a raw pay answer in the constructor; each stays null when
 * the input is null or its key is missing.
 */
package com.dranovan.zhxydywx.pay;

/**
 * The answer of a pay request, a string of key={value} pairs joined by ";", for example
 * resultStatus={9000};memo={};result={...}. resultStatus 9000 means paid.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		// Matches the key only at the very start or right after ";", so "result" is not found
		// inside "resultStatus".
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
		if (start < 0)
			return null;
		start = content.indexOf(prefix, start) + prefix.length();
		// Ends at the next "};", or at the last "}" for the final pair; e.g. in
		// resultStatus={9000};result={ok} the status is 9000 and the result is ok.
		int end = content.indexOf("};", start);
		if (end < 0)
			end = content.lastIndexOf("}");
		if (end < start)
			return null;
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
