package com.draritro.quickreminders.icons;

/**
 * A small icon and its big counterpart, both drawable ids.
 */
public class IconItem {

	private final int icon;
	private final int bigIcon;

	public IconItem(int icon, int bigIcon) {
		this.icon = icon;
		this.bigIcon = bigIcon;
	}

	public int getIcon() {
		return icon;
	}

	public int getBigIcon() {
		return bigIcon;
	}
}
