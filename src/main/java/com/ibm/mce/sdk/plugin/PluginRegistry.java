/*
 * Process-wide, thread-safe name-to-plugin map. Registering a name again replaces the earlier
 * plugin, and an unknown name yields null.
 */
package com.ibm.mce.sdk.plugin;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-ins that the host registers, by name.
 */
public class PluginRegistry {

    private static final ConcurrentHashMap<String, Plugin> PLUGINS = new ConcurrentHashMap<String, Plugin>();

    public static void registerPlugin(String name, Plugin plugin) {
        PLUGINS.put(name, plugin);
    }

    public static Plugin getRegisteredPlugin(String name) {
        return PLUGINS.get(name);
    }
}
