/*
 * Makes a single-stack Curios accessory whose charge and awakened flag are handled by
 * SealCapacityUtil under KEY_AWAKENED. It also keeps a non-negative war adaptation counter of its
 * own in the stack's custom data. Equipping adds a transient armor penetration modifier worth 5 +
 * adaptation / 4, and unequipping removes it. The modifier is only computed when
 * applyArmorPenetration runs, so later adaptation changes show up only on the next call. The
 * server tick awakens the seal once charge reaches the threshold, and applyAbsorption is a
 * separate helper that grants an absorption shield.
 */
package com.melnotec.lost_journey.custogy.custody.CommanderSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 指挥官封印
 *
 * 记录{战争适应}值，1000点充能 → 自动觉醒。
 *
 * - 佩戴时护甲穿透 = 5 + 战争适应/4
 * - 可赋予吸收护盾
 */
public class CommanderSeal extends Item implements ICurioItem {

    public static final String KEY_AWAKENED = "commander_awakened";
    /**
     * Read and written directly through getTag and saveTag rather than through SealCapacityUtil.
     */
    private static final String KEY_ADAPTATION = "war_adaptation";
    public static final int ADAPTATION_THRESHOLD = 20;

    // ===== 被动属性 Modifier ID =====
    private static final ResourceLocation ARMOR_PEN_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "commander_armor_pen");
    /**
     * Fixed ids let each apply method remove its earlier modifier before adding a new one.
     */
    private static final ResourceLocation ABSORPTION_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "commander_absorption");

    public CommanderSeal(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    // ===== NBT 辅助 =====

    static CompoundTag getTag(ItemStack stack) {
        // copyTag returns a copy, so edits take effect only once they are passed to saveTag.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole CUSTOM_DATA component with the given tag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ===== 充能逻辑 =====

    public static void initializeIfNeeded(ItemStack stack) {
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
    }

    public static int getCapacity(ItemStack stack) {
        return SealCapacityUtil.getCapacity(stack);
    }

    public static void addCapacity(ItemStack stack, int amount) {
        SealCapacityUtil.addCapacity(stack, amount);
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static void forceAwaken(ItemStack stack) {
        SealCapacityUtil.forceAwaken(stack, KEY_AWAKENED);
    }

    // ===== 战争适应 =====

    public static int getAdaptation(ItemStack stack) {
        // Reads 0 when no adaptation has been stored.
        return getTag(stack).getInt(KEY_ADAPTATION);
    }

    public static void setAdaptation(ItemStack stack, int value) {
        CompoundTag tag = getTag(stack);
        // Negative values are clamped to 0. For example, a stored 3 plus an added -10 saves 0.
        tag.putInt(KEY_ADAPTATION, Math.max(0, value));
        saveTag(stack, tag);
    }

    public static void addAdaptation(ItemStack stack, int amount) {
        int current = getAdaptation(stack);
        // Plain int addition. A sum past Integer.MAX_VALUE wraps to a negative number, which
        // setAdaptation then stores as 0.
        setAdaptation(stack, current + amount);
    }

    // ===== ICurioItem =====

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendCommanderSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ===== 护甲穿透计算 =====

    /**
     * 护甲穿透值 = 5 + 战争适应/4（向下取整）
     */
    public static int getArmorPenetration(ItemStack stack) {
        // Integer division rounds down. For example, adaptation 0 gives 5, adaptation 10 gives 5 +
        // 2 = 7, and adaptation 15 gives 5 + 3 = 8.
        return 5 + getAdaptation(stack) / 4;
    }

    public static void applyArmorPenetration(Player player, ItemStack stack) {
        AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (attr != null) {
            // The old modifier is removed before adding, so the id is never present twice. A
            // transient modifier is not saved with the player.
            attr.removeModifier(ARMOR_PEN_ID);
            attr.addTransientModifier(new AttributeModifier(
                    ARMOR_PEN_ID,
                    getArmorPenetration(stack),
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * 吸收护盾赋予（先移除旧的上限 Modifier，再赋予新的）
     */
    public static void applyAbsorption(ServerPlayer player, int amount) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_ABSORPTION);
        if (attr != null) {
            // Replaces any earlier cap from this helper, so the maximum absorption bonus equals
            // the latest amount instead of adding up.
            attr.removeModifier(ABSORPTION_ID);
            attr.addTransientModifier(new AttributeModifier(
                    ABSORPTION_ID,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
        // Only raises current absorption. With 8 already present and an amount of 4, absorption
        // stays 8.
        player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), amount));
    }

    public static void removeArmorPenetration(Player player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (attr != null) attr.removeModifier(ARMOR_PEN_ID);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);
        // Runs for any Player, on both client and server, unlike curioTick.
        if (slotContext.entity() instanceof Player player) {
            applyArmorPenetration(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            removeArmorPenetration(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Non-players and the client side leave here, so awakening is decided on the server only.
        if (!(slotContext.entity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        initializeIfNeeded(stack);

        // 觉醒判定
        if (!isAwakened(stack) && getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            // Once the flag is set, isAwakened returns true, so the sound plays only once.
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
        }
    }
}
