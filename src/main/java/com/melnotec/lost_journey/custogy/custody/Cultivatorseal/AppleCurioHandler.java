/*
 * After a player takes damage on the server, an apple curio of iron quality or better grants
 * Fragrance. Higher quality gives a shorter duration. Quality comes from ModCompat.getFoodQuality,
 * and while Fragrance is active no new one is given.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.lost_journey;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 苹果饰品监听器 - 处理受击事件
 */
@EventBusSubscriber(modid = "lost_journey")
public class AppleCurioHandler {
    
    // 苹果品质常量
    private static final int QUALITY_NONE = 0;
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;
    
    @SubscribeEvent
    public static void onPlayerHurt(LivingDamageEvent.Post event) {
        // 只在服务端处理
        if (event.getEntity().level().isClientSide) return;
        
        // LivingDamageEvent.Post fires after the damage is applied; non-player entities are
        // ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            // 检查苹果饰品
            Optional<ItemStack> appleOpt = findAppleCurio(player);
            if (appleOpt.isEmpty()) return;
            
            ItemStack apple = appleOpt.get();
            
            // 获取苹果品质
            int quality = ModCompat.getFoodQuality(apple);
            // Quality 0 or below grants nothing.
            if (quality < QUALITY_IRON) return;
            
            // 检查是否已有清香效果
            Holder<MobEffect> fragranceHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.FRAGRANCE.get());
            // Hits taken while Fragrance runs neither extend nor renew it, so the effect can be
            // regained only after it ends.
            if (player.hasEffect(fragranceHolder)) {
                return;
            }
            
            // 根据品质计算持续时间
            int duration = getDurationByQuality(quality);
            
            // 赋予清香效果
            player.addEffect(new MobEffectInstance(fragranceHolder, duration, 0, false, false, true));
            
            // Dividing by 20 converts ticks to seconds; for example, 2400 ticks logs as 120.
            lost_journey.LOGGER.debug("[苹果饰品] 玩家 {} 受到伤害，获得清香效果({}秒)，品质: {}", 
                player.getName().getString(), duration / 20, quality);
        }
    }
    
    /**
     * 查找苹果饰品
     */
    private static Optional<ItemStack> findAppleCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.APPLE)
                .map(SlotResult::stack));
    }
    
    /**
     * 根据品质获取效果持续时间
     * - 铁苹果：120秒
     * - 金苹果：100秒
     * - 钻石苹果：90秒
     */
    private static int getDurationByQuality(int quality) {
        // Qualities above 3 fall to default and give 0 ticks.
        return switch (quality) {
            case QUALITY_IRON -> 2400;      // 120秒 = 2400 ticks
            case QUALITY_GOLD -> 2000;      // 100秒 = 2000 ticks
            case QUALITY_DIAMOND -> 1800;   // 90秒 = 1800 ticks
            default -> 0;
        };
    }
}
