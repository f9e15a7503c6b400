/*
 * AtonerSeal is a single-stack Curios item that keeps all of its state in the stack's custom data.
 * That state is a list of ten curse ids plus lists of disabled curses, absorbed curses and
 * blessings, and an awakened flag managed through SealCapacityUtil. Every read copies the
 * custom-data tag, and every write edits that copy and stores it back, so a change persists only
 * through saveTag. Absorbing all ten curses lets tryActivateBlessings add two blessings, and
 * progress is the absorbed share as a percentage. The equip, unequip and tick hooks set up the
 * data, pass effects to AtonerSealHandler, and awaken the seal once its capacity reaches the
 * threshold.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class AtonerSeal extends Item implements ICurioItem {
    public static final String KEY_AWAKENED = "atoner_awakened";
    /**
     * absorbCurse only accepts ids already present under curses, so the absorbed list stays a
     * subset of it; the disabled list has no such check here.
     */
    private static final String KEY_CURSES = "curses";
    private static final String KEY_DISABLED_CURSES = "disabled_curses";
    private static final String KEY_ABSORBED_CURSES = "absorbed_curses";
    private static final String KEY_BLESSINGS = "blessings";

    // 10种诅咒ID
    private static final List<String> ALL_CURSE_IDS = List.of(
            "self_binding",
            "aging",
            "weak_legs",
            "hungry_ghost",
            "curse_armor",
            "everdark",
            "wound_curse",
            "cell_necrosis",
            "spirit_shield",
            "spirit_shock"
    );

    public AtonerSeal(Properties properties) {
        // A stack size of one gives every seal its own custom data, so absorbed curses and
        // blessings are never shared or merged.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    // ========== 数据读写 ==========

    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag hands back a copy, so edits to the returned tag have no effect until saveTag
        // stores it on the stack.
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void initializeIfNeeded(ItemStack stack) {
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
        // The tag is read only after SealCapacityUtil.initialize runs, so saving it below keeps
        // whatever that call wrote instead of overwriting it with older data.
        CompoundTag tag = getTag(stack);
        boolean changed = false;
        // Defaults are written only when curses is missing, and the other three lists are reset
        // along with it, so an already set up stack keeps its absorbed curses and blessings.
        if (!tag.contains(KEY_CURSES)) {
            saveStrList(tag, KEY_CURSES, ALL_CURSE_IDS);
            tag.put(KEY_DISABLED_CURSES, new ListTag());
            tag.put(KEY_ABSORBED_CURSES, new ListTag());
            tag.put(KEY_BLESSINGS, new ListTag());
            changed = true;
        }
        if (changed) {
            saveTag(stack, tag);
        }
    }

    // ========== 静态查询 ==========

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static int getProgress(ItemStack stack) {
        // Multiplying before dividing keeps the integer result from truncating to zero: 3 absorbed
        // gives 300 / 10 = 30.
        return getAbsorbedCurses(stack).size() * 100 / ALL_CURSE_IDS.size();
    }

    public static List<String> getCurses(ItemStack stack) {
        return listFromTag(getTag(stack), KEY_CURSES);
    }

    public static List<String> getDisabledCurses(ItemStack stack) {
        return listFromTag(getTag(stack), KEY_DISABLED_CURSES);
    }

    public static List<String> getAbsorbedCurses(ItemStack stack) {
        return listFromTag(getTag(stack), KEY_ABSORBED_CURSES);
    }

    /** 获取生效的诅咒（排除已关闭和已吸收的） */
    public static List<String> getActiveCurses(ItemStack stack) {
        List<String> all = getCurses(stack);
        List<String> disabled = getDisabledCurses(stack);
        List<String> absorbed = getAbsorbedCurses(stack);
        List<String> active = new ArrayList<>();
        for (String c : all) {
            // With all ten curses present, "aging" disabled and "everdark" absorbed, this returns
            // the other eight in their stored order.
            if (!disabled.contains(c) && !absorbed.contains(c)) {
                active.add(c);
            }
        }
        return active;
    }

    public static boolean isCurseAbsorbed(ItemStack stack, String curseId) {
        return getAbsorbedCurses(stack).contains(curseId);
    }

    /** 吸收一个诅咒，返回是否成功 */
    public static boolean absorbCurse(ItemStack stack, String curseId) {
        CompoundTag tag = getTag(stack);
        List<String> all = listFromTag(tag, KEY_CURSES);
        // Unknown and already absorbed ids are rejected without writing, which keeps the absorbed
        // list free of duplicates.
        if (!all.contains(curseId)) return false;
        List<String> absorbed = listFromTag(tag, KEY_ABSORBED_CURSES);
        if (absorbed.contains(curseId)) return false;
        absorbed.add(curseId);
        saveStrList(tag, KEY_ABSORBED_CURSES, absorbed);
        saveTag(stack, tag);
        return true;
    }

    /** 归还一个被吸收的诅咒 */
    public static boolean returnCurse(ItemStack stack, String curseId) {
        CompoundTag tag = getTag(stack);
        List<String> absorbed = listFromTag(tag, KEY_ABSORBED_CURSES);
        if (!absorbed.contains(curseId)) return false;
        // remove(Object) drops only the first match, and that clears the curse fully because
        // absorbCurse never stores duplicates.
        absorbed.remove(curseId);
        saveStrList(tag, KEY_ABSORBED_CURSES, absorbed);
        saveTag(stack, tag);
        return true;
    }

    /** 获取可吸收的诅咒列表（未被吸收的诅咒） */
    public static List<String> getAbsorbableCurses(ItemStack stack) {
        List<String> all = getCurses(stack);
        List<String> absorbed = getAbsorbedCurses(stack);
        List<String> pool = new ArrayList<>();
        for (String c : all) {
            // Unlike getActiveCurses, this does not exclude disabled curses, so they can still be
            // absorbed.
            if (!absorbed.contains(c)) pool.add(c);
        }
        return pool;
    }

    public static List<String> getBlessings(ItemStack stack) {
        return listFromTag(getTag(stack), KEY_BLESSINGS);
    }

    /** 10种诅咒全部吸收后激活双重祝福 */
    public static boolean tryActivateBlessings(ItemStack stack) {
        // The check compares counts rather than ids; it relies on absorbCurse keeping the entries
        // unique and limited to known curses.
        if (getAbsorbedCurses(stack).size() < ALL_CURSE_IDS.size()) return false;
        CompoundTag tag = getTag(stack);
        List<String> blessings = listFromTag(tag, KEY_BLESSINGS);
        boolean changed = false;
        if (!blessings.contains("life_blessing")) {
            blessings.add("life_blessing");
            changed = true;
        }
        if (!blessings.contains("dark_conversion")) {
            blessings.add("dark_conversion");
            changed = true;
        }
        if (changed) {
            saveStrList(tag, KEY_BLESSINGS, blessings);
            saveTag(stack, tag);
        }
        // Returns true only when at least one blessing was newly added, so a repeat call after
        // activation returns false and writes nothing.
        return changed;
    }

    public static void playActivateSound(ServerPlayer player) {
        // Passing a null player sends the sound to every nearby listener, including this player.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    // ========== 内部方法 ==========

    private static List<String> listFromTag(CompoundTag tag, String key) {
        List<String> list = new ArrayList<>();
        // A missing key or a wrongly typed entry yields an empty list.
        if (tag.contains(key, Tag.TAG_LIST)) {
            net.minecraft.nbt.ListTag listTag = tag.getList(key, Tag.TAG_STRING);
            for (int i = 0; i < listTag.size(); i++) {
                list.add(listTag.getString(i));
            }
        }
        return list;
    }

    private static void saveStrList(CompoundTag tag, String key, List<String> data) {
        net.minecraft.nbt.ListTag listTag = new net.minecraft.nbt.ListTag();
        for (String s : data) listTag.add(StringTag.valueOf(s));
        tag.put(key, listTag);
    }

    // ========== Tooltip ==========
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendAtonerSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ========== Curios Hooks ==========
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Initialization runs before the refresh so the handler reads populated curse lists, even
        // from a freshly made stack.
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof ServerPlayer player) {
            AtonerSealHandler.refreshAllEffects(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            AtonerSealHandler.removeAllEffects(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        // Once the seal is awakened the tick exits early, so the achievement sound and the effect
        // refresh below happen at most once per stack.
        if (isAwakened(stack)) return;

        int capacity = SealCapacityUtil.getCapacity(stack);
        // Capacity is read from the stack itself; as soon as it reaches the threshold, the seal is
        // marked awakened and its effects are rebuilt.
        if (capacity >= SealCapacityUtil.CAPACITY_THRESHOLD) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
            AtonerSealHandler.refreshAllEffects(player, stack);
        }
    }
}
