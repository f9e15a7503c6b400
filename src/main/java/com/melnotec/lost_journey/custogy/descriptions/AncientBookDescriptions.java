/*
 * Builds the tooltip lines for five ancient book items. Each static method fills a caller-supplied
 * list with colour-coded text, and four of them first read live values from the stack through the
 * matching book class. Where a method calls initializeIfNeeded, it does so before any getter, so
 * the values read follow whatever setup that call performs.
 */
package com.melnotec.lost_journey.custogy.descriptions;

import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.BountyCertificate;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.DragonBoneTome;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.LegendaryCertificate;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.SinTome;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 古籍统一描述工具类
 */
public final class AncientBookDescriptions {

    private AncientBookDescriptions() {
    }

    public static void appendLegendaryCertificate(ItemStack stack, List<Component> tooltips) {
        // Runs before getAttackBonus so the bonus is read only after the stack's setup step.
        LegendaryCertificate.initializeIfNeeded(stack);
        double attack = LegendaryCertificate.getAttackBonus(stack);
        tooltips.add(Component.literal("§b攻击加成：§e+" + attack + " §7攻击力"));
        tooltips.add(Component.literal("§6勇攀高峰§7：每次升级§e+1.5§7攻击力，无限叠加，死亡重置"));
        tooltips.add(Component.literal("§6怒血§7：获得全能吸血，等同于该古籍攻击加成的§e1/10"));
    }

    public static void appendBountyCertificate(ItemStack stack, List<Component> tooltips) {
        boolean lv50 = BountyCertificate.isLv50Unlocked(stack);
        double health = BountyCertificate.getHealthBonus(stack);
        double damage = BountyCertificate.getDamageBonus(stack);

        // The int casts truncate rather than round, so a bonus of 10.9 displays as 10.
        tooltips.add(Component.literal("§b生命加成：§e+" + (int) health + " §7最大生命值"));
        tooltips.add(Component.literal("§b受击倍率：§e+" + (int) damage));
        tooltips.add(Component.literal("§6财富之佑§7：获得10点最大生命值，获得1点受击倍率"));
        // The unlock flag only chooses between the two text lines; the numbers above come from the
        // getters.
        if (!lv50) {
            tooltips.add(Component.literal("§6防御训练§6：经验等级首次达到50级时效果翻倍"));
        } else {
            tooltips.add(Component.literal("§6防御训练§7：经验等级首次达到50级时效果翻倍，已生效"));
        }
    }

    public static void appendDragonBoneTome(ItemStack stack, List<Component> tooltips) {
        DragonBoneTome.initializeIfNeeded(stack);
        double stored = DragonBoneTome.getStoredDamage(stack);
        // Converts the stored amount to a capped whole percentage. Half of THRESHOLD gives 50, a
        // third gives 33.3, which truncates to 33, and anything above THRESHOLD is clamped to 100.
        int pct = (int) Math.min((stored / DragonBoneTome.THRESHOLD) * 100.0, 100.0);

        tooltips.add(Component.literal("§b存储伤害：§e" + (int) stored + "§7/§e300 §7（" + pct + "%）"));
        tooltips.add(Component.literal("§6龙鳞守护§7：受到伤害时存储§e20%§7的实际伤害"));
        tooltips.add(Component.literal("§7存储达到§e300§7时触发：§d10秒抗性III§7 + §c10秒力量X§7 + §a5级瞬间治疗"));
    }

    public static void appendSinTome(ItemStack stack, List<Component> tooltips) {
        SinTome.initializeIfNeeded(stack);
        int count = SinTome.getMarkedCount(stack);
        List<String> names = SinTome.getMarkedNames(stack);

        tooltips.add(Component.literal("§6追罪印记§7：已标记 §e" + count + "§7/§e3 §7个生物"));
        if (!names.isEmpty()) {
            // Joins the names with a grey comma before every name except the first, so ["A","B"]
            // becomes "§7已记录：§eA§7, §eB".
            StringBuilder sb = new StringBuilder("§7已记录：");
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) sb.append("§7, ");
                sb.append("§e").append(names.get(i));
            }
            tooltips.add(Component.literal(sb.toString()));
        }
        tooltips.add(Component.literal("§7再次攻击同ID附加 §c追击伤害，伤害数值为等级的1/3"));
        // The summary line is added only when at least one creature is marked.
        if (count > 0) {
            tooltips.add(Component.literal("§7共 §e" + count + " §7个可触发追击"));
        }
    }

    /**
     * Static text only; nothing is read from the stack.
     */
    public static void appendDarkTome(ItemStack stack, List<Component> tooltips) {
        tooltips.add(Component.literal("§6§l技能 §r"));
        tooltips.add(Component.literal("§6暗能流转§7：受到负面效果时，自动降低效果等级"));
        tooltips.add(Component.literal("§52-5§7级，消耗§51§7级经验降低§51§7级。§55§7级以上，消耗§52§7级经验降低§52§7级"));
    }
}
