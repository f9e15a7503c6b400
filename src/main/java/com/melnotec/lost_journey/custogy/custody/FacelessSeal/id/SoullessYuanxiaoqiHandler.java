/*
 * Gives a player an archivist experience bonus while a SoullessMask with one exact display name is
 * worn in a Curios slot. Curio changes, logins and respawns on the server all lead into refresh.
 * refresh removes the modifier by its fixed id and then re-adds it only if findMask finds a
 * matching stack, so repeated calls leave at most one copy.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 特定名称面具的共鸣效果
 *
 * 当饰品栏中佩戴名称为 NAME 的无脸面具时，
 * 档案员经验加成提升 +50%。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SoullessYuanxiaoqiHandler {

    /**
     * The mask's hover name is trimmed before it is compared with this, so a rename with leading
     * or trailing spaces still matches.
     */
    private static final String NAME = SoullessMask.NAME_YUANXIAOQI;

    /**
     * A fixed id lets refresh remove exactly the modifier it added earlier, without touching other
     * experience modifiers.
     */
    private static final ResourceLocation EXP_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "yuanxiaoqi_exp_boost");

    // +50% base = 0.5
    private static final double EXP_BOOST = 0.5;

    // ----------------------------------------------------------
    //  Helper: 查找并验证面具
    // ----------------------------------------------------------

    private static Optional<ItemStack> findMask(ServerPlayer player) {
        // Empty when the player has no Curios inventory or no matching mask; only the first match
        // is returned.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    // The type check runs first, so other items renamed to the same text never
                    // grant the bonus.
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return NAME.equals(s.getHoverName().getString().trim());
                }))
                .map(SlotResult::stack);
    }

    // ----------------------------------------------------------
    //  Attribute logic
    // ----------------------------------------------------------

    private static void refresh(ServerPlayer player) {
        // Null when the player does not carry this attribute; in that case nothing is removed or
        // added.
        AttributeInstance attr = player.getAttribute(ModAttributes.ARCHIVIST_EXP_BOOST);
        if (attr == null) return;

        // Removing first drops the bonus once the mask is gone and stops a second add from
        // stacking.
        attr.removeModifier(EXP_MOD_ID);

        if (findMask(player).isPresent()) {
            // Transient modifiers are not saved with the player, which is why login and respawn
            // also call refresh. ADD_VALUE adds 0.5 to the base of 0, so kills drop ×1.5 experience.
            attr.addTransientModifier(new AttributeModifier(
                    EXP_MOD_ID, EXP_BOOST, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        // Client-side and non-player entities are ignored, since the modifier is only managed on
        // the server player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 只在涉及到 SoullessMask 时才刷新
        if (!(event.getFrom().getItem() instanceof SoullessMask)
                && !(event.getTo().getItem() instanceof SoullessMask)) return;

        // Runs when a mask either leaves or enters a slot, so one refresh covers both equip and
        // unequip.
        refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) refresh(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) refresh(player);
    }
}
