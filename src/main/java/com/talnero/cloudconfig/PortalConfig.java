/*
 * Holds a portal's name and level; CloudConfigStore iterates a list of these to know which portals
 * to load, and the class also defines status constants.
 */
package com.talnero.cloudconfig;

public class PortalConfig {
    public static int STATUS_UNKNOWN = -1;
    public static int STATUS_ENABLED = 1;
    public static int STATUS_DISABLED = 2;

    private String name;
    private int level;

    public PortalConfig(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
