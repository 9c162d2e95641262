/*
 * Holds one player's tool settings: the name, a mode string, an on/off flag, a click-to-select
 * flag and three ints whose meaning depends on the mode. Each setter returns whether it changed
 * anything, which onCommand uses to choose its reply.
 */
package com.zalleza.servegame.tools;

public class User {
	private String name;
    private String mode = "off";
    private boolean enabled = true;
    private int[] data = {0, 0, 0};
    private boolean cts;
    
    public User(String name) {
    	this.name = name;
    }

	public String getName() {
		return name;
	}
    
    public String getMode() {
		return mode;
	}

	public int[] getData() {
		return data;
	}

	public boolean isCTS() {
		return cts;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Only a change in data[0] counts, and then slots 1 and 2 are zeroed: {4,7,9} with set(5)
	 * becomes {5,0,0}, while set(4) leaves {4,7,9} unchanged.
	 */
	public boolean set(int data) { //For erase/mine/platform
		if (this.data[0] != data) {
			this.data[0] = data;
			this.data[1] = 0;
			this.data[2] = 0;
			return true;
		} else return false;
	}
	
	public boolean set(int data, int data2) { //For replace
		if (this.data[0] == data && this.data[1] == data2) return false;
		this.data[0] = data;
		this.data[1] = data2;
		this.data[2] = 0;
		return true;
	}
	
	public boolean set(int data, int data2, int data3) { //For layer
		if (this.data[0] == data && this.data[1] == data2 && this.data[2] == data3) return false;
		this.data[0] = data;
		this.data[1] = data2;
		this.data[2] = data3;
		return true;
	}
	
	public boolean setMode(String mode) {
		if (!mode.equals(this.mode)) {
			this.mode = mode;
			return true;
		}
		return false;
	}
	
	public boolean invertCTS() {
		this.cts = !cts;
		return cts;
	}
	
	public boolean invertEnabled() {
		this.enabled = !enabled;
		return enabled;
	}
}
