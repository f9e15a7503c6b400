/*
 * Turns the number of occupied Curios slots of five slot types into attribute modifiers on a
 * server player, doubled when the seal is awakened. refreshPassiveEffects removes all five
 * modifiers by fixed id, counts the slots, writes the counts into the seal's NBT, and then re-adds
 * the nonzero modifiers, so repeated calls replace the bonuses rather than stack them. It also
 * manages extra slots of the "creation" type through a transient slot modifier. chargeSealWithSync
 * and finishAllTasks are entry points for callers outside the seal's own tick.
 */
package com.melnotec.lost_journey.custogy.custody.CollectorSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 创造者封印 - 核心逻辑
 *
 * ── 充能 ──
 * 通过SealCapacityUtil统一管理NBT
 *
 * 外部调用方式（指令或其他脚本）：
 *   CollectorSealHandler.chargeSealWithSync(player, sealStack, amount)
 *   CollectorSealHandler.finishAllTasks(player)  → 直接觉醒
 *
 * ── 统计被动 ──
 * 对应槽位中每放置1个物品：
 *   - custody：攻击力+2
 *   - crop：治愈率+5%
 *   - sin_item：护甲穿透+1
 *   - ancient_book：最大生命值+4
 *   - mask：移动速度+1%
 *   觉醒后：所有效果×2
 */
public class CollectorSealHandler {

    // ===== Attribute Modifier ID（每类独立，每次刷新先移除再添加）=====
    private static final ResourceLocation MOD_ATTACK = ResourceLocation.fromNamespaceAndPath("lost_journey", "creator_custody_attack");
    /**
     * Each id pairs with exactly one attribute. removePassiveEffects finds the modifiers again by
     * these same ids.
     */
    private static final ResourceLocation MOD_HEAL_RATE = ResourceLocation.fromNamespaceAndPath("lost_journey", "creator_crop_heal_rate");
    private static final ResourceLocation MOD_ARMOR_PEN = ResourceLocation.fromNamespaceAndPath("lost_journey", "creator_sin_armor_pen");
    private static final ResourceLocation MOD_HEALTH = ResourceLocation.fromNamespaceAndPath("lost_journey", "creator_book_health");
    private static final ResourceLocation MOD_SPEED = ResourceLocation.fromNamespaceAndPath("lost_journey", "creator_mask_speed");

    // ===== 数值常量 =====
    private static final double ATTACK_PER_SEAL = 2.0;
    /**
     * Amounts per occupied slot. SPEED_PER_MASK is a fraction, because movement speed uses
     * ADD_MULTIPLIED_TOTAL, so each mask adds 1% of total speed.
     */
    private static final double HEAL_RATE_PER_CROP = 0.05;
    private static final double ARMOR_PEN_PER_SIN = 1.0;
    private static final double HEALTH_PER_BOOK = 4.0;
    private static final double SPEED_PER_MASK = 0.01;
    /**
     * Applies to all five bonuses once the seal is awakened.
     */
    private static final double AWAKEN_MULTIPLIER = 2.0;

    // 各槽位物品数量的 NBT 键名
    public static final String NBT_CUSTODY_COUNT = "stored_custody";
    /**
     * A key is present only while its count is above zero, because storeSlotCounts removes it
     * otherwise.
     */
    public static final String NBT_CROP_COUNT = "stored_crop";
    public static final String NBT_SIN_COUNT = "stored_sin";
    public static final String NBT_BOOK_COUNT = "stored_book";
    public static final String NBT_MASK_COUNT = "stored_mask";

    public static int getStoredCount(ItemStack seal, String nbtKey) {
        // CompoundTag.getInt returns 0 for a missing key, so a removed count reads back as 0.
        return SealCapacityUtil.getTag(seal).getInt(nbtKey);
    }

    /**
     * A count of zero removes its key instead of storing 0. The edited tag is then written back
     * with saveTag.
     */
    private static void storeSlotCounts(ItemStack seal, int custody, int crop, int sin, int book, int mask) {
        CompoundTag tag = SealCapacityUtil.getTag(seal);
        if (custody > 0) tag.putInt(NBT_CUSTODY_COUNT, custody); else tag.remove(NBT_CUSTODY_COUNT);
        if (crop > 0) tag.putInt(NBT_CROP_COUNT, crop); else tag.remove(NBT_CROP_COUNT);
        if (sin > 0) tag.putInt(NBT_SIN_COUNT, sin); else tag.remove(NBT_SIN_COUNT);
        if (book > 0) tag.putInt(NBT_BOOK_COUNT, book); else tag.remove(NBT_BOOK_COUNT);
        if (mask > 0) tag.putInt(NBT_MASK_COUNT, mask); else tag.remove(NBT_MASK_COUNT);
        SealCapacityUtil.saveTag(seal, tag);
    }

    // ===== Curios =====

    public static Optional<ItemStack> findCreatorSeal(Player player) {
        // Returns the first equipped CollectorSeal found in any curio slot. The result is empty
        // when the player has no Curios inventory or wears no seal.
        return top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CollectorSeal)
                        .map(result -> result.stack()));
    }

    // ===== 每秒刷新被动（从槽位实时读数量）=====

    public static void refreshPassiveEffects(ServerPlayer player, ItemStack seal) {
        // Removal comes first so each id is free before it is added again. A null or empty seal
        // therefore just clears all bonuses.
        removePassiveEffects(player);
        if (seal == null || seal.isEmpty()) return;

        boolean awakened = CollectorSeal.isAwakened(seal);
        double mul = awakened ? AWAKEN_MULTIPLIER : 1.0;

        // The strings are Curios slot type identifiers. A slot type the player lacks counts as 0.
        int custodyCount = countItemsInSlot(player, "custody");
        int cropCount = countItemsInSlot(player, "crop");
        int sinItemCount = countItemsInSlot(player, "sin_item");
        int ancientBookCount = countItemsInSlot(player, "ancient_book");
        int maskCount = countItemsInSlot(player, "mask");

        // 顺便存入封印的 NBT
        storeSlotCounts(seal, custodyCount, cropCount, sinItemCount, ancientBookCount, maskCount);

        // Example: 3 occupied custody slots on an awakened seal give 3 × 2.0 × 2.0 = 12 attack
        // damage.
        applyModifier(player, Attributes.ATTACK_DAMAGE, MOD_ATTACK, custodyCount * ATTACK_PER_SEAL * mul);
        applyModifier(player, ModAttributes.HEAL_RATE, MOD_HEAL_RATE, cropCount * HEAL_RATE_PER_CROP * mul);
        applyModifier(player, ModAttributes.ARMOR_PENETRATION, MOD_ARMOR_PEN, sinItemCount * ARMOR_PEN_PER_SIN * mul);
        applyModifier(player, Attributes.MAX_HEALTH, MOD_HEALTH, ancientBookCount * HEALTH_PER_BOOK * mul);

        // Example: 5 masks on a seal that is not awakened give 0.05, which multiplies total speed
        // by 1.05.
        if (maskCount > 0) {
            double speedMul = maskCount * SPEED_PER_MASK * mul;
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                speedAttr.addPermanentModifier(new AttributeModifier(MOD_SPEED, speedMul, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    public static void removePassiveEffects(ServerPlayer player) {
        removeModifier(player, Attributes.ATTACK_DAMAGE, MOD_ATTACK);
        removeModifier(player, ModAttributes.HEAL_RATE, MOD_HEAL_RATE);
        removeModifier(player, ModAttributes.ARMOR_PENETRATION, MOD_ARMOR_PEN);
        removeModifier(player, Attributes.MAX_HEALTH, MOD_HEALTH);
        removeModifier(player, Attributes.MOVEMENT_SPEED, MOD_SPEED);
    }

    // ===== 槽位计数 =====

    private static int countItemsInSlot(ServerPlayer player, String slotId) {
        // A one-element array is used because a lambda cannot reassign a captured local.
        int[] count = {0};
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler(slotId).ifPresent(handler -> {
                    // Counts occupied slots, not item quantities, so a full stack of 64 counts as
                    // 1.
                    for (int i = 0; i < handler.getSlots(); i++) {
                        if (!handler.getStacks().getStackInSlot(i).isEmpty()) count[0]++;
                    }
                }));
        return count[0];
    }

    // ===== Attribute Helpers =====

    private static void applyModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double value) {
        // A zero value adds no modifier. Together with the earlier removal, a count of zero leaves
        // the attribute untouched.
        if (value == 0) return;
        AttributeInstance attr = player.getAttribute(attribute);
        if (attr != null) {
            // A permanent modifier is saved with the player. The next refresh or
            // removePassiveEffects clears it by id.
            attr.addPermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance attr = player.getAttribute(attribute);
        // An attribute the player does not have yields null and is skipped.
        if (attr != null) attr.removeModifier(id);
    }

    // ===== 创造位 =====

    private static final ResourceLocation CREATION_SLOT_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "creator_creation_slots");

    /**
     * Clearing first means a call with 1 and then a call with 2 leaves 2 extra slots, not 3. A
     * value of zero or less just removes them.
     */
    public static void setCreationSlots(ServerPlayer player, int slots) {
        removeCreationSlots(player);
        if (slots <= 0) return;
        // A transient modifier is not saved, so the slots persist only while something reapplies
        // them, such as onEquip.
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("creation").ifPresent(handler ->
                        handler.addTransientModifier(new AttributeModifier(
                                CREATION_SLOT_MODIFIER, slots, AttributeModifier.Operation.ADD_VALUE))));
    }

    public static void removeCreationSlots(ServerPlayer player) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("creation").ifPresent(handler ->
                        handler.removeModifier(CREATION_SLOT_MODIFIER)));
    }

    // ===== 外部调用API =====

    /**
     * 为封印充能，直接交给 SealCapacityUtil 处理
     */
    public static void chargeSealWithSync(net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack target, int amount) {
        // Only adds charge to the given stack. Awakening happens later, when
        // CollectorSeal.curioTick sees the threshold reached.
        com.melnotec.lost_journey.custogy.SealCapacityUtil.addCapacity(target, amount);
    }

    /**
     * 完成所有任务，直接觉醒佩戴中的创造者封印。
     */
    public static void finishAllTasks(ServerPlayer player) {
        // Does nothing if no seal is equipped.
        ItemStack seal = findCreatorSeal(player).orElse(null);
        if (seal == null) return;
        CollectorSeal.initializeIfNeeded(seal);
        // Only a seal that is not yet awakened goes on, so repeating the call shows no message and
        // changes nothing.
        if (!CollectorSeal.isAwakened(seal)) {
            CollectorSeal.forceAwaken(seal);
            SealCapacityUtil.playAchievementSound(player);
            player.displayClientMessage(Component.literal("§6[指令] 创造者封印觉醒已完成。"), true);
            // Applies the doubled slots and bonuses at once instead of waiting for the next
            // 20-tick refresh.
            setCreationSlots(player, 2);
            refreshPassiveEffects(player, seal);
        }
    }
}
