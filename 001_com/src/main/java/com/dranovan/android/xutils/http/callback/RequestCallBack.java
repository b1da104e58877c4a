package com.dranovan.android.xutils.http.callback;

import com.dranovan.android.xutils.exception.HttpException;
import com.dranovan.android.xutils.http.ResponseInfo;

/**
 * 异步请求的回调，在主线程执行
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
