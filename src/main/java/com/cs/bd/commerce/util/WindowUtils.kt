/*
 * Opens or closes the notification panel by reflection on the system status bar service, choosing
 * the method name by API level. Any failure is printed and otherwise ignored.
 */
package com.cs.bd.commerce.util

import android.content.Context
import android.os.Build
import java.lang.reflect.Method

object WindowUtils {

    @JvmStatic
    fun expandNotification(context: Context) {
        // Without a status bar service there is nothing to call.
        val service = context.getSystemService("statusbar")
                ?: return
        try {
            val statusBarManager = Class.forName("android.app.StatusBarManager")
            // Up to Jelly Bean the method is named expand. Later levels use
            // expandNotificationsPanel.
            val expand: Method = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarManager.getDeclaredMethod("expand")
            } else {
                statusBarManager.getMethod("expandNotificationsPanel")
            }
            // Allows the call even if the method is not public.
            expand.isAccessible = true
            expand.invoke(service)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun collapseStatusBar(context: Context) {
        val service = context.getSystemService("statusbar")
                ?: return
        try {
            val statusBarManager = Class.forName("android.app.StatusBarManager")
            // Uses the same API split as expandNotification, with collapse and collapsePanels.
            val collapse = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarManager.getMethod("collapse")
            } else {
                statusBarManager.getMethod("collapsePanels")
            }
            collapse.isAccessible = true
            collapse.invoke(service)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
