// Stand-in for the host class net.neoforged.fml.common.EventBusSubscriber, not the real one.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    /** The loader routes each listener by its event type, so MOD and GAME say no more than the type does. */
    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
