/*
 * Keeps a fixed table of building definitions and a display tree, and answers lookups for
 * descriptions, level caps and upgrade costs. Every query starts from get, which scans ALL by id,
 * so an unknown id gives null or 0 from each query method. getEffectiveMaxLevel caps the two
 * parent templates by the town core level. It caps any building whose prerequisites name a parent
 * template by that parent's level in the caller's map, and findParentTemplate finds that parent.
 * Costs are indexed by distance from startLevel, and a check at class load warns when a definition
 * has more costs than upgrade steps.
 */
package com.melnotec.lost_journey.home.city;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * 城市建筑注册表 + 父模板系统。
 * <p>
 * 父模板升级消耗固定繁荣度表，子建筑的最大等级受父模板等级限制。
 */
public class BuildingRegistry {

    /**
     * Used only by the class-load check at the end of the class.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    // ===== 数据类 =====

    public record UpgradeCost(int prosperity) {}

    /**
     * The costs entry at index i is the price of going from level startLevel+i to startLevel+i+1,
     * so a def needs maxLevel-startLevel entries; town_center (1 to 10) has 9. Only the keys of
     * prerequisites are read in this class, to find the parent template.
     */
    public record BuildingDef(
            String id, String name, int startLevel, int maxLevel,
            List<String> descriptions, Map<String, Integer> prerequisites,
            List<UpgradeCost> costs
    ) {
        /**
         * Clamps the offset from startLevel into the description list: a level below startLevel
         * gives the first line and a level past the end gives the last, so a one-line def such as
         * town_center shows the same text at every level.
         */
        public String getDescription(int level) {
            int idx = level - startLevel;
            if (idx < 0) idx = 0;
            // For example, golem_factory (startLevel 0, two lines) at level 5 gives idx 5, which
            // is past the end, so the second line is returned; an empty list would make this
            // get(-1) and throw IndexOutOfBoundsException.
            if (idx >= descriptions.size()) return descriptions.get(descriptions.size() - 1);
            return descriptions.get(idx);
        }
    }

    /**
     * One node of TEMPLATE_TREE. buildingId is matched against ids in ALL, displayName carries §
     * colour codes, and a leaf has an empty children list.
     */
    public record TemplateNode(String displayName, String buildingId, List<TemplateNode> children) {}

    // ===== 父模板常量 =====

    /** 父模板ID集合 */
    public static final Set<String> PARENT_TEMPLATES = Set.of("economic_template", "defense_template");

    /** 父模板共用升级费用（10级，level 1→2 ... level 9→10） */
    private static final List<UpgradeCost> PARENT_COSTS = List.of(
        new UpgradeCost(5),     // 1→2
        new UpgradeCost(20),    // 2→3
        new UpgradeCost(50),    // 3→4
        new UpgradeCost(80),    // 4→5
        new UpgradeCost(130),   // 5→6
        new UpgradeCost(170),   // 6→7
        new UpgradeCost(250),   // 7→8
        new UpgradeCost(320),   // 8→9
        new UpgradeCost(350)    // 9→10
    );

    // ===== 建筑定义 =====

    public static final List<BuildingDef> ALL = List.of(
        // ---- 核心与父模板 ----
        new BuildingDef("town_center", "城镇中心", 1, 10,
                List.of("§e你的城镇的核心，升级它来解锁更多建筑"),
                Map.of(), List.of(
                    new UpgradeCost(3), new UpgradeCost(10), new UpgradeCost(25),
                    new UpgradeCost(45), new UpgradeCost(100),
                    new UpgradeCost(400), new UpgradeCost(700), new UpgradeCost(1500), new UpgradeCost(2500))),

        new BuildingDef("economic_template", "经济模板", 1, 10,
                List.of("§e繁荣度经济中枢，升级解锁更高级的补给改造"),
                Map.of("town_center", 1), PARENT_COSTS),

        new BuildingDef("defense_template", "功能模板", 1, 10,
                List.of("§b城镇功能中枢，升级解锁更高级的功能改造"),
                Map.of("town_center", 1), PARENT_COSTS),

        // ---- 功能模板 (defense_template) ----
        new BuildingDef("golem_factory", "傀儡工厂", 0, 2,
                List.of("§b袭击开始时在城镇中心召唤 §b1 §b个铁傀儡", "§b袭击开始时在城镇中心召唤 §b2 §b个铁傀儡"),
                Map.of("defense_template", 1),
                List.of(new UpgradeCost(10), new UpgradeCost(30))),

        new BuildingDef("seal_amplification", "封印增幅", 0, 4,
                List.of("§b每级增加 1 个封印物饰品槽位（仅限对应玩家）"),
                Map.of("defense_template", 1),
                List.of(new UpgradeCost(10), new UpgradeCost(30), new UpgradeCost(60), new UpgradeCost(300))),

        new BuildingDef("joint_operations", "联合作战", 0, 1,
                List.of("§b袭击时向全服发送求救信号，点击坐标可传送支援"),
                Map.of("defense_template", 3),
                List.of(new UpgradeCost(200))),

        new BuildingDef("war_sustenance", "以战养战", 0, 4,
                List.of(
                    "§b每胜利一场袭击，获得 §610 §b点繁荣度",
                    "§b每胜利一场袭击，获得 §620 §b点繁荣度",
                    "§b每胜利一场袭击，获得 §640 §b点繁荣度",
                    "§b每胜利一场袭击，获得 §6100 §b点繁荣度"
                ),
                Map.of("defense_template", 3),
                List.of(new UpgradeCost(15), new UpgradeCost(40), new UpgradeCost(100), new UpgradeCost(300))),

        // ---- 经济模板 (economic_template) ----
        new BuildingDef("clay_guild", "粘土补给站", 0, 3,
                List.of(
                    "§e袭击成功后获得 §f30 §e个粘土球存入战利品箱",
                    "§e袭击成功后获得 §f50 §e个粘土球存入战利品箱",
                    "§e袭击成功后获得 §f100 §e个粘土球存入战利品箱"
                ),
                Map.of("economic_template", 2),
                List.of(new UpgradeCost(10), new UpgradeCost(20), new UpgradeCost(50))),

        new BuildingDef("emerald_guild", "绿宝石补给站", 0, 4,
                List.of(
                    "§e袭击胜利时获得 §a20 §e个绿宝石存入战利品箱",
                    "§e袭击胜利时获得 §a40 §e个绿宝石存入战利品箱",
                    "§e袭击胜利时获得 §a60 §e个绿宝石存入战利品箱",
                    "§e袭击胜利时获得 §a100 §e个绿宝石存入战利品箱"
                ),
                Map.of("economic_template", 3),
                List.of(new UpgradeCost(10), new UpgradeCost(30), new UpgradeCost(50), new UpgradeCost(300))),

        new BuildingDef("wealth_supply", "财富补给", 0, 7,
                List.of(
                    "§e每场袭击胜利后，获得 §61 §e个金爬爬币存入战利品箱",
                    "§e每场袭击胜利后，获得 §63 §e个金爬爬币存入战利品箱",
                    "§e每场袭击胜利后，获得 §68 §e个金爬爬币存入战利品箱",
                    "§e每场袭击胜利后，获得 §615 §e个金爬爬币存入战利品箱",
                    "§e每场袭击胜利后，获得 §630 §e个金爬爬币存入战利品箱",
                    "§e每场袭击胜利后，获得 §650 §e个金爬爬币存入战利品箱",
                    "§e每场袭击胜利后，获得 §6100 §e个金爬爬币存入战利品箱"
                ),
                Map.of("economic_template", 2),
                List.of(new UpgradeCost(10), new UpgradeCost(25), new UpgradeCost(50),
                         new UpgradeCost(100), new UpgradeCost(200), new UpgradeCost(350), new UpgradeCost(500))),

        new BuildingDef("gunpowder_supply", "火药补给站", 0, 6,
                List.of(
                    "§e每场袭击胜利后，获得 §710 §e个火药存入战利品箱",
                    "§e每场袭击胜利后，获得 §720 §e个火药存入战利品箱",
                    "§e每场袭击胜利后，获得 §735 §e个火药存入战利品箱",
                    "§e每场袭击胜利后，获得 §755 §e个火药存入战利品箱",
                    "§e每场袭击胜利后，获得 §785 §e个火药存入战利品箱",
                    "§e每场袭击胜利后，获得 §7128 §e个火药存入战利品箱"
                ),
                Map.of("economic_template", 2),
                List.of(new UpgradeCost(10), new UpgradeCost(20), new UpgradeCost(40),
                         new UpgradeCost(80), new UpgradeCost(150), new UpgradeCost(250))),

        new BuildingDef("steel_supply", "钢铁生产", 0, 5,
                List.of(
                    "§e每场袭击胜利后，获得 §725 §e个铁块存入战利品箱",
                    "§e每场袭击胜利后，获得 §755 §e个铁块存入战利品箱",
                    "§e每场袭击胜利后，获得 §785 §e个铁块存入战利品箱",
                    "§e每场袭击胜利后，获得 §7128 §e个铁块存入战利品箱",
                    "§e每场袭击胜利后，获得 §7192 §e个铁块存入战利品箱"
                ),
                Map.of("economic_template", 2),
                List.of(new UpgradeCost(5), new UpgradeCost(10), new UpgradeCost(20),
                         new UpgradeCost(35), new UpgradeCost(60))),

        new BuildingDef("food_supply", "粮草补给", 0, 6,
                List.of(
                    "§e每场袭击胜利后，获得 §632 §e个面包存入战利品箱",
                    "§e每场袭击胜利后，获得 §664 §e个面包存入战利品箱",
                    "§e每场袭击胜利后，获得 §696 §e个面包存入战利品箱",
                    "§e每场袭击胜利后，获得 §6128 §e个面包存入战利品箱",
                    "§e每场袭击胜利后，获得 §6192 §e个面包存入战利品箱",
                    "§e每场袭击胜利后，获得 §6256 §e个面包存入战利品箱"
                ),
                Map.of("economic_template", 1),
                List.of(new UpgradeCost(1), new UpgradeCost(6), new UpgradeCost(15),
                         new UpgradeCost(30), new UpgradeCost(55), new UpgradeCost(80))),

        new BuildingDef("gift_supply", "赐福补给", 0, 2,
                List.of(
                    "§d每场袭击胜利后随机获得 §b1 §d个赐福石存入战利品箱",
                    "§d每场袭击胜利后随机获得 §b2 §d个赐福石存入战利品箱"
                ),
                Map.of("economic_template", 2),
                List.of(new UpgradeCost(20), new UpgradeCost(150))),

        new BuildingDef("necromancer_orb_supply", "亡灵宝珠", 0, 3,
                List.of(
                    "§5每场袭击胜利后获得 §f1 §5个亡灵宝珠",
                    "§5每场袭击胜利后获得 §f2 §5个亡灵宝珠",
                    "§5每场袭击胜利后获得 §f2 §5个亡灵宝珠和 §f2 §5个强化亡灵宝珠"
                ),
                Map.of("economic_template", 1),
                List.of(new UpgradeCost(10), new UpgradeCost(50), new UpgradeCost(200)))
    );

    // ===== 主建筑树 =====

    public static final List<TemplateNode> TEMPLATE_TREE = List.of(
            new TemplateNode("§e核心模板", "town_center", List.of(
                    new TemplateNode("§6经济模板", "economic_template", List.of(
                            new TemplateNode("§e子模版-绿宝石补给", "emerald_guild", List.of()),
                            new TemplateNode("§e子模版-粘土补给", "clay_guild", List.of()),
                            new TemplateNode("§6子模版-财富补给", "wealth_supply", List.of()),
                            new TemplateNode("§7子模版-火药补给", "gunpowder_supply", List.of()),
                            new TemplateNode("§7子模版-钢铁生产", "steel_supply", List.of()),
                            new TemplateNode("§6子模版-粮草补给", "food_supply", List.of()),
                            new TemplateNode("§d子模版-赐福补给", "gift_supply", List.of()),
                            new TemplateNode("§5子模版-亡灵宝珠", "necromancer_orb_supply", List.of())
                    )),
                    new TemplateNode("§b功能模板", "defense_template", List.of(
                            new TemplateNode("§b子模版-傀儡生产", "golem_factory", List.of()),
                            new TemplateNode("§b子模版-封印增幅", "seal_amplification", List.of()),
                            new TemplateNode("§b子模版-联合作战", "joint_operations", List.of()),
                            new TemplateNode("§b子模版-以战养战", "war_sustenance", List.of())
                    ))
            ))
    );

    // ===== 查询方法 =====

    public static BuildingDef get(String id) {
        // The first match wins, so a repeated id would hide later definitions; a null id matches
        // nothing, because equals(null) is false, and yields null.
        for (BuildingDef b : ALL) if (b.id.equals(id)) return b;
        return null;
    }

    public static int calcProsperityCost(UpgradeCost cost) {
        // A null cost throws NullPointerException. getUpgradeCost returns null for an unknown id,
        // a level below startLevel or an empty cost list, so its result must be checked before it
        // is passed here.
        return cost.prosperity();
    }

    /** 是否为父模板 */
    public static boolean isParentTemplate(String id) {
        // A set from Set.of throws NullPointerException when contains is given null, so pass a
        // non-null id; the methods below call get first and return early on an unknown id.
        return PARENT_TEMPLATES.contains(id);
    }

    /**
     * 获取建筑的有效最大等级（父模板同步逻辑）。
     * - 父模板自身: min(own.maxLevel, coreLevel)
     * - 子模板: min(own.maxLevel, parentLevel)
     * - 城镇中心: 自身 maxLevel
     */
    public static int getEffectiveMaxLevel(String buildingId, int coreLevel, Map<String, Integer> levels) {
        BuildingDef def = get(buildingId);
        // An unknown building reports a cap of 0.
        if (def == null) return 0;

        // Parents ignore levels; for example, economic_template with coreLevel 4 gets min(10, 4) =
        // 4.
        if (isParentTemplate(buildingId)) {
            // 父模板: 不能超过核心等级
            return Math.min(def.maxLevel(), coreLevel);
        }

        // 检查建筑是否属于某个父模板（通过前置条件判断）
        String parentTemplate = findParentTemplate(buildingId);
        if (parentTemplate != null) {
            // A parent missing from levels counts as 0, so its children are capped at 0 until the
            // parent has a level. For example, emerald_guild (max 4) gets 2 under
            // economic_template level 2 and 4 under level 7. The required level stored in
            // prerequisites plays no part here.
            int parentLevel = levels.getOrDefault(parentTemplate, 0);
            return Math.min(def.maxLevel(), parentLevel);
        }

        // 不属于任何父模板的建筑（如town_center）使用自身maxLevel
        return def.maxLevel();
    }

    /** 查找建筑对应的父模板ID */
    public static String findParentTemplate(String buildingId) {
        BuildingDef def = get(buildingId);
        if (def == null) return null;
        // Returns the first prerequisite key that is a parent template. Map.of has no set
        // iteration order, but every def in ALL lists at most one prerequisite, so the result is
        // fixed. town_center and the parent templates themselves have no parent prerequisite and
        // get null.
        for (String prereq : def.prerequisites().keySet()) {
            if (isParentTemplate(prereq)) return prereq;
        }
        return null;
    }

    /**
     * 获取建筑升级费用（带边界检查）。
     */
    public static UpgradeCost getUpgradeCost(String buildingId, int currentLevel) {
        BuildingDef def = get(buildingId);
        if (def == null) return null;
        // The offset from startLevel selects the cost of the next upgrade; town_center at level 1
        // gives idx 0 and a cost of 3, and steel_supply at level 0 gives 5.
        int idx = currentLevel - def.startLevel();
        // A level below startLevel has no cost and gives null.
        if (idx < 0) return null;
        List<UpgradeCost> costs = def.costs();
        if (costs.isEmpty()) return null;
        // At or past the last step the final cost is repeated instead of null. steel_supply at
        // level 5, its max, gives idx 5 ≥ size 5 and returns 60, so this method does not signal
        // that maxLevel is reached; check that with getEffectiveMaxLevel.
        if (idx >= costs.size()) return costs.get(costs.size() - 1);
        return costs.get(idx);
    }

    // ===== 初始化校验 =====

    static {
        // Must stay after the ALL declaration, because static initializers run in textual order.
        // range is the number of upgrade steps, and only surplus costs are reported; a def with
        // fewer costs than steps passes, and getUpgradeCost then repeats its last cost. Each def
        // in the table above has exactly range costs, so no warning fires.
        for (BuildingDef b : ALL) {
            int range = b.maxLevel() - b.startLevel();
            if (b.costs().size() > range) {
                LOGGER.warn("建筑 [{}] maxLevel={}, startLevel={}, 但 costs={} > 等级范围 {}，存在冗余。",
                        b.id(), b.maxLevel(), b.startLevel(), b.costs().size(), range);
            }
        }
    }
}
