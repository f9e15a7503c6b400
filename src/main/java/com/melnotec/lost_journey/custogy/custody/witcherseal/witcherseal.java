/*
 * A curio seal item that keeps a target entity id, a hunter score and a stored rank in the stack's
 * custom-data tag. getTag returns a copy, so each writer edits that copy and calls saveTag to
 * commit it. While a player wears it on the server, curioTick fills in defaults. Once
 * SealCapacityUtil reports enough capacity, curioTick marks the seal awakened and grants a flat
 * armor-penetration modifier, which equip restores and unequip removes. The static score and rank
 * helpers only compute or store the values callers pass in.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.descriptions.SealDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.List;
import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class witcherseal extends Item implements ICurioItem {
    public static final String KEY_AWAKENED = "witcher_awakened";
    private static final String KEY_TARGET = "witcher_target";
    private static final String KEY_HUNTER_SCORE = "witcher_hunter_score";
    private static final String KEY_HUNTER_RANK = "witcher_hunter_rank";

    private static final Random RANDOM = new Random();

    // 危士护甲穿透属性
    private static final ResourceLocation ARMOR_PENETRATION_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "witcher_armor_penetration");
    /**
     * Adds 10 to the armor-penetration attribute; the fixed id lets the code test whether it is
     * applied and remove it by id.
     */
    private static final AttributeModifier ARMOR_PENETRATION_MODIFIER =
            new AttributeModifier(ARMOR_PENETRATION_ID, 10.0D, AttributeModifier.Operation.ADD_VALUE);

    // 评级阈值 -> 0~7级
    private static final int[] RANK_THRESHOLDS = {10, 30, 80, 120, 200, 500, 1000};
    /**
     * Entry i is the reward for reaching rank i + 1, just as entry i of RANK_THRESHOLDS is the
     * score for that rank; both hold seven entries, one for each rank above F.
     */
    private static final int[] RANK_REWARDS = {1, 3, 6, 15, 30, 50, 128};
    // 共8级评级名称
    private static final String[] RANK_NAMES = {"F", "E", "D", "C", "B", "A", "S", "SS"};

    public witcherseal(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /**
     * Returns a copy of the stack's custom data, or an empty tag if it has none; edits change
     * nothing until saveTag writes them back.
     */
    static CompoundTag getTag(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }

    static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Adds only missing keys (target defaults to the zombie id, score and rank to 0) and rewrites
     * the stack only if something was added.
     */
    public static void initializeIfNeeded(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        boolean changed = false;

        if (!tag.contains(KEY_TARGET)) {
            tag.putString(KEY_TARGET, net.minecraft.world.entity.EntityType.getKey(net.minecraft.world.entity.EntityType.ZOMBIE).toString());
            changed = true;
        }
        if (!tag.contains(KEY_HUNTER_SCORE)) {
            tag.putInt(KEY_HUNTER_SCORE, 0);
            changed = true;
        }
        if (!tag.contains(KEY_HUNTER_RANK)) {
            tag.putInt(KEY_HUNTER_RANK, 0);
            changed = true;
        }

        if (changed) {
            saveTag(stack, tag);
        }

        SealCapacityUtil.initialize(stack, KEY_AWAKENED);
    }

    public static boolean isAwakened(ItemStack stack) {
        return SealCapacityUtil.isAwakened(stack, KEY_AWAKENED);
    }

    public static int getHunterScore(ItemStack stack) {
        return getTag(stack).getInt(KEY_HUNTER_SCORE);
    }

    /**
     * Returns the score before the addition so the caller can compare old and new; the sum is not
     * clamped, so a negative amount lowers the score.
     */
    public static int addHunterScore(ItemStack stack, int amount) {
        CompoundTag tag = getTag(stack);
        int oldScore = tag.getInt(KEY_HUNTER_SCORE);
        int newScore = oldScore + amount;
        tag.putInt(KEY_HUNTER_SCORE, newScore);
        saveTag(stack, tag);
        return oldScore;
    }

    public static int getHunterRank(ItemStack stack) {
        return getTag(stack).getInt(KEY_HUNTER_RANK);
    }

    /**
     * Counts thresholds reached in ascending order and stops at the first miss. For example, score
     * 85 passes 10, 30 and 80 but not 120, giving rank 3 (C); 1000 or more gives 7.
     */
    public static int calculateRank(int score) {
        int rank = 0;
        for (int threshold : RANK_THRESHOLDS) {
            if (score >= threshold) {
                rank++;
            } else {
                break;
            }
        }
        return rank;  // 0=F, 1=E, 2=D, 3=C, 4=B, 5=A, 6=S, 7=SS
    }

    public static void setRank(ItemStack stack, int rank) {
        CompoundTag tag = getTag(stack);
        tag.putInt(KEY_HUNTER_RANK, rank);
        saveTag(stack, tag);
    }

    public static String getRankName(int rank) {
        if (rank >= 0 && rank < RANK_NAMES.length) return RANK_NAMES[rank];
        return "SS";
    }

    /**
     * 获取达到某等级所需的分数
     */
    public static int getRankThreshold(int rank) {
        // Rank r needs RANK_THRESHOLDS[r - 1], so rank 3 needs 80; ranks above 7 are capped at the
        // top threshold of 1000.
        if (rank <= 0) return 0;  // F级没有前一个等级，返回0
        if (rank > RANK_THRESHOLDS.length) return RANK_THRESHOLDS[RANK_THRESHOLDS.length - 1];
        return RANK_THRESHOLDS[rank - 1];
    }

    /**
     * 根据等级给远程伤害加成
     * 该赏从F到SS分别为：1×3=3, 2×3=6, 3×3=9, 4×3=12, 5×3=15, 6×3=18, 7×3=21, 8×3=24
     */
    public static int getRangedBonusDamage(ItemStack stack) {
        int rank = getHunterRank(stack);
        return 3 * (rank + 1);  // F=3, E=6, D=9, C=12, B=15, A=18, S=21, SS=24
    }

    /**
     * 获取升到该等级时获得的奖励值
     * @param newRank 新的等级
     * @return 奖励值，等级无效时为0
     */
    public static int getRankReward(int newRank) {
        // Uses the same r - 1 offset as the thresholds: rank 1 earns 1 and rank 7 earns 128.
        if (newRank > 0 && newRank <= RANK_REWARDS.length) {
            return RANK_REWARDS[newRank - 1];
        }
        return 0;
    }

    /**
     * An absent or empty target string yields null; otherwise the stored id is parsed and looked
     * up in the entity-type registry.
     */
    public static EntityType<?> getCurrentTarget(ItemStack stack) {
        String id = getTag(stack).getString(KEY_TARGET);
        if (id.isEmpty()) return null;
        return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(id));
    }

    /**
     * Picks uniformly from WitcherHuntData's targets and keeps the current target when that list
     * is empty.
     */
    public static void resetTarget(ItemStack stack, Level level) {
        List<ResourceLocation> targets = WitcherHuntData.getTargets();
        if (targets.isEmpty()) return;
        ResourceLocation chosen = targets.get(RANDOM.nextInt(targets.size()));
        CompoundTag tag = getTag(stack);
        tag.putString(KEY_TARGET, chosen.toString());
        saveTag(stack, tag);
    }

    public static void playActivateSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    public static void playCompleteSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Runs only for players on the logical server, so tag writes and sounds happen once there.
        if (!(slotContext.entity() instanceof Player player) || player.level().isClientSide) {
            return;
        }

        initializeIfNeeded(stack);

        // Awakening happens once: after markAwakened this check fails, so the sound and the
        // modifier are not repeated on later ticks.
        if (SealCapacityUtil.getCapacity(stack) >= SealCapacityUtil.CAPACITY_THRESHOLD && !SealCapacityUtil.isAwakened(stack, KEY_AWAKENED)) {
            SealCapacityUtil.markAwakened(stack, KEY_AWAKENED);
            SealCapacityUtil.playAchievementSound((ServerPlayer) player);

            AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
            if (attr != null && attr.getModifier(ARMOR_PENETRATION_ID) == null) {
                attr.addTransientModifier(ARMOR_PENETRATION_MODIFIER);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        SealDescriptions.appendWitcherSeal(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Re-applies the modifier on equip because transient modifiers are not saved with the
        // player, so an awakened seal would otherwise lose its bonus after a reload.
        if (!(slotContext.entity() instanceof Player player) || player.level().isClientSide) return;

        initializeIfNeeded(stack);

        if (isAwakened(stack)) {
            AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
            if (attr != null && attr.getModifier(ARMOR_PENETRATION_ID) == null) {
                attr.addTransientModifier(ARMOR_PENETRATION_MODIFIER);
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Unlike onEquip, this runs on both sides and does not require an awakened seal; removing
        // an absent modifier has no effect.
        if (!(slotContext.entity() instanceof Player player)) return;

        AttributeInstance attr = player.getAttribute(ModAttributes.ARMOR_PENETRATION);
        if (attr != null) {
            attr.removeModifier(ARMOR_PENETRATION_ID);
        }
    }
}
