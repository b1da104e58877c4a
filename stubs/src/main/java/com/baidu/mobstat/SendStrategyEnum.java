// Stand-in for Baidu Mobile Statistics' SendStrategyEnum: when logs would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
