/*
 * Pairs an item name with its integer type code.
 */
package com.lanrovan.notes;

public class ItemInfo {
	public String name;
	public int type;

	public ItemInfo (String name, int type) {
		this.name = name;
		this.type = type;
	}
}
