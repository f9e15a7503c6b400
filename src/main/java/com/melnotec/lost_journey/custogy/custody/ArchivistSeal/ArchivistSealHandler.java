/*
 * Keeps the player's ancient_book Curios slot group sized to the archivist seal they wear, using
 * one slot modifier with a fixed ID that is removed and re-added. Curio changes, login and respawn
 * all look up the worn seal directly and pass it to updateBookSlots. finishAllTasks sets both seal
 * flags, then applies the boost, slots and sound itself.
 */
package com.melnotec.lost_journey.custogy.custody.ArchivistSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.library.attribute.ExpBoostHandler;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 档案员封印事件处理器
 *
 * 处理内容：
 *   1. 穿脱圣印时动态调整 ancient_book 的 stacksHandler 槽位数（Curios 槽位修正器）
 *   2. 玩家登录/复活时刷新本位数
 *   3. 管理员指令 finishAllTasks
 */
@EventBusSubscriber(modid = "lost_journey")
public class ArchivistSealHandler {

    /** 本位数修正器 ID，固定值保证重复应用时只保留一个 */
    private static final ResourceLocation SLOT_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "archivist_book_slots");

    // ── 工具：查找已穿戴的档案员封印 ──────────────────────────────

    private static Optional<ItemStack> findSeal(ServerPlayer player) {
        // Only the first matching curio is used. The result is empty when the player has no Curios
        // inventory or wears no seal.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof ArchivistSeal)
                .map(SlotResult::stack));
    }

    // ── stacksHandler 槽位修正（addTransientModifier） ──

    /**
     * 为 ancient_book 的 stacksHandler 添加 seal 赋予的档案数修正器。
     * seal 为 null 或空时只移除修正器。
     */
    public static void updateBookSlots(ServerPlayer player, ItemStack seal) {
        // Nothing happens if the player has no Curios inventory or no ancient_book group.
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
            inv.getStacksHandler("ancient_book").ifPresent(stacks -> {
                // 1) 清除上一次的修正器，避免叠加
                stacks.removeModifier(SLOT_MODIFIER_ID);

                // 2) 有有效的封印时，应用新的槽位数偏移
                if (seal != null && !seal.isEmpty()) {
                    // ADD_VALUE adds the seal's count on top of the group's base size, e.g. 4
                    // extra slots for a fully unlocked seal.
                    int slots = ArchivistSeal.getBookSlots(seal);
                    if (slots > 0) {
                        // A transient modifier is not kept in saved data, which is why login and
                        // respawn apply it again.
                        stacks.addTransientModifier(
                                new AttributeModifier(SLOT_MODIFIER_ID, slots, AttributeModifier.Operation.ADD_VALUE));
                    }
                }
            })
        );
    }

    /**
     * Removes the modifier by its fixed ID only; the group's other modifiers stay.
     */
    public static void removeBookSlots(ServerPlayer player) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
            inv.getStacksHandler("ancient_book")
                    .ifPresent(stacks -> stacks.removeModifier(SLOT_MODIFIER_ID))
        );
    }

    // ── 穿脱变化时 ───────────────────────────────────────

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Only server players have slot groups adjusted here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // 直接查找已穿戴的圣印来决定新本位数，不依赖事件内容
        ItemStack seal = findSeal(player).orElse(null);
        // A null seal makes updateBookSlots remove the modifier without adding one.
        updateBookSlots(player, seal);
    }

    // ── 登录 / 重生时同步本位数 ───────────────────────────

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Login re-adds the transient modifier, which is not kept in saved data.
        syncOnJoin(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawn re-adds the modifier the same way as login.
        syncOnJoin(player);
    }

    /**
     * Shared by login and respawn so both size the group from the currently worn seal.
     */
    private static void syncOnJoin(ServerPlayer player) {
        ItemStack seal = findSeal(player).orElse(null);
        updateBookSlots(player, seal);
    }

    // ── 管理员指令：一键完成所有任务 ─────────────────────

    /**
     * 直接将已穿戴的档案员封印设为：已觉醒 + 已解锁 100 级额外本位。
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findSeal(player).orElse(null);

        // Without a worn seal nothing is changed and only an error message is sent.
        if (seal == null) {
            player.sendSystemMessage(Component.literal("§c未找到档案员封印"));
            return;
        }

        // Ensures all keys exist before the flag checks below.
        ArchivistSeal.initializeIfNeeded(seal);

        if (!ArchivistSeal.isAwakened(seal)) {
            // forceAwaken also sets capacity to the threshold alongside the flag.
            SealCapacityUtil.forceAwaken(seal, ArchivistSeal.KEY_AWAKENED);
        }
        if (!ArchivistSeal.hasLevel100Unlocked(seal)) {
            ArchivistSeal.setLevel100Unlocked(seal);
        }
        ExpBoostHandler.applyExpBoost(player);
        // Needed here because curioTick captures its old count after these flags are already set,
        // so it would see no change and not update.
        updateBookSlots(player, seal);
        SealCapacityUtil.playAchievementSound(player);

        player.sendSystemMessage(Component.literal("§6[指令] 档案员封印觉醒已完成。"));
    }
}
