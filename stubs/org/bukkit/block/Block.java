/* Stand-in for the Bukkit API's Block: one position of a World's block type ids. */
package org.bukkit.block;

import java.util.Map;

public class Block {
    private final Map<String, Integer> types;
    private final String position;

    public Block(Map<String, Integer> types, String position) {
        this.types = types;
        this.position = position;
    }

    public int getTypeId() {
        return types.getOrDefault(position, 0);
    }

    public void setTypeId(int type) {
        types.put(position, type);
    }

    public void breakNaturally() {
        setTypeId(0);
    }
}
