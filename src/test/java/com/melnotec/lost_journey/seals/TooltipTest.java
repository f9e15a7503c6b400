/*
 * Builds fresh seal and book stacks, seeds custom data with Kit.put where needed, and checks that
 * the expected lines appear in their tooltips. tooltip renders with an empty context, no player
 * and the normal flag, and turns each line into a string that keeps its § format codes.
 */
package com.melnotec.lost_journey.seals;

import static org.junit.jupiter.api.Assertions.*;

import com.melnotec.lost_journey.TestGame;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** J3: the seals' and books' tooltips show their stored state. */
class TooltipTest {
    static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void tooltipsShowCapacityCountersAndAwakenedLines() {
        new TestGame();
        // Each of the six seals, holding capacity 640, must show the capacity line, and the
        // failure message names the seal.
        for (String seal : List.of("archivist", "smith", "berserker", "commander", "paladin", "musician")) {
            ItemStack stack = new ItemStack(Kit.item("lost_journey:" + seal + "_seal"));
            Kit.put(stack, "seal_capacity", 640);
            assertTrue(tooltip(stack).contains("§d封印容量：§5640§d/§51000"), seal);
        }
        ItemStack archivist = new ItemStack(Kit.item("lost_journey:archivist_seal"));
        assertTrue(tooltip(archivist).contains("§7古籍整理Ⅱ：古籍槽位+2"));
        // The awakened flag is stored as int 1, because put is the only setter Kit has.
        Kit.put(archivist, "archivist_awakened", 1);
        assertTrue(tooltip(archivist).contains("§d古籍整理Ⅱ§7：古籍槽位+2"));
        ItemStack smith = new ItemStack(Kit.item("lost_journey:smith_seal"));
        Kit.put(smith, "forge_level", 6);
        // containsAll requires the level line and the indented detail line to be present together.
        assertTrue(tooltip(smith).containsAll(List.of("§b神炉等级：§e6§7/§e6", "  §7神炉Ⅲ：目标每点护甲额外造成2点伤害")));
        ItemStack commander = new ItemStack(Kit.item("lost_journey:commander_seal"));
        Kit.put(commander, "war_adaptation", 9);
        // Adaptation 9 gives 5 + 9/4 = 7 under integer division, which is the 7 in the expected
        // line.
        assertTrue(tooltip(commander).contains("§6破阵之势§7：获得 §e7§7 点穿甲（随着战争适应度提高）"));

        // The books carry no stored data, so each line shows its starting values.
        Map<String, String> books = Map.of("dark_tome", "§6暗能流转§7：受到负面效果时，自动降低效果等级",
                "dragon_bone_tome", "§b存储伤害：§e0§7/§e300 §7（0%）", "element_book", "§6追罪印记§7：已标记 §e0§7/§e3 §7个生物",
                "bounty_certificate", "§b生命加成：§e+10 §7最大生命值", "legendary_certificate", "§b攻击加成：§e+0.0 §7攻击力");
        books.forEach((book, line) -> assertTrue(tooltip(new ItemStack(Kit.item("lost_journey:" + book))).contains(line), book));
    }
}
