// Stand-in for the host class software.bernie.geckolib.animatable.GeoEntity, not the real one.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    // Triggers the named animation on this entity's controller (no packets: the cache is shared in-process).
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }
}
