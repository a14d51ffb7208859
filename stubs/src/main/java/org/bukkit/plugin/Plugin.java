// Stand-in for the server API's plugin interface.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    File getDataFolder();

    void onLoad();

    void onEnable();

    void onDisable();
}
