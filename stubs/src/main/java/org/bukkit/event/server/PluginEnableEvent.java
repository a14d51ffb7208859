// Stand-in for the server API's event fired when a plugin is enabled.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

public class PluginEnableEvent extends Event {
    private final Plugin plugin;

    public PluginEnableEvent(Plugin plugin) {
        super(Type.PLUGIN_ENABLE);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
