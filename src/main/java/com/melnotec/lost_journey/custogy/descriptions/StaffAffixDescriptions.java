/*
 * Turns a staff affix enum value into tooltip text: a fixed description per constant, optionally
 * prefixed with a color chosen by the affix's rarity. The colored form builds on the plain form,
 * and both answer null with an unknown-affix placeholder.
 */
package com.melnotec.lost_journey.custogy.descriptions;

import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.StaffAffix;

/**
 * 灵能杖 StaffAffix 的描述管理器（集中管理）
 */
public final class StaffAffixDescriptions {

    private StaffAffixDescriptions() {}

    public static String getAffixDisplay(StaffAffix affix) {
        if (affix == null) return "§7未知词条";
        // Rarity 1 is shown gray; any other rarity value gets aqua.
        String color = affix.rarity == 1 ? "§7" : "§b";
        return color + getAffixPlainText(affix);
    }

    public static String getAffixPlainText(StaffAffix affix) {
        if (affix == null) return "未知词条";
        // Null is handled above because switching on null throws NullPointerException; the switch
        // expression has no default, so each StaffAffix constant needs a case here or this no
        // longer compiles.
        return switch (affix) {
            case MINION_HEALTH_BONUS -> "召唤的生物获得25%额外生命";
            case SPEED_BOOST -> "召唤的生物获得1级速度，持续20秒";
            case ARMOR_PENETRATION -> "召唤的生物获得3点穿甲属性";
            case SUMMON_ZOMBIES -> "召唤4只僵尸";
            case SUMMON_BOW_SKELETONS -> "召唤2只弓骷髅";
            case SUMMON_BARREL_ZOMBIE -> "召唤2只木桶僵尸";
            case SUMMON_ZOMBIE_BRUISER -> "召唤1只健壮僵尸，其获得+15%最大生命值";
            case SUMMON_NIGHTMARE_STALKER -> "召唤1只梦魇寻踪兽，获得灵能强度/10攻击力";
            case HEALTH_BONUS_2 -> "召唤物获得60%最大生命值加成";
            case BARREL_ZOMBIE_BUFF -> "木桶僵尸获得+45%最大生命值，+15%攻击力";
            case SUMMON_THELURKER -> "召唤1只伏从魔";
        };
    }
}
