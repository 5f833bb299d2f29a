// Stand-in of the Bukkit API: a plugin and its plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private Path configFile;
    private ConfigurationSection config;

    /** Called by the server once it has created the plugin. */
    public void enable(Server server, String name) {
        this.server = server;
        this.configFile = Paths.get("plugins", name, "config.yml");
        onEnable();
    }

    public Server getServer() {
        return server;
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Copies the jar's config.yml out when the plugin's config file is missing. */
    public void saveDefaultConfig() {
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            if (!Files.exists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(in, configFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the file alone: a missing file throws, and absent keys stay null, where Bukkit gives
     * defaults from the jar's config.yml.
     */
    public void reloadConfig() {
        try (Reader reader = Files.newBufferedReader(configFile)) {
            config = new ConfigurationSection(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
