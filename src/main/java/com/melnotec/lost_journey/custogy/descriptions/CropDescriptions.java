/*
 * Adds lines to item tooltips. For any non-empty stack that ModCompat gives a food quality of at
 * least 1, it appends a colored quality line. It then looks up the item's registry id and, for a
 * fixed set of crop ids, appends one or two farmer-effect lines whose numbers depend on the
 * quality tier. The event handler is the only entry point, and each private describe method only
 * maps the tier to a number and splices it into a literal Component, with no shared state. Listed
 * items get the quality line plus their effect lines, and any other item with a quality gets only
 * the quality line.
 */
package com.melnotec.lost_journey.custogy.descriptions;

import com.melnotec.lost_journey.library.compat.ModCompat;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * 农作物描述添加器
 *
 * 功能：
 * 1. 监听物品悬浮窗事件，为带品质的物品添加品质行
 * 2. 对已知农作物按品质追加耕种家效果描述
 */
@EventBusSubscriber(modid = "lost_journey")
public final class CropDescriptions {

    /**
     * Private so the class is never instantiated; the class-level subscriber annotation registers
     * the static handler without needing an instance.
     */
    private CropDescriptions() {
    }

    /**
     * Registered through the class annotation for mod id lost_journey, which works with static
     * handler methods. Lines are appended to the existing tooltip list, so they appear after
     * whatever was already in it.
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Empty stacks have no item to describe, so they stop before the quality lookup.
        if (stack.isEmpty()) return;

        // 品质信息，若有则添加品质行
        int quality = ModCompat.getFoodQuality(stack);
        // Returning here skips both the quality line and any crop line, so a tier of zero or below
        // leaves the tooltip untouched.
        if (quality < 1) return; // 无品质，不添加描述

        // Registry key rendered as namespace:path, e.g. minecraft:apple; the switch below compares
        // exact strings, so an id with any other namespace or path falls to the default branch.
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        List<Component> tooltip = event.getToolTip();

        // 添加品质行（格式：✧ 品质: 名称）
        String qualityColor = ModCompat.getQualityColor(quality);
        String qualityName = ModCompat.getQualityName(quality);
        // The color string is prepended with no separator, and this line is added before any crop
        // line, so the tier is always the first of this handler's lines.
        tooltip.add(Component.literal(qualityColor + "✧ 品质: " + qualityName));

        // 根据物品与品质追加描述
        switch (itemId) {
            // Every case passes the tier unchanged and no describe method re-checks it, so a tier
            // above 3 reaches them and falls into their default branch.
            case "minecraft:apple" -> describeApple(tooltip, quality);
            case "kaleidoscope_orchard:orange" -> describeOrange(tooltip, quality);
            case "kaleidoscope_orchard:blueberry" -> describeBlueberry(tooltip, quality);
            case "kaleidoscope_orchard:strawberry" -> describeStrawberry(tooltip, quality);
            case "kaleidoscope_orchard:lemon" -> describeLemon(tooltip, quality);
            case "kaleidoscope_orchard:kiwi" -> describeKiwi(tooltip, quality);
            case "minecraft:melon_slice" -> describeMelonSlice(tooltip, quality);
            case "kaleidoscope_cookery:rice_panicle" -> describeRicePanicle(tooltip, quality);
            case "kaleidoscope_cookery:lettuce" -> describeLettuce(tooltip, quality);
            case "kaleidoscope_nether:crimson_fruit" -> describeCrimsonFruit(tooltip, quality);
            case "kaleidoscope_cookery:tomato" -> describeTomato(tooltip, quality);
            case "minecraft:wheat" -> describeWheat(tooltip, quality);
            case "minecraft:carrot" -> describeCarrot(tooltip, quality);
            case "minecraft:potato" -> describePotato(tooltip, quality);
            case "minecraft:beetroot" -> describeBeetroot(tooltip, quality);
            case "minecraft:pumpkin" -> describePumpkin(tooltip, quality);
            case "minecraft:sweet_berries" -> describeSweetBerries(tooltip, quality);
            case "minecraft:glow_berries" -> describeGlowBerries(tooltip, quality);
            case "minecraft:kelp" -> describeKelp(tooltip, quality);
            case "kaleidoscope_cookery:green_chili" -> describeGreenChili(tooltip, quality);
            case "kaleidoscope_cookery:red_chili" -> describeRedChili(tooltip, quality);
            case "lost_journey:super_frozen_watermelon" -> describeSuperFrozenWatermelon(tooltip, quality);
            // Items with a quality that are not listed still keep the quality line added above.
            default -> {
                // 未知物品，只显示品质，无额外描述
            }
        }
    }

    // ========== 各农作物描述方法 ==========

    /**
     * 苹果 - 耕种家被动：清香 + 结束后恢复全部生命值
     * 星级效果：1星120秒，2星100秒，3星90秒
     */
    private static void describeApple(List<Component> tooltip, int quality) {
        // Higher tier gives a shorter duration: 1 gives 120, 2 gives 100, 3 gives 90; any other
        // tier shows 0 seconds.
        int seconds = switch (quality) {
            case 1 -> 120;
            case 2 -> 100;
            case 3 -> 90;
            default -> 0;
        };
        // §a, §f and §6 are Minecraft legacy formatting codes for green, white and gold; each tier
        // value is wrapped in gold and the text switches back to white right after it.
        tooltip.add(Component.literal("§a耕种家§f：受到攻击时获得清香（§6" + seconds + "§f秒），结束后恢复全部生命值，已有时不重复触发"));
    }

    /**
     * 橙子 - 耕种家被动：伤害吸收
     * 星级效果：1星+5，2星+10，3星+20
     */
    private static void describeOrange(List<Component> tooltip, int quality) {
        int bonus = switch (quality) {
            case 1 -> 5;
            case 2 -> 10;
            case 3 -> 20;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：获得清香时额外获得§6+" + bonus + "§f伤害吸收"));
    }

    /**
     * 蓝莓 - 耕种家被动：减少清香时间
     * 星级效果：1星-8，2星-16，3星-24
     */
    private static void describeBlueberry(List<Component> tooltip, int quality) {
        int reduceSec = switch (quality) {
            case 1 -> 8;
            case 2 -> 16;
            case 3 -> 24;
            default -> 0;
        };
        // The 10-second cooldown is fixed text and does not change with tier.
        tooltip.add(Component.literal("§a耕种家§f：获得移速或跳跃提升时减少清香§6" + reduceSec + "§f秒，冷却10秒"));
    }

    /**
     * 草莓 - 耕种家被动：攻击力提升
     * 星级效果：1星+4，2星+10，3星+18
     */
    private static void describeStrawberry(List<Component> tooltip, int quality) {
        int bonus = switch (quality) {
            case 1 -> 4;
            case 2 -> 10;
            case 3 -> 18;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：拥有清香时获得§6+" + bonus + "§f攻击力"));
    }

    /**
     * 柠檬 - 耕种家被动：穿甲提升
     * 星级效果：1星+2，2星+6，3星+12
     */
    private static void describeLemon(List<Component> tooltip, int quality) {
        // Tier 2 gives +6, which the line shows as a gold +6 before the white text.
        int bonus = switch (quality) {
            case 1 -> 2;
            case 2 -> 6;
            case 3 -> 12;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：拥有清香时获得§6+" + bonus + "§f穿甲"));
    }

    /**
     * 奇异果 - 耕种家被动：受击倍率 + 生命值
     * 星级效果：+1受击倍率，生命值1星+1，2星+5，3星+10
     */
    private static void describeKiwi(List<Component> tooltip, int quality) {
        int health = switch (quality) {
            case 1 -> 1;
            case 2 -> 5;
            case 3 -> 10;
            default -> 0;
        };
        // Only the health figure follows the tier; the +1 hit multiplier is the same at every
        // tier.
        tooltip.add(Component.literal("§a耕种家§f：拥有清香时获得+1受击倍率和§6+" + health + "§f最大生命值"));
    }

    /**
     * 西瓜 - 耕种家被动：减少火焰燃烧时间
     * 星级效果：1星-10%，2星-20%，3星-30%
     */
    private static void describeMelonSlice(List<Component> tooltip, int quality) {
        int pct = switch (quality) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            default -> 0;
        };
        // The percent sign sits inside the gold span, so tier 3 shows a gold 30% followed by white
        // text.
        tooltip.add(Component.literal("§a耕种家§f：减少自身§6" + pct + "%§f火焰燃烧时间"));
    }

    /**
     * 稻穗 - 耕种家被动：耕种值加成
     * 星级效果：1星+3，2星+6，3星+14
     */
    private static void describeRicePanicle(List<Component> tooltip, int quality) {
        int bonus = switch (quality) {
            case 1 -> 3;
            case 2 -> 6;
            case 3 -> 14;
            default -> 0;
        };
        // Tier 3 gives 14, more than double tier 2's 6.
        tooltip.add(Component.literal("§a耕种家§f：佩戴时增加§6+" + bonus + "§f耕种值"));
    }

    /**
     * 生菜 - 耕种家被动：受击加速
     * 星级效果：1星+0.02移速，2星+0.04移速，3星+0.06移速，持续3秒，冷却5秒
     */
    private static void describeLettuce(List<Component> tooltip, int quality) {
        // Held as a double, so concatenation uses Double.toString: tier 1 prints 0.02, and the
        // default prints 0.0, not 0.00.
        double baseSpeed = switch (quality) {
            case 1 -> 0.02;
            case 2 -> 0.04;
            case 3 -> 0.06;
            default -> 0.00;
        };
        tooltip.add(Component.literal("§a耕种家§f：受到攻击时获得额外移速§6" + baseSpeed + "§f，持续3秒，冷却5秒"));
    }

    /**
     * 绯红果 - 耕种家被动：削减目标火焰抗性
     * 星级效果：1星-3秒，2星-6秒，3星-12秒
     */
    private static void describeCrimsonFruit(List<Component> tooltip, int quality) {
        int reduceSec = switch (quality) {
            case 1 -> 3;
            case 2 -> 6;
            case 3 -> 12;
            default -> 0;
        };
        // Tier 1 gives 3 seconds, and each higher tier doubles the previous value.
        tooltip.add(Component.literal("§a耕种家§f：攻击时减少目标§6" + reduceSec + "§f秒火焰抗性持续时间"));
    }

    /**
     * 番茄 - 耕种家被动：缓慢攻击者 + 生命值
     * 星级效果：1星+2生命，2星+6生命，3星+15生命
     */
    private static void describeTomato(List<Component> tooltip, int quality) {
        int health = switch (quality) {
            case 1 -> 2;
            case 2 -> 6;
            case 3 -> 15;
            default -> 0;
        };
        // The 6-second slow is fixed text; only the health bonus follows the tier, as 2, 6 or 15.
        tooltip.add(Component.literal("§a耕种家§f：受击时使攻击者缓慢6秒，并增加§6+" + health + "§f最大生命值"));
    }

    /**
     * 小麦 - 耕种家被动：生命值加成
     * 星级效果：1星5%，2星10%，3星15%
     */
    private static void describeWheat(List<Component> tooltip, int quality) {
        int pct = switch (quality) {
            case 1 -> 5;
            case 2 -> 10;
            case 3 -> 15;
            default -> 0;
        };
        // Tier 2 shows 10%, with the percent sign inside the gold span.
        tooltip.add(Component.literal("§a耕种家§f：佩戴时增加§6" + pct + "%§f最大生命值"));
    }

    /**
     * 胡萝卜 - 耕种家被动：夜视 + 移速
     * 星级效果：1星夜视+5%移速，2星夜视+9%移速，3星夜视+13%移速
     */
    private static void describeCarrot(List<Component> tooltip, int quality) {
        int pct = switch (quality) {
            case 1 -> 5;
            case 2 -> 9;
            case 3 -> 13;
            default -> 0;
        };
        // Night vision is named at every tier; only the speed percent changes, as 5, 9 or 13.
        tooltip.add(Component.literal("§a耕种家§f：佩戴时获得夜视和§6" + pct + "%§f移动速度"));
    }

    /**
     * 土豆 - 耕种家被动：耕种值加成
     * 星级效果：1星0.6b，2星1.2b，3星2.4b
     */
    private static void describePotato(List<Component> tooltip, int quality) {
        double rate = switch (quality) {
            case 1 -> 0.6;
            case 2 -> 1.2;
            case 3 -> 2.4;
            default -> 0.0;
        };
        // Tier 2 prints 1.2 followed by a literal b after the white code; the b is plain text, not
        // a formatting code.
        tooltip.add(Component.literal("§a耕种家§f：获得耕种值§6" + rate + "§fb倍最大生命值"));
    }

    /**
     * 甜菜根 - 耕种家被动：按受击倍率获得护甲
     * 星级效果：1星×3，2星×5，3星×8
     */
    private static void describeBeetroot(List<Component> tooltip, int quality) {
        // The multiplier appears only as text, e.g. tier 3 shows ×8.
        int mult = switch (quality) {
            case 1 -> 3;
            case 2 -> 5;
            case 3 -> 8;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：获得受击倍率×§6" + mult + "§f护甲，"));
    }

    /**
     * 南瓜 - 耕种家被动：吸血 + 攻击力
     * 星级效果：生命>50%时攻击力+7 / +9 / +12，≤50%时吸血15%
     */
    private static void describePumpkin(List<Component> tooltip, int quality) {
        // The switch is an expression added to a fixed base of 4, so tiers 1, 2 and 3 show 7, 9
        // and 12 attack, and any other tier shows 4 rather than 0.
        int attackBonus = 4 + switch (quality) {
            case 1 -> 3;
            case 2 -> 5;
            case 3 -> 8;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：生命>50%获得§6" + attackBonus + "§f攻击力，≤50%获得§615%§f吸血"));
        // This second line has no tier value and is added every time, so a pumpkin always gets two
        // lines under the quality line.
        tooltip.add(Component.literal("§f耕种值>15时吸血翻倍"));
    }

    /**
     * 甜浆果 - 耕种家被动：恢复速率 + 耕种值加成
     * 星级效果：恢复速率+10%/20%/40%，耕种值>12时额外+10%
     */
    private static void describeSweetBerries(List<Component> tooltip, int quality) {
        int regenBonus = switch (quality) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 40;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：佩戴时增加§6" + regenBonus + "%§f恢复速率"));
        // Added every time after the first line, so sweet berries always show two lines; the extra
        // 10% does not change with tier.
        tooltip.add(Component.literal("§f耕种值>12时额外+10%"));
    }

    /**
     * 荧光浆果 - 耕种家被动：发光
     * 星级效果：施加15/20/25秒发光，击杀发光生物恢复18生命值
     */
    private static void describeGlowBerries(List<Component> tooltip, int quality) {
        int glowDuration = switch (quality) {
            case 1 -> 15;
            case 2 -> 20;
            case 3 -> 25;
            // Unlike the other describe methods, the fallback here is 10 seconds, not 0.
            default -> 10;
        };
        tooltip.add(Component.literal("§a耕种家§f：攻击时对目标施加§6" + glowDuration + "§f秒发光"));
        // The 18 health figure is fixed at every tier.
        tooltip.add(Component.literal("§f耕种值>15：击杀发光生物恢复§618§f生命值"));
    }

    /**
     * 海带 - 耕种家被动：游泳速度
     * 星级效果：1星+10%，2星+20%，3星+50%
     */
    private static void describeKelp(List<Component> tooltip, int quality) {
        int pct = switch (quality) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 50;
            default -> 0;
        };
        tooltip.add(Component.literal("§a耕种家§f：佩戴时增加§6" + pct + "%§f游泳速度"));
    }

    /**
     * 青辣椒 - 提供穿甲，同时佩戴红辣椒额外获得等额护甲
     * 星级效果：1星+3，2星+7，3星+14
     */
    private static void describeGreenChili(List<Component> tooltip, int quality) {
        int pen = switch (quality) {
            case 1 -> 3;
            case 2 -> 7;
            case 3 -> 14;
            default -> 0;
        };
        // A single value fills the line: tier 2 gives +7 penetration, and the text says the armor
        // gained with red chili is the same amount.
        tooltip.add(Component.literal("§a耕种家§f：提供§6+" + pen + "§f穿甲，同时佩戴红辣椒额外获得等额护甲"));
    }

    /**
     * 红辣椒 - 提供穿甲，同时佩戴青辣椒额外获得护甲
     * 星级效果：1星2%，2星5%，3星10%
     */
    private static void describeRedChili(List<Component> tooltip, int quality) {
        int pct = switch (quality) {
            case 1 -> 2;
            case 2 -> 5;
            case 3 -> 10;
            default -> 0;
        };
        // pct is spliced in twice, so penetration and the extra armor always show the same
        // percentage, e.g. 5% and 5% at tier 2.
        tooltip.add(Component.literal("§a耕种家§f：提供§6" + pct + "%§f穿甲，同时佩戴青辣椒额外获得§6" + pct + "%§f护甲"));
    }

    /**
     * 超冷冻西瓜 - 耕种家被动：冰冻伤害减免
     * 星级效果：1星20%，2星30%，3星40%
     */
    private static void describeSuperFrozenWatermelon(List<Component> tooltip, int quality) {
        int pct = switch (quality) {
            case 1 -> 20;
            case 2 -> 30;
            case 3 -> 40;
            default -> 0;
        };
        // Reached only for the lost_journey id; tier 1 gives 20% and each higher tier adds 10
        // points.
        tooltip.add(Component.literal("§a耕种家§f：减免§6" + pct + "%§f冰冻伤害"));
    }
}
