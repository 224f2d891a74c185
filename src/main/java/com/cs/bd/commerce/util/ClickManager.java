/*
 * Process-wide singleton that throttles clicks by remembering when the last click attempt
 * happened.
 */
package com.cs.bd.commerce.util;

public class ClickManager {

	public static final long CLICK_INTERVAL_LONG = 1000;
	private long lastClickTime = 0;
	private static ClickManager instance;

	private ClickManager() {


	}

	public static synchronized ClickManager getManager() {

		if (instance == null) {

			instance = new ClickManager();
		}
		return instance;
	}

	/**
	 * 点击防抖动,默认为500毫秒
	 * @return
	 */
	public boolean isCanClick() {

		long nowClickTime = System.currentTimeMillis();
		if (nowClickTime - lastClickTime >= 500) {

			lastClickTime = nowClickTime;
			return true;

		} else {

			// Rejected attempts also move lastClickTime forward, so steady tapping keeps being
			// filtered: taps at 0, 400 and 800 ms give true, false, false, because each gap is 400
			// ms.
			lastClickTime = nowClickTime;
			// 过滤
			return false;
		}
	}

	/**
	 * Same check with a caller-supplied window in milliseconds.
	 */
	public boolean isCanClick(long mil) {

		long nowClickTime = System.currentTimeMillis();
		if (nowClickTime - lastClickTime >= mil) {

			lastClickTime = nowClickTime;
			return true;
		} else {
			lastClickTime = nowClickTime;
			// 过滤
			return false;
		}
	}
}
