/*
 * Base class for the melee raid mobs: a GeckoLib-animated illager that also holds a village centre
 * through the holder interface nested in VillageCenterMoveGoal, which is given this mob as a goal.
 * The centre starts as null, can be set from outside, and is saved and reloaded with the entity's
 * NBT. The goal and target lists are built once in registerGoals. The targetsIronGolemsFirst hook
 * is the only point where a subclass changes that setup. The sound, raid-buff and leader overrides
 * give every subclass the same raid behaviour.
 */
package com.melnotec.lost_journey.raid.mobs;

import com.melnotec.lost_journey.raid.mobs.other.VillageCenterMoveGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * What the skill-less raid mobs share: they walk to their village centre (saved as "VillageCenter") and fight
 * players, iron golems and villagers in melee, with the walk animation and the evoker's sounds. They take no
 * raid buffs and never lead a raid.
 */
public abstract class RaidIllager extends AbstractIllager implements GeoEntity, VillageCenterMoveGoal.IVillageCenterHolder {
    /**
     * One cache per entity, handed to GeckoLib through getAnimatableInstanceCache; the controller
     * registered below keeps its state here.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null until setVillageCenter runs or a save with a valid "VillageCenter" array is loaded.
     */
    private BlockPos villageCenter;

    protected RaidIllager(EntityType<? extends RaidIllager> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Accessors required by the holder interface; the VillageCenterMoveGoal built in registerGoals
     * is handed this mob.
     */
    @Override
    public BlockPos getVillageCenter() {
        return villageCenter;
    }

    @Override
    public void setVillageCenter(BlockPos center) {
        this.villageCenter = center;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // A mob with no centre writes no key, so after a reload the field stays null rather than
        // becoming some default position.
        if (villageCenter != null) {
            tag.putIntArray("VillageCenter", new int[]{villageCenter.getX(), villageCenter.getY(), villageCenter.getZ()});
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillageCenter")) {
            int[] pos = tag.getIntArray("VillageCenter");
            // Any other array length is ignored and the field keeps its current value; {10, 64,
            // 10} becomes BlockPos(10, 64, 10).
            if (pos.length == 3) {
                villageCenter = new BlockPos(pos[0], pos[1], pos[2]);
            }
        }
    }

    /**
     * Whether iron golems are targeted before players (priority 2, players at 3). Called from the
     * constructor through registerGoals, so it must not read instance fields.
     */
    protected boolean targetsIronGolemsFirst() {
        return false;
    }

    /**
     * Lower numbers have higher priority. Floating at 0 keeps the mob from drowning. Melee at 2
     * outranks strolling at 3, and the village-centre walk at 10 is ranked below every other goal.
     * The melee goal runs at 1.2 times speed, and its true flag keeps it chasing a target it
     * cannot see.
     */
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.goalSelector.addGoal(10, new VillageCenterMoveGoal(this, 1.0D));

        // Retaliation comes first, and setAlertOthers calls in nearby mobs of the same class.
        // Villagers always come last, at 4.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // GolemDestroyer returns true here, so iron golems take slot 2 and players drop to 3.
        if (targetsIronGolemsFirst()) {
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
            this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
        } else {
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
            this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        }
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops "walk" only while the mob is moving, with a 5-tick blend; STOP otherwise, since
        // there is no idle animation.
        controllers.add(new AnimationController<>(this, "walkController", 5, state -> {
            if (state.isMoving()) return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.EVOKER_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.EVOKER_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.EVOKER_HURT;
    }

    @Override
    public SoundEvent getCelebrateSound() {
        return SoundEvents.EVOKER_CELEBRATE;
    }

    /**
     * Left empty so that raid waves add no equipment or effects to these mobs.
     */
    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean hasCaptain) {
    }

    @Override
    public boolean canBeLeader() {
        return false;
    }
}
