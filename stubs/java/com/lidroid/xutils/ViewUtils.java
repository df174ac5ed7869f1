/*
 * Stand-in for xUtils 2's ViewUtils, written for this app: puts the views named by @ViewInject into fields and makes
 * the views named by @OnClick call their method when clicked.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	/** handler is the object holding the annotated members (a fragment, a pager...), view the root to search. */
	public static void inject(Object handler, View view) {
		inject(handler, null, view);
	}

	private static void inject(final Object handler, Activity activity, View view) {
		// The app's own classes, up to the framework's
		for (Class<?> type = handler.getClass(); type != null && !type.getName().startsWith("android.")
				&& !type.getName().startsWith("java."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View found = inject == null ? null : find(activity, view, inject.value());
				if (found != null) {
					field.setAccessible(true);
					try {
						field.set(handler, found);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View found = find(activity, view, id);
					if (found != null) {
						found.setOnClickListener(v -> invoke(method, handler, v));
					}
				}
			}
		}
	}

	private static View find(Activity activity, View view, int id) {
		return activity != null ? activity.findViewById(id) : view.findViewById(id);
	}

	private static void invoke(Method method, Object handler, View v) {
		try {
			method.invoke(handler, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
