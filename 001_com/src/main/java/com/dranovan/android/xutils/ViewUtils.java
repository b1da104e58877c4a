package com.dranovan.android.xutils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;

/**
 * 按注解注入视图：@ViewInject字段赋为对应id的视图，@OnClick方法设为对应视图的点击处理。
 * 找不到的id跳过。
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 在view中查找视图，注入到handler（如Fragment）
	 */
	public static void inject(Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android.")) {
				break;
			}
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View found = view.findViewById(inject.value());
				if (found != null) {
					try {
						field.setAccessible(true);
						field.set(handler, found);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				View.OnClickListener listener = new ClickListener(handler, method);
				for (int id : onClick.value()) {
					View found = view.findViewById(id);
					if (found != null) {
						found.setOnClickListener(listener);
					}
				}
			}
		}
	}

	private static class ClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		ClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				if (method.getParameterTypes().length == 0) {
					method.invoke(handler);
				} else {
					method.invoke(handler, v);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}
}
