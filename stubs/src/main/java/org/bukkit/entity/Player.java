// Stand-in of the Bukkit API: a player on the stand-in server.
package org.bukkit.entity;

import java.util.Set;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final boolean playedBefore;

    public Player(String name, Set<String> permissions, boolean playedBefore) {
        super(name, permissions);
        this.playedBefore = playedBefore;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + getName() + "] " + message);
    }

    /**
     * Only prints title and subtitle, ignoring the three timings Bukkit uses.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        System.out.println("[title to " + getName() + "] " + title + " | " + subtitle);
    }
}
