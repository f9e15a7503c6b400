/*
 * Runs server-side game events for a player wearing the seal. Hits the player deals build Fury
 * stacks, and at the cap a hit heals and clears them. Right-clicking a listed material tempers the
 * seal, and armor put on while it is worn is moved out of the armor slots. Bonuses are attribute
 * modifiers under fixed ids; each apply removes the old modifier before adding it again, so
 * repeated applies do not stack. refreshState is the shared path: it always sets armor from the
 * temper count, and adds speed and lifesteal only once the seal is awakened.
 */
package com.melnotec.lost_journey.custogy.custody.BerserkerSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@EventBusSubscriber(modid = "lost_journey")
public class BerserkerSealHandler {

    /**
     * Fixed ids let each bonus be found and removed later without keeping a reference.
     */
    private static final ResourceLocation ARMOR_MOD = ResourceLocation.fromNamespaceAndPath("lost_journey", "berserker_armor");
    private static final ResourceLocation LIFESTEAL_MOD = ResourceLocation.fromNamespaceAndPath("lost_journey", "berserker_lifesteal");
    private static final ResourceLocation SPEED_MOD = ResourceLocation.fromNamespaceAndPath("lost_journey", "berserker_speed");

    /**
     * Returns the first curio slot holding a seal; any others are ignored.
     */
    private static Optional<ItemStack> findBerserkerSeal(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof BerserkerSeal)
                        .map(SlotResult::stack));
    }

    // ── 怒气 Buff ──

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // The event fires on the entity being hurt; Fury goes to the player credited as the
        // source.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (findBerserkerSeal(attacker).isEmpty()) return;

        Holder<MobEffect> fury = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FURY.get());
        MobEffectInstance existing = attacker.getEffect(fury);
        // -1 stands for no effect, so the first hit gives amplifier 0.
        int currentLevel = existing != null ? existing.getAmplifier() : -1;
        if (currentLevel >= BerserkerSeal.MAX_FURY_LEVEL) {
            // 满怒气：回复已损失生命的50%，并清除怒气
            float maxHealth = attacker.getMaxHealth();
            float currentHealth = attacker.getHealth();
            // Heals half the missing health: with 20 max and 8 current it heals 6, to 14.
            attacker.heal((maxHealth - currentHealth) * 0.5f);
            attacker.removeEffect(fury);
        } else {
            int newLevel = currentLevel + 1;
            // The duration restarts at 100 ticks; if no hit lands before it runs out, the effect
            // ends and the next hit starts again at amplifier 0.
            attacker.addEffect(new MobEffectInstance(fury,
                    BerserkerSeal.FURY_DURATION_TICKS, newLevel, false, true, true));
        }
    }

    // ── 数据加载 ──

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Registered on every reload, so the material set is rebuilt from current data.
        event.addListener(new BerserkerTemperData());
    }

    // ── 右键淬炼 ──

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        ItemStack held = event.getItemStack();

        // 封印是否存在
        ItemStack seal = findBerserkerSeal(player).orElse(null);
        if (seal == null) return;

        // Makes sure the temper keys exist before they are checked or changed.
        BerserkerSeal.initializeIfNeeded(seal);

        // 检查是否为有效锻造材料
        ResourceLocation heldId = BuiltInRegistries.ITEM.getKey(held.getItem());
        // The event is never canceled here, so items that are not materials keep their normal use.
        if (!BerserkerTemperData.isMaterial(heldId)) return;

        // 检查是否已使用过该材料
        String heldIdStr = heldId.toString();
        // Each material id can temper the seal only once.
        if (BerserkerSeal.hasTemperedItem(seal, heldIdStr)) {
            player.displayClientMessage(Component.literal("§c该材料已用于淬炼，不可重复使用"), true);
            return;
        }

        held.shrink(1);
        // Puts EMPTY in the hand when the last item is used up.
        player.setItemInHand(event.getHand(), held.isEmpty() ? ItemStack.EMPTY : held);

        BerserkerSeal.addTemper(seal, heldIdStr);
        // Recomputes the armor modifier from the new count, for example 3 to 6 after the first
        // temper; if awakened, speed and lifesteal are set again as well.
        refreshState(player, seal);

        player.displayClientMessage(Component.literal(
                "§6淬炼成功！护甲提升至" + BerserkerSeal.getTotalArmor(seal)), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    // ── 禁止穿护甲 ──

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getSlot().getType() != EquipmentSlot.Type.HUMANOID_ARMOR) return;
        if (findBerserkerSeal(player).isEmpty()) return;

        ItemStack newArmor = event.getTo();
        // Only putting armor on is blocked; taking it off passes.
        if (newArmor.isEmpty()) return; // 脱下不需要拦截

        // For armor slots this index matches the slot's place in the inventory's armor list.
        int idx = event.getSlot().getIndex();
        ItemStack armorInSlot = player.getInventory().armor.get(idx);
        if (!armorInSlot.isEmpty()) {
            // Whatever the inventory cannot take is dropped at the player's position.
            if (!player.getInventory().add(armorInSlot)) {
                player.spawnAtLocation(armorInSlot);
            }
            player.getInventory().armor.set(idx, ItemStack.EMPTY);
        }
    }

    // ── 护甲加成 ──

    private static void applyArmorBonus(Player player, ItemStack seal) {
        AttributeInstance attr = player.getAttribute(Attributes.ARMOR);
        if (attr == null) return;
        // Removed first because adding a modifier whose id is already present throws.
        attr.removeModifier(ARMOR_MOD);
        int bonus = BerserkerSeal.getTotalArmor(seal);
        attr.addPermanentModifier(new AttributeModifier(ARMOR_MOD,
                bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeArmorBonus(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.ARMOR);
        if (attr != null) attr.removeModifier(ARMOR_MOD);
    }

    // ── 速度加成 ──

    public static void applySpeedEffect(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr == null) return;
        attr.removeModifier(SPEED_MOD);
        // Multiplies base speed: a base of 0.1 gains 0.04.
        attr.addPermanentModifier(new AttributeModifier(SPEED_MOD,
                0.40, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    private static void removeSpeedEffect(Player player) {
        AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr != null) attr.removeModifier(SPEED_MOD);
    }

    // ── 吸血加成 ──

    public static void applyLifestealBonus(Player player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.LIFESTEAL);
        if (attr != null) {
            attr.removeModifier(LIFESTEAL_MOD);
            // Flat +0.20 on the mod's lifesteal attribute; nothing happens when the player lacks
            // it.
            attr.addPermanentModifier(new AttributeModifier(LIFESTEAL_MOD,
                    0.20, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeLifestealBonus(Player player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.LIFESTEAL);
        if (attr != null) attr.removeModifier(LIFESTEAL_MOD);
    }

    // ── 觉醒加成 ──

    public static void applyAwakeningBonuses(Player player) {
        applySpeedEffect(player);
        applyLifestealBonus(player);
    }

    /** 更新护甲加成，已觉醒时同时施加觉醒加成 */
    public static void refreshState(Player player, ItemStack seal) {
        boolean awakened = BerserkerSeal.isAwakened(seal);
        applyArmorBonus(player, seal);
        if (awakened) applyAwakeningBonuses(player);
    }

    /**
     * Used on equip to move armor already worn into the inventory, or onto the ground when full.
     */
    private static void stripArmor(Player player) {
        NonNullList<ItemStack> armorSlots = player.getInventory().armor;
        for (int i = 0; i < armorSlots.size(); i++) {
            ItemStack armor = armorSlots.get(i);
            if (!armor.isEmpty()) {
                if (!player.getInventory().add(armor)) {
                    player.spawnAtLocation(armor);
                }
                armorSlots.set(i, ItemStack.EMPTY);
            }
        }
    }

    /** 装备时操作（脱甲 + 加成 + 觉醒加成） */
    public static void applyAllBonuses(Player player, ItemStack seal) {
        stripArmor(player);
        refreshState(player, seal);
    }

    /**
     * Removes all three whether or not the seal was awakened; removing a missing modifier does
     * nothing.
     */
    public static void removeAllBonuses(Player player) {
        removeArmorBonus(player);
        removeSpeedEffect(player);
        removeLifestealBonus(player);
    }

    /**
     * Forces awakening when not already awakened and applies its bonuses at once; the message is
     * shown either way.
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findBerserkerSeal(player).orElse(null);
        if (seal == null) return;
        BerserkerSeal.initializeIfNeeded(seal);
        if (!BerserkerSeal.isAwakened(seal)) {
            SealCapacityUtil.forceAwaken(seal, BerserkerSeal.KEY_AWAKENED);
            refreshState(player, seal);
            SealCapacityUtil.playAchievementSound(player);
        }
        player.displayClientMessage(Component
                .literal("§6[指令] 狂战士封印觉醒已完成。"), true);
    }
}
