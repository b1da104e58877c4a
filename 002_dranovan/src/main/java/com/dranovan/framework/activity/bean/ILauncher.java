/*
 * Lets a loadable page hold the listener it reports success or failure to.
 */
package com.dranovan.framework.activity.bean;

import com.dranovan.framework.activity.ILauncherListener;

public interface ILauncher {

    public ILauncherListener getLauncherListener();

    public void setLauncherListener(ILauncherListener launcherListener);

}
