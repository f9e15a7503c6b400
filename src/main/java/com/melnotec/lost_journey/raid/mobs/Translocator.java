/*
 * Defines a raid illager that pulls its allies onto a victim. On the server, MagicAttackGoal calls
 * tryUseSkill, which picks the nearest living villager or non-creative, non-spectator player
 * within 24 blocks, broadcasts MAGIC_EVENT, and arms a 40-tick delay and a 200-tick cooldown. tick
 * counts both down and sprays orbiting particles during the delay. When the delay ends, tick
 * teleports every living illager in a 12-block box, and then the Translocator itself, to standable
 * blocks near that target. FollowIllagerGoal keeps it near the nearest other illager, clients play
 * the magic animation when the event arrives, and the village center exposed through the holder
 * methods is kept in NBT.
 */
package com.melnotec.lost_journey.raid.mobs;

import com.melnotec.lost_journey.library.ParticleRegistry;
import com.melnotec.lost_journey.raid.mobs.other.VillageCenterMoveGoal;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Translocator extends AbstractIllager implements GeoEntity, VillageCenterMoveGoal.IVillageCenterHolder {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Ticks until the skill may fire again; zero means ready. tryUseSkill sets it to
     * SKILL_COOLDOWN_TICKS, the server branch of tick lowers it, and both inner goals read it.
     */
    private int skillCooldown = 0;
    /**
     * Ticks left before the pending teleport runs; it is nonzero only between a cast and its
     * teleport.
     */
    private int teleportDelay = 0;
    /**
     * Target captured at cast time. The teleport later aims at this entity, not at whoever is
     * nearest when the delay ends.
     */
    private LivingEntity pendingTarget = null;

    /**
     * inflate adds each radius to every side of the bounding box, so the searches cover boxes
     * rather than spheres. For example, an entity 24 blocks off on both x and z still falls in the
     * 24-block target search although it is about 34 blocks away.
     */
    private static final int SEARCH_TARGET_RADIUS = 24;
    private static final int SEARCH_ILLAGER_RADIUS = 16;
    private static final int TELEPORT_GROUP_RADIUS = 12;
    private static final int SKILL_COOLDOWN_TICKS = 200;
    private static final int TELEPORT_DELAY_TICKS = 40;

    /**
     * Entity event id that tryUseSkill sends to clients; handleEntityEvent turns it into the
     * "magic" animation.
     */
    private static final byte MAGIC_EVENT = 70;

    /**
     * Stays null until setVillageCenter is called; only a non-null value is written to NBT.
     */
    private BlockPos villageCenter;

    public Translocator(EntityType<? extends AbstractIllager> entityType, Level level) {
        super(entityType, level);
    }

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
            // Stored as X, Y, Z in that order; readAdditionalSaveData accepts only an array of
            // exactly this length.
            tag.putIntArray("VillageCenter", new int[]{villageCenter.getX(), villageCenter.getY(), villageCenter.getZ()});
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillageCenter")) {
            int[] pos = tag.getIntArray("VillageCenter");
            // An array of any other length is ignored and leaves villageCenter as it was.
            if (pos.length == 3) {
                villageCenter = new BlockPos(pos[0], pos[1], pos[2]);
            }
        }
    }

    /**
     * FollowIllagerGoal and MagicAttackGoal set no control flags, so the goal selector never makes
     * them wait on, or preempt, the stroll and look goals despite their priority numbers.
     */
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new FollowIllagerGoal(this));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(5, new MagicAttackGoal(this));

        this.goalSelector.addGoal(10, new VillageCenterMoveGoal(this, 1.0D));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Walks toward the nearest other living illager within 16 blocks. It only starts while the
     * skill is off cooldown, and it ends once within 2 blocks or when that illager dies.
     */
    static class FollowIllagerGoal extends Goal {
        private final Translocator mob;
        private AbstractIllager followTarget;
        private int recalcCooldown = 0;

        public FollowIllagerGoal(Translocator mob) {
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            if (mob.skillCooldown > 0) return false;

            // Post-decrement throttle: a scan sets the counter to 20, the next 20 calls count it
            // down, and the 21st call scans again. Between scans canUse relies on the cached
            // followTarget.
            if (recalcCooldown-- <= 0) {
                recalcCooldown = 20;
                followTarget = mob.findNearestIllager();
            }

            // Squared distances: 4.0 means more than 2 blocks away.
            return followTarget != null && mob.distanceToSqr(followTarget) > 4.0D;
        }

        @Override
        public void start() {
            mob.getNavigation().moveTo(followTarget, 1.0D);
        }

        @Override
        public void tick() {
            // Re-issues the path every tick so the navigation follows an illager that keeps
            // moving.
            if (followTarget != null && mob.distanceToSqr(followTarget) > 3.0D) {
                mob.getNavigation().moveTo(followTarget, 1.0D);
            }
        }

        @Override
        public boolean canContinueToUse() {
            return followTarget != null && followTarget.isAlive() && mob.distanceToSqr(followTarget) > 4.0D;
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
            // With followTarget cleared, canUse returns false until the next scan fills it again.
            followTarget = null;
        }
    }

    /**
     * One-shot trigger: start casts the skill and canContinueToUse returns false, so the goal ends
     * at once. The teleport itself happens later in Translocator.tick.
     */
    static class MagicAttackGoal extends Goal {
        private final Translocator mob;

        public MagicAttackGoal(Translocator mob) {
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            // Scans for a target on every check while the skill is ready; tryUseSkill scans again
            // and keeps its own result.
            return mob.skillCooldown == 0 && mob.findNearestTarget() != null;
        }

        @Override
        public void start() {
            mob.tryUseSkill();
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // The cooldown counts down alongside the delay. Forty ticks after a cast the teleport
            // runs with 160 cooldown ticks still left.
            if (skillCooldown > 0) skillCooldown--;

            if (teleportDelay > 0) {
                // Particles appear only on even tickCount values, so one 40-tick delay emits about
                // 20 of them.
                if (this.tickCount % 2 == 0) {
                    spawnTrickParticles();
                }

                teleportDelay--;
                // The teleport fires on the tick the delay reaches zero, if the target is still
                // alive and in this level. Clearing pendingTarget makes it run once per cast.
                if (teleportDelay == 0 && pendingTarget != null && pendingTarget.isAlive() && pendingTarget.level() == level()) {
                    executeTeleport(pendingTarget);
                    pendingTarget = null;
                }
            }
        }
    }

    // --- 绕身飞行的“把戏”粒子 ---
    private void spawnTrickParticles() {
        // The cast holds because tick calls this only in its server branch.
        ServerLevel serverLevel = (ServerLevel) this.level();

        // 基础位置：中心上方
        Vec3 center = this.position().add(0, this.getEyeHeight() - 0.2, 0);

        // 动态计算坐标 (参数方程)
        // tickCount 决定旋转角度，每 tick 旋转一点点
        double rot = (this.tickCount * 0.25) % (2 * Math.PI);
        // rot advances 0.25 rad per tick and wraps at 2π, so one orbit takes about 25 ticks. At
        // tickCount 4, the angle is 1.0 + 0.785 = 1.785 rad, which places the particle about -0.25
        // on x and 1.17 on z from the center.
        double radiusH = 1.2; // 绕身半径
        double offset = Math.toRadians(45); // 相位偏移

        // 圆周运动坐标
        double x = center.x + Math.cos(rot + offset) * radiusH;
        double z = center.z + Math.sin(rot + offset) * radiusH;
        double y = center.y + 0.3;

        // 速度：切线方向，制造旋转感
        double xa = -Math.sin(rot + offset) * 0.2 + Math.cos(rot + offset) * 0.1;
        double ya = 0.05;
        // Each velocity component is a tangent term scaled by 0.2 plus an outward radial term
        // scaled by 0.1, so the particles drift around and away from the body.
        double za = Math.cos(rot + offset) * 0.2 + Math.sin(rot + offset) * 0.1;

        // With a count of 0, sendParticles spawns one particle and treats xa, ya, za as its motion
        // scaled by the final 0.1.
        serverLevel.sendParticles(ParticleRegistry.TRICK_PARTICLE.get(), x, y, z, 0, xa, ya, za, 0.1);
    }

    /**
     * Ignores the mob's current attack target and iron golems; returns null when no villager or
     * eligible player is in the box.
     */
    private LivingEntity findNearestTarget() {
        AABB searchBox = this.getBoundingBox().inflate(SEARCH_TARGET_RADIUS);
        List<LivingEntity> targets = level().getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> (e instanceof Villager || (e instanceof Player player && !player.isCreative() && !player.isSpectator())) && e.isAlive());
        return targets.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    private List<AbstractIllager> getNearbyIllagers() {
        AABB box = this.getBoundingBox().inflate(TELEPORT_GROUP_RADIUS);
        return level().getEntitiesOfClass(AbstractIllager.class, box, LivingEntity::isAlive);
    }

    /**
     * Does nothing on the client, while on cooldown, or when no target is found; in those cases no
     * field changes and no event is sent.
     */
    public void tryUseSkill() {
        if (skillCooldown == 0 && !level().isClientSide()) {
            LivingEntity target = findNearestTarget();
            if (target != null) {
                level().broadcastEntityEvent(this, MAGIC_EVENT);
                pendingTarget = target;
                teleportDelay = TELEPORT_DELAY_TICKS;
                skillCooldown = SKILL_COOLDOWN_TICKS;
            }
        }
    }

    /**
     * The illagers move first and the Translocator last, so its own spot comes from the nearer,
     * ring-first search.
     */
    private void executeTeleport(LivingEntity target) {
        List<AbstractIllager> illagers = getNearbyIllagers();
        for (AbstractIllager illager : illagers) {
            teleportEntityToTarget(illager, target, false);
        }
        teleportEntityToTarget(this, target, true);
    }

    /**
     * Uses radius 2 for itself and 3 for the others. If no standable block turns up, it falls back
     * to the target's exact position.
     */
    private void teleportEntityToTarget(Entity entity, LivingEntity target, boolean isSelf) {
        Vec3 targetPos = target.position();
        int searchRadius = isSelf ? 2 : 3;
        BlockPos safePos = findSafePositionAround(targetPos, searchRadius, isSelf);
        if (safePos != null) {
            // Adding 0.5 centers the entity on the block; Y is the block's own Y, so its feet rest
            // on the solid block below.
            entity.teleportTo(safePos.getX() + 0.5, safePos.getY(), safePos.getZ() + 0.5);
        } else {
            entity.teleportTo(targetPos.x, targetPos.y, targetPos.z);
        }
    }

    /**
     * Y stays at the center's block level and only x and z vary, so a target on a slope or in a
     * pit can fail every try. With preferNear, up to 10 tries land on a ring 1 to 2 blocks out,
     * and then up to 20 tries land in the square.
     */
    private BlockPos findSafePositionAround(Vec3 center, int radius, boolean preferNear) {
        RandomSource random = this.getRandom();
        if (preferNear) {
            for (int i = 0; i < 10; i++) {
                double angle = random.nextDouble() * 2 * Math.PI;
                double dist = 1.0 + random.nextDouble() * 1.0;
                // Because dist is at least 1, at least one rounded offset is nonzero, so the ring
                // never picks the target's own column. For example, an angle of 0 and a dist of
                // 1.5 give x = 2 and z = 0.
                int x = (int) Math.round(Math.cos(angle) * dist);
                int z = (int) Math.round(Math.sin(angle) * dist);
                BlockPos pos = BlockPos.containing(center.x + x, center.y, center.z + z);
                if (isStandable(pos)) return pos;
            }
        }
        for (int i = 0; i < 20; i++) {
            // nextInt(2r + 1) - r yields -r..r. For r = 3 that is -3..3, and the pair 0,0 (the
            // target's own block) is possible here.
            int x = random.nextInt(radius * 2 + 1) - radius;
            int z = random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = BlockPos.containing(center.x + x, center.y, center.z + z);
            if (isStandable(pos)) return pos;
        }
        return null;
    }

    /**
     * Needs a solid block underneath and two air blocks for the body. Water or plants at the feet
     * or head therefore fail.
     */
    private boolean isStandable(BlockPos pos) {
        return level().getBlockState(pos.below()).isSolid() &&
                level().getBlockState(pos).isAir() &&
                level().getBlockState(pos.above()).isAir();
    }

    private AbstractIllager findNearestIllager() {
        AABB box = this.getBoundingBox().inflate(SEARCH_ILLAGER_RADIUS);
        List<AbstractIllager> illagers = level().getEntitiesOfClass(AbstractIllager.class, box,
                i -> i != this && i.isAlive());
        return illagers.stream().min(Comparator.comparingDouble(i -> this.distanceToSqr(i))).orElse(null);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // MAGIC_EVENT on the server, and every other id, go to super unchanged.
        if (id == MAGIC_EVENT && level().isClientSide()) {
            triggerAnim("magicController", "magic");
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "walkController", 5, state -> {
            // Loops "walk" while moving, with a 5-tick transition; otherwise the controller stops.
            if (state.isMoving()) return state.setAndContinue(RawAnimation.begin().thenLoop("walk"));
            return PlayState.STOP;
        }));
        // This controller idles at STOP and plays only when triggered. The names "magicController"
        // and "magic" must match the triggerAnim call.
        controllers.add(new AnimationController<>(this, "magicController", 0, state -> PlayState.STOP)
                .triggerableAnim("magic", RawAnimation.begin().then("magic", Animation.LoopType.PLAY_ONCE)));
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

    @Override
    public void applyRaidBuffs(ServerLevel level, int wave, boolean hasCaptain) {
    }

    @Override
    public boolean canBeLeader() {
        // Keeps this mob from being chosen as a raid leader.
        return false;
    }
}
