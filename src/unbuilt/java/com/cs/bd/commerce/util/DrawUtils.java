/*
 * Caches display facts in static fields, filled from a Context by resetDensity: density, usable
 * and real screen size, navigation-bar size, status bar height and touch slop. Unit conversions
 * and navigation-bar queries read only these caches, so until resetDensity runs they return the
 * defaults. Real size is read by reflection, and the navigation-bar size is the difference between
 * real and usable size.
 */
package com.cs.bd.commerce.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DrawUtils {

	public static final int NAVBAR_LOCATION_RIGHT = 1;
	public static final int NAVBAR_LOCATION_BOTTOM = 2;

	/**
	 * Stays at 1.0 until resetDensity runs, so conversions made before then treat dp as px.
	 */
	public static float sDensity = 1.0f;

	public static float sFontDensity;

	public static int sDensityDpi;

	public static int sWidthPixels;

	public static int sHeightPixels;

	/**
	 * -1 marks the value as not yet loaded; once loadStatusHeight sets it, resetDensity does not
	 * load it again.
	 */
	public static int sStatusHeight = -1;

	public static int sTabletStatusHeight;

	public static int sTouchSlop = 15;

	public static int sNavBarLocation;

	private static int realWidth;

	private static int realHeight;

	private static int navBarWidth;

	private static int navBarHeight;

	/**
	 * Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at density
	 * 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
	 */
	public static int dip2px(float dpValue) {
		return (int) (dpValue * sDensity + 0.5f);
	}

	public static int px2dip(float pxValue) {
		return (int) (pxValue / sDensity + 0.5f);
	}

	/**
	 * Scales by sDensity and truncates without rounding.
	 */
	public static int sp2px(float spValue) {
		return (int) (spValue * sDensity);
	}

	public static int px2sp(float pxValue) {
		return (int) (pxValue / sDensity);
	}

	public static void resetDensity(Context context) {
		if (context == null || context.getResources() == null) {
			return;
		}
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();

		sDensity = dm.density;
		sFontDensity = dm.scaledDensity;
		sDensityDpi = dm.densityDpi;

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// When Machine.IS_ICS is set, getSize fills the shared screenSize point; otherwise the
		// older getWidth and getHeight are used.
		if (Machine.IS_ICS) {
			display.getSize(screenSize);
			sWidthPixels = screenSize.x;
			sHeightPixels = screenSize.y;
		} else {
			sWidthPixels = display.getWidth();
			sHeightPixels = display.getHeight();
		}
		// If getRealSize cannot be called, real size is set to the usable size, which makes the
		// navigation-bar size zero.
		try {
			Class<?> display_class = Class.forName("android.view.Display");
			Point point = new Point();
			Method method = display_class.getMethod("getRealSize", Point.class);
			method.invoke(display, point);
			realWidth = point.x;
			realHeight = point.y;
		} catch (Throwable e) {
			realWidth = sWidthPixels;
			realHeight = sHeightPixels;
		}
		try {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			if (configuration != null) {
				sTouchSlop = configuration.getScaledTouchSlop();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Has to run after both real and usable sizes are set, because it computes from their
		// difference.
		resetNavBarHeight(context);

		if (sStatusHeight < 0) {
			loadStatusHeight(context);
		}
	}

	private static void loadStatusHeight(Context context) {
		Object obj = null;
		Field field = null;
		try {
			// Reads the status bar height resource id from internal resources by reflection,
			// preferring status_bar_height_large when Machine.isMeizu() is true.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			obj = clazz.newInstance();
			if (Machine.isMeizu()) {
				try {
					field = clazz.getField("status_bar_height_large");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (field == null) {
				field = clazz.getField("status_bar_height");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (field != null && obj != null) {
			try {
				int height = Integer.parseInt(field.get(obj).toString());
				sStatusHeight = context.getResources().getDimensionPixelSize(
						height);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
		// Clamps the result. On tablets, heights above 25 dp become 0; otherwise heights of zero
		// or less, or above 50 dp, become 25 dp. At density 2, a loaded 120 px exceeds 100 px and
		// becomes 50 px.
		if (Machine.isTablet(context) && sStatusHeight > dip2px(25)) {
			sStatusHeight = 0;
		} else if (sStatusHeight <= 0 || sStatusHeight > dip2px(50)) {
			sStatusHeight = dip2px(25);
		}
	}

	public static void resetNavBarHeight(Context context) {
		// For example, real 1080x2340 with usable 1080x2214 gives navBarHeight 126, navBarWidth 0
		// and location bottom.
		navBarWidth = realWidth - sWidthPixels;
		navBarHeight = realHeight - sHeightPixels;
		sNavBarLocation = getNavBarLocation();
	}

	public static int getNavBarLocation() {
		// Bottom is also returned when there is no navigation bar at all.
		if (realWidth > sWidthPixels) {
			return NAVBAR_LOCATION_RIGHT;
		} else {
			return NAVBAR_LOCATION_BOTTOM;
		}
	}

	/**
	 * screenSize is reused on each resetDensity call; the reflection handles below are looked up
	 * once and cached.
	 */
	private static Point screenSize = new Point();
	private static Class displayClass = null;
	private static Method realWidthMethod = null;
	private static Method realHeightMethod = null;

	public static int getTabletScreenWidth(Context context) {
		int width = 0;
		if (context != null) {
			try {
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				if (displayClass == null) {
					displayClass = Class.forName("android.view.Display");
				}
				if (realWidthMethod == null) {
					realWidthMethod = displayClass.getMethod("getRealWidth");
				}
				// On any failure width stays 0 and falls back to the cached usable width.
				width = (Integer) realWidthMethod.invoke(display);
			} catch (Exception e) {
			}
		}
		if (width == 0) {
			width = sWidthPixels;
		}
		return width;
	}

	public static int getTabletScreenHeight(Context context) {
		int height = 0;
		if (context != null) {
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			try {
				if (displayClass == null) {
					displayClass = Class.forName("android.view.Display");
				}
				if (realHeightMethod == null) {
					realHeightMethod = displayClass.getMethod("getRealHeight");
				}
				height = (Integer) realHeightMethod.invoke(display);
			} catch (Exception e) {
			}
		}
		if (height == 0) {
			height = sHeightPixels;
		}
		return height;
	}

	public static int getRealWidth() {
		// Real sizes are reported only when Machine.IS_SDK_ABOVE_KITKAT is set; otherwise the
		// usable size is returned.
		return Machine.IS_SDK_ABOVE_KITKAT ? realWidth : sWidthPixels;
	}

	public static int getRealHeight() {
		return Machine.IS_SDK_ABOVE_KITKAT ? realHeight : sHeightPixels;
	}

	public static int getNavBarHeight() {
		// Reports a size only when both Machine flags hold; otherwise 0.
		return Machine.IS_SDK_ABOVE_KITKAT && Machine.canHideNavBar() ? navBarHeight
				: 0;
	}

	public static int getNavBarWidth() {
		return Machine.IS_SDK_ABOVE_KITKAT && Machine.canHideNavBar() ? navBarWidth
				: 0;
	}

	public static boolean isNavBarAvailable() {
		return realHeight > sHeightPixels || realWidth > sWidthPixels;
	}

	@SuppressWarnings("deprecation")
	public static void setAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setAlpha(alpha);
		} else {
			// Before Honeycomb, alpha is applied to the background drawable on a 0–255 scale, so
			// 0.5 becomes 127.
			v.getBackground().setAlpha((int) (255 * alpha));
		}
	}

	public static boolean isLandScreen() {
		// Compares the real dimensions, so a side navigation bar does not change the result.
		return realWidth > realHeight;
	}
}
