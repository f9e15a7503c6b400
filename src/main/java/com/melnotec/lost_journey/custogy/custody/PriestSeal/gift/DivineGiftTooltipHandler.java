/*
 * Adds tooltip lines for each divine gift stored on a stack: a title line, marked as strengthened
 * when the type is 1, then a line whose number comes from divinegiftitem.getGiftValue for that
 * gift id and type. Four gift ids have lines; any other id adds nothing.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_journey")
public class DivineGiftTooltipHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // An empty stack or a stack without gifts gets no extra lines.
        if (stack.isEmpty()) return;

        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(stack);
        if (gifts.isEmpty()) return;

        List<Component> tooltip = event.getToolTip();

        // Lines follow the gift map's iteration order, which a HashMap does not tie to the order
        // stored on the stack.
        for (Map.Entry<String, DivineGiftHelper.GiftData> entry : gifts.entrySet()) {
            String giftId = entry.getKey();
            DivineGiftHelper.GiftData data = entry.getValue();

            // An unknown gift id returns null and adds no lines.
            List<Component> lines = getGiftTooltipLines(giftId, data);
            if (lines != null) {
                tooltip.addAll(lines);
            }
        }
    }

    private static List<Component> getGiftTooltipLines(String giftId, DivineGiftHelper.GiftData data) {
        if ("holy_strike".equals(giftId)) {
            return getHolyStrikeLines(data);
        } else if ("holy_hand".equals(giftId)) {
            return getHolyHandLines(data);
        } else if ("blaze_strike".equals(giftId)) {
            return getBlazeStrikeLines(data);
        } else if ("devourer_flame".equals(giftId)) {
            return getDevourerFlameLines(data);
        }
        return null;
    }

    /**
     * Only type 1 gets the red strengthened marker; any other type gets just the white color code.
     */
    private static String getTypeTag(int type) {
        return type == 1 ? "§c[强化] " : "§f";
    }

    private static List<Component> getHolyStrikeLines(DivineGiftHelper.GiftData data) {
        List<Component> lines = new ArrayList<>();
        // The value depends on both the gift id and its type, so a type 1 gift can show a
        // different percent from a type 0 gift.
        float value = divinegiftitem.getGiftValue("holy_strike", data.type);
        // Rounded: the float 1.05 shows as 105%, where a cast would give 104.
        int percent = Math.round(value * 100);
        lines.add(Component.literal(getTypeTag(data.type) + "§9【圣光】§5神圣打击"));
        lines.add(Component.literal("  §7对满血生物造成 §c+" + percent + "%§7 伤害"));
        return lines;
    }

    private static List<Component> getHolyHandLines(DivineGiftHelper.GiftData data) {
        List<Component> lines = new ArrayList<>();
        float value = divinegiftitem.getGiftValue("holy_hand", data.type);
        // Rounded as holy strike. The bonus applies per harmful effect on the target.
        int percent = Math.round(value * 100);
        lines.add(Component.literal(getTypeTag(data.type) + "§9【圣光】§5圣洁之手"));
        lines.add(Component.literal("  §7目标每有一个负面效果，伤害增加 §c+" + percent + "%§7"));
        return lines;
    }

    private static List<Component> getBlazeStrikeLines(DivineGiftHelper.GiftData data) {
        List<Component> lines = new ArrayList<>();
        float value = divinegiftitem.getGiftValue("blaze_strike", data.type);
        // Rounded as holy strike.
        int percent = Math.round(value * 100);
        lines.add(Component.literal(getTypeTag(data.type) + "§c【燃烧】§5炽热打击"));
        lines.add(Component.literal("  §7对燃烧的生物造成 §c+" + percent + "%§7 伤害"));
        return lines;
    }

    private static List<Component> getDevourerFlameLines(DivineGiftHelper.GiftData data) {
        List<Component> lines = new ArrayList<>();
        // Shown as a number of health points with one decimal place rather than as a percent. It
        // is formatted with the default locale, so the decimal separator follows that locale, for
        // example 2.0 or 2,0.
        float value = divinegiftitem.getGiftValue("devourer_flame", data.type);
        lines.add(Component.literal(getTypeTag(data.type) + "§c【燃烧】§5浪焰吞袭"));
        lines.add(Component.literal("  §7攻击燃烧的敌人时恢复 §a+" + String.format("%.1f", value) + "点§7生命值,然后燃烧停止"));
        return lines;
    }
}
