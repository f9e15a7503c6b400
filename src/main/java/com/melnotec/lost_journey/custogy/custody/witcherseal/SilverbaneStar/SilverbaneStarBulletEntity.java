/*
 * Moves a small projectile along its delta movement and ends it on the first block or entity it
 * meets, or after a fixed lifetime. tick() sweeps the path from the current position to position
 * plus delta movement and passes any hit to onHit. The base class sends entity hits on to
 * onHitEntity, which deals DAMAGE once and plays a sound; then the entity steps forward.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 银弹星弹射物实体
 *
 * - tick() 里执行 getHitResultOnMoveVector + 前进
 * - 碰撞到实体后造成固定伤害并 discard()
 * - 碰撞方块等终止点也 discard()
 */
public class SilverbaneStarBulletEntity extends Projectile {
    public static final float DAMAGE = 10.0F;
    private static final int MAX_LIFE = 40;

    public SilverbaneStarBulletEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    /**
     * Spawns 0.3 below the shooter's eye height; neither constructor sets a velocity, so the
     * bullet stays still until its delta movement is set.
     */
    public SilverbaneStarBulletEntity(Level level, Player shooter) {
        this(SilverbaneStarReg.BULLET_ENTITY.get(), level);
        this.setOwner(shooter);
        this.setPos(shooter.getX(), shooter.getEyeY() - 0.3, shooter.getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // 没自定义同步数据
    }

    @Override
    public void tick() {
        super.tick();

        // Removed once tickCount exceeds MAX_LIFE, about two seconds at 20 ticks per second,
        // whether or not it hit anything.
        if (this.tickCount > MAX_LIFE) {
            this.discard();
            return;
        }

        Vec3 start = this.position();
        Vec3 end = start.add(this.getDeltaMovement());

        // The filter skips the owner, so a shot cannot strike its own shooter, and also skips
        // spectators and dead or non-pickable entities.
        HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, e -> !e.isSpectator() && e.isAlive() && e.isPickable() && !e.is(this.getOwner()));

        if (hitResult.getType() != HitResult.Type.MISS) {
            this.onHit(hitResult);
        }

        this.setPos(end.x, end.y, end.z);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        target.hurt(this.damageSources().mobProjectile(this, owner instanceof LivingEntity le ? le : null), DAMAGE);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.5F, 1.2F);
        discard();
    }

    @Override
    public void onHit(HitResult result) {
        super.onHit(result);
        if (result.getType() == HitResult.Type.MISS) {
            return;
        }
        this.discard();
    }
}
