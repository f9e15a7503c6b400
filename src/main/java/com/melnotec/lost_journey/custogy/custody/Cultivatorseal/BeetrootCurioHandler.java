/*
 * Gives armor to a player who wears a beetroot curio, scaled by its quality and by the player's
 * damage-taken multiplier. The bonus is one transient modifier with a fixed id on the armor
 * attribute. Each update removes that modifier and re-adds it only when the bonus is positive, so
 * repeated updates never stack. Updates run on curio change, respawn, dimension change and login.
 * They also run once per second when the damage multiplier has moved since the value last stored
 * in persistent data.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

@EventBusSubscriber(modid = "lost_journey")
public class BeetrootCurioHandler {
    
    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;
    
    /**
     * The fixed id lets removeModifier find and replace exactly this bonus.
     */
    private static final ResourceLocation ARMOR_MODIFIER_ID = 
        ResourceLocation.fromNamespaceAndPath("lost_journey", "beetroot_armor_bonus");
    
    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBeetrootEffects(player);
    }
    
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBeetrootEffects(player);
    }
    
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBeetrootEffects(player);
    }
    
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        
        refreshBeetrootEffects(player);
    }
    
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;
        // Checks once every 20 ticks (one second).
        if (player.tickCount % 20 != 0) return;
        
        AttributeInstance dmgAttr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
        if (dmgAttr == null) return;
        
        double current = dmgAttr.getValue();
        String key = "beetroot_last_mult";
        // CompoundTag.getDouble returns 0.0 when the key is missing, so the first check with a
        // nonzero multiplier always triggers an update.
        double last = player.getPersistentData().getDouble(key);
        // The 0.001 tolerance ignores tiny floating-point drift; only a real change in the
        // multiplier refreshes the armor.
        if (Math.abs(current - last) < 0.001) return;
        
        // Stores the new value before updating, so the next check compares against it.
        player.getPersistentData().putDouble(key, current);
        updateArmorModifier(player);
    }
    
    /**
     * Shared entry point for all refresh events.
     */
    private static void refreshBeetrootEffects(ServerPlayer player) {
        updateArmorModifier(player);
    }
    
    private static void updateArmorModifier(ServerPlayer player) {
        Optional<ItemStack> beetrootOpt = findBeetrootCurio(player);
        
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr == null) return;
        
        // Removal runs whether or not a beetroot is worn, so unequipping it clears the bonus.
        armorAttr.removeModifier(ARMOR_MODIFIER_ID);
        
        if (beetrootOpt.isPresent()) {
            ItemStack beetroot = beetrootOpt.get();
            int quality = ModCompat.getFoodQuality(beetroot);
            
            // Falls back to 1.0 when the player lacks the damage-taken attribute, leaving the
            // quality bonus unscaled.
            double dmgMultiplier = 1.0;
            AttributeInstance dmgAttr = player.getAttribute(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
            if (dmgAttr != null) {
                dmgMultiplier = dmgAttr.getValue();
            }
            
            // For example, gold quality (5) with a multiplier of 1.2 gives 6.0 armor. Quality 0 or
            // a multiplier of 0 gives 0, and then no modifier is added.
            double armorBonus = dmgMultiplier * getArmorMultiplier(quality);
            
            if (armorBonus > 0) {
                AttributeModifier modifier = new AttributeModifier(
                    ARMOR_MODIFIER_ID,
                    armorBonus,
                    AttributeModifier.Operation.ADD_VALUE
                );
                // Transient modifiers are not saved with the player, which is why login and
                // respawn refresh the bonus.
                armorAttr.addTransientModifier(modifier);
            }
        }
    }
    
    private static Optional<ItemStack> findBeetrootCurio(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() == Items.BEETROOT)
                .map(SlotResult::stack));
    }
    
    /**
     * Flat armor per quality before scaling: 3, 5 or 8, and 0 for any other value.
     */
    private static int getArmorMultiplier(int quality) {
        return switch (quality) {
            case QUALITY_IRON -> 3;
            case QUALITY_GOLD -> 5;
            case QUALITY_DIAMOND -> 8;
            default -> 0;
        };
    }
}
