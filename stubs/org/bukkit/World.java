/* Stand-in for the Bukkit API's World: block type ids by position, 0 (air) where nothing was set. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final Map<String, Integer> types = new HashMap<>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(types, x + " " + y + " " + z);
    }
}
