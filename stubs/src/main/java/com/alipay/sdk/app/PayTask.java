// Stand-in for Alipay's PayTask (billing): every payment answers unpaid unless a test has set it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest;

	/**
	 * The activity is ignored here; Alipay's PayTask shows its payment screens with it.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: makes the following pay calls answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Answers resultStatus 9000 (paid) only after setPaidForTest(true), else 6001 (not paid, cancelled). */
	public String pay(String orderInfo, boolean showLoading) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={payment not made};result={}";
	}
}
