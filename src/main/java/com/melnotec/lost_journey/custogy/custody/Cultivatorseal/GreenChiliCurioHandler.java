/*
 * A green chili worn as a curio gives a flat armor penetration bonus based on its food quality. If
 * a red chili is also worn, the player gets the same amount as armor. The effects are rebuilt on
 * login, respawn and dimension change, and on curio changes where either chili is the item before
 * or after the change. Each rebuild first removes both modifiers by their fixed IDs and then
 * re-adds what the current equipment allows, so removing either chili takes away its part of the
 * bonus.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.compat.ModCompat;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * 青辣椒饰品效果处理器。
 * 装备青辣椒后，根据品质提供护甲穿透；若同时装备红辣椒，则额外提供护甲值。
 */
@EventBusSubscriber(modid = "lost_journey")
public class GreenChiliCurioHandler {

    private static final int QUALITY_IRON = 1;
    private static final int QUALITY_GOLD = 2;
    private static final int QUALITY_DIAMOND = 3;

    private static final ResourceLocation PENETRATION_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "green_chili_penetration");
    private static final ResourceLocation ARMOR_MOD_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "green_chili_armor");

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Effects are only computed on the server.
        if (player.level().isClientSide) return;

        // 如果变化的饰品涉及青辣椒或红辣椒，则刷新效果
        ItemStack from = event.getFrom();
        ItemStack to = event.getTo();
        // Curio swaps that involve neither chili skip the refresh.
        if (isGreenChili(from) || isGreenChili(to) ||
                isRedChili(from) || isRedChili(to)) {
            refreshGreenChiliEffects(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Transient modifiers are not saved with the player, so they are rebuilt when a new player
        // entity appears or a session starts.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide) return;
            refreshGreenChiliEffects(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide) return;
            refreshGreenChiliEffects(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide) return;
            refreshGreenChiliEffects(player);
        }
    }

    /**
     * 根据当前装备的青辣椒和红辣椒，刷新玩家的护甲穿透和护甲属性。
     */
    private static void refreshGreenChiliEffects(ServerPlayer player) {
        // 移除旧的修饰符
        removeModifier(player, ModAttributes.ARMOR_PENETRATION, PENETRATION_MOD_ID);
        // Both modifiers are cleared before the green chili check, so without one the player keeps
        // neither bonus.
        removeModifier(player, Attributes.ARMOR, ARMOR_MOD_ID);

        // 检查青辣椒是否存在
        Optional<ItemStack> greenOpt = findGreenChili(player);
        if (greenOpt.isEmpty()) return;

        // 根据品质设置穿透值
        ItemStack green = greenOpt.get();
        int quality = ModCompat.getFoodQuality(green);
        // A quality of 0 or below stops here, with both modifiers already removed.
        if (quality < QUALITY_IRON) return; // 铁品质以下不给效果

        // Iron gives 3.0, gold 7.0 and diamond 14.0. A gold green chili paired with a red chili
        // gives +7 penetration and +7 armor.
        double penValue = getFlatValue(quality); // 固定穿透值（非百分比）
        addFlatModifier(player, ModAttributes.ARMOR_PENETRATION, PENETRATION_MOD_ID, penValue);

        // 若红辣椒也存在，额外增加相同数值的护甲
        if (findRedChili(player).isPresent()) {
            // The armor bonus uses the green chili's value, and the red chili's own quality is
            // ignored.
            addFlatModifier(player, Attributes.ARMOR, ARMOR_MOD_ID, penValue);
        }
    }

    // ===== 工具方法 =====
    private static Optional<ItemStack> findGreenChili(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isGreenChili(s)).map(SlotResult::stack));
    }

    private static Optional<ItemStack> findRedChili(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> isRedChili(s)).map(SlotResult::stack));
    }

    /**
     * An item matches only when both the registry namespace and path of its ID match. Empty stacks
     * never match.
     */
    static boolean isGreenChili(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null &&
                "kaleidoscope_cookery".equals(id.getNamespace()) &&
                "green_chili".equals(id.getPath());
    }

    static boolean isRedChili(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null &&
                "kaleidoscope_cookery".equals(id.getNamespace()) &&
                "red_chili".equals(id.getPath());
    }

    /**
     * Any quality above diamond maps to 0.0. That still passes the iron check, so a zero-valued
     * modifier is added.
     */
    private static double getFlatValue(int quality) {
        return switch (quality) {
            case QUALITY_IRON   -> 3.0;
            case QUALITY_GOLD   -> 7.0;
            case QUALITY_DIAMOND -> 14.0;
            default -> 0.0;
        };
    }

    /**
     * Removing by ID before adding keeps one modifier per ID on the attribute. A player without
     * the attribute is skipped.
     */
    private static void addFlatModifier(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance instance = player.getAttribute(attr);
        if (instance != null) {
            instance.removeModifier(id);
            instance.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeModifier(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attr);
        if (instance != null) instance.removeModifier(id);
    }
}
