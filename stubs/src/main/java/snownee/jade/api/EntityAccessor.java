// Stand-in for the host class snownee.jade.api.EntityAccessor, not the real one.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface EntityAccessor {
    Entity getEntity();

    CompoundTag getServerData();

    Player getPlayer();

    Level getLevel();
}
