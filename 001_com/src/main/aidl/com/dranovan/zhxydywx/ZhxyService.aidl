package com.dranovan.zhxydywx;

// 后台服务与推送服务互相启动、停止对方
interface ZhxyService {
	void startService();
	void stopService();
}
