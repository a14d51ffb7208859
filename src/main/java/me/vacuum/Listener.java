/*
 * Reacts to any plugin being enabled or disabled by walking that plugin's data folder and every
 * subfolder, and running the sqlite3 shell on each file whose name ends in .db with a vacuum
 * command on its standard input. Both event handlers share one recursive search. That search reads
 * the static Vacuum.instance to choose the executable and working folder. Databases are handled
 * one after another, because each shell process is awaited before the next file is looked at.
 */
package me.vacuum;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.logging.Logger;

import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class Listener extends ServerListener {
    @Override
    public void onPluginEnable(PluginEnableEvent e) {
        Plugin plugin = e.getPlugin();
        File folder = plugin.getDataFolder();
        // A plugin that never created its data folder is skipped, so search always starts on an
        // existing directory.
        if (folder.exists())
            search(folder);
    }

    @Override
    public void onPluginDisable(PluginDisableEvent e) {
        Plugin plugin = e.getPlugin();
        File folder = plugin.getDataFolder();
        if (folder.exists())
            search(folder);
    }

    private void search(File folder) {
        File[] files = folder.listFiles();
        // Directories are descended into first and other files are checked by name, so nesting at
        // any depth is covered.
        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            if (file.isDirectory()) {
                search(file);
            } else {
                if (file.getName().endsWith(".db")) {
                    try {
                        Vacuum instance = Vacuum.instance;
                        // Run the sqlite3 shell on the database and feed it the vacuum command via stdin
                        ProcessBuilder processBuilder = new ProcessBuilder(instance.getExecutorFile().canExecute() ? instance.getExecutorFile().getAbsolutePath() : "sqlite3", file.getAbsolutePath());
                        // The working directory is the Vacuum plugin's own data folder, where the
                        // bundled library sits beside the executable.
                        processBuilder.directory(instance.getDataFolder());
                        Process process = processBuilder.start();
                        BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
                        output.write("vacuum;".getBytes());
                        output.write(".exit;".getBytes());
                        output.close();
                        // Blocking here keeps only one shell running at a time.
                        process.waitFor();
                    } catch (Exception e) {
                        Vacuum instance = Vacuum.instance;
                        PluginDescriptionFile description = instance.getDescription();
                        Logger logger = instance.getServer().getLogger();
                        // Failures are logged per file and the loop goes on to the next file.
                        logger.severe("[" + description.getFullName() + "]: " + e.getMessage() + "!");
                    }
                }
            }
        }
    }
}
