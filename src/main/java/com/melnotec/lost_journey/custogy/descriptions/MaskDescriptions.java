/*
 * Builds the tooltip lines for a soulless mask item, choosing the effect text by the stack's
 * displayed name. The single entry point compares the trimmed hover name against the name
 * constants on SoullessMask in a fixed order and appends lines for the first match only. A name
 * that matches none gets a prompt about renaming at an anvil. A few branches read per-stack values
 * through handler classes, so the tooltip shows live numbers next to the fixed description.
 */
package com.melnotec.lost_journey.custogy.descriptions;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.id.SoullessFengxiaoHandler;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.id.SoullessNanshanHandler;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.id.SoullessShengtianHandler;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 面具 Mask 的描述管理器（集中管理）
 */
public final class MaskDescriptions {

    private MaskDescriptions() {}

    /**
     * Appends to the caller's list in place and returns nothing, so the list must be mutable; the
     * § codes set colors, e.g. §7 gray, §c red, §b aqua, §8 dark gray.
     */
    public static void appendSoullessMask(ItemStack stack, List<Component> tooltips) {
        // The hover name reflects a custom name, so renaming the stack changes which branch runs;
        // trim lets a name with stray leading or trailing spaces still match a constant.
        String name = stack.getHoverName().getString().trim();

        if (SoullessMask.NAME_LIWEI.equals(name)) {
            // Armor and attack both show SoullessMask's conversion of REDUCTION_BASE, truncated
            // toward zero by the int cast, while the HP loss in the last line is fixed text.
            double baseV = SoullessMask.calcConvertValue(SoullessMask.REDUCTION_BASE);
            // Each branch begins with an empty line to separate the effect text from whatever the
            // tooltip already holds.
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7减少最大生命值 §c30% §7，被扣除的部分"));
            tooltips.add(Component.literal("§75:5平均分配给 §b护甲 §7和 §c攻击力"));
            tooltips.add(Component.literal("§8当前：§c-6HP§7 -> §b护甲" + (int)baseV + " §c攻击" + (int)baseV));
        }
        else if (SoullessMask.NAME_RHS1SRED.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7受到伤害时 §a恢复2生命 §7并召唤"));
            tooltips.add(Component.literal("§7火焰魔环，对周围 §c5格§7内的所有生物造成 §c8秒燃烧"));
        }
        else if (SoullessMask.NAME_CHOUJIAO.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7食用面包时消耗 §c所有饥饿值"));
            tooltips.add(Component.literal("§7恢复等量的 §a生命值，溢出部分转为 §e伤害吸收"));
        }
        else if (SoullessMask.NAME_HANNK.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7攻击速度锁定为 §c1.0"));
            tooltips.add(Component.literal("§7饰品和药水额外的攻速，每 §c5%§7转换为§c+1攻击力（装备攻速不计入）"));
        }
        else if (SoullessMask.NAME_HEIHEI.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7变成一头猪 §d猪"));
        }
        else if (SoullessMask.NAME_NANSHAN.equals(name)) {
            // The count is read from the stack through the handler, so each rebuild of the tooltip
            // shows the currently saved count.
            int stacks = SoullessNanshanHandler.getStacks(stack);
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7每 §b60秒§7自动叠加一点追击伤害，无限叠加"));
            tooltips.add(Component.literal("§7下一次攻击时附加所有追击伤害，然后清空"));
            // Zero or any negative count falls to the cooldown message instead of showing x0.
            if (stacks > 0) {
                tooltips.add(Component.literal("§a当前 §cx" + stacks + " §a追加伤害"));
            } else {
                tooltips.add(Component.literal("§8冷却中，暂无层数"));
            }
        }
        else if (SoullessMask.NAME_BUBBLE.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7你可以和动物繁衍"));
        }
        else if (SoullessMask.NAME_BAIGE.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7获得§b+80护甲§7但是减少§c50攻击力"));
            tooltips.add(Component.literal("§7§a生命恢复I"));
        }
        else if (SoullessMask.NAME_FENGXIAO.equals(name)) {
            int amplify = SoullessFengxiaoHandler.getAmplify(stack);
            // The bonus percentage grows by ten per amplify level from a base of thirty: amplify 0
            // gives 30, amplify 2 gives 50; the int product is widened to double and cast back to
            // int for display.
            double percent = 30 + amplify * 10;
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7§c生命<30%§7时激活"));
            tooltips.add(Component.literal("§7§b+" + (int)percent + "%攻速 §c+" + (int)percent + "%攻击 §d+" + (int)percent + "%吸血"));
            tooltips.add(Component.literal("§7致命伤 §a75%§7概率免疫并将加成+10%"));
            tooltips.add(Component.literal("§8死亡重置所有额外增幅"));
            // The extra amplify line appears only once at least one level has been gained.
            if (amplify > 0) {
                tooltips.add(Component.literal("§a当前额外增幅：§cx" + amplify));
            }
        }
        else if (SoullessMask.NAME_SHENGTIAN.equals(name)) {
            // The attack bonus shown is whatever SoullessShengtianHandler.calculateBonus derives
            // from the stored total, so the tooltip follows the handler's own rule.
            double total = SoullessShengtianHandler.getDamageDealt(stack);
            int bonus = SoullessShengtianHandler.calculateBonus(total);
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7累计伤害，达到一定数额获得攻击，死亡重置"));
            // With no damage recorded only the general line is shown; otherwise the total is
            // truncated to an int for display.
            if (total > 0) {
                tooltips.add(Component.literal("§a当前累计：§e" + (int)total + " §7-> §c+" + bonus + "攻击"));
            }
        }
        else if (SoullessMask.NAME_MENGSHU.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7自身 §b4格§7内"));
            tooltips.add(Component.literal("§7你附近的生物可能会被 §a推走"));
        }
        else if (SoullessMask.NAME_KONGYI.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7成为 §e光源§7（亮度高于火把）"));
            tooltips.add(Component.literal("§7周围 §b6格§7生物获得 §a发光§7效果"));
            tooltips.add(Component.literal("§7亡灵在附近会 §c燃烧"));
        }
        else if (SoullessMask.NAME_YUANXIAOQI.equals(name)) {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7固定获得 §a+50%§7经验效率"));
        }
        else {
            tooltips.add(Component.literal(""));
            tooltips.add(Component.literal("§7在铁砧重命名来获得对应的灵魂..."));
        }
    }
}
