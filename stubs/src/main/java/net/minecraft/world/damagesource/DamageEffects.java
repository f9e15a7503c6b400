// Stand-in for the host class net.minecraft.world.damagesource.DamageEffects, not the real one.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

/**
 * Unlike the game's enum, an effect carries no hurt sound.
 */
public enum DamageEffects implements StringRepresentable {
    HURT("hurt"),
    THORNS("thorns"),
    DROWNING("drowning"),
    BURNING("burning"),
    POKING("poking"),
    FREEZING("freezing");

    public static final Codec<DamageEffects> CODEC = StringRepresentable.fromEnum(DamageEffects::values);
    private final String id;

    DamageEffects(String id) { this.id = id; }

    @Override
    public String getSerializedName() { return id; }
}
