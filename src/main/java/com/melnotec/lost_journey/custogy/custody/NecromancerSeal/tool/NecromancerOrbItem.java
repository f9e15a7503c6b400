/*
 * Orb item with a fixed tier. Its tooltip shows either the affix stored through OrbAffixHelper or
 * a hint to reveal it, then a proficiency line whose bonus depends on the tier.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool;

import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.OrbAffixHelper;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.StaffAffix;
import com.melnotec.lost_journey.custogy.descriptions.StaffAffixDescriptions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class NecromancerOrbItem extends Item {
    /**
     * The tier is set once per registered item, so every stack of one orb item shares it.
     */
    private final int orbTier;

    public NecromancerOrbItem(Properties properties, int orbTier) {
        super(properties);
        this.orbTier = orbTier;
    }

    public int getOrbTier() {
        return orbTier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // 显示词条信息（如果有）
        StaffAffix affix = OrbAffixHelper.getOrbAffix(stack);
        // A null affix means the orb has not been revealed yet.
        if (affix != null) {
            tooltips.add(Component.literal(" §7词条：" +
                StaffAffixDescriptions.getAffixDisplay(affix)));
        } else {
            tooltips.add(Component.literal(" §7右键揭示词条"));
        }

        tooltips.add(Component.literal(" §7右键消耗获得熟练度" +
            (orbTier == 0 ? " §8+2" : " §8+5")));
        super.appendHoverText(stack, context, tooltips, flag);
    }
}
