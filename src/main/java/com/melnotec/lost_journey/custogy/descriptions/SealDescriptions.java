/*
 * Builds the tooltip lines shown for each seal item. Each public append method reads the seal's
 * current state from the ItemStack through that seal's static accessors, then appends literal or
 * translatable chat Components to the caller's list in display order, after whatever the list
 * already holds. Text uses Minecraft § formatting codes. Awakened or unlocked abilities get a
 * highlight colour, while inactive ones are greyed out. The methods share no state: the curse and
 * blessing lookups feed the Atoner section, and the two private proficiency helpers feed the
 * Necromancer section.
 */
package com.melnotec.lost_journey.custogy.descriptions;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ArchivistSeal;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.AtonerSeal;
import com.melnotec.lost_journey.custogy.custody.BerserkerSeal.BerserkerSeal;
import com.melnotec.lost_journey.custogy.custody.CollectorSeal.CollectorSeal;
import com.melnotec.lost_journey.custogy.custody.CollectorSeal.CollectorSealHandler;
import com.melnotec.lost_journey.custogy.custody.CommanderSeal.CommanderSeal;
import com.melnotec.lost_journey.custogy.custody.Cultivatorseal.CultivatorSeal;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.FacelessSeal;
import com.melnotec.lost_journey.custogy.custody.GourmetSeal.GourmetSeal;
import com.melnotec.lost_journey.custogy.custody.MusicianSeal.MusicianSeal;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.NecromancerSeal;
import com.melnotec.lost_journey.custogy.custody.PaladinSeal.PaladinSeal;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.PriestSeal;
import com.melnotec.lost_journey.custogy.custody.SmithSeal.SmithSeal;
import com.melnotec.lost_journey.custogy.custody.witcherseal.witcherseal;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static methods and caches nothing, so every call re-reads the stack and reflects its
 * state at that moment.
 */
public final class SealDescriptions {

    /**
     * The private constructor prevents instances; callers use the static methods directly.
     */
    private SealDescriptions() {}

    /**
     * Capacity is read from SealCapacityUtil, and the denominator 1000 is a literal in the text
     * rather than a value read from the stack. The holy power is shown as a raw number.
     */
    public static void appendPaladinSeal(ItemStack stack, List<Component> tooltips) {
        int holy = PaladinSeal.getHolyPower(stack);
        int capacity = SealCapacityUtil.getCapacity(stack);
        boolean awakened = PaladinSeal.isAwakened(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + capacity + "§d/§51000"));
        tooltips.add(Component.literal("§b圣光值：§e" + holy));
        tooltips.add(Component.literal("§6圣光审判§7：击杀亡灵生物获得1点圣光值"));
        tooltips.add(Component.literal("§6不灭圣盾§7：受到致命伤害时消耗全部圣光转化为等量伤害吸收来抵挡"));
        tooltips.add(Component.literal("§6黎明祝福§7：每天早上获得骑士之佑，持续一天，攻击会减少持续时间"));
        // This awakened/unawakened pattern recurs throughout the class: awakened lines colour the
        // ability name §d and its effect §7, while the fallback renders the whole line §7 so the
        // ability appears greyed out. The wording stays the same in both branches.
        if (awakened) {
            tooltips.add(Component.literal("§d圣愈庇护§7：获得伤害吸收时额外获得10秒生命恢复II"));
            tooltips.add(Component.literal("§d圣光制裁§7：攻击亡灵附加自身伤害吸收值10%的伤害"));
        } else {
            tooltips.add(Component.literal("§7圣愈庇护：获得伤害吸收时额外获得10秒生命恢复II"));
            tooltips.add(Component.literal("§7圣光制裁：攻击亡灵附加自身伤害吸收值10%的伤害"));
        }
    }
    /**
     * Returns the curse name and its effect in one string, with §7 embedded so the effect is grey.
     * No leading colour is included because the Atoner loop supplies the prefix. An unknown id
     * falls back to the raw id, so new curses still show something rather than a blank line.
     */
    public static String getCurseDisplayName(String curseId) {
        return switch (curseId) {
            case "everdark" -> "双目失明§7:生命值低于60%时获得失明效果";
            case "self_binding" -> "生灵自缚§7:获得2级虚弱效果";
            case "cell_necrosis" -> "细胞坏死§7:恢复率减少30%";
            case "spirit_shock" -> "精神冲击§7:受到攻击时随机减少3-8点经验";
            case "weak_legs" -> "腿脚无力§7:坠落伤害额外受到最大生命值10%的伤害";
            case "curse_armor" -> "诅咒之盾§7:攻击时受到目标护甲值150%的反伤";
            case "hungry_ghost" -> "饿鬼缠身§7:饥饿值下降时受到最大生命值5%的伤害";
            case "wound_curse" -> "重伤之咒§7:受到攻击时获得15秒2级重伤";
            case "aging" -> "衰老之咒§7:最大生命值减少30%";
            case "spirit_shield" -> "灵能屏蔽§7:灵能强度减少25%";
            default -> curseId;
        };
    }

    /**
     * Ignores its argument and returns an empty string for every id.
     */
    public static String getCurseDescription(String curseId) {
        return "";
    }

    /**
     * Only two blessing ids are mapped; any other id is returned unchanged, in the same way as the
     * curse lookup.
     */
    public static String getBlessingDisplayName(String blessingId) {
        return switch (blessingId) {
            case "life_blessing" -> "生命恩赐";
            case "dark_conversion" -> "黑暗转换";
            default -> blessingId;
        };
    }

    /**
     * Descriptions carry their own §7/§8 colours, with the awakened bonus in darker §8 brackets.
     * An unknown id yields an empty description, so only the name would appear.
     */
    public static String getBlessingDescription(String blessingId) {
        return switch (blessingId) {
            case "life_blessing" -> "§7最大生命值 +75% §8(觉醒后+125%)";
            case "dark_conversion" -> "§7攻击传递一个自身负面效果给敌人 §8(觉醒后效果等级+1)";
            default -> "";
        };
    }

    public static void appendAtonerSeal(ItemStack stack, List<Component> tooltips) {
        int progress = AtonerSeal.getProgress(stack);
        List<String> curses = AtonerSeal.getCurses(stack);
        List<String> disabled = AtonerSeal.getDisabledCurses(stack);
        List<String> absorbed = AtonerSeal.getAbsorbedCurses(stack);
        List<String> blessings = AtonerSeal.getBlessings(stack);
        boolean awakened = AtonerSeal.isAwakened(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b救赎进度：§e" + progress + "%"));
        tooltips.add(Component.literal("§6罪恶之物§7：获得5个罪物饰品栏"));
        tooltips.add(Component.literal("§6无咒之躯§7：救赎进度100%后获得强大祝福"));

        // Iterates over this fixed list rather than the stack's blessings, so both blessings are
        // always listed. Ids stored on the stack but absent here are never shown.
        String[] allBlessingIds = {"life_blessing", "dark_conversion"};
        for (String id : allBlessingIds) {
            boolean activated = blessings.contains(id);
            String name = getBlessingDisplayName(id);
            String desc = getBlessingDescription(id);
            // Colour selection: an activated blessing on an awakened seal becomes §d, an activated
            // one otherwise becomes §a, and a locked one becomes §8 with the "[未解锁]" tag added by
            // the next line.
            String color = activated ? (awakened ? "§d" : "§a") : "§8";
            String status = activated ? "" : "[未解锁] ";
            tooltips.add(Component.literal("  " + color + status + name + "§7: " + desc));
        }

        // Curses are listed in the order returned by getCurses. A curse can only be shown with the
        // disabled or absorbed tag if it also appears in that list.
        for (String c : curses) {
            boolean isDisabled = disabled.contains(c);
            boolean isAbsorbed = absorbed.contains(c);
            // Disabled takes precedence: a curse that appears in both the disabled and absorbed
            // lists is shown with the [失效] tag only. Active curses get red §c.
            String prefix = isDisabled ? "  §8[失效] " : isAbsorbed ? "  §7[已吸收] " : "  §c";
            tooltips.add(Component.literal(prefix + getCurseDisplayName(c)));
        }
    }

    public static void appendPriestSeal(ItemStack stack, List<Component> tooltips) {
        int faith = PriestSeal.getFaith(stack);
        boolean awakened = PriestSeal.isAwakened(stack);
        String faction = PriestSeal.getLastFaction(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b信仰值：§e" + faith));
        tooltips.add(Component.literal("§6祈灵仪式§7：右键赐福石获得信仰值"));
        tooltips.add(Component.literal("§6神眷之力§7：根据最后消耗的赐福派系获得神灵赐福"));

        // An empty faction shows no faction lines at all. Any faction other than "holy" or "blaze"
        // is silently skipped as well.
        if (!faction.isEmpty()) {
            if (faction.equals("holy")) {
                // Tenacity grows by one per 5 faith, starting at 5 and capped at 25. For example,
                // faith 42 gives 5 + 8 = 13, and any faith of 100 or more hits the cap of 5 + 20 =
                // 25. Integer division drops the remainder.
                int tenacity = Math.min(5 + faith / 5, 25);
                tooltips.add(Component.literal("  §7当前：§e圣光派系"));
                tooltips.add(Component.literal("  §7圣光庇护：获得 §b" + tenacity + "§7 点坚韧"));
            } else if (faction.equals("blaze")) {
                // For the blaze faction, the level is derived from faith by PriestSeal rather than
                // read from the stack.
                int level = PriestSeal.getBurningShieldLevel(faith);
                tooltips.add(Component.literal("  §7当前：§c燃烧派系"));
                tooltips.add(Component.literal("  §7燃烧之盾 Lv." + level));
            }
        }

        if (awakened) {
            tooltips.add(Component.literal("§d神临觉醒§7：对应派系赐福升级为强化"));
        } else {
            tooltips.add(Component.literal("§7神临觉醒：对应派系赐福升级为强化"));
        }
    }

    public static void appendCommanderSeal(ItemStack stack, List<Component> tooltips) {
        int adaptation = CommanderSeal.getAdaptation(stack);
        // Unlike most seals here, capacity comes from CommanderSeal's own getter rather than
        // SealCapacityUtil.
        int capacity = CommanderSeal.getCapacity(stack);
        int armorPen = CommanderSeal.getArmorPenetration(stack);
        boolean awakened = CommanderSeal.isAwakened(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + capacity + "§d/§51000"));
        tooltips.add(Component.literal("§b战争适应度：§e" + adaptation));
        tooltips.add(Component.literal("§6破阵之势§7：获得 §e" + armorPen + "§7 点穿甲（随着战争适应度提高）"));
        tooltips.add(Component.literal("§6百战淬炼§7：袭击胜利时战争适应度+1"));
        // The absorption amount shown is adaptation × 4; for example, adaptation 6 displays 24.
        tooltips.add(Component.literal("§6钢铁防线§7：袭击开始时获得适应度×§e" + adaptation * 4 + "§7伤害吸收"));
        tooltips.add(Component.literal("§6洞察敌情§7：袭击开始时使所有灾厄生物获得发光"));

        if (awakened) {
            tooltips.add(Component.literal("§d溃败追击§7：攻击灾厄生物附加4级重伤"));
        } else {
            tooltips.add(Component.literal("§7溃败追击：攻击灾厄生物附加4级重伤"));
        }
    }

    public static void appendArchivistSeal(ItemStack stack, List<Component> tooltips) {
        boolean awakened = ArchivistSeal.isAwakened(stack);
        // The two unlock flags are independent. A seal that has reached level 100 but is not
        // awakened shows the third line highlighted and the second greyed.
        boolean lv100 = ArchivistSeal.hasLevel100Unlocked(stack);
        // The return value is not used, and the tooltip text below does not depend on it.
        ArchivistSeal.getBookSlots(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§6博闻强识§7：经验获取+100%"));
        tooltips.add(Component.literal("§6古籍整理Ⅰ§7：获得1个古籍饰品槽"));
        if (awakened) {
            tooltips.add(Component.literal("§d古籍整理Ⅱ§7：古籍槽位+2"));
        } else {
            tooltips.add(Component.literal("§7古籍整理Ⅱ：古籍槽位+2"));
        }
        if (lv100) {
            tooltips.add(Component.literal("§d古籍归档§7：经验等级首次到达100级，古籍槽位+1"));
        } else {
            tooltips.add(Component.literal("§7古籍归档：经验等级首次到达100级，古籍槽位+1"));
        }
    }

    public static void appendGourmetSeal(ItemStack stack, List<Component> tooltips) {
        // Runs before any of the getters, so each read below sees the stack after whatever setup
        // this call performs.
        GourmetSeal.initializeIfNeeded(stack);
        int deliciousness = GourmetSeal.getDeliciousness(stack);
        boolean completed = GourmetSeal.isFeastComplete(stack);
        List<GourmetSeal.DishEntry> feastDishes = GourmetSeal.getFeastDishes(stack);
        List<String> eaten = GourmetSeal.getEatenDishes(stack);
        boolean awakened = GourmetSeal.isAwakened(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b美味值：§e" + deliciousness));
        tooltips.add(Component.literal("§6珍馐之力§7：每1层美味值+2%最大生命"));

        if (awakened) {
            tooltips.add(Component.literal("§d暴食之欲§7：常驻饥饿I，进食获得力量效果（可叠层）"));
        } else {
            tooltips.add(Component.literal("§7暴食之欲：常驻饥饿I，进食获得力量效果（可叠层）"));
        }

        tooltips.add(Component.literal("§6盛宴时刻§7：装备后获得5道料理，20分钟冷却后自动刷新"));

        // The cooldown value is interpreted in three ranges. Values above 1_000_000_000_000 are
        // compared against System.currentTimeMillis, so they act as an absolute millisecond end
        // time. A positive value at or below that threshold shows a generic cooling message. Zero
        // or a negative value shows nothing.
        long cooldownEnd = GourmetSeal.getFeastCooldownEnd(stack);
        long now = System.currentTimeMillis();
        if (cooldownEnd > 1_000_000_000_000L) {
            // Once the end time has passed, remaining is zero or negative and no cooldown line is
            // added, even though the stored value is still large.
            long remaining = cooldownEnd - now;
            if (remaining > 0) {
                // Worked example: 125,400 ms remaining gives 125 seconds, which is 2 minutes and 5
                // seconds, rendered as 02:05. Partial seconds are truncated.
                int seconds = (int)(remaining / 1000);
                int min = seconds / 60;
                int sec = seconds % 60;
                tooltips.add(Component.literal("  §7冷却中 §8" + String.format("%02d:%02d", min, sec)));
            }
        } else if (cooldownEnd > 0) {
            tooltips.add(Component.literal("  §7冷却中..."));
        }

        // The dish checks are ordered so that an empty dish list wins over the completed flag.
        // Per-dish lines appear only when there are dishes and the feast is not complete.
        if (feastDishes.isEmpty()) {
            tooltips.add(Component.literal("  §7装备后生成大餐..."));
        } else if (completed) {
            tooltips.add(Component.literal("  §a大餐已完成 §7(冷却后自动刷新)"));
        } else {
            for (GourmetSeal.DishEntry entry : feastDishes) {
                String prefix = eaten.contains(entry.id()) ? "§a已完成 " : "§7未完成 ";
                // Dish names are translation keys, so each line is built from a literal prefix and
                // a translatable component instead of one literal string.
                tooltips.add(Component.literal("  " + prefix).append(Component.translatable(entry.name())));
            }
        }
    }

    public static void appendMusicianSeal(ItemStack stack, List<Component> tooltips) {
        int points = MusicianSeal.getPerformancePoints(stack);
        boolean awakened = MusicianSeal.isAwakened(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b演奏值：§e" + points));
        tooltips.add(Component.literal("§6音律鉴赏§7：你可以快速的食用唱片。右键食用未吃过的唱片，演奏值+1"));
        // The heal multiplier in the text switches from 2 to 3 when the seal is awakened; the
        // other ability lines use the usual highlight pattern.
        tooltips.add(Component.literal("§6治愈乐章§7：每次食用唱片恢复演奏值x" + (awakened ? 3 : 2) + "生命"));

        if (awakened) {
            tooltips.add(Component.literal("§d天籁之音§7：生命低于50%时恢复全部生命，§e300秒§7冷却"));
            tooltips.add(Component.literal("§d生命乐章§7：每点演奏值提供1点最大生命值"));
        } else {
            tooltips.add(Component.literal("§7天籁之音：生命低于50%时恢复全部生命，300秒冷却"));
            tooltips.add(Component.literal("§7生命乐章：每点演奏值提供1点最大生命值"));
        }
    }

    public static void appendBerserkerSeal(ItemStack stack, List<Component> tooltips) {
        boolean awakened = BerserkerSeal.isAwakened(stack);
        int temperCount = BerserkerSeal.getTemperCount(stack);
        // Both the temper count and the total armour come from BerserkerSeal getters; this method
        // derives neither from the other.
        int totalArmor = BerserkerSeal.getTotalArmor(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b淬炼值：§e" + temperCount + " §7（护甲+" + totalArmor + "）"));
        tooltips.add(Component.literal("§6怒火焚天§7：攻击叠狂怒5秒，25层恢复50%损失生命"));
        tooltips.add(Component.literal("§6不灭战躯§7：穿戴封印物无法穿戴盔甲，通过淬炼来获得护甲"));
        tooltips.add(Component.literal("§6千锤百炼§7：右键淬炼材料获得§e+3§7护甲，每种材料仅限一次"));

        if (awakened) {
            tooltips.add(Component.literal("§d战神降临§7：获得40%移速加成与20%吸血"));
        } else {
            tooltips.add(Component.literal("§7战神降临：获得40%移速加成与20%吸血"));
        }
    }

    public static void appendSmithSeal(ItemStack stack, List<Component> tooltips) {
        int casting = SmithSeal.getCastingValue(stack);
        int level = SmithSeal.getForgeLevel(stack);
        // The level and its maximum are read separately, so the "level/max" text shows whatever
        // the stack holds, without clamping.
        int maxLevel = SmithSeal.getMaxLevel(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b铸造值：§e" + casting));
        tooltips.add(Component.literal("§b神炉等级：§e" + level + "§7/§e" + maxLevel));
        tooltips.add(Component.literal("§6熔炉锻造§7：右键消耗金属锭吸收铸造值"));
        tooltips.add(Component.literal("§6百锻成钢§7：神炉等级提升生命与护甲"));
        tooltips.add(Component.literal("  §7神炉Ⅰ：获得" + SmithSeal.getHealthBonus(level) + " 最大生命值"));
        double curArmor = SmithSeal.getArmorPercent(level);
        // The tier II and tier III lines appear only when the level yields a positive bonus, so
        // lower levels show fewer lines.
        if (curArmor > 0) {
            // The fraction is shown as a truncated percentage; for example, 0.25 becomes 25.
            tooltips.add(Component.literal("  §7神炉Ⅱ：获得护甲，等同于z最大生命值的" + (int)(curArmor * 100) + "%"));
        }
        float extra = SmithSeal.getExtraDamagePerArmor(level);
        if (extra > 0) {
            // The float bonus is cast to int for display, so 1.5 would be shown as 1.
            tooltips.add(Component.literal("  §7神炉Ⅲ：目标每点护甲额外造成" + (int)extra + "点伤害"));
        }

        if (SmithSeal.isAwakened(stack)) {
            tooltips.add(Component.literal("§d钢铁之炉§7：受到攻击时获得§e3×受击倍率§7伤害吸收"));
        } else {
            tooltips.add(Component.literal("§7钢铁之炉：受到攻击时获得3×受击倍率伤害吸收"));
        }
    }

    public static void appendNecromancerSeal(ItemStack stack, List<Component> tooltips) {
        // Called first so that the proficiency read below comes from the stack after any setup
        // this call performs.
        NecromancerSeal.initializeIfNeeded(stack);
        int proficiency = NecromancerSeal.getProficiency(stack);
        // The displayed spirit power is derived from proficiency by NecromancerSeal rather than
        // stored separately.
        int sp = NecromancerSeal.getSpiritPowerFromProficiency(proficiency);
        boolean awakened = NecromancerSeal.isAwakened(stack);

        int nextThreshold = getNextProficiencyThreshold(proficiency);
        String profBar = buildProficiencyBar(proficiency, nextThreshold);
        // A threshold of 0 means proficiency is past the last tier, so "MAX" replaces the number.
        String profText = "§7熟练度：§e" + proficiency + "§7/§e" + (nextThreshold > 0 ? nextThreshold : "MAX");

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b" + profText + "  §7灵能强度：§6+" + sp));
        tooltips.add(Component.literal("§b" + profBar));
        tooltips.add(Component.literal("§6亡灵复苏§7：在灌注界面放入亡灵手杖，可吸收亡灵宝珠的词条，上限为5个，相同的词条效果叠加，右键亡灵手杖，召唤你的亡灵大军！！亡灵只有40秒的存活时间。你可以右键消耗不需要的亡灵宝珠来给你的封印物充能，来获得更多的灵能强度。"));
        tooltips.add(Component.literal("§6灵能掌控§7：召唤时，召唤的生物获得额外的召唤数量，该数值随着灵能强度的提高而提高"));

        if (awakened) {
            tooltips.add(Component.literal("§d亡灵主宰§7：攻击亡灵时施加虚弱I，已有则升级（上限X级）"));
        } else {
            tooltips.add(Component.literal("§7亡灵主宰：攻击亡灵时施加虚弱I，已有则升级（上限X级）"));
        }
    }

    /**
     * Returns the first tier strictly greater than prof. For example, prof 30 returns 50, and prof
     * 25 returns 50 because equality does not count as below. Any prof of 400 or more returns 0,
     * which callers treat as the maximum.
     */
    private static int getNextProficiencyThreshold(int prof) {
        int[] thresholds = {25, 50, 100, 200, 400};
        for (int t : thresholds) {
            if (prof < t) return t;
        }
        return 0; 
    }

    /**
     * The bar measures total proficiency against the next threshold, not progress within the
     * current tier. For example, prof 30 against 50 gives 0.6 × 10, so 6 filled squares and 4
     * empty ones.
     */
    private static String buildProficiencyBar(int prof, int nextThreshold) {
        // At maximum proficiency, a fully filled gold bar is returned instead of computing a fill
        // ratio.
        if (nextThreshold <= 0) {
            return "§6■■■■■■■■■■ §e已觉醒";
        }
        int filled = (int)((double)prof / nextThreshold * 10);
        // Because prof is below the threshold whenever one exists, the ratio stays under 10. The
        // clamp keeps the filled count from exceeding the ten squares.
        filled = Math.min(filled, 10);
        StringBuilder bar = new StringBuilder("§7");
        for (int i = 0; i < filled; i++) bar.append("§a■");
        for (int i = filled; i < 10; i++) bar.append("§8■");
        return bar.toString();
    }

    public static void appendCollectorSeal(ItemStack stack, List<Component> tooltips) {
        int capacity = CollectorSeal.getCapacity(stack);
        boolean awakened = CollectorSeal.isAwakened(stack);

        // Each category count is read from its own NBT key through the handler. The five lines
        // below scale each count by its own per-item rate.
        int custodyCount = CollectorSealHandler.getStoredCount(stack, CollectorSealHandler.NBT_CUSTODY_COUNT);
        int cropCount = CollectorSealHandler.getStoredCount(stack, CollectorSealHandler.NBT_CROP_COUNT);
        int sinCount = CollectorSealHandler.getStoredCount(stack, CollectorSealHandler.NBT_SIN_COUNT);
        int bookCount = CollectorSealHandler.getStoredCount(stack, CollectorSealHandler.NBT_BOOK_COUNT);
        int maskCount = CollectorSealHandler.getStoredCount(stack, CollectorSealHandler.NBT_MASK_COUNT);

        // Awakening doubles every category bonus through this single multiplier.
        double mul = awakened ? 2.0 : 1.0;

        tooltips.add(Component.literal("§d封印容量：§5" + capacity + "§d/§51000"));
        tooltips.add(Component.literal("§6万象共鸣§7：根据已装备的同类型饰品数量获得属性加成"));

        // Each bonus is count × rate × mul, truncated to int. For example, 3 seals give attack +6,
        // or +12 when awakened, and 3 crops give a recovery bonus of 15%, or 30% when awakened.
        tooltips.add(Component.literal("  §8封印物§7   ×" + custodyCount + " §8→ §7攻击 §b+" + (int)(custodyCount * 2 * mul)));
        tooltips.add(Component.literal("  §8作物§7     ×" + cropCount + " §8→ §7回复率 §b+" + (int)(cropCount * 5 * mul) + "%"));
        tooltips.add(Component.literal("  §8罪物§7     ×" + sinCount + " §8→ §7穿甲 §b+" + (int)(sinCount * 1 * mul)));
        tooltips.add(Component.literal("  §8古籍§7     ×" + bookCount + " §8→ §7生命 §b+" + (int)(bookCount * 4 * mul)));
        tooltips.add(Component.literal("  §8面具§7     ×" + maskCount + " §8→ §7移速 §b+" + (int)(maskCount * 1 * mul) + "% §8(非独立乘区)"));

        tooltips.add(Component.literal("§6创造物槽§7：获得 §e1§7 个创造物饰品栏（可装备任意非封印物饰品）"));

        if (awakened) {
            tooltips.add(Component.literal("§d觉醒扩增§7：创造物饰品栏 §e1→2"));
            tooltips.add(Component.literal("§d万象共鸣§7：所有属性加成翻倍"));
        } else {
            tooltips.add(Component.literal("§7觉醒扩增：创造物饰品栏 1→2"));
            tooltips.add(Component.literal("§7万象共鸣：所有属性加成翻倍"));
        }
    }

    public static void appendFacelessSeal(ItemStack stack, List<Component> tooltips) {
        boolean awakened = FacelessSeal.isAwakened(stack);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§6千面变幻§7：获得2个面具饰品槽位"));

        if (awakened) {
            tooltips.add(Component.literal("§d无相真我§7：再获得2个面具饰品槽位"));
        } else {
            tooltips.add(Component.literal("§7无相真我：再获得2个面具饰品槽位"));
        }
    }

    public static void appendWitcherSeal(ItemStack stack, List<Component> tooltips) {
        int score = witcherseal.getHunterScore(stack);
        int rank = witcherseal.getHunterRank(stack);
        boolean awakened = witcherseal.isAwakened(stack);
        String rankName = witcherseal.getRankName(rank);
        int bonusDmg = witcherseal.getRangedBonusDamage(stack);

        // 下一等阶阈值
        int nextThreshold = witcherseal.getRankThreshold(rank + 1);

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b猎人等阶：§e" + rankName + " §7(" + score + "分)"));
        // Rank 7 is treated as the top: from there the max-rank message replaces the next-rank
        // line. Below rank 7, a non-positive threshold shows neither line.
        if (nextThreshold > 0 && rank < 7) {
            tooltips.add(Component.literal("§7下一阶：§e" + nextThreshold + "§7分 奖励 §e" + witcherseal.getRankReward(rank + 1) + "§7枚钻石爬爬币"));
        } else if (rank >= 7) {
            tooltips.add(Component.literal("§6已达最高等阶！"));
        }

        EntityType<?> target = witcherseal.getCurrentTarget(stack);
        // A stack with no current target returns null, and the target line is then skipped. The
        // entity name is translated on the client through its description id.
        if (target != null) {
            tooltips.add(Component.literal("§b当前猎物：§e").append(Component.translatable(target.getDescriptionId())));
        }
        tooltips.add(Component.literal("§6猎物标记§7：击杀赏金目标获得赏金分数，不同猎物赏金不等"));
        // The bonus damage comes from witcherseal.getRangedBonusDamage for this stack and is
        // inserted into the text.
        tooltips.add(Component.literal("§6远程追击§7：远程伤害附加§c+" + bonusDmg + "§7点追击伤害（受猎人等阶影响）"));

        if (awakened) {
            tooltips.add(Component.literal("§d悬赏掉落§7：击杀赏金目标时必定掉落 §b2-3个铁爬爬币"));
            tooltips.add(Component.literal("§d猎人本能§7：获得10点穿甲"));
        } else {
            tooltips.add(Component.literal("§6悬赏掉落§7：击杀赏金目标时必定掉落 §f1-2个铜爬爬币"));
            tooltips.add(Component.literal("§7猎人本能：获得10点穿甲属性"));
        }
    }

    public static void appendCultivatorSeal(ItemStack stack, List<Component> tooltips) {
        int value = CultivatorSeal.getCultivationValue(stack);
        boolean awakened = CultivatorSeal.isAwakened(stack);
        // The slot count is derived here from the cultivation value rather than read from the
        // stack, by counting each milestone the value has reached.
        int slots = 0;
        int[] milestones = {1, 5, 10, 15, 20, 30, 40};
        // For example, value 12 meets 1, 5 and 10, giving 3 slots. Value 0 gives none, and any
        // value of 40 or more unlocks all 7, matching the fixed "/7" in the text.
        for (int m : milestones) {
            if (value >= m) slots++;
        }

        tooltips.add(Component.literal("§d封印容量：§5" + SealCapacityUtil.getCapacity(stack) + "§d/§51000"));
        tooltips.add(Component.literal("§b耕种值：§e" + value + " §7（已解锁 §e" + slots + "§7/§e7§7 个槽位）"));
        tooltips.add(Component.literal("§6春种秋收§7：拾取收获物增加1点耕种值（每种作物仅首次有效）"));
        tooltips.add(Component.literal("§6田园扩展§7：耕种值达到 §e1/5/10/15/20/30/40§7 各解锁1个作物槽位"));

        if (awakened) {
            tooltips.add(Component.literal("§d大地馈赠§7：觉醒时额外 +20 耕种值"));
            tooltips.add(Component.literal("§d破土之力§7：耕种值 > 50 时获得 1 点受击倍率"));
        } else {
            tooltips.add(Component.literal("§7大地馈赠：觉醒时额外 +20 耕种值"));
            tooltips.add(Component.literal("§7破土之力：耕种值 > 50 时获得 1 点受击倍率"));
        }
    }
}
