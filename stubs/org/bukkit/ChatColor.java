// Stand-in for the Paper API's chat colours.
package org.bukkit;

public enum ChatColor {
    GRAY('7'), AQUA('b'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
