// Stand-in for the Paper API's plug-in base class.
package org.bukkit.plugin.java;

import org.bukkit.Server;

public class JavaPlugin {
    public Server server;

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
