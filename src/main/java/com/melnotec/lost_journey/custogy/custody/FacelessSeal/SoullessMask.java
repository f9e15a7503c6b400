/*
 * Declares the mask item as an epic, single-stack item whose tooltip comes from MaskDescriptions,
 * and holds constants shared by the mask family. The NAME_ constants are the hover names that the
 * per-mask handlers compare against to choose a behaviour. The MOD_ ids and the health figures are
 * public for use elsewhere. calcConvertValue turns a fractional health reduction into half the
 * health it removes from BASE_MAX_HEALTH.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal;

import com.melnotec.lost_journey.custogy.descriptions.MaskDescriptions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

public class SoullessMask extends Item {

    // 面具名称常量
    public static final String NAME_LIWEI     = "player_alpha";
    /**
     * Each value is matched against a stack's trimmed hover name, so one item type gives a
     * different effect for each name.
     */
    public static final String NAME_RHS1SRED  = "player_bravo";
    public static final String NAME_HANNK     = "player_charlie";
    public static final String NAME_CHOUJIAO  = "player_delta";
    public static final String NAME_HEIHEI    = "player_echo";
    public static final String NAME_NANSHAN   = "player_foxtrot";
    public static final String NAME_BUBBLE    = "player_golf";
    public static final String NAME_BAIGE     = "player_hotel";
    public static final String NAME_FENGXIAO   = "player_india";
    public static final String NAME_SHENGTIAN  = "player_juliet";
    public static final String NAME_MENGSHU    = "player_kilo";
    public static final String NAME_KONGYI     = "player_lima";
    public static final String NAME_YUANXIAOQI = "player_mike";

    // ====== 属性修改器 ======
    public static final ResourceLocation MOD_HEALTH = ResourceLocation.fromNamespaceAndPath("lost_journey", "soulless_health");
    public static final ResourceLocation MOD_ARMOR  = ResourceLocation.fromNamespaceAndPath("lost_journey", "soulless_armor");
    public static final ResourceLocation MOD_ATTACK = ResourceLocation.fromNamespaceAndPath("lost_journey", "soulless_attack");

    public static final double BASE_MAX_HEALTH = 20.0;
    public static final double REDUCTION_BASE  = 0.3;

    /**
     * Scales BASE_MAX_HEALTH by reduction and halves the result. With REDUCTION_BASE 0.3 this
     * gives 20 × 0.3 = 6, then 3.0; a reduction of 0 gives 0, and a negative reduction gives a
     * negative value.
     */
    public static double calcConvertValue(double reduction) {
        double deducted = BASE_MAX_HEALTH * reduction;
        return deducted / 2.0;
    }

    public SoullessMask(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        MaskDescriptions.appendSoullessMask(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }
}
