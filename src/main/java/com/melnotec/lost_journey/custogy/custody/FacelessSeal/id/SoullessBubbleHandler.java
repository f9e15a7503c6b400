/*
 * Adds a breeding goal to each animal that is not a baby when it joins a server level. The goal
 * starts only when the animal is in love and no adult of the exact same class within 8 blocks is
 * also in love. The nearest player within 8 blocks must also wear a SoullessMask named
 * NAME_BUBBLE. The animal then walks to that player. Once within 3.5 blocks, it loses its love
 * state, spawns a child bred with itself as partner, broadcasts entity event 18 for both the
 * animal and the player, and drops 1 to 7 experience.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 装备面具时，处于求偶状态（isInLove）且附近 8 格内没有同种求偶成年动物的动物，
 * 若最近的玩家佩戴面具，会走向该玩家，靠近后生一个宝宝，同时清除求偶状态。
 * 未装备面具时，动物行为不受干扰。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessBubbleHandler {

    /**
     * The mask's name, SoullessMask.NAME_BUBBLE.
     */
    private static final String NAME = SoullessMask.NAME_BUBBLE;
    private static final double RADIUS = 8.0;
    /**
     * Compared against squared distance: 3.5 × 3.5 = 12.25, so an animal 3 blocks away (9) breeds
     * and one 4 blocks away (16) keeps walking.
     */
    private static final double BREED_DISTANCE_SQ = 3.5 * 3.5;

    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player).flatMap(inv ->
                inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }).map(slotResult -> slotResult.stack()));
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Animal animal)) return;
        if (animal.isBaby()) return;

        animal.goalSelector.addGoal(1, new BubbleBreedGoal(animal));
    }

    static class BubbleBreedGoal extends Goal {

        private final Animal animal;
        private Player target;

        BubbleBreedGoal(Animal animal) {
            this.animal = animal;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!animal.isInLove()) return false;          // 必须处于求偶状态
            if (hasPartnerNearby()) return false;          // 附近不能有同种求偶成年动物

            // With a radius, this returns null when no player is within 8 blocks. Only that single
            // nearest player is checked, so a masked player standing behind an unmasked one is
            // ignored.
            Player nearest = animal.level().getNearestPlayer(animal, RADIUS);
            if (nearest == null) return false;
            if (!SoullessBubbleHandler.hasMask(nearest)) return false;

            this.target = nearest;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            if (target == null || !target.isAlive()) return false;
            if (!animal.isInLove()) return false;          // 求偶状态结束后停止
            // 64.0 is 8 squared, the same radius used in canUse, so the goal ends once the player
            // is more than 8 blocks away.
            if (target.distanceToSqr(animal) > 64.0) return false;
            return SoullessBubbleHandler.hasMask(target);
        }

        @Override
        public void stop() {
            this.target = null;
            animal.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (target == null) return;
            if (animal.distanceToSqr(target) > BREED_DISTANCE_SQ) {
                animal.getNavigation().moveTo(target, 1.3);
            } else {
                if (!(animal.level() instanceof ServerLevel serverLevel)) return;
                // 生崽 + 清除求偶状态
                animal.resetLove();
                animal.getNavigation().stop();
                animal.spawnChildFromBreeding(serverLevel, animal);
                serverLevel.broadcastEntityEvent(animal, (byte) 18);
                serverLevel.broadcastEntityEvent(target, (byte) 18);
                // nextInt(7) gives 0 to 6, so the orb holds 1 to 7 experience.
                int xp = animal.getRandom().nextInt(7) + 1;
                serverLevel.addFreshEntity(new ExperienceOrb(serverLevel, animal.getX(), animal.getY() + 0.5, animal.getZ(), xp));
            }
        }

        private boolean hasPartnerNearby() {
            return !animal.level().getEntitiesOfClass(
                    Animal.class, animal.getBoundingBox().inflate(RADIUS),
                    other -> other != animal
                            && other.isInLove()
                            && !other.isBaby()
                            && other.getClass() == animal.getClass()
            ).isEmpty();
        }
    }
}
