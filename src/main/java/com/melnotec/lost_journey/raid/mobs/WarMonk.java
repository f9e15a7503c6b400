/*
 * Defines a melee raid illager that also heals its allies. On the server, doHurtTarget applies the
 * ATTACK_DAMAGE attribute directly, broadcasts an attack event, and on a kill broadcasts a kill
 * event and restores 10% of its own max health. PrayerHealGoal outranks melee: when prayerCooldown
 * has run out, it heals the nearest injured illager within 8 blocks by 20% of its missing health,
 * broadcasts CURE_EVENT, and holds still for 40 ticks. isPraying and prayAnimTimer count down on
 * both sides, set on the server by healTarget and on clients by the event. The event ids drive
 * one-shot GeckoLib animations.
 */
package com.melnotec.lost_journey.raid.mobs;

import com.melnotec.lost_journey.raid.mobs.other.VillageCenterMoveGoal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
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
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WarMonk extends AbstractIllager implements GeoEntity, VillageCenterMoveGoal.IVillageCenterHolder {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Entity event ids sent to clients; each selects one triggered animation in handleEntityEvent.
     */
    private static final byte ATTACK_EVENT = 100;
    private static final byte KILL_EVENT = 101;
    private static final byte CURE_EVENT = 102;

    private BlockPos villageCenter;

    /**
     * Server-side ticks until the next heal; set to PRAYER_COOLDOWN_TICKS by healTarget, and
     * PrayerHealGoal requires it to be at most zero.
     */
    private int prayerCooldown = 0;
    /**
     * Set on the server by healTarget and on clients by CURE_EVENT, and cleared by tick after
     * PRAYER_ANIM_DURATION ticks.
     */
    private boolean isPraying = false;
    /**
     * Ticks left in the current prayer pose; tick turns isPraying off when it reaches zero.
     */
    private int prayAnimTimer = 0;

    private static final int PRAYER_COOLDOWN_TICKS = 200;
    private static final int PRAYER_ANIM_DURATION = 40;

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
        if (villageCenter != null) {
            // Same X, Y, Z int array that readAdditionalSaveData expects, written only when a
            // center is set.
            tag.putIntArray("VillageCenter", new int[]{villageCenter.getX(), villageCenter.getY(), villageCenter.getZ()});
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillageCenter")) {
            int[] pos = tag.getIntArray("VillageCenter");
            // Arrays of any other length are ignored and leave villageCenter unchanged.
            if (pos.length == 3) {
                villageCenter = new BlockPos(pos[0], pos[1], pos[2]);
            }
        }
    }

    public WarMonk(EntityType<? extends AbstractIllager> entityType, Level level) {
        super(entityType, level);
    }

    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // PrayerHealGoal and MeleeAttackGoal both claim MOVE and LOOK, so the lower number lets a
        // heal interrupt a melee chase.
        this.goalSelector.addGoal(1, new PrayerHealGoal(this));
        // Runs at speed 1.2; true keeps chasing the target even when it is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.goalSelector.addGoal(10, new VillageCenterMoveGoal(this, 1.0D));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            if (prayerCooldown > 0) prayerCooldown--;
            if (isPraying) {
                prayAnimTimer--;
                if (prayAnimTimer <= 0) {
                    isPraying = false;
                }
            }
        } else if (isPraying && --prayAnimTimer <= 0) {
            isPraying = false;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "walkController", 5, state -> {
            // The walk loop is suppressed while praying so the cure pose is not overridden; the
            // controller stops otherwise.
            if (state.isMoving() && !isPraying) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            }
            return PlayState.STOP;
        }));
        // Each triggerable controller idles at STOP until handleEntityEvent triggers its named
        // animation.
        controllers.add(new AnimationController<>(this, "attackController", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE)));
        controllers.add(new AnimationController<>(this, "killController", 0, state -> PlayState.STOP)
                .triggerableAnim("kill", RawAnimation.begin().then("kill", Animation.LoopType.PLAY_ONCE)));
        controllers.add(new AnimationController<>(this, "cureController", 0, state -> PlayState.STOP)
                .triggerableAnim("cure", RawAnimation.begin().then("cure", Animation.LoopType.PLAY_ONCE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Animations are triggered only on the client; ids not listed here go to super.
        switch (id) {
            case ATTACK_EVENT:
                if (level().isClientSide()) triggerAnim("attackController", "attack");
                break;
            case KILL_EVENT:
                if (level().isClientSide()) triggerAnim("killController", "kill");
                break;
            case CURE_EVENT:
                if (level().isClientSide()) triggerAnim("cureController", "cure");
                // The walk controller reads isPraying on the client.
                isPraying = true;
                prayAnimTimer = PRAYER_ANIM_DURATION;
                break;
            default:
                super.handleEntityEvent(id);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (!level().isClientSide()) {
            // Sent before hurt, so the attack animation plays even when the hit does not land.
            level().broadcastEntityEvent(this, ATTACK_EVENT);
            this.swing(InteractionHand.MAIN_HAND);
            this.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.0F, 1.0F);
            float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
            boolean landed = target.hurt(this.damageSources().mobAttack(this), damage);
            // A kill counts only if the hit landed and the target is no longer alive right after
            // it.
            if (landed && !target.isAlive()) {
                level().broadcastEntityEvent(this, KILL_EVENT);
                healOnKill();
            }
            return landed;
        }
        return true;
    }

    private void healOnKill() {
        // Heals 10% of max health; for example, a 40 max health mob regains 4, and heal cannot
        // raise health above the maximum.
        float maxHealth = (float) this.getAttributeValue(Attributes.MAX_HEALTH);
        this.heal(maxHealth * 0.10f);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 1.0D, this.getZ(), 5, 0.5D, 0.5D, 0.5D, 0.0D);
        }
    }

    /**
     * Returns the nearest other living illager within 8 blocks that is below full health, or null.
     * PrayerHealGoal calls it on every canUse, start and tick.
     */
    private AbstractIllager findInjuredIllager() {
        AABB searchBox = this.getBoundingBox().inflate(8.0D);
        List<AbstractIllager> illagers = level().getEntitiesOfClass(AbstractIllager.class, searchBox,
                entity -> entity != this && entity.isAlive() && entity.getHealth() < entity.getMaxHealth());
        return illagers.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    public boolean isPraying() {
        return isPraying;
    }

    /**
     * Takes MOVE and LOOK while active, so stroll, melee and look goals pause. It heals once in
     * start and then lasts as long as isPraying stays true, which is PRAYER_ANIM_DURATION ticks.
     */
    static class PrayerHealGoal extends Goal {
        private final WarMonk monk;

        PrayerHealGoal(WarMonk monk) {
            this.monk = monk;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // healTarget resets the cooldown to 200, so the goal cannot start again for 200 ticks
            // after a heal.
            return monk.prayerCooldown <= 0 && monk.findInjuredIllager() != null;
        }

        @Override
        public void start() {
            AbstractIllager target = monk.findInjuredIllager();
            if (target != null) {
                monk.healTarget(target);
            }
        }

        @Override
        public void tick() {
            // Stops navigation every tick to hold the monk in place. The look target is rescanned
            // and may differ from the healed illager, or be absent once it is at full health.
            monk.getNavigation().stop();
            AbstractIllager target = monk.findInjuredIllager();
            if (target != null) {
                monk.getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
        }

        @Override
        public boolean canContinueToUse() {
            return monk.isPraying();
        }
    }

    private void healTarget(AbstractIllager target) {
        // Sets the pose on the server here; clients get it from CURE_EVENT.
        this.isPraying = true;
        this.prayAnimTimer = PRAYER_ANIM_DURATION;
        this.prayerCooldown = PRAYER_COOLDOWN_TICKS;
        // Restores 20% of the missing health. For example, at 14 of 24 health, 10 is missing and 2
        // is healed.
        float lost = target.getMaxHealth() - target.getHealth();
        target.heal(lost * 0.20f);
        level().broadcastEntityEvent(this, CURE_EVENT);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, target.getX(), target.getY() + 1.0D, target.getZ(), 10, 0.5D, 0.5D, 0.5D, 0.0D);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.EVOKER_AMBIENT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.EVOKER_DEATH; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.EVOKER_HURT; }

    /**
     * Empty buffs, so joining a raid wave adds nothing; canBeLeader keeps it from being chosen as
     * raid leader.
     */
    @Override public void applyRaidBuffs(ServerLevel level, int wave, boolean hasCaptain) {}
    @Override public boolean canBeLeader() { return false; }
    @Override public SoundEvent getCelebrateSound() { return null; }
}
