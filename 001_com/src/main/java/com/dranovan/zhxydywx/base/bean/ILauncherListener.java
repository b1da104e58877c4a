/*
 * Callbacks that report success with a mode or failure with a code.
 */
package com.dranovan.zhxydywx.base.bean;

public interface ILauncherListener {

    void onSuccess(ILauncher launcher, int mode, String msg);

    void onError(ILauncher launcher, int errorCode, String errorMsg);
}
