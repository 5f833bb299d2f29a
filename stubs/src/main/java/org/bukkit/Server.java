// Stand-in of the Minecraft server, which is not rebuilt here: it loads the plugin that
// plugin.yml names and turns console lines into joins, quits and commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> onlinePlayers = new LinkedHashMap<>();
    private final Set<String> playedBefore = new HashSet<>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return onlinePlayers.values();
    }

    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Reads the console lines that the README lists. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.server = server;
        if (Arrays.asList(args).contains("PlaceholderAPI")) {
            server.pluginManager.addPlugin("PlaceholderAPI", new PlaceholderAPI());
        }
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        server.pluginManager.addPlugin(name, plugin);
        plugin.enable(server, name);
        CommandSender console = new CommandSender("CONSOLE", null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            CommandSender sender = console;
            if (words[0].equals("join") && words.length > 1) {
                Player player = new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)), !server.playedBefore.add(words[1]));
                server.onlinePlayers.put(words[1], player);
                PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + words[1] + " joined the game");
                server.pluginManager.callEvent(event);
                // A handler that sets a null message makes this print the word null, where
                // Bukkit's server broadcasts nothing; the quit message below is printed the same
                // way.
                System.out.println(event.getJoinMessage());
            } else if (words[0].equals("quit") && words.length > 1 && server.onlinePlayers.containsKey(words[1])) {
                PlayerQuitEvent event = new PlayerQuitEvent(server.onlinePlayers.get(words[1]), "\u00a7e" + words[1] + " left the game");
                server.pluginManager.callEvent(event);
                System.out.println(event.getQuitMessage());
                server.onlinePlayers.remove(words[1]);
            } else {
                if (words[0].equals("sudo") && words.length > 2 && server.onlinePlayers.containsKey(words[1])) {
                    sender = server.onlinePlayers.get(words[1]);
                    words = Arrays.copyOfRange(words, 2, words.length);
                }
                Map<String, Object> command = commands.get(words[0]);
                if (command == null) {
                    sender.sendMessage("Unknown command: " + words[0]);
                } else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                    sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", words[0]));
                }
            }
        }
        plugin.onDisable();
        // The executor still runs delayed tasks after shutdown by default, and main waits up to a
        // minute for them; Bukkit's server cancels pending tasks when it stops.
        server.scheduler.shutdown();
        server.scheduler.awaitTermination(1, TimeUnit.MINUTES);
    }
}
