/*
 * Bukkit plugin that replaces join and quit chat messages with lines chosen at random from the
 * config. onEnable saves the default config, registers this class as its own listener, records
 * whether PlaceholderAPI is loaded and fills the message maps. The join and quit handlers pick an
 * entry by the player's permissions, fill in time and player placeholders, translate '&' colour
 * codes and set the event's message. On join a title is also sent one second later. The rjm-reload
 * command rereads the config and rebuilds the maps.
 */
package xyz.ixsavel.randomjoinmessage;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class RandomJoinMessage extends JavaPlugin implements Listener{
    /**
     * Static and null until onEnable sets it; both handlers unbox it, so they rely on onEnable
     * having run first.
     */
    private static Boolean papienable=null;
    private Message firstJoinMessages;
    /**
     * Keyed by each entry's permission value, not by its section key, so two entries with the same
     * permission leave only the later one. The key "none" serves as the fallback entry.
     */
    private HashMap<String,Message> joinMessages=new HashMap<>();
    private HashMap<String,Message> quitMessages=new HashMap<>();
    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.getServer().getPluginManager().registerEvents(this, this);
        papienable=Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        if(!papienable) {
            getServer().getLogger().info("You can use PlaceholderAPI in this plugin");
        }
        reloadMessages();
    }
    /**
     * Must run after any reloadConfig, since it reads getConfig; clearing first drops entries
     * removed from the file.
     */
    public void reloadMessages(){
        joinMessages.clear();
        quitMessages.clear();
        ConfigurationSection joinConf=getConfig().getConfigurationSection("JoinMessage");
        if(joinConf!=null) {
            Set<String> keys = joinConf.getKeys(false);
            for (String key : keys) {
                String permission = getConfig().getString("JoinMessage." + key + ".permission");
                String title = getConfig().getString("JoinMessage." + key + ".title", "");
                String subtitle = getConfig().getString("JoinMessage." + key + ".subtitle", "");
                // A missing list comes back empty, and the handlers then fail on get(0), so each
                // entry needs at least one line.
                List<String> messages = getConfig().getStringList("JoinMessage." + key + ".message");
                joinMessages.put(permission, new Message(title, subtitle, messages));
            }
        }
        ConfigurationSection quit=getConfig().getConfigurationSection("QuitMessage");
        if(quit!=null){
            Set<String> keys=quit.getKeys(false);
            for(String key:keys){
                String permission=getConfig().getString("QuitMessage."+key+".permission");
                List<String> messages=getConfig().getStringList("QuitMessage."+key+".message");
                // Quit entries carry empty title and subtitle because only the chat line is used
                // on quit.
                quitMessages.put(permission,new Message("","",messages));
            }
        }
        // The first-join entry is read without a section check, so a missing FirstJoin block gives
        // an empty list and empty title texts.
        List<String> messages=getConfig().getStringList("FirstJoin.message");
        String title=getConfig().getString("FirstJoin.title", "");
        String subtitle=getConfig().getString("FirstJoin.subtitle", "");
        firstJoinMessages=new Message(title,subtitle,messages);
    }
    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Date date=new Date();
        // Formatters are built per event in the server's default time zone; at 14:07:09, minute
        // gives "07" and onlyTime gives "14:07:09".
        SimpleDateFormat all=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat onlyTime=new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat onlyDate=new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat year=new SimpleDateFormat("yyyy");
        SimpleDateFormat month=new SimpleDateFormat("MM");
        SimpleDateFormat day=new SimpleDateFormat("dd");
        SimpleDateFormat hour=new SimpleDateFormat("HH");
        SimpleDateFormat minute=new SimpleDateFormat("mm");
        SimpleDateFormat second=new SimpleDateFormat("ss");
        List<String> messages=null;
        String title="",subtitle="";
        // Players with no earlier visit always get the first-join entry and skip the permission
        // search.
        if(event.getPlayer().hasPlayedBefore()){
            // HashMap order is unspecified, so when a player holds several configured permissions,
            // any one of the matching entries may win.
            for(String s:joinMessages.keySet()){
                if(event.getPlayer().hasPermission(s)){
                    messages=joinMessages.get(s).getMessages();
                    title=joinMessages.get(s).getTitle();
                    subtitle=joinMessages.get(s).getSubtitle();
                    break;
                }
            }
            if (messages==null){
                // Without a "none" entry, the fallback list holds the server's own join message
                // twice, so the shuffle returns it either way.
                Message message=joinMessages.getOrDefault("none",new Message("","",Arrays.asList(event.getJoinMessage(),event.getJoinMessage())));
                messages=message.getMessages();
                title=message.getTitle();
                subtitle=message.getSubtitle();
            }
        }else{
            messages=firstJoinMessages.getMessages();
            title=firstJoinMessages.getTitle();
            subtitle=firstJoinMessages.getSubtitle();
        }
        // Shuffles the stored list in place, changing the order kept in the map; only index 0 is
        // read afterwards.
        Collections.shuffle(messages);
        String message=messages.get(0);
        // replaceAll takes regular expressions; "%M%" does not match inside "%Min%" because a '%'
        // must follow the M.
        message=message.replaceAll("%Player%", event.getPlayer().getName());
        message=message.replaceAll("%OnlinePls%", String.valueOf(getServer().getOnlinePlayers().size()));
        message=message.replaceAll("%Y%", year.format(date));
        message=message.replaceAll("%M%", month.format(date));
        message=message.replaceAll("%D%", day.format(date));
        message=message.replaceAll("%H%", hour.format(date));
        message=message.replaceAll("%Min%", minute.format(date));
        message=message.replaceAll("%Sec%", second.format(date));
        message=message.replaceAll("%All%", all.format(date));
        message=message.replaceAll("%Time%", onlyTime.format(date));
        message=message.replaceAll("%Date%", onlyDate.format(date));
        title=title.replaceAll("%Player%", event.getPlayer().getName());
        title=title.replaceAll("%OnlinePls%", String.valueOf(getServer().getOnlinePlayers().size()));
        title=title.replaceAll("%Y%", year.format(date));
        title=title.replaceAll("%M%", month.format(date));
        title=title.replaceAll("%D%", day.format(date));
        title=title.replaceAll("%H%", hour.format(date));
        title=title.replaceAll("%Min%", minute.format(date));
        title=title.replaceAll("%Sec%", second.format(date));
        title=title.replaceAll("%All%", all.format(date));
        title=title.replaceAll("%Time%", onlyTime.format(date));
        title=title.replaceAll("%Date%", onlyDate.format(date));
        subtitle=subtitle.replaceAll("%Player%", event.getPlayer().getName());
        subtitle=subtitle.replaceAll("%OnlinePls%", String.valueOf(getServer().getOnlinePlayers().size()));
        subtitle=subtitle.replaceAll("%Y%", year.format(date));
        subtitle=subtitle.replaceAll("%M%", month.format(date));
        subtitle=subtitle.replaceAll("%D%", day.format(date));
        subtitle=subtitle.replaceAll("%H%", hour.format(date));
        subtitle=subtitle.replaceAll("%Min%", minute.format(date));
        subtitle=subtitle.replaceAll("%Sec%", second.format(date));
        subtitle=subtitle.replaceAll("%All%", all.format(date));
        subtitle=subtitle.replaceAll("%Time%", onlyTime.format(date));
        subtitle=subtitle.replaceAll("%Date%", onlyDate.format(date));
        // Runs after the built-in tokens, so PlaceholderAPI sees text that already has them filled
        // in.
        if(papienable){
            message=PlaceholderAPI.setPlaceholders(event.getPlayer(),message);
            title=PlaceholderAPI.setPlaceholders(event.getPlayer(),title);
            subtitle=PlaceholderAPI.setPlaceholders(event.getPlayer(),subtitle);
        }
        // Colour translation comes last so that '&' codes coming from placeholders are translated
        // too.
        title=ChatColor.translateAlternateColorCodes('&', title);
        subtitle=ChatColor.translateAlternateColorCodes('&', subtitle);
        event.setJoinMessage(ChatColor.translateAlternateColorCodes('&', message));
        // Effectively final copies are needed for capture by the scheduled lambda.
        String finalTitle = title;
        String finalSubtitle = subtitle;
        // Delayed 20 ticks, one second at the normal 20 ticks per second; the title fades in over
        // 5 ticks, stays 40 and fades out over 5. It is sent even when both texts are empty.
        getServer().getScheduler().runTaskLater(this, () ->
                event.getPlayer().sendTitle(finalTitle, finalSubtitle, 5, 40, 5), 20L);
    }
    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Date date=new Date();
        SimpleDateFormat all=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat onlyTime=new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat onlyDate=new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat year=new SimpleDateFormat("yyyy");
        SimpleDateFormat month=new SimpleDateFormat("MM");
        SimpleDateFormat day=new SimpleDateFormat("dd");
        SimpleDateFormat hour=new SimpleDateFormat("HH");
        SimpleDateFormat minute=new SimpleDateFormat("mm");
        SimpleDateFormat second=new SimpleDateFormat("ss");
        List<String> messages=null;
        // Same first-match search as on join, with the same unspecified order among matching
        // permissions.
        for(String s:quitMessages.keySet()){
            if(event.getPlayer().hasPermission(s)){
                messages=quitMessages.get(s).getMessages();
                break;
            }
        }
        if(messages==null){
            // Falls back to the "none" entry, or else to the server's own quit message placed
            // twice.
            Message message=quitMessages.getOrDefault("none",new Message("","",Arrays.asList(event.getQuitMessage(),event.getQuitMessage())));
            messages=message.getMessages();
        }
        // Only index 0 of the shuffled list is used.
        Collections.shuffle(messages);
        String message=messages.get(0);
        message=message.replaceAll("%Player%", event.getPlayer().getName());
        message=message.replaceAll("%OnlinePls%", String.valueOf(getServer().getOnlinePlayers().size()));
        message=message.replaceAll("%Y%", year.format(date));
        message=message.replaceAll("%M%", month.format(date));
        message=message.replaceAll("%D%", day.format(date));
        message=message.replaceAll("%H%", hour.format(date));
        message=message.replaceAll("%Min%", minute.format(date));
        message=message.replaceAll("%Sec%", second.format(date));
        message=message.replaceAll("%All%", all.format(date));
        message=message.replaceAll("%Time%", onlyTime.format(date));
        message=message.replaceAll("%Date%", onlyDate.format(date));
        // Quit messages get PlaceholderAPI handling only, since no title is sent on quit.
        if(papienable){
            message=PlaceholderAPI.setPlaceholders(event.getPlayer(),message);
        }
        event.setQuitMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
    @Override
    public void onDisable() {
    }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // Both command names are matched without regard to case.
        if(command.getName().equalsIgnoreCase("rjm")){
            sender.sendMessage(ChatColor.GREEN+"[Random Join Message]");
            sender.sendMessage(ChatColor.GREEN+"More info : https://www.plugin-info.example");
            sender.sendMessage(ChatColor.GREEN+"Ver: 1.1.0");
            return true;
        }else if(command.getName().equalsIgnoreCase("rjm-reload")){
            // Returning false for senders without the permission makes Bukkit show the command's
            // usage text instead of reloading.
            if (sender.hasPermission("randomjoinmessage.reload")) {
                // Config must be reread before reloadMessages, which builds the maps from
                // getConfig.
                reloadConfig();
                reloadMessages();
                sender.sendMessage(ChatColor.GREEN+"Configuration Reloaded!");
                return true;
            }
            return false;
        }
        // Any other command name routed here is reported as not handled.
        return false;
    }
}
