/*
 * Builds tooltip lines for the sin items, one static method per item, each appending a fixed block
 * of effect text and then the curses that stack has absorbed. Items holding one curse expose it as
 * a string that is null when nothing is absorbed; items holding several return a list that is
 * empty when none are. Each absorbed curse id is turned into readable text through
 * SealDescriptions.getCurseDisplayName, so the mapping from ids to names lives in one place.
 */
package com.melnotec.lost_journey.custogy.descriptions;

import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.BlasphemousFeather;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.CursedIngot;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.DemonTail;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.MurderDagger;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.PollutionBracelet;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.SinDeathSkull;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.SinisterEarring;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * SinItem（罪物/共用词条）的描述管理器（集中管理）
 */
public final class SinItemDescriptions {

    private SinItemDescriptions() {}

    /**
     * Lines are appended in place to the caller's list; the § codes set colors, e.g. §7 gray, §c
     * red, §8 dark gray.
     */
    public static void appendPollutionBracelet(ItemStack stack, List<Component> tooltips) {
        tooltips.add(Component.literal("§7救赎§8：§7吸收 §c1§7 个诅咒"));
        tooltips.add(Component.literal("§7污染§8：§7获得攻击力，等同于你的负面效果的§c6倍"));
        tooltips.add(Component.literal("§7破甲§8：§7获得 §c+16 穿甲"));
        // The blank line separates the fixed effects from the absorbed-curse section; DemonTail
        // and SinisterEarring leave it out, so their curse line follows the effects directly.
        tooltips.add(Component.literal(""));

        // Null means this bracelet has not absorbed a curse yet and selects the placeholder line.
        String absorbed = PollutionBracelet.getAbsorbedCurse(stack);
        if (absorbed != null) {
            tooltips.add(Component.literal("§c已吸收词条§8：§7" + SealDescriptions.getCurseDisplayName(absorbed)));
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
    }

    public static void appendBlasphemousFeather(ItemStack stack, List<Component> tooltips) {
        tooltips.add(Component.literal("§7救赎§8：§7吸收 §b3§7 个罪恶词条"));
        tooltips.add(Component.literal("§7轻灵§8：§7移动速度 §b+8%"));
        tooltips.add(Component.literal(""));

        // The list is iterated without a null check, so getAbsorbedCurses must return an empty
        // list rather than null when nothing is absorbed; each entry gets its own indented bullet
        // line.
        List<String> absorbed = BlasphemousFeather.getAbsorbedCurses(stack);
        if (!absorbed.isEmpty()) {
            for (String c : absorbed) {
                tooltips.add(Component.literal("  §7- " + SealDescriptions.getCurseDisplayName(c)));
            }
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
    }

    public static void appendDemonTail(ItemStack stack, List<Component> tooltips) {
        tooltips.add(Component.literal("§7救赎§8：§7吸收 §c1§7 个诅咒"));
        tooltips.add(Component.literal("§7吸血§8：§7全能吸血 §c+10%§7（生命低于50%时提升至 §c+30%§7）"));

        // Same single-curse form as the bracelet: null selects the placeholder.
        String absorbed = DemonTail.getAbsorbedCurse(stack);
        if (absorbed != null) {
            tooltips.add(Component.literal("§c已吸收词条§8：§7" + SealDescriptions.getCurseDisplayName(absorbed)));
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
    }

    public static void appendMurderDagger(ItemStack stack, List<Component> tooltips) {
        tooltips.add(Component.literal("§7救赎§8：§7吸收 §c1§7 个诅咒"));
        tooltips.add(Component.literal("§7处决§8：§7造成伤害时，若目标生命低于 §c12%§7，则直接击杀"));
        tooltips.add(Component.literal(""));

        String absorbed = MurderDagger.getAbsorbedCurse(stack);
        if (absorbed != null) {
            tooltips.add(Component.literal("§c已吸收词条§8：§7" + SealDescriptions.getCurseDisplayName(absorbed)));
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
    }

    public static void appendSinDeathSkull(ItemStack stack, List<Component> tooltips) {
        // The charge line comes first and turns red once the charge reaches thirty: a charge of 12
        // renders gray as 12/30, while 30 or more renders red.
        int charge = SinDeathSkull.getCharge(stack);
        String chargeColor = charge >= 30 ? "§c" : "§7";
        tooltips.add(Component.literal(chargeColor + charge + "§7/§c30"));

        tooltips.add(Component.literal("§7救赎§8：§7吸收 §c2§7 个诅咒"));
        tooltips.add(Component.literal("§7骸骨之甲§8：§7获得 §b+5§7 护甲"));
        tooltips.add(Component.literal("§7死亡绽放§8：§7受击充能，满层对 §b6§7 格内生物造成 §d50%§7 灵能强度伤害"));
        tooltips.add(Component.literal("§7凋零增幅§8：§7持有凋零效果时，伤害提升至 §d150%§7 灵能强度"));

        List<String> absorbed = SinDeathSkull.getAbsorbedCurses(stack);
        if (!absorbed.isEmpty()) {
            for (String c : absorbed) {
                tooltips.add(Component.literal("  §7- " + SealDescriptions.getCurseDisplayName(c)));
            }
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
        // Unlike the other items, this one ends with a trailing blank line after the curse
        // section.
        tooltips.add(Component.literal(""));
    }

    public static void appendCursedIngot(ItemStack stack, List<Component> tooltips) {
        // Only the cursed ingot prints a dark gray header naming the item before its effects.
        tooltips.add(Component.literal("§8罪物 · 咒缚孽晶锭"));

        tooltips.add(Component.literal("§7救赎§8：§7吸收 §c2§7 个诅咒"));
        tooltips.add(Component.literal("§7攻击速度 §b+20%§8 "));
        tooltips.add(Component.literal("§7攻击 §b+6"));
        tooltips.add(Component.literal("§7生命 §b+15§8"));
        tooltips.add(Component.literal("§7穿甲 §b+5§8"));
        tooltips.add(Component.literal("§7§7灵能 §b+10§8"));
        tooltips.add(Component.literal("§7§c护甲 -3"));

        // Same list contract as the feather: empty selects the placeholder, otherwise one bullet
        // per curse id.
        List<String> absorbed = CursedIngot.getAbsorbedCurses(stack);
        if (!absorbed.isEmpty()) {
            for (String c : absorbed) {
                tooltips.add(Component.literal("  §7- " + SealDescriptions.getCurseDisplayName(c)));
            }
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
    }

    public static void appendSinisterEarring(ItemStack stack, List<Component> tooltips) {
        tooltips.add(Component.literal("§7救赎§8：§7吸收 §c1§7 个诅咒"));
        tooltips.add(Component.literal("§7邪语§8：§7灵能强度 §d+25%§7，额外获得 §d+10§7 灵能强度"));

        // Single-curse form again, where null means nothing has been absorbed.
        String absorbed = SinisterEarring.getAbsorbedCurse(stack);
        if (absorbed != null) {
            tooltips.add(Component.literal("§c已吸收词条§8：§7" + SealDescriptions.getCurseDisplayName(absorbed)));
        } else {
            tooltips.add(Component.literal("§8尚未吸收词条"));
        }
    }
}
