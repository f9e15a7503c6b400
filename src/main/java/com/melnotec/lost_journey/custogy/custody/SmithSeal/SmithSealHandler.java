/*
 * Gives the Smith seal its gameplay through NeoForge event hooks and Curios lookups. Item casting
 * values come from SmithCastingData, registered here as a datapack reload listener; tooltips show
 * them, and a server-side right-click feeds one item into the first equipped seal. Feeding and
 * finishAllTasks both call updateLevel, which works out the forge level from the stored casting
 * value and, when it changes, reapplies the health and armor modifiers. Two damage hooks read the
 * same seal: from forge level 6 the wearer's hits grow with the target's armor, and an awakened
 * wearer gains absorption when hit by an entity.
 */
package com.melnotec.lost_journey.custogy.custody.SmithSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

// 事件处理
// 包括：添加重载监听器，处理物品提示，右键物品增加铸造值，受击伤害，击打伤害，属性更新

@EventBusSubscriber(modid = "lost_journey")
public class SmithSealHandler {

    /**
     * Looks the item up by its registry id in the data loaded by SmithCastingData; every caller
     * treats a result of zero or less as "no casting value".
     */
    private static int getCastingValueFor(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return SmithCastingData.getValue(id);
    }

    /**
     * Returns the stack in the first Curios slot holding a SmithSeal, or empty when the player has
     * no Curios inventory or no seal equipped.
     */
    private static Optional<ItemStack> getSeal(Player player) {
        return CuriosApi.getCuriosInventory(player).flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof SmithSeal).map(SlotResult::stack));
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new SmithCastingData());
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        int val = getCastingValueFor(event.getItemStack().getItem());
        if (val > 0) {
            // The GOLD constant is placed in front of the text as a legacy formatting code, so the
            // whole line renders gold, for example "铸造值: 12" for a value of 12.
            event.getToolTip().add(Component.literal(ChatFormatting.GOLD + "铸造值: " + val));
        }
    }

    // 右键处理
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();

        // The event fires on both sides; only the server changes the seal and the held stack, so
        // the client returns here and leaves the item's normal use untouched.
        if (player.level().isClientSide()) return;

        int value = getCastingValueFor(held.getItem());
        // Items without a positive casting value fall through to their normal right-click
        // behaviour, and nothing is consumed.
        if (value <= 0) return;

        ItemStack seal = getSeal(player).orElse(null);
        if (seal == null) return;

        SmithSeal.initializeIfNeeded(seal);
        SmithSeal.addCastingValue(seal, value);
        // Exactly one item is used per click, whatever the stack size, so feeding a stack of 16
        // takes 16 clicks.
        held.shrink(1);
        player.level().playSound(null, player.blockPosition(), SoundEvents.SMITHING_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.8F);

        // Runs after the value is added so the level reflects the new total; attributes are
        // refreshed only if the level actually changed.
        updateLevel(player, seal);

        // 阻止后续使用逻辑，并播放挥手动画
        event.setCanceled(true);
        // Cancelling stops the item's own use, such as eating or throwing, and SUCCESS makes the
        // hand swing.
        event.setCancellationResult(InteractionResult.SUCCESS);

        // Pushes the shrunk stack and the changed seal data to the client right away instead of
        // waiting for the next menu sync.
        if (player instanceof ServerPlayer sp) {
            sp.containerMenu.broadcastChanges();
        }
    }

    // 攻击伤害增益
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // getEntity() is the responsible entity rather than the direct one, so arrows and other
        // projectiles owned by a player are also boosted.
        if (!(event.getSource().getEntity() instanceof Player attacker) ) {
            return;
        }

        ItemStack seal = getSeal(attacker).orElse(null);
        if (seal == null) return;

        int level = SmithSeal.getForgeLevel(seal);
        // Forge levels below 6 give no damage bonus.
        if (level < 6) return;

        LivingEntity target = event.getEntity();
        double armor = target.getAttributeValue(Attributes.ARMOR);

        // Targets with no armor get nothing, so the bonus scales only with armor the target
        // actually has.
        if (armor <= 0) return;

        float extraPerArmor = SmithSeal.getExtraDamagePerArmor(level);
        // The bonus grows linearly with the target's armor: with 10 armor and a per-armor rate of
        // 0.5, a 6-damage hit becomes 6 + 10 × 0.5 = 11.
        event.setAmount(event.getAmount() + (float)armor * extraPerArmor);
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide()) return;

        // Damage with no responsible entity, such as falling or fire, gives no absorption.
        if (event.getSource().getEntity() == null) return;

        ItemStack seal = getSeal(player).orElse(null);
        if (seal == null) return;

        // Only an awakened seal gives absorption; its forge level does not matter here.
        if (!SmithSeal.isAwakened(seal)) return;

        // 计算吸收值：基础 3.0 * 受击减伤乘数
        float multiplier = (float) player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        // With a multiplier of 0.8 each qualifying hit adds 2.4 absorption; the amount is added to
        // what the player already has, so repeated hits keep stacking it.
        float amount = 3.0F * multiplier;
        // 叠加吸收
        player.setAbsorptionAmount(player.getAbsorptionAmount() + amount);
    }


    // ==========================================
    // 属性更新
    // ==========================================

    public static void updateLevel(Player player, ItemStack seal) {
        int casting = SmithSeal.getCastingValue(seal);
        int maxLevel = SmithSeal.getMaxLevel(seal);
        int newLevel = SmithSeal.calculateLevel(casting, maxLevel);
        int oldLevel = SmithSeal.getForgeLevel(seal);

        // Only a real change plays the level-up sound and touches attributes, so feeding that
        // doesn't cross a threshold stays silent.
        if (newLevel != oldLevel) {
            SmithSeal.setForgeLevel(seal, newLevel);
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
            refreshAttributes(player, seal);
        }
    }

    /**
     * Life is applied before armor because the armor bonus is computed from getMaxHealth, which
     * must already include the new health bonus.
     */
    public static void refreshAttributes(Player player, ItemStack seal) {
        int level = SmithSeal.getForgeLevel(seal);
        applyLife(player, level);
        applyBaseArmor(player, level);
    }

    /**
     * Takes off both modifiers by their fixed ids; removing an id that isn't present leaves the
     * attribute unchanged.
     */
    public static void removeAttributes(Player player) {
        AttributeInstance life = player.getAttribute(Attributes.MAX_HEALTH);
        if (life != null) life.removeModifier(id("life"));

        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(id("base_armor"));
    }

    private static void applyLife(Player player, int level) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        // Removing the previous modifier first lets a level change replace the bonus instead of
        // failing on a duplicate id.
        attr.removeModifier(id("life"));

        int hp = SmithSeal.getHealthBonus(level);
        if (hp > 0) {
            // The modifier is permanent, so it is saved with the player and stays until removed by
            // this id.
            attr.addPermanentModifier(new AttributeModifier(id("life"), hp, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // 等级基础护甲
    private static void applyBaseArmor(Player player, int level) {
        AttributeInstance attr = player.getAttribute(Attributes.ARMOR);
        if (attr == null) return;
        // Same remove-then-add pattern as applyLife, so each refresh replaces the previous armor
        // bonus.
        attr.removeModifier(id("base_armor"));

        double percent = SmithSeal.getArmorPercent(level);
        if (percent > 0) {
            double maxHp = player.getMaxHealth();
            // Armor is a fraction of current max health: 40 max health at a percent of 0.1 gives 4
            // armor, so a later health change only shows up after the next refresh.
            double armorVal = maxHp * percent;
            attr.addPermanentModifier(new AttributeModifier(id("base_armor"), armorVal, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Builds ids like lost_journey:smith_life; add and remove must use the same name, or an old
     * modifier stays on the player.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "smith_" + name);
    }

    /**
     * Marks the seal awakened under the key smith_awakened, then works the level out again (the
     * cap rises to 7) and reapplies bonuses. Does nothing when no seal is equipped.
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = getSeal(player).orElse(null);
        if (seal == null) return;

        SmithSeal.initializeIfNeeded(seal);
        SealCapacityUtil.forceAwaken(seal, SmithSeal.KEY_AWAKENED);
        SealCapacityUtil.playAchievementSound(player);
        player.displayClientMessage(Component.literal("§6[指令] 锻造者封印觉醒已完成。"), true);

        // updateLevel only refreshes attributes when the level changes.
        updateLevel(player, seal);
        // Refreshing again makes sure the bonuses are reapplied even when awakening leaves the
        // level where it was.
        refreshAttributes(player, seal);
    }
}
