// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityJoinLevelEvent, not the real one.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {
    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() { return level; }

    // true when the entity comes back with its chunk; the stand-in loads no chunks, so every join is a fresh one
    public boolean loadedFromDisk() { return false; }
}
