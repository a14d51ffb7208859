/*
 * Bukkit plugin that unpacks a bundled sqlite3 executable and library into its data folder when
 * loaded, then registers a Listener for plugin enable and disable events so that other plugins'
 * databases get vacuumed. The constructor publishes the instance through a static field, which the
 * Listener reads during every search. onLoad runs before onEnable in the Bukkit lifecycle, so the
 * files are extracted before any events are registered.
 */
package me.vacuum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Vacuum extends JavaPlugin {
    /**
     * Set once in the constructor, so it is available to the Listener before onEnable registers
     * it.
     */
    public static Vacuum instance;

    public Vacuum() {
        Vacuum.instance = this;
    }

    private final Listener listener = new Listener();

    public void onEnable() {
        PluginDescriptionFile description = getDescription();
        Logger logger = getServer().getLogger();
        logger.info("[" + description.getFullName() + "]: Starting up...");
        logger.info("[" + description.getFullName() + "]: Regstering events...");
        PluginManager pluginManager = getServer().getPluginManager();
        // Monitor priority makes this listener run after other listeners have handled the same
        // event.
        pluginManager.registerEvent(Event.Type.PLUGIN_ENABLE, listener, Event.Priority.Monitor, this);
        pluginManager.registerEvent(Event.Type.PLUGIN_DISABLE, listener, Event.Priority.Monitor, this);
        logger.info("[" + description.getFullName() + "]: Enabled!");
    }

    public void onDisable() {
        PluginDescriptionFile description = getDescription();
        Logger logger = getServer().getLogger();
        logger.info("[" + description.getFullName() + "]: Shutting down...");
        logger.info("[" + description.getFullName() + "]: Disabled!");
    }

    public void onLoad() {
        try {
            if (!getDataFolder().exists())
                getDataFolder().mkdirs();
            // If either file is missing, both are extracted again; any file still present is
            // deleted first, so the pair always comes from the same jar.
            if (!getLibraryFile().exists() || !getExecutorFile().exists()) {
                PluginDescriptionFile description = getDescription();
                Logger logger = getServer().getLogger();
                logger.info("[" + description.getFullName() + "]: Unpacking files...");
                if (getLibraryFile().exists())
                    getLibraryFile().delete();
                if (getExecutorFile().exists())
                    getExecutorFile().delete();
                getLibraryFile().createNewFile();
                getExecutorFile().createNewFile();
                JarFile jarFile = new JarFile(getFile());
                JarEntry jarEntry = jarFile.getJarEntry(getLibraryFile().getName());
                // The entry's recorded size sets the buffer length, and readFully then fills that
                // buffer from the stream.
                byte[] buffer = new byte[(int) jarEntry.getSize()];
                InputStream input = jarFile.getInputStream(jarEntry);
                readFully(input, buffer);
                input.close();
                FileOutputStream output = new FileOutputStream(getLibraryFile());
                output.write(buffer);
                output.flush();
                output.close();
                jarEntry = jarFile.getJarEntry(getExecutorFile().getName());
                buffer = new byte[(int) jarEntry.getSize()];
                input = jarFile.getInputStream(jarEntry);
                readFully(input, buffer);
                input.close();
                output = new FileOutputStream(getExecutorFile());
                output.write(buffer);
                output.flush();
                output.close();
                jarFile.close();
            }
        } catch (Exception e) {
            // Only the executor is removed on failure. Its canExecute check in Listener then turns
            // false, and the Listener falls back to running sqlite3 from the system path.
            getExecutorFile().delete();
            PluginDescriptionFile description = getDescription();
            Logger logger = getServer().getLogger();
            logger.severe("[" + description.getFullName() + "]: " + e.getMessage() + "!");
        }
    }

    // A single read may return fewer bytes than requested, so keep reading until the buffer is full or the stream ends
    private static void readFully(InputStream input, byte[] buffer) throws IOException {
        // The loop stops when the buffer is full, or when read returns 0 or -1; in the second case
        // the rest of the buffer stays zero.
        int offset = 0;
        int count;
        while (offset < buffer.length && (count = input.read(buffer, offset, buffer.length - offset)) > 0)
            offset += count;
    }

    public File getLibraryFile() {
        // These names must match the jar entry names, because onLoad looks entries up by
        // getName().
        return new File(getDataFolder(), "sqlite3.dll");
    }

    public File getExecutorFile() {
        return new File(getDataFolder(), "sqlite3.exe");
    }
}
