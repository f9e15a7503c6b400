/*
 * Lists staff affixes, each with a stable integer id used for storage and a rarity of 1 or 2 used
 * for random draws. fromId maps stored ids back to constants, and random picks evenly among the
 * constants of one rarity.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 法杖词条
 */
public enum StaffAffix {
    // ========== 普通词条 (rarity=1) ==========
    MINION_HEALTH_BONUS(0, 1),     // 仆从生命值增加
    SPEED_BOOST(1, 1),             // 仆从速度更快
    ARMOR_PENETRATION(2, 1),       // 穿甲
    SUMMON_ZOMBIES(3, 1),          // 获得僵尸
    SUMMON_BOW_SKELETONS(4, 1),    // 获得弓手骷髅
    SUMMON_BARREL_ZOMBIE(5, 1),      // 获得炸弹僵尸

    // ========== 稀有词条 (rarity=2) ==========
    SUMMON_ZOMBIE_BRUISER(6, 2),     // 获得僵尸近战手
    SUMMON_NIGHTMARE_STALKER(7, 2),  // 获得梦魇潜伏者
    HEALTH_BONUS_2(8, 2),
    BARREL_ZOMBIE_BUFF(9, 2),
    SUMMON_THELURKER(10, 2);

    private final int id;
    public final int rarity; // 1: Common, 2: Rare

    StaffAffix(int id, int rarity) {
        this.id = id;
        this.rarity = rarity;
    }

    public int getId() { return id; }

    /**
     * Cached once, so lookups and draws don't copy the array from values() on each call.
     */
    private static final StaffAffix[] VALUES = values();
    private static final Random RANDOM = new Random();

    public static StaffAffix fromId(int id) {
        for (StaffAffix affix : VALUES) {
            if (affix.id == id) {
                return affix;
            }
        }
        // Unknown ids fall back to this constant, so this method never returns null.
        return SUMMON_ZOMBIES;
    }

    /**
     * 随机生成一个指定稀有度的词条
     * @param rarity 1=普通, 2=稀有
     */
    public static StaffAffix random(int rarity) {
        List<StaffAffix> candidates = new ArrayList<>();
        for (StaffAffix affix : VALUES) {
            if (affix.rarity == rarity) {
                candidates.add(affix);
            }
        }
        if (candidates.isEmpty()) {
            // A rarity with no constants, such as 3, draws from all eleven constants instead.
            return VALUES[RANDOM.nextInt(VALUES.length)];
        }
        // The draw is even over the matching constants: rarity 1 gives each of its six a
        // one-in-six chance.
        return candidates.get(RANDOM.nextInt(candidates.size()));
    }
}
