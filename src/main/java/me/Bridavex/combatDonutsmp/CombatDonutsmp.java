/*
 * Bukkit plugin main class whose enable and disable hooks do nothing.
 */
package me.Bridavex.combatDonutsmp;

import org.bukkit.plugin.java.JavaPlugin;

public final class CombatDonutsmp extends JavaPlugin {

    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }
}
