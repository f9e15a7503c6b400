/*
 * Curios item whose feast state lives in the stack's CUSTOM_DATA component: deliciousness, current
 * dishes, eaten dishes, a completion flag and a wall-clock cooldown end. Awakening is stored
 * through SealCapacityUtil. Each accessor copies the tag, edits the copy and writes it back with
 * saveTag, so nothing sticks without that write. GourmetSealHandler runs the feast cycle. The
 * equip, unequip and tick hooks apply the health bonus, start or refresh feasts, awaken the seal
 * at the capacity threshold and keep Hunger on once it has awakened.
 */
package com.melnotec.lost_journey.custogy.custody.GourmetSeal;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 美食家封印物 (Gourmet Seal) — 基于容量的美食主题饰品。
 *
 * 核心机制：
 *   1. 大餐 — 随机 5 道不同的食物，吃完全部获得 1 点美味值
 *   2. 美味值加成 — 1 点 = +2% 最大生命值
 *   3. 容量达到 1000 时觉醒；觉醒后持续获得「饥饿」效果
 *   4. 觉醒后每次使用完物品获得可叠加的「力量」效果
 */
public class GourmetSeal extends Item implements ICurioItem {

    // ---- NBT 键名 ----
    public static final String KEY_AWAKENED = "gourmet_awakened";
    /**
     * Count of completed feasts; only ever raised by one, and read to size the max-health bonus.
     */
    private static final String KEY_DELICIOUSNESS = "gourmet_deliciousness";
    /**
     * List of compound tags, each holding a dish "id" and "name".
     */
    private static final String KEY_FEAST_DISHES = "gourmet_feast_dishes";
    /**
     * List of string ids already eaten from the current feast.
     */
    private static final String KEY_EATEN_DISHES = "gourmet_eaten_dishes";
    /**
     * True once all FEAST_SIZE dishes are eaten; it blocks further eating until the feast is
     * reset.
     */
    private static final String KEY_COMPLETED = "gourmet_feast_completed";

    // ---- 常量 ----
    public static final int FEAST_SIZE = 5; // 大餐菜品数量
    /**
     * At 20 ticks a second, 24000 ticks is 1200 seconds.
     */
    public static final int COOLDOWN_TICKS = 24000; // 20 分钟物品冷却（冷却条）
    /**
     * One tick is 50 ms, so 24000 × 50 = 1,200,000 ms.
     */
    public static final long COOLDOWN_MILLIS = COOLDOWN_TICKS * 50L; // 20 分钟毫秒
    /**
     * Holds a System.currentTimeMillis value, so the cooldown keeps running while the item is
     * unequipped or the server is stopped.
     */
    private static final String KEY_FEAST_COOLDOWN = "feast_cooldown_end"; // 真实时间戳

    public GourmetSeal(Properties properties) {
        // A stack size of one keeps each seal's tag, and so its progress, apart.
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // No slot or entity checks; equipping is always allowed.
        return true;
    }

    // ================================================================
    //  CompoundTag 访问辅助方法
    // ================================================================

    static CompoundTag getTag(ItemStack stack) {
        // copyTag hands back a copy, so callers must pass their edits to saveTag.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole component with the given tag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ================================================================
    //  初始化 — 首次出现时创建所有 NBT 键
    // ================================================================

    public static void initializeIfNeeded(ItemStack stack) {
        // Runs before getTag so that the tag read below already holds whatever SealCapacityUtil
        // wrote; reading first would overwrite those writes on save.
        SealCapacityUtil.initialize(stack, KEY_AWAKENED);

        CompoundTag tag = getTag(stack);
        boolean changed = false;

        // Only missing keys are added and existing values are never reset; the stack is written
        // only if something was added.
        if (!tag.contains(KEY_DELICIOUSNESS)) {
            tag.putInt(KEY_DELICIOUSNESS, 0);
            changed = true;
        }
        if (!tag.contains(KEY_FEAST_DISHES)) {
            tag.put(KEY_FEAST_DISHES, new ListTag());
            changed = true;
        }
        if (!tag.contains(KEY_EATEN_DISHES)) {
            tag.put(KEY_EATEN_DISHES, new ListTag());
            changed = true;
        }
        if (!tag.contains(KEY_COMPLETED)) {
            tag.putBoolean(KEY_COMPLETED, false);
            changed = true;
        }

        if (changed) {
            saveTag(stack, tag);
        }
    }

    // ================================================================
    //  美味值访问
    // ================================================================

    public static int getDeliciousness(ItemStack stack) {
        // getInt returns 0 when the key is absent.
        return getTag(stack).getInt(KEY_DELICIOUSNESS);
    }

    public static void addDeliciousness(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // Adds exactly one per call, i.e. one per completed feast.
        tag.putInt(KEY_DELICIOUSNESS, tag.getInt(KEY_DELICIOUSNESS) + 1);
        saveTag(stack, tag);
    }

    // ================================================================
    //  大餐菜品访问
    // ================================================================

    public record DishEntry(String id, String name) {}

    /**
     * Entries that are not compound tags, or a missing key, give an empty list.
     */
    public static List<DishEntry> getFeastDishes(ItemStack stack) {
        List<DishEntry> list = new ArrayList<>();
        ListTag tagList = getTag(stack).getList(KEY_FEAST_DISHES, Tag.TAG_COMPOUND);
        for (int i = 0; i < tagList.size(); i++) {
            CompoundTag tag = tagList.getCompound(i);
            list.add(new DishEntry(tag.getString("id"), tag.getString("name")));
        }
        return list;
    }

    /**
     * Replaces the stored list with the given dishes, keeping their order.
     */
    public static void setFeastDishes(ItemStack stack, List<DishEntry> dishes) {
        ListTag list = new ListTag();
        for (DishEntry entry : dishes) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", entry.id);
            tag.putString("name", entry.name);
            list.add(tag);
        }
        CompoundTag nbt = getTag(stack);
        nbt.put(KEY_FEAST_DISHES, list);
        saveTag(stack, nbt);
    }

    public static List<String> getFeastDishIds(ItemStack stack) {
        // Ids only, for matching against the held item's registry id.
        return getFeastDishes(stack).stream().map(DishEntry::id).toList();
    }

    public static List<String> getEatenDishes(ItemStack stack) {
        List<String> list = new ArrayList<>();
        // Reads string entries only; a missing key gives an empty list.
        ListTag tagList = getTag(stack).getList(KEY_EATEN_DISHES, Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) {
            list.add(tagList.getString(i));
        }
        return list;
    }

    /**
     * Returns false without saving when the id is already recorded; the handler uses this to
     * reject a repeat dish.
     */
    public static boolean addEatenDish(ItemStack stack, String dishId) {
        List<String> current = getEatenDishes(stack);
        if (current.contains(dishId)) return false;
        // The list is read from one tag copy and written into a second copy; both come from the
        // same unchanged stack, so no data is lost.
        ListTag list = getTag(stack).getList(KEY_EATEN_DISHES, Tag.TAG_STRING);
        list.add(StringTag.valueOf(dishId));
        CompoundTag tag = getTag(stack);
        tag.put(KEY_EATEN_DISHES, list);
        saveTag(stack, tag);
        return true;
    }

    // ================================================================
    //  大餐完成状态
    // ================================================================

    public static boolean isFeastComplete(ItemStack stack) {
        // False when the key is absent.
        return getTag(stack).getBoolean(KEY_COMPLETED);
    }

    public static void setFeastCompleted(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.putBoolean(KEY_COMPLETED, true);
        saveTag(stack, tag);
    }

    /**
     * Clears dishes, eaten ids and the completion flag, but keeps deliciousness and the cooldown
     * end.
     */
    public static void resetFeast(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        tag.put(KEY_FEAST_DISHES, new ListTag());
        tag.put(KEY_EATEN_DISHES, new ListTag());
        tag.putBoolean(KEY_COMPLETED, false);
        saveTag(stack, tag);
    }

    // ================================================================
    //  冷却访问（基于真实时间）
    // ================================================================

    public static long getFeastCooldownEnd(ItemStack stack) {
        // Returns 0 when never set, so the current time is always past it and the cooldown counts
        // as over.
        return getTag(stack).getLong(KEY_FEAST_COOLDOWN);
    }

    public static void setFeastCooldownEnd(ItemStack stack, long endMillis) {
        CompoundTag tag = getTag(stack);
        tag.putLong(KEY_FEAST_COOLDOWN, endMillis);
        saveTag(stack, tag);
    }

    // ================================================================
    //  觉醒状态
    // ================================================================

    public static boolean isAwakened(ItemStack stack) {
        // Both delegate to SealCapacityUtil with this seal's own key.
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static void forceAwaken(ItemStack stack) {
        SealCapacityUtil.forceAwaken(stack, KEY_AWAKENED);
    }

    // ================================================================
    //  Tooltip
    // ================================================================

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        // Seal-specific lines are added before the base item's lines.
        SealDescriptions.appendGourmetSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    // ================================================================
    //  Curios 生命周期
    // ================================================================

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Initialise before the handler reads deliciousness and feast state.
        initializeIfNeeded(stack);
        if (slotContext.entity() instanceof ServerPlayer player) {
            // The health bonus is applied before a new feast is generated.
            GourmetSealHandler.applyHealthBonus(player, stack);
            GourmetSealHandler.triggerFeastOnEquip(player, stack);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof ServerPlayer player) {
            // Removes the max-health modifier and Hunger; Strength gained from item use is left to
            // run out.
            GourmetSealHandler.removeHealthBonus(player);
            player.removeEffect(MobEffects.HUNGER);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // Runs the checks below once every 20 ticks, i.e. once a second.
        if (player.tickCount % 20 != 0) return;

        initializeIfNeeded(stack);

        // Awakening is recorded once; the sound plays only on that change, since later ticks see
        // isAwakened as true.
        int capacity = SealCapacityUtil.getCapacity(stack);
        if (capacity >= SealCapacityUtil.CAPACITY_THRESHOLD && !isAwakened(stack)) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound(player);
        }

        if (isAwakened(stack)) {
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 120, 0, false, true, true));
        }

        // 检查大餐是否需要自动刷新
        long cooldownEnd = getFeastCooldownEnd(stack);
        // generateFeast clears the completed flag first, so this fires once per expiry even when
        // the dish pool is too small.
        if (isFeastComplete(stack) && System.currentTimeMillis() >= cooldownEnd) {
            // 冷却到期，自动刷新大餐
            GourmetSealHandler.autoRefreshFeast(player, stack);
        }
    }
}
