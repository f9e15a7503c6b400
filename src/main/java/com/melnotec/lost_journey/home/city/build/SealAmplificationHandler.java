/*
 * Gives each player extra Curios slots of type "custody", one per level of their
 * "seal_amplification" city building. apply reads the stored building level and hands it to
 * applyForLevel, which replaces one transient modifier on the custody stacks handler. remove only
 * strips that modifier. The login handler calls apply, so the slot bonus is rebuilt from the saved
 * building data each time a player joins.
 */
package com.melnotec.lost_journey.home.city.build;

import com.melnotec.lost_journey.home.city.CityBuildingData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 封印放大处理器——在CuriosApi背包中增加"监（custody）"槽位。
 *
 * 槽位数等于建筑等级：
 *   - 默认（无此建筑）：0
 *   - 升级1：1
 *   - 升级2：2
 *   - 升级3：3
 *   - 升级4：4
 *   - 升级5：5
 *
 * 使用ADD_VALUE类型的transient AttributeModifier。
 */
@EventBusSubscriber(modid = "lost_journey")
public class SealAmplificationHandler {

    public static final String SLOT_CUSTODY = "custody";

    // 使用namespace:path格式的modifier标识
    private static final ResourceLocation SLOT_MODIFIER = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", "seal_amplification_slots");

    public static void apply(ServerPlayer player) {
        // getOrCreate is used here, so a player with no city record gets one created by this call.
        CityBuildingData.PlayerCityData data =
                CityBuildingData.get(player.serverLevel()).getOrCreate(player.getUUID());
        int level = data.getLevel("seal_amplification");
        applyForLevel(player, level);
    }

    public static void applyForLevel(ServerPlayer player, int level) {
        // If the player has no Curios inventory, or the inventory has no custody handler, both
        // Optionals are empty and nothing changes.
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
            inv.getStacksHandler(SLOT_CUSTODY).ifPresent(stacks -> {
                // Removing before adding keeps at most one modifier under SLOT_MODIFIER, so
                // repeated calls do not stack and a level of 0 or below leaves no bonus. For
                // example, level 3 adds 3.0 with ADD_VALUE, which raises the custody slot count by
                // 3.
                stacks.removeModifier(SLOT_MODIFIER);
                if (level > 0) {
                    stacks.addTransientModifier(new AttributeModifier(
                            SLOT_MODIFIER,
                            level,  // ADD_VALUE: 每级+1个槽位
                            AttributeModifier.Operation.ADD_VALUE));
                }
            })
        );
    }

    public static void remove(ServerPlayer player) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
            inv.getStacksHandler(SLOT_CUSTODY).ifPresent(stacks ->
                stacks.removeModifier(SLOT_MODIFIER)));
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && !sp.level().isClientSide())
            apply(sp);
    }
}
