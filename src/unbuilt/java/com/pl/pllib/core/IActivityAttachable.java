/*
 * Lets a host receive a plugin screen and its plugin context.
 */
package com.pl.pllib.core;

import com.dynamic.plugin.runtime.PluginContext;

public interface IActivityAttachable {
    void attach(DyFragmentActivityPlugin plugin, PluginContext context);
}
