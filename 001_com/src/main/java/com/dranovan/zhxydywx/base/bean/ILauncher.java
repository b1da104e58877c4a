/*
 * Contract for an object that exposes a settable launcher listener.
 */
package com.dranovan.zhxydywx.base.bean;

public interface ILauncher {

    ILauncherListener getLauncherListener();

    void setLauncherListener(ILauncherListener launcherListener);
}
