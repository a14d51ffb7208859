// Stand-in for the server API's reader of plugin.yml (flat key: value lines only).
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PluginDescriptionFile {
    private final Properties properties = new Properties();

    public PluginDescriptionFile(InputStream input) throws IOException {
        properties.load(input);
    }

    public String getName() {
        return properties.getProperty("name");
    }

    public String getMain() {
        return properties.getProperty("main");
    }

    public String getFullName() {
        return getName() + " v" + properties.getProperty("version");
    }
}
