// Stand-in for the server API's plugin manager: loads, enables and disables plugins and hands on events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<Event.Type> types = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Priority and plugin are ignored, so listeners run in registration order; Bukkit orders calls
     * by priority.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        types.add(type);
        listeners.add(listener);
    }

    public Plugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream input = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(input);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.initialize(server, description, new File(jar.getParentFile(), description.getName()), jar);
        plugin.onLoad();
        return plugin;
    }

    /**
     * Calls onEnable every time, while Bukkit skips a plugin that is already enabled.
     */
    public void enablePlugin(Plugin plugin) {
        plugin.onEnable();
        callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        callEvent(new PluginDisableEvent(plugin));
        plugin.onDisable();
    }

    public void callEvent(Event event) {
        for (int index = 0; index < listeners.size(); index++) {
            if (types.get(index) != event.getType())
                continue;
            ServerListener listener = (ServerListener) listeners.get(index);
            if (event instanceof PluginEnableEvent)
                listener.onPluginEnable((PluginEnableEvent) event);
            else
                listener.onPluginDisable((PluginDisableEvent) event);
        }
    }
}
