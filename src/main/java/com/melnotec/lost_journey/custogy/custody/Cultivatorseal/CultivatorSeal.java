/*
 * Defines a single-stack curio seal that keeps its progress in the stack's custom data tag. The
 * tag holds a list of discovered crop ids, a cultivation value equal to that list's length, an
 * awakening bonus and a bonus mirrored from a worn rice panicle. Readers copy the tag through
 * getTag, and writers must save it back through saveTag. Equipping initializes missing keys and
 * refreshes bonuses through CultivatorSealHandler. Each server tick before awakening checks
 * SealCapacityUtil's capacity, and once it reaches the threshold the seal awakens and adds 20 to
 * the value.
 */
package com.melnotec.lost_journey.custogy.custody.Cultivatorseal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 耕种者封印（Cultivator Seal）
 * 饰品形式的封印，记录已发现的作物并累计耕种值；佩戴稻穗饰品([kaleidoscope_cookery:rice_panicle])时无法卸下。
 */
public class CultivatorSeal extends Item implements ICurioItem {
    /**
     * Public key handed to SealCapacityUtil to store and read the awakened flag.
     */
    public static final String KEY_AWAKENED = "cultivator_awakened";
    private static final String KEY_CROPS_SET = "discovered_crops";
    private static final String KEY_CROPS_VALUE = "cultivation_value";
    private static final String KEY_AWAKENED_EXTRA = "awakened_extra";
    private static final String KEY_RICE_PANICLE_EXTRA = "rice_panicle_extra";

    public CultivatorSeal(Properties properties) {
        // Limited to one per stack because all progress lives in that stack's own tag.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Only a server player is checked; in every other case unequipping is allowed.
        if (slotContext.entity() instanceof ServerPlayer player) {
            boolean hasRicePanicle = CuriosApi.getCuriosInventory(player)
                    .flatMap(inv -> inv.findFirstCurio(s -> isRicePanicleItem(s)))
                    .isPresent();
            if (hasRicePanicle) {
                // Shown on the action bar; returning false keeps the seal in its slot.
                player.displayClientMessage(Component.literal("§c请先取下稻穗饰品再卸下耕种者封印！"), true);
                return false;
            }
        }
        return true;
    }

    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag returns a copy, so edits to the result persist only after saveTag.
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole custom data component, so the tag passed in must have been read after
        // any other writes to the same stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        // Runs before getTag, so the tag read below already holds whatever this call stored, and
        // saving it does not discard those keys.
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        CompoundTag tag = getTag(stack);
        boolean changed = false;
        if (!tag.contains(KEY_CROPS_SET)) {
            tag.put(KEY_CROPS_SET, new ListTag());
            changed = true;
        }
        if (!tag.contains(KEY_CROPS_VALUE)) {
            tag.putInt(KEY_CROPS_VALUE, 0);
            changed = true;
        }
        if (!tag.contains(KEY_AWAKENED_EXTRA)) {
            tag.putInt(KEY_AWAKENED_EXTRA, 0);
            changed = true;
        }
        // Writes only when a key was missing, so an already initialized seal is left untouched on
        // equip.
        if (changed) {
            saveTag(stack, tag);
        }
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    /**
     * Example: 5 discovered crops on an awakened seal give 5 + 20 = 25, plus the worn rice panicle's bonus.
     */
    public static int getCultivationValue(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        int base = tag.getInt(KEY_CROPS_VALUE);
        int extra = tag.getInt(KEY_AWAKENED_EXTRA);
        return base + extra + tag.getInt(KEY_RICE_PANICLE_EXTRA);
    }

    /**
     * Stores the bonus of the rice panicle worn beside the seal; returns false (seal untouched) when it is unchanged.
     */
    static boolean setRicePanicleExtra(ItemStack stack, int bonus) {
        CompoundTag tag = getTag(stack);
        // A missing key reads as 0, so storing 0 on a seal that never had a panicle bonus writes
        // nothing and returns false.
        if (tag.getInt(KEY_RICE_PANICLE_EXTRA) == bonus) return false;
        tag.putInt(KEY_RICE_PANICLE_EXTRA, bonus);
        saveTag(stack, tag);
        return true;
    }

    public static Set<String> getDiscoveredCrops(ItemStack stack) {
        Set<String> set = new HashSet<>();
        // getList yields an empty list when the key is missing, so an uninitialized seal reports
        // no crops.
        ListTag list = getTag(stack).getList(KEY_CROPS_SET, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            set.add(list.getString(i));
        }
        return set;
    }

    public static boolean tryAddCrop(ItemStack stack, String cropId) {
        CompoundTag tag = getTag(stack);
        ListTag list = tag.getList(KEY_CROPS_SET, Tag.TAG_STRING);
        // Linear duplicate scan; returning false leaves the stack unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(cropId)) return false;
        }
        list.add(StringTag.valueOf(cropId));
        tag.put(KEY_CROPS_SET, list);
        // The value is recounted from the list: a seal with 4 crops that adds a fifth stores 5.
        tag.putInt(KEY_CROPS_VALUE, list.size());
        saveTag(stack, tag);
        return true;
    }

    public static void playActivateSound(ServerPlayer player) {
        // A null player makes the sound play for every nearby player, including the wearer.
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    public static void playCompleteSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // The seal's description lines come before any lines the base class adds.
        SealDescriptions.appendCultivatorSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        initializeIfNeeded(stack);
        // Bonuses are refreshed only for a server player, after initialization has filled in any
        // missing keys.
        if (slotContext.entity() instanceof ServerPlayer player) {
            CultivatorSealHandler.refreshAllBonuses(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            // Bonuses are removed before any rice panicles are handed back.
            CultivatorSealHandler.removeBonuses(player);
            if (player.level().isClientSide) return;
            // Each rice panicle in the crop slot group is cleared from its slot and given to the
            // player. When the inventory cannot take it, it drops as an item entity at the
            // player's position.
            CuriosApi.getCuriosInventory(player)
                    .ifPresent(inv -> inv.getStacksHandler("crop")
                            .ifPresent(stacks -> {
                                for (int i = 0; i < stacks.getSlots(); i++) {
                                    ItemStack slotStack = stacks.getStacks().getStackInSlot(i);
                                    if (isRicePanicleItem(slotStack)) {
                                        stacks.getStacks().setStackInSlot(i, ItemStack.EMPTY);
                                        if (!player.getInventory().add(slotStack)) {
                                            ItemEntity itemEntity = new ItemEntity(
                                                    player.level(), player.getX(), player.getY(), player.getZ(), slotStack);
                                            player.level().addFreshEntity(itemEntity);
                                        }
                                    }
                                }
                            }));
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;
            // Awakening happens once: an awakened seal skips the capacity check on every later
            // tick.
            if (isAwakened(stack)) return;
            if (SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD) {
                SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
                // Read after markAwakened so the saved tag keeps what that call wrote; the 20
                // extra is then counted by getCultivationValue.
                CompoundTag tag = getTag(stack);
                tag.putInt(KEY_AWAKENED_EXTRA, 20);
                saveTag(stack, tag);
                SealCapacityUtil.playAchievementSound(player);
                // Refreshed at once so the handler applies bonuses for the raised value.
                CultivatorSealHandler.refreshAllBonuses(player, stack);
            }
        }
    }

    /**
     * Matched by the registry id kaleidoscope_cookery:rice_panicle; empty stacks return false
     * before the lookup.
     */
    static boolean isRicePanicleItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null
                && "kaleidoscope_cookery".equals(itemId.getNamespace())
                && "rice_panicle".equals(itemId.getPath());
    }
}
