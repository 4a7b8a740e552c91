// Stand-in for the Paper API's listener type.
package org.bukkit.event;

public interface Listener {
}
