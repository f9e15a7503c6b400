/*
 * Wearing sweet berries as a curio adds a heal-rate bonus. The bonus depends on the berry's food
 * quality and on the cultivation value of the first Cultivator Seal the player wears.
 * refreshBerryEffects removes the fixed-id transient modifier and re-adds it only when the bonus
 * is positive, so repeated events never stack it. Refreshes run on curio change, respawn,
 * dimension change and login. The bonus therefore reflects the cultivation value as of the latest
 * such event.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class BerryCurioHandler {
    
    private static final int QUALITY_NONE = 0;
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;
    
    /**
     * The fixed id lets removeHealRateModifier find and replace exactly this bonus.
     */
    private static final ResourceLocation HEAL_RATE_MODIFIER_ID = 
        ResourceLocation.fromNamespaceAndPath("lost_journey", "berry_heal_rate_bonus");
    
    // 当 Curios 饰品发生变化时
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBerryEffects(player);
    }
    
    // 当玩家重生时
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBerryEffects(player);
    }
    
    // 当玩家改变维度时
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBerryEffects(player);
    }
    
    // 当玩家登录时（重新进入服务器）
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBerryEffects(player);
    }
    
    /**
     * 刷新浆果效果
     */
    private static void refreshBerryEffects(ServerPlayer player) {
        Optional<ItemStack> berryOpt = findBerryCurio(player);
        
        // 移除旧的修饰符
        removeHealRateModifier(player);
        
        if (berryOpt.isPresent()) {
            ItemStack berry = berryOpt.get();
            int quality = ModCompat.getFoodQuality(berry);
            // Reads the cultivation value from the worn seal, or 0 when no seal is worn.
            int farmingValue = getPlayerCultivationValue(player);
            
            double bonus = calculateHealRateBonus(quality, farmingValue);
            
            // The berry's quality must be 1 to 3 for the bonus to be positive; any other quality
            // leaves no modifier.
            if (bonus > 0) {
                AttributeInstance healRateAttr = player.getAttribute(ModAttributes.HEAL_RATE);
                // A player lacking the heal-rate attribute gets no modifier.
                if (healRateAttr != null) {
                    AttributeModifier healModifier = new AttributeModifier(
                        HEAL_RATE_MODIFIER_ID,
                        bonus,
                        AttributeModifier.Operation.ADD_VALUE
                    );
                    healRateAttr.addTransientModifier(healModifier);
                }
            }
            
            // Logs whenever berries are worn, including when the bonus is 0 or no modifier was
            // added.
            lost_journey.LOGGER.debug("[浆果饰品] 玩家 {} 佩戴甜浆果 - 品质: {}, 耕种值: {}, 恢复率加成: {}", 
                player.getName().getString(), quality, farmingValue, bonus);
        }
    }
    
    /**
     * 查找浆果饰品
     */
    private static Optional<ItemStack> findBerryCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.SWEET_BERRIES)
                .map(SlotResult::stack));
    }
    
    /**
     * 获取玩家耕种值
     */
    private static int getPlayerCultivationValue(ServerPlayer player) {
        // Yields 0 when the player has no Curios inventory or no CultivatorSeal; otherwise it
        // reads the value from the first seal found.
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof CultivatorSeal))
            .map(result -> CultivatorSeal.getCultivationValue(result.stack()))
            .orElse(0);
    }
    
    /**
     * 获取基础加成（百分比）
     */
    private static double getBaseBonus(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> 0.10;
            case QUALITY_GOLD -> 0.20;
            case QUALITY_DIAMOND -> 0.40;
            default -> 0.0;
        };
    }
    
    /**
     * 计算恢复率加成（绝对值）
     */
    private static double calculateHealRateBonus(int quality, int farmingValue) {
        double baseBonus = getBaseBonus(quality);
        // Without a valid quality there is no bonus, however high the cultivation value. Example:
        // gold (0.20) with cultivation value 13 gives 0.30, while at exactly 12 it stays 0.20.
        if (baseBonus <= 0) return 0.0;
        
        // 耕种值超过 12 时额外加 0.1
        return farmingValue > 12 ? baseBonus + 0.1 : baseBonus;
    }
    
    /**
     * 获取品质颜色代码
     */
    private static String getQualityColorCode(int quality) {
        // Minecraft formatting codes: white for iron, gold for gold, aqua for diamond and gray
        // otherwise.
        return switch (quality) {
            case QUALITY_IRON -> "§f";
            case QUALITY_GOLD -> "§6";
            case QUALITY_DIAMOND -> "§b";
            default -> "§7";
        };
    }
    
    /**
     * 移除恢复率修饰符
     */
    private static void removeHealRateModifier(ServerPlayer player) {
        // getAttribute returns null when the player lacks the attribute; in that case there is
        // nothing to remove.
        AttributeInstance healRateAttr = player.getAttribute(ModAttributes.HEAL_RATE);
        if (healRateAttr != null) {
            healRateAttr.removeModifier(HEAL_RATE_MODIFIER_ID);
        }
    }
}
