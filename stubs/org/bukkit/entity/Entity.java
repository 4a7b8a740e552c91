// Stand-in for the Paper API's entity.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    public final Set<String> metadata = new HashSet<>();

    public UUID getUniqueId() {
        return uuid;
    }

    /**
     * Checks a plain key set, where Bukkit looks up values stored through setMetadata.
     */
    public boolean hasMetadata(String key) {
        return metadata.contains(key);
    }
}
