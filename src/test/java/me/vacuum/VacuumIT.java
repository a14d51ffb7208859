/*
 * Integration test of the plugin jar named by the jar system property, run against a server built
 * in the test. Loading the jar must unpack sqlite3.dll and sqlite3.exe into plugins/Vacuum.
 * Enabling or disabling another plugin must leave that plugin's SQLite databases with no free
 * pages. setUp rebuilds a temporary plugins folder for each test, and the sqlite3 command on the
 * PATH both fills the databases and reads their freelist counts.
 */
package me.vacuum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VacuumIT {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Server server = new Server();
    private final PluginManager manager = server.getPluginManager();
    private File plugins;
    private File jar;
    /**
     * A plugin with no behaviour of its own; its data folder plugins/Other holds the databases the
     * jar must compact.
     */
    private final JavaPlugin other = new JavaPlugin() {
        public void onEnable() {
        }

        public void onDisable() {
        }
    };
    private File[] databases;

    @Before
    public void setUp() throws Exception {
        plugins = temp.newFolder("plugins");
        jar = new File(plugins, "vacuum-1.0.jar");
        Files.copy(Paths.get(System.getProperty("jar")), jar.toPath());
        other.initialize(server, new PluginDescriptionFile(new ByteArrayInputStream("name: Other".getBytes())), new File(plugins, "Other"), null);
        new File(plugins, "Other/sub").mkdirs();
        Files.write(new File(plugins, "Other/notes.txt").toPath(), "notes".getBytes());
        databases = new File[] { new File(plugins, "Other/a.db"), new File(plugins, "Other/sub/b.db") };
        fill();
    }

    @Test
    public void loadUnpacksBothFilesAnewWhenOneIsMissing() throws Exception {
        File dll = new File(plugins, "Vacuum/sqlite3.dll");
        File exe = new File(plugins, "Vacuum/sqlite3.exe");
        // The first pass checks a fresh unpack; the second, after the exe is deleted and the dll
        // altered, checks that both files are written again, not only the missing one.
        for (int load = 0; load < 2; load++) {
            manager.loadPlugin(jar);
            // Opens the jar as a zip file system; both files are expected at its root under the
            // same names.
            try (FileSystem entries = FileSystems.newFileSystem(jar.toPath(), (ClassLoader) null)) {
                for (File file : new File[] { dll, exe })
                    assertArrayEquals(Files.readAllBytes(entries.getPath(file.getName())), Files.readAllBytes(file.toPath()));
            }
            exe.delete();
            Files.write(dll.toPath(), "changed".getBytes());
        }
    }

    @Test
    public void enablingAndDisablingAPluginVacuumsItsDatabases() throws Exception {
        manager.enablePlugin(manager.loadPlugin(jar));
        // Replaces the unpacked sqlite3.exe with a script that creates ran in its working
        // directory, expected to be plugins/Vacuum, and then runs the real sqlite3, so the last
        // assertion shows the plugin ran its own copy.
        Files.write(new File(plugins, "Vacuum/sqlite3.exe").toPath(), "#!/bin/sh\ntouch ran\nexec sqlite3 \"$@\"".getBytes()).toFile().setExecutable(true);
        manager.enablePlugin(other);
        assertFreePages(false);
        assertEquals("notes", new String(Files.readAllBytes(new File(plugins, "Other/notes.txt").toPath())));
        fill();
        manager.disablePlugin(other);
        assertFreePages(false);
        // Points Other at a folder that does not exist; enabling it must still not throw.
        other.initialize(server, other.getDescription(), new File(plugins, "Missing"), null);
        manager.enablePlugin(other);
        assertEquals(true, new File(plugins, "Vacuum/ran").exists());
    }

    @Test
    public void aFailureOnOneDatabaseIsLoggedAndTheRestGoOn() throws Exception {
        manager.enablePlugin(manager.loadPlugin(jar));
        // Renaming the data folder removes the executable the plugin runs, so each database fails.
        new File(plugins, "Vacuum").renameTo(new File(plugins, "Gone"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        server.getLogger().addHandler(handler);
        manager.enablePlugin(other);
        handler.flush();
        server.getLogger().removeHandler(handler);
        // Two databases give two SEVERE records, and splitting on that word yields 3 pieces.
        assertEquals(3, log.toString().split("SEVERE").length);
        assertFreePages(true);
    }

    private void fill() throws Exception {
        // Inserts 500 rows of 500-byte blobs and deletes them; SQLite keeps the emptied pages on
        // its freelist, and if not exists lets fill run again on the same files.
        for (File database : databases)
            sqlite(database, "create table if not exists t(x); with recursive c(i) as (select 1 union all select i + 1 from c where i < 500)"
                    + " insert into t select randomblob(500) from c; delete from t;");
        assertFreePages(true);
    }

    private void assertFreePages(boolean free) throws Exception {
        for (File database : databases)
            assertEquals(free, !"0".equals(sqlite(database, "pragma freelist_count;")));
    }

    private static String sqlite(File database, String sql) throws Exception {
        Process process = new ProcessBuilder("sqlite3", database.getPath(), sql).start();
        // Only the first output line is read; statements that print nothing give null.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // Waiting for exit ensures the file is written before the next command reads it.
        process.waitFor();
        return line;
    }
}
