// Stand-in for the game server: loads and enables plugins/*.jar, then disables them on "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * A concrete class here, unlike Bukkit, where Server is an interface implemented by the server
 * software.
 */
public class Server {
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager(this);

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        List<Plugin> plugins = new ArrayList<>();
        for (File jar : jars)
            plugins.add(server.pluginManager.loadPlugin(jar));
        for (Plugin plugin : plugins)
            server.pluginManager.enablePlugin(plugin);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && !line.equals("stop"))
            ;
        for (Plugin plugin : plugins)
            server.pluginManager.disablePlugin(plugin);
        System.exit(0);
    }
}
