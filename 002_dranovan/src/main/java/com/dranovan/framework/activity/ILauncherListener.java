/*
 * Callbacks through which a loading page reports itself, a result code and a message.
 */
package com.dranovan.framework.activity;

import com.dranovan.framework.activity.bean.ILauncher;

/**
 * 加载结果监听
 */
public interface ILauncherListener {

    public void onSuccess(ILauncher page, int result, String message);

    public void onError(ILauncher page, int result, String message);

}
