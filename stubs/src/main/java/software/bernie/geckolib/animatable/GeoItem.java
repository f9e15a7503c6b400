// Stand-in for the host class software.bernie.geckolib.animatable.GeoItem, not the real one.
package software.bernie.geckolib.animatable;

import com.mojang.serialization.Codec;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

// One cache per item; each stack is told apart by the id stored in its geckolib:stack_animatable_id component.
public interface GeoItem extends GeoAnimatable {
    DataComponentType<Long> ID = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "geckolib:stack_animatable_id",
            DataComponentType.<Long>builder().persistent(Codec.LONG).build());

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
    }

    // Long.MAX_VALUE when the stack has no id yet.
    static long getId(ItemStack stack) {
        Long id = stack.get(ID);
        return id == null ? Long.MAX_VALUE : id;
    }

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        Long id = stack.get(ID);
        if (id == null) {
            id = Ids.NEXT.getAndIncrement();
            stack.set(ID, id);
        }
        return id;
    }

    // Plays the animation on the stack's controller (no packets: the cache is shared in-process).
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }

    final class Ids {
        static final AtomicLong NEXT = new AtomicLong();

        private Ids() {
        }
    }
}
