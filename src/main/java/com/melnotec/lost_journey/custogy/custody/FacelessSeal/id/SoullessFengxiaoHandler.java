/*
 * Gives a wearer of the named mask attack speed, attack damage and lifesteal bonuses while health
 * stays under 30 percent, and a chance to survive a lethal hit. A counter in the mask's custom
 * data sets the bonus size. The once-per-second tick reads it and sets modifiers at 0.30 plus 0.10
 * per count. The damage handler raises it on a survived hit or zeroes it on a failed roll, and the
 * death handler zeroes it. Modifiers are transient, so they are not saved with the player, and the
 * tick removes them when the mask is gone or health recovers.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 风萧寒尘面具：持续低血量追击机制。
 * 
 * 状态：初始、无面具时未激活。
 * - 持有面具后，每秒检查血量百分比。
 * - 当血量百分比低于30%时，获得攻击速度、攻击力、吸血加成（初始30%）。
 * - 只要血量持续低于30%，攻速/攻击力/吸血会根据触发次数线性增长：
 *   初始30% → 40% → 50% → ... （每次增加10%）
 * - 血量回到30%以上时，清除增益，但计数保留。
 * - 低于30%时受到致命伤害，有75%概率保留半颗心存活（计数+1，下一次增益+10%），否则计数清零。
 * - 玩家死亡时，计数清零，下次触发从30%重新开始。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessFengxiaoHandler {

    private static final String NAME = SoullessMask.NAME_FENGXIAO;
    /**
     * Custom data key for the counter; it is stored on the item stack, so it follows the mask
     * rather than the player.
     */
    private static final String TAG_AMPLIFY = "fengxiao_amplify";
    private static final double BASE_PERCENT = 0.30;
    private static final double PER_AMPLIFY = 0.10;
    private static final double TRIGGER_HP_RATIO = 0.30;
    /**
     * Compared against nextFloat(), which is uniform in [0, 1), so three rolls in four save the
     * player.
     */
    private static final float SURVIVE_CHANCE = 0.75f;

    private static final ResourceLocation MOD_SPEED =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "fengxiao_speed");
    private static final ResourceLocation MOD_ATTACK =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "fengxiao_attack");
    private static final ResourceLocation MOD_LIFESTEAL =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "fengxiao_lifesteal");

    private static boolean hasMask(Player player) {
        return findMask(player).isPresent();
    }

    /**
     * Returns the first curio that is a mask whose trimmed display name equals NAME, so a renamed
     * mask stops matching; a player without a Curios inventory yields empty.
     */
    private static Optional<ItemStack> findMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    /**
     * A missing key reads as 0, so a fresh mask and a reset one behave the same.
     */
    public static int getAmplify(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TAG_AMPLIFY);
    }

    private static void setAmplify(ItemStack stack, int count) {
        // copyTag returns a copy, so the edit only takes effect when written back below; a count
        // of 0 or less drops the key instead of storing it.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (count > 0) {
            tag.putInt(TAG_AMPLIFY, count);
        } else {
            tag.remove(TAG_AMPLIFY);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Example: a count of 2 gives 0.30 + 0.20 = 0.50.
     */
    private static double getPercent(int amplify) {
        return BASE_PERCENT + amplify * PER_AMPLIFY;
    }

    private static boolean hasModifiers(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.ATTACK_SPEED);
        return attr != null && attr.getModifier(MOD_SPEED) != null;
    }

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + percent, so 0.50 makes attack speed
     * and damage 1.5 times; lifesteal instead gets the percent added directly.
     */
    private static void applyModifiers(ServerPlayer player, double percent) {
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) {
            speed.addTransientModifier(new AttributeModifier(MOD_SPEED, percent, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.addTransientModifier(new AttributeModifier(MOD_ATTACK, percent, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // 吸血
        AttributeInstance lifesteal = player.getAttribute(ModAttributes.LIFESTEAL);
        if (lifesteal != null) {
            lifesteal.addTransientModifier(new AttributeModifier(MOD_LIFESTEAL, percent, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeModifiers(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) speed.removeModifier(MOD_SPEED);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) attack.removeModifier(MOD_ATTACK);
        AttributeInstance lifesteal = player.getAttribute(ModAttributes.LIFESTEAL);
        if (lifesteal != null) lifesteal.removeModifier(MOD_LIFESTEAL);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs once every 20 ticks, one second at the normal tick rate.
        if (player.tickCount % 20 != 0) return;

        Optional<ItemStack> maskOpt = findMask(player);
        if (maskOpt.isEmpty()) {
            // Unequipping removes the modifiers but leaves the counter on the item.
            if (hasModifiers(player)) removeModifiers(player);
            return;
        }

        ItemStack mask = maskOpt.get();
        int amplify = getAmplify(mask);
        double hpRatio = player.getHealth() / player.getMaxHealth();

        // Example: 5 health out of 20 is 0.25, under 0.30, so the bonus is applied.
        if (hpRatio < TRIGGER_HP_RATIO) {
            // 低于阈值：检查当前增益百分比是否正确，不正确则重算
            double target = getPercent(amplify);
            AttributeModifier speedMod = player.getAttribute(Attributes.ATTACK_SPEED).getModifier(MOD_SPEED);
            // The speed modifier stands for all three: when its amount differs from the target, as
            // after the counter rises, every modifier is rebuilt at the new percent.
            boolean needUpdate = speedMod == null || Math.abs(speedMod.amount() - target) > 0.001;
            if (needUpdate) {
                // The old modifiers must go first because the same ids are added again.
                removeModifiers(player);
                applyModifiers(player, target);
            }
        } else {
            // 高于阈值：清除增益但保留计数
            if (hasModifiers(player)) {
                removeModifiers(player);
            }
        }
    }

    // 有效血量 = 实际血量 + 吸收血量
    @SubscribeEvent
    public static void onHurt(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only hits taken while already under 30 percent health are intercepted; a lethal blow
        // from above that line passes untouched.
        if (player.getHealth() / player.getMaxHealth() >= TRIGGER_HP_RATIO) return;

        Optional<ItemStack> maskOpt = findMask(player);
        if (maskOpt.isEmpty()) return;

        // Absorption counts as health here, so a hit that absorption can still cover does not
        // trigger the roll.
        float effectiveHP = player.getHealth() + player.getAbsorptionAmount();
        // 伤害与有效血量相同也算触发
        if (event.getNewDamage() < effectiveHP) return;

        ItemStack mask = maskOpt.get();

        if (player.getRandom().nextFloat() < SURVIVE_CHANCE) {
            // Example: 4.0 health gives 3.5 damage, leaving half a heart; at 0.5 health or less
            // the damage becomes 0.
            float surviveDamage = Math.max(0f, player.getHealth() - 0.5f);
            event.setNewDamage(surviveDamage);
            int amplify = getAmplify(mask);
            // Each survival raises the next bonus by 0.10.
            setAmplify(mask, amplify + 1);
        } else {
            // A failed roll only zeroes the counter; the hit keeps its full damage.
            setAmplify(mask, 0);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Death resets the counter, so the next bonus starts again at 0.30.
        findMask(player).ifPresent(mask -> setAmplify(mask, 0));
    }
}
