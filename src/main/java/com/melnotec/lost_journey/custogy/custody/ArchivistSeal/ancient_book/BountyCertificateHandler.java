/*
 * Applies and withdraws the bounty book's attribute modifiers on the server. About once a second,
 * and on curio change, login and respawn, it finds the first worn book and calls refreshModifiers.
 * That method may set the level-50 flag, then replaces each modifier by ID with the current value.
 * The once-a-second tick leaves existing modifiers alone when no book is found. The curio-change
 * path and the item's unequip hook remove them.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 财富之书 NeoForge 事件订阅器
 *
 * 职责：
 *   1. 每 20 tick 扫描一次玩家饰品栏，若穿有财富之书则刷新 Attribute 修正器
 *   2. 穿脱变化（CurioChangeEvent）时立即刷新
 *   3. 登录 / 重生时初始化
 *
 * 加成公式（两阶段）：
 *   未解锁 50 级：+10 生命值 (MAX_HEALTH +10)，受击 +1
 *   50 级解锁后 ：+20 生命值 (MAX_HEALTH +20)，受击 +2
 *
 * 使用 AttributeModifier 而非直接修改 NBT，卸下时移除修正器即可撤销效果。
 */
@EventBusSubscriber(modid = "lost_journey")
public class BountyCertificateHandler {

    // ── 工具：从 Curios 饰品栏查找已穿戴的财富之书 ────────────────

    private static ItemStack findCertificate(ServerPlayer player) {
        // Takes only the first matching curio and returns the empty stack when none is found, so
        // callers test isEmpty instead of null.
        Optional<SlotResult> result = CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof BountyCertificate));
        return result.map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }

    // ── Attribute 更新 ────────────────────────────────────────────

    /**
     * 根据当前证书状态，将正确数值写入玩家 Attribute。
     * 先移除旧修正器，再添加新的（避免叠加残留）。
     */
    public static void refreshModifiers(ServerPlayer player, ItemStack stack) {
        // Makes sure the flag key exists before it is read.
        BountyCertificate.initializeIfNeeded(stack);

        // 检查 50 级解锁：仅在本次判断升级时才发消息
        boolean justUnlocked = false;
        // Checked on every refresh. Once set, the flag stays, so falling below level 50 keeps the
        // doubled values.
        if (player.experienceLevel >= 50 && !BountyCertificate.isLv50Unlocked(stack)) {
            BountyCertificate.setLv50Unlocked(stack);
            justUnlocked = true;
        }

        // For example, a level 55 player on the first refresh gets the flag set, so health is 20
        // and damage is 2.
        double health = BountyCertificate.getHealthBonus(stack);
        double damage = BountyCertificate.getDamageBonus(stack);

        // 应用最大生命值修正
        var healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            // Removing by ID first keeps exactly one modifier across once-a-second refreshes, e.g.
            // a 10 replaced by 20 after unlocking.
            healthAttr.removeModifier(BountyCertificate.HEALTH_MOD_ID);
            if (health > 0) {
                // Permanent modifiers are kept with the player's attribute data; the fixed ID is
                // what lets later refreshes and removal find them.
                healthAttr.addPermanentModifier(
                        new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                BountyCertificate.HEALTH_MOD_ID,
                                health,
                                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE
                        )
                );
            }
        }

        // 应用受击倍率修正（通过自定义 Attribute）
        var dmgAttr = player.getAttribute(com.melnotec.lost_journey.library.attribute.ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        // Skipped when the player has no instance of that attribute.
        if (dmgAttr != null) {
            dmgAttr.removeModifier(BountyCertificate.DMG_MOD_ID);
            if (damage > 0) {
                dmgAttr.addPermanentModifier(
                        new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                BountyCertificate.DMG_MOD_ID,
                                damage,
                                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE
                        )
                );
            }
        }

        // 仅在解锁瞬间提示
        if (justUnlocked) {
            // Passing true shows the message on the action bar rather than in chat.
            player.displayClientMessage(
                    Component.literal("§6[财富之书] §e50级达成，生命与受击倍率翻倍！"), true);
        }
    }

    /**
     * 彻底移除财富之书附带的所有 Attribute 修正器。
     */
    public static void removeModifiers(ServerPlayer player) {
        // Each attribute is null-checked as in refresh; removal is by the fixed IDs only.
        var healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) healthAttr.removeModifier(BountyCertificate.HEALTH_MOD_ID);

        var dmgAttr = player.getAttribute(com.melnotec.lost_journey.library.attribute.ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        if (dmgAttr != null) dmgAttr.removeModifier(BountyCertificate.DMG_MOD_ID);
    }

    // ── 事件：每 20 tick 刷新 ─────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs about once a second at 20 ticks per second.
        if (player.tickCount % 20 != 0) return;

        ItemStack cert = findCertificate(player);
        // 无证书时不修改 AttributeInstance
        if (cert.isEmpty()) return;

        // Repeated calls only re-apply the same values unless the level-50 flag changes.
        refreshModifiers(player, cert);
    }

    // ── 事件：穿脱变化时立即刷新/移除 ────────────────────────────

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Only server players have their attributes changed here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 只有变更前后任一侧是财富之书时才处理
        boolean isBountyChanged = (event.getFrom().getItem() instanceof BountyCertificate)
                || (event.getTo().getItem() instanceof BountyCertificate);
        // Changes to unrelated curios return before any lookup.
        if (!isBountyChanged) return;

        // The book is looked up again instead of trusting the event, so a second book still worn
        // elsewhere leads to a refresh rather than removal.
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) {
            removeModifiers(player);
        } else {
            refreshModifiers(player, cert);
        }
    }

    // ── 事件：登录时初始化 ────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Applies values at once rather than waiting up to 20 ticks for the periodic refresh.
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) return;
        refreshModifiers(player, cert);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawn reapplies the same way as login when a book is worn.
        ItemStack cert = findCertificate(player);
        if (cert.isEmpty()) return;
        refreshModifiers(player, cert);
    }
}
