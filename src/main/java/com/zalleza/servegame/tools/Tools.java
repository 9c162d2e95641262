/*
 * Bukkit plugin entry point that runs the Creative Tools chat commands and holds the state the
 * listener reads: the global on/off switch, the per-player User records and the list of blocked
 * names. Commands change a User's mode and numeric data, which ToolsListener then applies as
 * players move or click. The block list is read from banned.properties in the plugin data folder
 * on enable and written back on disable, and both file methods need folder, which onEnable sets
 * first.
 */
package com.zalleza.servegame.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Tools extends JavaPlugin {
	/**
	 * Each constant is a command name in upper case; onCommand picks its branch with
	 * Action.valueOf, which throws IllegalArgumentException for a command name with no constant
	 * here.
	 */
	private enum Action {TTOOLS, TERASE, TREPLACE, TMINE, TTOGGLE, TMODE, TCTS, TPLATFORM, TLAYER, TBLOCK, TUNBLOCK}
	private static final ToolsListener listener = new ToolsListener(); //Listens for main events
    /**
     * Not written to disk, so it is false each time the class loads until someone runs /ttools.
     */
    private static boolean enabled = false; //Determines enablement of Tools
    private static String folder;
    /**
     * Entries are never removed, and lookup by name is a linear scan in getUser.
     */
    private static ArrayList<User> users = new ArrayList<>(1); //List of all users
    /**
     * Names are matched by exact, case-sensitive equality wherever this list is checked.
     */
    private static ArrayList<String> blockList = new ArrayList<>(1); //List of blocked users

    @Override
    public void onEnable() {
    	getServer().getPluginManager().registerEvents(listener, this); //Multi-event listener
        File dir = getDataFolder(); //Load the main Tools folder
        // Made before folder is stored, because saveBlocked and loadBlocked build their file path
        // from folder.
        if (!dir.isDirectory()) dir.mkdir(); //Create it if it doesn't exist
        folder = dir.getPath(); //Remember this
        // loadBlocked appends to blockList, so this is the only place the saved names enter
        // memory.
        loadBlocked(this); //Load all blocked users
    }

    @Override
    public void onDisable() {
        saveBlocked(this); //Save all blocked users
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders only get a log line; returning true stops Bukkit
        // from printing usage text.
        if (!(sender instanceof Player)) { //Quit if not a player
            getLogger().info("You must be a player to use this plugin!");
            return true;
        }
        Player player = (Player) sender; //For easy access
        // The block check runs before the User lookup, so a blocked player never gets a User
        // record created here.
        for (String blockedName : blockList) { //Check if the player is blocked
            if (player.getName().equals(blockedName)) {
                player.sendMessage("You are blocked from using Creative Tools.");
                return true;
            }
        }
        User user = getUser(player.getName()); //Get user information
        if (user == null) { //Create if fail
            user = new User(player.getName());
            users.add(user);
        }
        
        // Both warnings are advisory; the command still runs after them.
        if (!isToolsEnabled()) player.sendMessage("Warning: The Creative Tools plugin is disabled.");
        Action action = Action.valueOf(cmd.getName().toUpperCase()); //Determine command type
        // TTOGGLE is left out because it may be the command that turns the tool back on.
        if (!user.isEnabled() && action != Action.TTOGGLE) player.sendMessage("Warning: You have your CT tool disabled.");
        //Handle each command
        switch (action) {
            case TTOOLS:
            	// Flips the switch for all players at once and announces it server-wide; returning
            	// false on a wrong argument count lets Bukkit show the command's usage.
            	if (args.length == 0) {
                    enabled = !enabled;
                    getServer().broadcastMessage("Creative Tools plugin " + (enabled ? "enabled." : "disabled."));
                    return true;
                } else return false;
            case TERASE:
            	if (args.length == 1 && isInteger(args[0])) {
                	// Each setter reports whether it changed anything, and the reply is "already
                	// set" only when neither did. Example: mode erase with data {5,0,0}, /terase 5
                	// gives false and false; /terase 6 changes data[0] and confirms.
                	boolean change = user.setMode("erase");
                    boolean change2 = user.set(Integer.parseInt(args[0]));
                    if (!change && !change2) player.sendMessage("Your tool is already set for that.");
                    else player.sendMessage("Set to erase item with ID " + args[0] + ".");
                    return true;
            	} else return false;
            case TREPLACE:
            	// isInteger(args) checks both arguments, so the two parseInt calls below cannot
            	// throw.
            	if (args.length == 2 && isInteger(args)) {
                	boolean change = user.setMode("replace");
                    boolean change2 = user.set(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                    if (!change && !change2) player.sendMessage("Your tool is already set for that.");
                    else player.sendMessage("Set to replace item with ID " + args[0] + " with item with ID " + args[1]);
                    return true;
            	} else return false;
            case TMINE:
            	// The number here is a range, stored in data[0] and passed to generateMineBlocks
            	// by the listener.
            	if (args.length == 1 && isInteger(args[0])) {
	            	boolean change = user.setMode("mine");
	                boolean change2 = user.set(Integer.parseInt(args[0]));
	                if (!change && !change2) player.sendMessage("Your tool is already set for that.");
	                else player.sendMessage("Your tool is now set to mine with range " + args[0] + " blocks.");
	                return true;
            	} else return false;
            case TCTS:
            	if (args.length == 0) {
                	// invertCTS returns the state after flipping, which picks the word in the
                	// reply.
                	player.sendMessage("Click-to-select " + (user.invertCTS() ? "enabled." : "disabled."));
                	return true;
            	} else return false;
            case TBLOCK:
            	if (args.length == 1) {
                    // Only the sender's own name is refused; the target need not be online or have
                    // a User.
                    if (player.getName().equals(args[0])) { //Drop dat psycho
                        player.sendMessage("You cannot block yourself!");
                        return true;
                    }
                    // The contains check means each name added here appears once, which keeps the
                    // keys saveBlocked builds with indexOf distinct.
                    if (!blockList.contains(args[0])) {
                        blockList.add(args[0]);
                        player.sendMessage(args[0] + " has been blocked from using Creative Tools.");
                    }
                    else player.sendMessage(args[0] + " is already blocked from using Creative Tools.");
                    return true;
            	} else return false;
            case TUNBLOCK:
            	if (args.length == 1) {
                    if (blockList.contains(args[0])) {
                        // Removes the first equal entry; the change stays in memory until
                        // onDisable saves it.
                        blockList.remove(args[0]);
                        player.sendMessage(args[0] + " has been unblocked from using Creative Tools.");
                    }
                    else player.sendMessage(args[0] + " is not blocked from using Creative Tools.");
                    return true;
            	} else return false;
            case TPLATFORM:
            	if (args.length == 1 && isInteger(args[0])) {
                    boolean change = user.setMode("platform");
                    boolean change2 = user.set(Integer.parseInt(args[0]));
                    if (!change && !change2) player.sendMessage("Your tool is already set for that.");
                    else player.sendMessage("Your tool is now set to create a platform of ID " + args[0]);
                    return true;
            	} else return false;
            case TLAYER:
            	if (args.length == 3 && isInteger(args)) {
                    boolean change = user.setMode("layer");
                    // In the listener data[0] goes one block below the feet, data[1] two below and
                    // data[2] three below.
                    boolean change2 = user.set(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                    if (!change && !change2) player.sendMessage("Your tool is already set for that.");
                    else player.sendMessage("Your tool is now set to create a layered platform of IDs " + args[0] + ", " + args[1] + ", and " + args[2]);
                    return true;
            	} else return false;
            case TTOGGLE:
            	if (args.length == 0) {
                    player.sendMessage("Your tool is now " + (user.invertEnabled() ? "enabled." : "disabled."));
                    return true;
            	} else return false;
            case TMODE:
            	if (args.length == 0) {
                    // A disabled user is shown "off" even though the stored mode is unchanged.
                    if (user.isEnabled()) player.sendMessage("Mode: " + user.getMode());
                    else player.sendMessage("Mode: off");
                    String data = "Data: ";
                    // Example: data {5,0,0} gives "Data: 5 0 0 " with a trailing space.
                    for (int idx = 0; idx < user.getData().length; idx++) data += user.getData()[idx] + " ";
                    player.sendMessage(data);
                    return true;
            	} else return false;
            default:
            	return false;
        }
    }

    public static boolean isToolsEnabled() {
		return enabled;
	}

	public static ArrayList<User> getUsers() {
		return users;
	}
	
	public static User getUser(String name) {
		// Returns null when no User has this name; name must not be null since equals is called on
		// it.
		for (User user : users) if (name.equals(user.getName())) return user;
		return null;
	}
	
	/**
	 * No duplicate check; callers call getUser first and register only when it returns null.
	 */
	public static void registerUser(User user) {
		users.add(user);
	}

	/**
	 * Returns the live list, so changes made through it affect the block checks directly.
	 */
	public static ArrayList<String> getBlocked() {
		return blockList;
	}

	public static void saveBlocked(JavaPlugin plugin) {
        File file = new File(folder + "/banned.properties");
		FileOutputStream fos = null; //Implementing writing
		try {
			Properties p = new Properties();
			fos = new FileOutputStream(file);
			// Written as Count plus Banned0 to BannedN-1 by list position; example ["a","b"] gives
			// Count=2, Banned0=a, Banned1=b.
			p.setProperty("Count", String.valueOf(blockList.size()));
			for (String target : blockList) p.setProperty("Banned" + blockList.indexOf(target), target);
			p.store(fos, null);
		} catch (Exception e) {
			// Any failure, including opening the file, only logs; the in-memory list is not
			// touched.
			plugin.getLogger().severe("Failed to save the users!");
		} finally {
			// If the stream never opened, fos is null and the close throws, which this catch
			// swallows.
			try { fos.close(); } catch (Exception ex) { }
		}
	}

	public static void loadBlocked(JavaPlugin plugin) {
        File file = new File(folder + "/banned.properties");
		// A missing file is first written with Count=0, so the load below reads an empty list
		// instead of failing to open.
		if (!file.exists()) saveBlocked(plugin);
		FileInputStream fis = null; //Implementing reading
		try {
			Properties p = new Properties();
			fis = new FileInputStream(file);
			p.load(fis);
			// A missing Count makes parseInt(null) throw NumberFormatException, which is logged
			// and leaves blockList as it was.
			int userCount = Integer.parseInt(p.getProperty("Count"));
			for (int idx = 0; idx < userCount; idx++) blockList.add(p.getProperty("Banned" + idx));
		} catch (IOException | NumberFormatException e) {
			plugin.getLogger().severe("Failed to load the blocked users!");
		} finally {
			try { fis.close(); } catch (Exception ex) { }
		}
	}
	
	/**
	 * True only for values inside the int range: "-3" passes, "2147483648" and "" fail.
	 */
	public static boolean isInteger(String string) {
		try {
			Integer.parseInt(string);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * An empty array returns true; callers check args.length before calling it.
	 */
	public static boolean isInteger(String[] strings) {
		for (String s : strings) {
			try {
				Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}
}
