/*
 * Builds the default attribute sets for the raid mobs. Each factory starts from the base mob
 * attributes reached through AbstractIllager and adds health, armor, attack damage, speed and
 * follow range, and ModEntities.registerAttributes calls build() on each result and binds it to
 * the matching entity type.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractIllager;

public final class MobAttributes {
    /**
     * The class only holds static factories and is not meant to be instantiated.
     */
    private MobAttributes() {}

    /**
     * Each call returns a new builder, so callers can add entries without affecting other mobs; an
     * int ARMOR such as 4 is widened to 4.0.
     */
    public static AttributeSupplier.Builder brute() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ARMOR, 4)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Heaviest set here: 180 health is three times the Brute's 60, with 16 attack damage and armor
     * 7.
     */
    public static AttributeSupplier.Builder flamebladeAssailant() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 180.0)
                .add(Attributes.ARMOR, 7)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    public static AttributeSupplier.Builder crusher() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 52.0)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * 100 health and armor 8 but only 6 attack damage, with a 32-block follow range instead of the
     * 24 that most of these mobs use.
     */
    public static AttributeSupplier.Builder warMonk() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public static AttributeSupplier.Builder imperialVanguard() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ARMOR, 9.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public static AttributeSupplier.Builder golemDestroyer() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Sets no ATTACK_DAMAGE or FOLLOW_RANGE, so for both it keeps only what the base builder
     * supplies; its speed of 0.36 is the highest here.
     */
    public static AttributeSupplier.Builder translocator() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.ARMOR, 1.0)
                // sin ATTACK_DAMAGE propio
                .add(Attributes.MOVEMENT_SPEED, 0.36);
    }

    public static AttributeSupplier.Builder flintcaller() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 45.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Lowest health here at 35, with 3 attack damage.
     */
    public static AttributeSupplier.Builder necromancer() {
        return AbstractIllager.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 35.0)
                .add(Attributes.ARMOR, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }
}
