// Stand-in of PlaceholderAPI: present when the stand-in server starts with that argument.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPI extends JavaPlugin {
    /** Sets %player_name%; the rest of the text stays as it is. */
    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}
