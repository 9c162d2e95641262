/*
 * Applies each player's chosen tool to the world as they move, and handles a one-shot
 * click-to-select that sets erase mode from a clicked block. Both handlers look up or create the
 * player's User through Tools, return early for disabled users, and switch off any user named on
 * Tools' block list. The generate methods turn a location into a list of nearby blocks; they move
 * the Location they are given, so callers pass a clone.
 */
package com.zalleza.servegame.tools;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ToolsListener implements Listener {
	
	@EventHandler
    public void onPlayerMove(PlayerMoveEvent evt) {
		Location loc = evt.getPlayer().getLocation(); //Pointer to players location
		User user = Tools.getUser(evt.getPlayer().getName()); //If user registered
		if (user == null) { //Create new user if does not exist
            user = new User(evt.getPlayer().getName());
            Tools.registerUser(user);
        }
		// Disabled users return here, before the block check and any world change.
		if (!user.isEnabled()) return;
		// A blocked user is switched off, so later events stop at the check above; removing the
		// name from the list does not switch it back on, only /ttoggle does.
		for (String blockedName : Tools.getBlocked()) { //Check if user is blocked
            if (evt.getPlayer().getName().equals(blockedName)) {
                user.invertEnabled();
                return;
            }
		}
		// The same array the User holds; what each slot means depends on the mode.
		int[] data = user.getData(); //Use to simplify processes
		// With the global switch off, only the User creation and block check above take effect.
		if (Tools.isToolsEnabled()) { //If the plugin is enabled
	        ArrayList<Block> blocks;
			// The starting mode "off" matches no case, so nothing changes until a mode command has
			// run.
			switch (user.getMode()) { //Tool mode cases
        	case "erase":
        		// Of the 36 blocks around the player, only those whose type ID equals data[0] are
        		// set to type ID 0.
        		blocks = generateBlocks(loc.clone());
        		for (Block block : blocks) if (block.getTypeId() == data[0]) block.setTypeId(0);
                break;
        	case "replace":
        		blocks = generateBlocks(loc.clone());
        		// Blocks of type ID data[0] become type ID data[1]; all others stay as they are.
        		for (Block block : blocks) if (block.getTypeId() == data[0]) block.setTypeId(data[1]);
        	    break;
        	case "mine":
        		// data[0] is the range; example: range 2 yields 19 entries, some of them the same
        		// block.
        		blocks = generateMineBlocks(loc.clone(), data[0]);
        		// Blocks whose type ID is one of the four listed values are left in place; all
        		// others are broken with breakNaturally rather than replaced by setTypeId.
        		for (Block block : blocks) if (block.getTypeId() != 7 && block.getTypeId() != 119 && block.getTypeId() != 120 && block.getTypeId() != 90) block.breakNaturally();
        		break;
        	case "platform":
        		// Fills a 3x3 square one block below the player's location with type ID data[0].
        		blocks = generatePlatformBlocks(loc.clone(), 1);
        		for (Block block : blocks) block.setTypeId(data[0]);
        		break;
        	case "layer":
        		// Deepest layer first: data[2] three below, data[1] two below, data[0] one below;
        		// each call gets a fresh clone because generatePlatformBlocks moves its argument.
        		blocks = generatePlatformBlocks(loc.clone(), 3);
        		for (Block block : blocks) block.setTypeId(data[2]);
        		blocks = generatePlatformBlocks(loc.clone(), 2);
        		for (Block block : blocks) block.setTypeId(data[1]);
        		blocks = generatePlatformBlocks(loc.clone(), 1);
        		for (Block block : blocks) block.setTypeId(data[0]);
        		break;
			}
		}
     }
	
	@EventHandler
    public void onPlayerClick(PlayerInteractEvent evt) {
		User user = Tools.getUser(evt.getPlayer().getName()); //If user registered
		if (user == null) { //Create new user if does not exist
            user = new User(evt.getPlayer().getName());
            Tools.registerUser(user);
        }
		if (!user.isEnabled()) return;
		for (String blockedName : Tools.getBlocked()) { //Check if user is blocked
            if (evt.getPlayer().getName().equals(blockedName)) {
                user.invertEnabled();
                return;
            }
		}
		// Needs the global switch on, click-to-select on, and a clicked block, since
		// getClickedBlock is null when no block was clicked.
		if (Tools.isToolsEnabled() && user.isCTS() && evt.getClickedBlock() != null) {
			user.setMode("erase");
			user.set(evt.getClickedBlock().getTypeId());
			evt.getPlayer().sendMessage("Set to erase item with ID " + evt.getClickedBlock().getTypeId());
			// Switching click-to-select off makes it one-shot; the player must run /tcts again to
			// pick another block.
			user.invertCTS();
		}
	} 

	/**
	 * Returns 36 blocks: a 3x3 square at the player's Y, then at Y-1, Y+1 and Y+2, each square
	 * starting at its centre column.
	 */
	public static ArrayList<Block> generateBlocks(Location loc) {
        ArrayList<Block> blocks = new ArrayList<>(1);
        //3x3 square at the player's level, one below, one above and two above
        blocks.add(loc.getBlock()); //Row 1
        // Each square is walked as the centre, then +X, then round the ring (+X+Z, +Z, -X+Z, -X,
        // -X-Z, -Z, +X-Z), ending at offset (+1,-1).
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());

        // These two steps bring loc back from (+1,-1) to the centre column before Y changes.
        loc.setX(loc.getX() - 1);
        loc.setZ(loc.getZ() + 1);
        loc.setY(loc.getY() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        
        loc.setZ(loc.getZ() + 1);
        // Going up 2 from Y-1 puts this square at Y+1.
        loc.setY(loc.getY() + 2);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        
        loc.setZ(loc.getZ() + 1);
        // One more step up puts the last square at Y+2.
        loc.setY(loc.getY() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setZ(loc.getZ() - 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        loc.setX(loc.getX() + 1);
        blocks.add(loc.getBlock());
        return blocks;
    }
	
	/**
	 * Gathers the start block plus blocks at foot and head level along straight lines in +X, -X,
	 * +Z and -Z, each reaching range blocks out; a range of 0 or less runs no loop and returns
	 * only the start block.
	 */
	public static ArrayList<Block> generateMineBlocks(Location loc, int range) {
		Location initial = loc.clone();
        ArrayList<Block> blocks = new ArrayList<>(1);
        blocks.add(loc.getBlock());
        
        // Example with range 2: the first pass adds (0,+1), (+1,+1), (+1,0); the second adds
        // (+1,+1) again, (+2,+1), (+2,0), then the X offset reaches 2 and the loop stops.
        while (Math.abs(loc.getX() - initial.getX()) < range) { //X Scanning
        	loc.setY(loc.getY() + 1);
        	blocks.add(loc.getBlock());
        	loc.setX(loc.getX() + 1);
        	blocks.add(loc.getBlock());
        	loc.setY(loc.getY() - 1);
        	blocks.add(loc.getBlock());
        }
        loc = initial.clone(); //Reset the location
        // Steps before adding, so the start column is not added again; it covers X offsets -1 to
        // -range at head and foot level.
        while (Math.abs(loc.getX() - initial.getX()) < range) { //X Scanning
        	loc.setY(loc.getY() + 1);
        	loc.setX(loc.getX() - 1);
        	blocks.add(loc.getBlock());
         	loc.setY(loc.getY() - 1);
        	blocks.add(loc.getBlock());
        }
        
        loc = initial.clone(); //Reset the location
        // The Z loops repeat the -X pattern, covering Z offsets +1 to +range and then -1 to
        // -range.
        while (Math.abs(loc.getZ() - initial.getZ()) < range) { //Z Scanning
        	loc.setY(loc.getY() + 1);
        	loc.setZ(loc.getZ() + 1);
        	blocks.add(loc.getBlock());
        	loc.setY(loc.getY() - 1);
        	blocks.add(loc.getBlock());
        }
        loc = initial.clone(); //Reset the location
        while(Math.abs(loc.getZ() - initial.getZ()) < range) { //Z Scanning
        	loc.setY(loc.getY() + 1);
        	loc.setZ(loc.getZ() - 1);
        	blocks.add(loc.getBlock());
        	loc.setY(loc.getY() - 1);
        	blocks.add(loc.getBlock());
        }

        return blocks;
    }
	
	public static ArrayList<Block> generatePlatformBlocks(Location loc, int distance) {
		ArrayList<Block> blocks = new ArrayList<>(1);
		// The square is the same ring walk as generateBlocks, done once at distance blocks below
		// the given location.
		loc.setY(loc.getY() - distance); //3x3 square the given distance below
		blocks.add(loc.getBlock());
		loc.setX(loc.getX() + 1);
		blocks.add(loc.getBlock());
		loc.setZ(loc.getZ() + 1);
		blocks.add(loc.getBlock());
		loc.setX(loc.getX() - 1);
		blocks.add(loc.getBlock());
		loc.setX(loc.getX() - 1);
		blocks.add(loc.getBlock());
		loc.setZ(loc.getZ() - 1);
		blocks.add(loc.getBlock());
		loc.setZ(loc.getZ() - 1);
		blocks.add(loc.getBlock());
		loc.setX(loc.getX() + 1);
		blocks.add(loc.getBlock());
		loc.setX(loc.getX() + 1);
		blocks.add(loc.getBlock());
		return blocks;
	}
}
