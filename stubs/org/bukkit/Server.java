/*
 * Stand-in for the Bukkit API's Server and for a Minecraft server, not the real thing. It loads the plug-in that
 * plugin.yml names, with the data folder plugins/<name>/, holds one world of block type ids and players by name,
 * and runs the lines typed on standard input (see the README) until "stop" or the end of input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public Server(File root, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        console = out::println;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, String>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.println(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        File plugins = new File(root, "plugins");
        plugins.mkdir();
        plugin.init(this, new File(plugins, (String) description.get("name")), logger);
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** The player of that name, made at first mention, standing at 0 64 0. */
    public Player getPlayer(String name) {
        // Bukkit's getPlayer gives null for a name that is not online; this stub makes a new
        // player instead.
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0), out));
    }

    /**
     * Bukkit's broadcastMessage sends to the online players and returns how many received it; here
     * it only prints one prefixed line and returns nothing.
     */
    public void broadcastMessage(String message) {
        out.println("[Server] " + message);
    }

    /** Runs "/CMD ARGS..." for the sender; a false answer from the plug-in shows the command's usage. */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        // Bukkit's dispatchCommand takes the line without a leading slash and returns a boolean;
        // this stub drops the first character, whatever it is.
        String[] words = commandLine.trim().substring(1).split(" +");
        Map<String, String> command = commands.get(words[0]);
        if (command == null) sender.sendMessage("Unknown command: /" + words[0]);
        else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(command.get("usage").replace("<command>", words[0]));
    }

    public void move(String name, double x, double y, double z) throws ReflectiveOperationException {
        Player player = getPlayer(name);
        player.teleport(new Location(world, x, y, z));
        pluginManager.callEvent(new PlayerMoveEvent(player));
    }

    /** A click on the block, or on air when it is null. */
    public void click(String name, Block block) throws ReflectiveOperationException {
        pluginManager.callEvent(new PlayerInteractEvent(getPlayer(name), block));
    }

    public void stop() {
        plugin.onDisable();
    }

    private void run(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        if (words[0].startsWith("/")) dispatchCommand(console, line);
        else if (words.length > 1 && words[1].startsWith("/")) dispatchCommand(getPlayer(words[0]), line.trim().substring(words[0].length()));
        else if (words.length == 5 && words[0].equals("set")) block(words, 1).setTypeId(Integer.parseInt(words[4]));
        else if (words.length == 4 && words[0].equals("get")) out.println(block(words, 1).getTypeId());
        else if (words.length == 5 && words[1].equals("move"))
            move(words[0], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        else if (words.length == 5 && words[1].equals("click")) click(words[0], block(words, 2));
        else if (words.length == 2 && words[1].equals("click")) click(words[0], null);
        else out.println("Unknown line: " + line);
    }

    private Block block(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    public static void main(String[] args) throws ReflectiveOperationException, IOException {
        Server server = new Server(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.trim().isEmpty()) server.run(line);
            } catch (NumberFormatException e) {
                System.out.println("Not a number in: " + line);
            }
        }
        server.stop();
    }
}
