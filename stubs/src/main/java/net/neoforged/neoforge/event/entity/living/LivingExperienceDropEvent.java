// Stand-in for the host class net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent, not the real one.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    @Nullable private final Player attackingPlayer;
    private int droppedExperiencePoints;

    public LivingExperienceDropEvent(LivingEntity entity, @Nullable Player attackingPlayer, int originalExperience) {
        super(entity);
        this.attackingPlayer = attackingPlayer;
        // Only the current amount is kept; NeoForge's class also keeps the start value for
        // getOriginalExperience().
        this.droppedExperiencePoints = originalExperience;
    }

    @Nullable public Player getAttackingPlayer() { return attackingPlayer; }
    public int getDroppedExperience() { return droppedExperiencePoints; }
    public void setDroppedExperience(int points) { this.droppedExperiencePoints = points; }
}
