/*
 * Applies the atoner seal's curse and blessing effects to server-side players and keeps the sin
 * items worn in the Curios "sin_item" slots in step with the curses the seal has absorbed.
 * Equipment changes, logins and respawns set a dirty flag in the player's persistent data. The
 * next post-tick consumes that flag and runs a redistribution: every absorbed curse is returned to
 * the seal, then absorbable curses are handed out to each worn sin item by capacity, and each item
 * keeps its previous curses where it can. Curse and blessing effects are rebuilt by first removing
 * their modifiers and effects and then reapplying them from the seal's current state. The damage
 * and tick listeners read the seal's active curses and blessings live to add fall damage, effects,
 * experience loss, reflected damage and blindness.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal;

import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.BlasphemousFeather;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.CursedIngot;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.DemonTail;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.MurderDagger;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.PollutionBracelet;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.SinDeathSkull;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.SinisterEarring;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

//监听与同步逻辑:
// * 1. 诅咒、救赎、唤醒转换后的属性与药水效果实时刷新。
// * 2. 监听玩家佩戴变更事件，同步更新效果。
// * 3. 登录/重生流程同步，确保封印效果正确恢复。
// * 4. 同步处理樊笼槽位数量（覆盖式重置）。
// * 5. 流派差异隔离 —— AtonerSealHandler 仅处理赎罪者流派逻辑。

/** 赎罪者封印事件处理器 */
@EventBusSubscriber(modid = "lost_journey")
public class AtonerSealHandler {

    /**
     * Id of the max-health modifier added by the life blessing; removeBlessingEffects removes by
     * this id, so a refresh never leaves two copies.
     */
    private static final ResourceLocation BLESSING_LIFE_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "atoner_life_blessing");
    /**
     * Id of the Curios slot-count modifier on "sin_item"; it is removed by id before any re-add.
     */
    private static final ResourceLocation SIN_SLOT_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "atoner_sin_slots");

    /**
     * Slots added to the sin_item slot count while a seal is worn, on top of its base count.
     */
    private static final int EXTRA_SIN_SLOTS = 5;

    /**
     * True for exactly the seven sin item classes, the same ones getSinItemCapacity gives a
     * nonzero capacity.
     */
    private static boolean isSinItem(Item item) {
        return item instanceof PollutionBracelet
                || item instanceof BlasphemousFeather
                || item instanceof DemonTail
                || item instanceof MurderDagger
                || item instanceof SinDeathSkull
                || item instanceof CursedIngot
                || item instanceof SinisterEarring;
    }

    /**
     * Number of curses each sin item holds; doRedistribute skips any item where this returns 0,
     * and a value of 1 selects the single-string storage in setSinItemCurses.
     */
    private static int getSinItemCapacity(Item item) {
        if (item instanceof PollutionBracelet) return 1;
        if (item instanceof BlasphemousFeather) return 3;
        if (item instanceof DemonTail) return 1;
        if (item instanceof MurderDagger) return 1;
        if (item instanceof SinDeathSkull) return 2;
        if (item instanceof CursedIngot) return 2;
        if (item instanceof SinisterEarring) return 1;
        return 0;
    }

    /**
     * An item that holds one curse stores it as a single string key, the others use the list key
     * (the key each item reads), even for one curse. The other key is
     * always removed because readCurseList reads both and would otherwise count a stale entry
     * twice.
     */
    private static void setSinItemCurses(ItemStack stack, List<String> curses) {
        // The tag is a copy, so the change only reaches the stack through stack.set at the end.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (curses.isEmpty()) {
            tag.remove("absorbed_curse");
            tag.remove("absorbed_curses");
        } else if (getSinItemCapacity(stack.getItem()) == 1) {
            tag.putString("absorbed_curse", curses.get(0));
            tag.remove("absorbed_curses");
        } else {
            ListTag listTag = new ListTag();
            for (String c : curses) listTag.add(StringTag.valueOf(c));
            tag.put("absorbed_curses", listTag);
            tag.remove("absorbed_curse");
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * False when no seal is worn, so every curse check below is off without one; each call looks
     * the seal up again.
     */
    private static boolean hasActiveCurse(Player player, String curseId) {
        Optional<ItemStack> seal = findAtonerSeal(player);
        return seal.isPresent() && AtonerSeal.getActiveCurses(seal.get()).contains(curseId);
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Weak legs adds a tenth of max health to fall damage, e.g. at 20 max health a 4 point
        // fall becomes 6.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().is(DamageTypes.FALL) && hasActiveCurse(player, CurseRegistry.WEAK_LEGS)) {
                float maxHealth = player.getMaxHealth();
                event.setAmount(event.getAmount() + maxHealth * 0.1f);
            }
        }

        // 诅咒-伤口诅咒 / 灵魂冲击
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide) {
            // Only hits with an entity behind them trigger these, so falls, for example, do not.
            if (event.getSource().getEntity() != null) {
                if (hasActiveCurse(player, CurseRegistry.WOUND_CURSE)) {
                    Holder<MobEffect> heavyInjury = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.HEAVY_INJURY.get());
                    // Amplifier 1 (level II) for 300 ticks, 15 seconds, not ambient, no particles
                    // but icon shown; each qualifying hit refreshes it.
                    player.addEffect(new MobEffectInstance(heavyInjury, 300, 1, false, false, true));
                }
                if (hasActiveCurse(player, CurseRegistry.SPIRIT_SHOCK)) {
                    // nextInt(6) gives 0 to 5, so each hit costs 3 to 8 experience points.
                    int loss = 3 + player.getRandom().nextInt(6);
                    player.giveExperiencePoints(-loss);
                }
            }
        }

        // Dark conversion: when the attacker is a player with this blessing, one of its harmful
        // effects, picked at random, is copied to the target with the same duration and display
        // flags; the attacker keeps its own effect.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            ItemStack seal = findAtonerSeal(attacker).orElse(null);
            if (seal != null && AtonerSeal.getBlessings(seal).contains(BlessingRegistry.DARK_CONVERSION)) {
                List<MobEffectInstance> harmfulEffects = attacker.getActiveEffects().stream()
                        .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                        .toList();
                if (!harmfulEffects.isEmpty()) {
                    MobEffectInstance chosen = harmfulEffects.get(attacker.getRandom().nextInt(harmfulEffects.size()));
                    if (event.getEntity() instanceof LivingEntity target) {
                        int amplifier = chosen.getAmplifier();
                        // An awakened seal raises the copied level by one, e.g. Poison at
                        // amplifier 0 (I) lands as amplifier 1 (II).
                        if (AtonerSeal.isAwakened(seal)) amplifier++;
                        target.addEffect(new MobEffectInstance(
                                chosen.getEffect(),
                                chosen.getDuration(),
                                amplifier,
                                chosen.isAmbient(),
                                chosen.isVisible(),
                                chosen.showIcon()
                        ));
                    }
                }
            }
        }

        // Curse armor: hitting a target that has armor hurts the attacking player by 1.5 times
        // that armor, e.g. 10 armor reflects 15 generic damage; the original hit keeps its amount.
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            if (hasActiveCurse(player, CurseRegistry.CURSE_ARMOR)) {
                if (event.getEntity() instanceof LivingEntity target) {
                    double armor = target.getAttributeValue(Attributes.ARMOR);
                    if (armor > 0) {
                        float reflected = (float) armor * 1.5f;
                        player.hurt(player.damageSources().generic(), reflected);
                    }
                }
            }
        }
    }

    // ==================== 定时 Tick 诅咒触发 ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        // The flag is set by onCurioChange and syncOnJoin, so redistribution happens here, a tick
        // later, with whatever is worn at that point; clearing it keeps it to one run per flag.
        if (player.getPersistentData().getBoolean("atoner_redist_dirty")) {
            player.getPersistentData().putBoolean("atoner_redist_dirty", false);
            doRedistribute(player);
            player.getPersistentData().putBoolean("atoner_redist_dirty", false);
        }

        // Without a worn seal no curse can be active, so the tick curses below are skipped.
        ItemStack seal = findAtonerSeal(player).orElse(null);
        if (seal == null) return;

        // Checked once per second (every 20 ticks). Below 60% health, e.g. 11 of 20 (0.55),
        // blindness is reapplied for 100 ticks, so it can last up to five seconds after health
        // recovers.
        if (hasActiveCurse(player, CurseRegistry.EVERDARK) && player.tickCount % 20 == 0) {
            float healthRatio = player.getHealth() / player.getMaxHealth();
            if (healthRatio < 0.6f) {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, false, false));
            }
        }

        // Compares the food level with the value stored a second earlier; any drop costs 5% of max
        // health as magic damage, e.g. 1 point at 20 max health. A missing stored value reads as
        // 0, so it cannot trigger until one is stored; syncOnJoin seeds it.
        if (hasActiveCurse(player, CurseRegistry.HUNGRY_GHOST) && player.tickCount % 20 == 0) {
            int lastFood = player.getPersistentData().getInt("atoner_last_food");
            int currentFood = player.getFoodData().getFoodLevel();
            if (currentFood < lastFood) {
                float maxHealth = player.getMaxHealth();
                float damage = maxHealth * 0.05f;
                player.hurt(player.damageSources().magic(), damage);
            }
            // Stored on every check, so only a drop within the last second counts.
            player.getPersistentData().putInt("atoner_last_food", currentFood);
        }
    }

    // ==================== 救赎效果管理 ====================

    public static void refreshBlessingEffects(ServerPlayer player, ItemStack seal) {
        // Removing first lets this run repeatedly; the modifier is only added back while the seal
        // lists the life blessing.
        removeBlessingEffects(player);
        if (AtonerSeal.getBlessings(seal).contains(BlessingRegistry.LIFE_BLESSING)) {
            // ADD_MULTIPLIED_TOTAL scales the final max health by 1 + multiplier: 20 becomes 35,
            // or 45 when awakened; with aging active, 20 first drops to 14 and then becomes 24.5.
            double multiplier = 0.75;
            if (AtonerSeal.isAwakened(seal)) multiplier = 1.25;
            AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) {
                health.addPermanentModifier(new AttributeModifier(BLESSING_LIFE_ID, multiplier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /**
     * Removes only the life-blessing modifier; any other max-health modifier stays.
     */
    public static void removeBlessingEffects(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.removeModifier(BLESSING_LIFE_ID);
    }

    /**
     * tryActivateBlessings runs on the seal before the slot count, the curses and the blessings
     * are rebuilt from it.
     */
    public static void refreshAllEffects(ServerPlayer player, ItemStack seal) {
        AtonerSeal.tryActivateBlessings(seal);
        updateSinSlots(player, seal);
        refreshCurseEffects(player, seal);
        refreshBlessingEffects(player, seal);
    }

    /**
     * Counterpart to refreshAllEffects for when no seal is worn; it removes by fixed ids and
     * effect types, so it needs no seal.
     */
    public static void removeAllEffects(ServerPlayer player) {
        removeSinSlots(player);
        removeCurseEffects(player);
        removeBlessingEffects(player);
    }

    /**
     * Clearing all ten curses first drops the effects of any curse that is no longer active, then
     * each active curse is applied again.
     */
    public static void refreshCurseEffects(ServerPlayer player, ItemStack seal) {
        removeCurseEffects(player);
        for (String curse : AtonerSeal.getActiveCurses(seal)) {
            CurseRegistry.applyCurseEffect(player, curse);
        }
    }

    /**
     * Covers every id in ALL_CURSES. Self binding and everdark remove the Weakness and Blindness
     * effects themselves, whatever applied them.
     */
    public static void removeCurseEffects(ServerPlayer player) {
        CurseRegistry.removeCurseEffect(player, CurseRegistry.SELF_BINDING);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.AGING);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.WEAK_LEGS);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.HUNGRY_GHOST);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.CURSE_ARMOR);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.EVERDARK);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.WOUND_CURSE);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.CELL_NECROSIS);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.SPIRIT_SHIELD);
        CurseRegistry.removeCurseEffect(player, CurseRegistry.SPIRIT_SHOCK);
    }

    // ==================== Curios 佩戴变更事件 ====================

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide) return;

        Item fromItem = event.getFrom().getItem();
        Item toItem = event.getTo().getItem();

        // A change counts if a sin item or a seal is either taken out of the slot or placed into
        // it.
        boolean sinChanged   = (!event.getFrom().isEmpty() && isSinItem(fromItem))
                || (!event.getTo().isEmpty() && isSinItem(toItem));
        boolean sealChanged  = (fromItem instanceof AtonerSeal)
                || (toItem   instanceof AtonerSeal);

        if (sinChanged || sealChanged) {
            // Only flags a redistribution; curses are reassigned on the next tick.
            player.getPersistentData().putBoolean("atoner_redist_dirty", true);
        }

        // A sin item that left its slot comes off without its absorbed curses. The event hands a
        // snapshot, so the stack cleared is the one matching it in the inventory or on the cursor.
        if (isSinItem(fromItem) && fromItem != toItem) {
            Stream.concat(player.getInventory().items.stream(), Stream.of(player.containerMenu.getCarried()))
                    .filter(s -> ItemStack.matches(s, event.getFrom())).findFirst()
                    .ifPresent(AtonerSealHandler::clearSinItemCurseData);
        }

        // Changes that involve only sin items stop here and rely on the tick redistribution.
        if (!sealChanged) return;

        // The seal is looked up after the change, so null means none is worn now; the slots and
        // effects follow from that.
        ItemStack seal = findAtonerSeal(player).orElse(null);
        updateSinSlots(player, seal);

        if (seal != null) {
            refreshAllEffects(player, seal);
        } else {
            removeAllEffects(player);
        }
    }

    // ==================== 统一词条回流重发 ====================

    private static List<String> readCurseList(ItemStack stack) {
        // Reads both storage keys and joins them, single curse first; an empty stack, or one
        // without these keys, gives an empty list.
        List<String> result = new ArrayList<>();
        if (stack.isEmpty()) return result;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("absorbed_curse")) {
            result.add(tag.getString("absorbed_curse"));
        }
        // A list with any other element type reads as empty.
        if (tag.contains("absorbed_curses", Tag.TAG_LIST)) {
            ListTag listTag = tag.getList("absorbed_curses", Tag.TAG_STRING);
            for (int i = 0; i < listTag.size(); i++) result.add(listTag.getString(i));
        }
        return result;
    }

    /**
     * Works on the live seal and the worn stacks, so every absorb, return and tag write changes
     * the worn items directly.
     */
    private static void doRedistribute(ServerPlayer player) {
        Optional<ItemStack> optSeal = findAtonerSeal(player);
        // With no seal worn, the sin items in the slots are stripped of curse data and nothing
        // else changes.
        if (optSeal.isEmpty()) {
            CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                    inv.getStacksHandler("sin_item").ifPresent(stacks -> {
                        for (int i = 0; i < stacks.getSlots(); i++) {
                            clearSinItemCurseData(stacks.getStacks().getStackInSlot(i));
                        }
                    })
            );
            return;
        }

        ItemStack seal = optSeal.get();


        // Three parallel lists in slot order: the stack, its capacity, and its curses before
        // redistribution.
        List<ItemStack>   sinStacks     = new ArrayList<>();
        List<Integer>     capacities    = new ArrayList<>();
        List<List<String>> oldCursesList = new ArrayList<>();

        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("sin_item").ifPresent(stacks -> {
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        ItemStack stack = stacks.getStacks().getStackInSlot(i);
                        if (stack.isEmpty()) continue;
                        int cap = getSinItemCapacity(stack.getItem());
                        if (cap <= 0) continue;
                        // Stacks are kept by reference, so the later writes change the worn items
                        // in place.
                        sinStacks.add(stack);
                        capacities.add(cap);
                        oldCursesList.add(readCurseList(stack));
                    }
                })
        );

        // With no sin items worn, every absorbed curse goes back to the seal and the effects are
        // rebuilt.
        if (sinStacks.isEmpty()) {
            for (String curseId : AtonerSeal.getAbsorbedCurses(seal)) {
                AtonerSeal.returnCurse(seal, curseId);
            }
            AtonerSeal.tryActivateBlessings(seal);
            refreshCurseEffects(player, seal);
            refreshBlessingEffects(player, seal);
            return;
        }


        // Every absorbed curse is returned before the pool is read, so the pool is taken with all
        // of them back on the seal.
        for (String curseId : AtonerSeal.getAbsorbedCurses(seal)) {
            AtonerSeal.returnCurse(seal, curseId);
        }

        List<String> pool = new ArrayList<>(AtonerSeal.getAbsorbableCurses(seal));

        int totalCapacity  = capacities.stream().mapToInt(Integer::intValue).sum();
        int oldTotalCurses = oldCursesList.stream().mapToInt(List::size).sum();



        // Slots are filled in order. Each one first keeps those of its old curses still in the
        // pool, up to capacity, then takes random ones. Example: a feather (capacity 3) that held
        // aging and everdark, then an earring (capacity 1), with pool [aging, everdark, weak_legs,
        // spirit_shock]: the feather keeps both and draws one at random, say weak_legs, and the
        // earring gets spirit_shock. Curses left in the pool are not absorbed.
        for (int s = 0; s < sinStacks.size(); s++) {
            ItemStack  stack     = sinStacks.get(s);
            int        cap       = capacities.get(s);
            List<String> oldCurses = oldCursesList.get(s);

            List<String> assigned = new ArrayList<>();

            for (String curse : oldCurses) {
                if (assigned.size() >= cap) break;
                // remove takes out one occurrence, so a curse listed twice, or already claimed by
                // an earlier slot, is skipped.
                if (pool.remove(curse)) {
                    AtonerSeal.absorbCurse(seal, curse);
                    assigned.add(curse);
                }
            }

            if (assigned.size() < cap && !pool.isEmpty()) {
                // The remaining pool is shuffled again each time a slot needs random picks; taking
                // from the front then draws without repeats.
                Collections.shuffle(pool, new Random());
                while (assigned.size() < cap && !pool.isEmpty()) {
                    String curse = pool.remove(0);
                    AtonerSeal.absorbCurse(seal, curse);
                    assigned.add(curse);
                }
            }

            // The new assignment is written even when it is empty, so an item whose old curses are
            // all gone ends up with no curse data.
            clearSinItemCurseData(stack);
            setSinItemCurses(stack, assigned);
        }

        // Same rebuild order as the branch for no worn sin items.
        AtonerSeal.tryActivateBlessings(seal);
        refreshCurseEffects(player, seal);
        refreshBlessingEffects(player, seal);
    }

    /**
     * Writes back only when one of the keys was present, so stacks without curse data are left
     * untouched.
     */
    private static void clearSinItemCurseData(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        boolean changed = false;
        if (tag.contains("absorbed_curse"))  { tag.remove("absorbed_curse");  changed = true; }
        if (tag.contains("absorbed_curses")) { tag.remove("absorbed_curses"); changed = true; }
        if (changed) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ==================== 登录 / 重生 ====================

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncOnJoin(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncOnJoin(player);
    }

    /**
     * On login and respawn the slot count is set again. With a seal, redistribution is flagged and
     * the hungry-ghost baseline is set to the current food level, so a drop across the gap is not
     * counted.
     */
    private static void syncOnJoin(ServerPlayer player) {
        ItemStack seal = findAtonerSeal(player).orElse(null);
        updateSinSlots(player, seal);

        if (seal != null) {
            AtonerSeal.initializeIfNeeded(seal);
            player.getPersistentData().putBoolean("atoner_redist_dirty", true);
            player.getPersistentData().putInt("atoner_last_food", player.getFoodData().getFoodLevel());
        }
    }

    /**
     * First worn seal in any Curios slot; empty when the player has no Curios inventory or no
     * seal.
     */
    private static Optional<ItemStack> findAtonerSeal(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof AtonerSeal)
                        .map(SlotResult::stack));
    }

    /**
     * Remove-then-add keeps at most one +5 modifier, and a null or empty seal leaves the slots at
     * their base count. The modifier is transient and so is not saved, which is why syncOnJoin
     * sets it again.
     */
    public static void updateSinSlots(ServerPlayer player, ItemStack seal) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("sin_item").ifPresent(stacks -> {
                    stacks.removeModifier(SIN_SLOT_MODIFIER_ID);
                    if (seal != null && !seal.isEmpty()) {
                        stacks.addTransientModifier(new AttributeModifier(
                                SIN_SLOT_MODIFIER_ID,
                                EXTRA_SIN_SLOTS,
                                AttributeModifier.Operation.ADD_VALUE));
                    }
                })
        );
    }

    /**
     * Same result as updateSinSlots with a null seal.
     */
    public static void removeSinSlots(ServerPlayer player) {
        CuriosApi.getCuriosInventory(player)
                .ifPresent(inv -> inv.getStacksHandler("sin_item")
                        .ifPresent(stacks -> stacks.removeModifier(SIN_SLOT_MODIFIER_ID)));
    }

    /**
     * Forces the seal into the awakened state and rebuilds all effects, so the awakened values
     * (the 1.25 life multiplier, the +1 copied level) apply at once; does nothing without a worn
     * seal.
     */
    public static void finishAllTasks(ServerPlayer player) {
        ItemStack seal = findAtonerSeal(player).orElse(null);
        if (seal == null) return;
        AtonerSeal.initializeIfNeeded(seal);

        SealCapacityUtil.forceAwaken(seal, AtonerSeal.KEY_AWAKENED);
        SealCapacityUtil.playAchievementSound(player);
        player.displayClientMessage(
                Component.literal("§6[指令] 赎罪者封印觉醒已完成。"),
                true
        );
        refreshAllEffects(player, seal);
    }

    /**
     * Curse ids as stored in the seal and sin items, and the lasting effect of each curse. Only
     * four curses apply anything here; the others act through the event handlers above.
     */
    public static final class CurseRegistry {
        public static final String SELF_BINDING  = "self_binding";
        public static final String AGING         = "aging";
        public static final String WEAK_LEGS     = "weak_legs";
        public static final String HUNGRY_GHOST  = "hungry_ghost";
        public static final String CURSE_ARMOR   = "curse_armor";
        public static final String EVERDARK      = "everdark";
        public static final String WOUND_CURSE   = "wound_curse";
        public static final String CELL_NECROSIS = "cell_necrosis";
        public static final String SPIRIT_SHIELD = "spirit_shield";
        public static final String SPIRIT_SHOCK  = "spirit_shock";

        /**
         * Set.of makes this immutable and would fail at class load on a repeated id.
         */
        public static final Set<String> ALL_CURSES = Set.of(
                SELF_BINDING, AGING, WEAK_LEGS, HUNGRY_GHOST, CURSE_ARMOR,
                EVERDARK, WOUND_CURSE, CELL_NECROSIS, SPIRIT_SHIELD, SPIRIT_SHOCK
        );

        private static final ResourceLocation AGING_MODIFIER_ID =
                ResourceLocation.fromNamespaceAndPath("lost_journey", "atoner_aging_curse");
        private static final ResourceLocation CELL_NECROSIS_MOD_ID =
                ResourceLocation.fromNamespaceAndPath("lost_journey", "atoner_cell_necrosis");
        private static final ResourceLocation SPIRIT_SHIELD_MOD_ID =
                ResourceLocation.fromNamespaceAndPath("lost_journey", "atoner_spirit_shield");

        /**
         * Ids with no case, unknown ones included, do nothing. Each attribute case removes its
         * modifier by id before adding it, so repeated calls keep one copy.
         */
        public static void applyCurseEffect(Player player, String curseId) {
            switch (curseId) {
                // Duration -1 is infinite; amplifier 1 is Weakness II, with no particles.
                case SELF_BINDING -> player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, -1, 1, false, false));
                case AGING -> {
                    AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
                    if (attr != null) {
                        attr.removeModifier(AGING_MODIFIER_ID);
                        // ADD_MULTIPLIED_BASE takes away 30% of base max health, 20 to 14, before
                        // total multipliers such as the life blessing apply.
                        attr.addPermanentModifier(new AttributeModifier(AGING_MODIFIER_ID, -0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                }
                case CELL_NECROSIS -> {
                    AttributeInstance attr = player.getAttribute(ModAttributes.HEAL_RATE);
                    if (attr != null) {
                        attr.removeModifier(CELL_NECROSIS_MOD_ID);
                        // Scales the final heal rate by 0.7.
                        attr.addPermanentModifier(new AttributeModifier(CELL_NECROSIS_MOD_ID, -0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    }
                }
                case SPIRIT_SHIELD -> {
                    AttributeInstance attr = player.getAttribute(ModAttributes.SPIRIT_POWER);
                    if (attr != null) {
                        attr.removeModifier(SPIRIT_SHIELD_MOD_ID);
                        // Scales the final spirit power by 0.75.
                        attr.addPermanentModifier(new AttributeModifier(SPIRIT_SHIELD_MOD_ID, -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    }
                }
                // 其他诅咒由事件处理器触发，此处无持续效果
                case CURSE_ARMOR, WEAK_LEGS, HUNGRY_GHOST, EVERDARK, WOUND_CURSE, SPIRIT_SHOCK -> { }
            }
        }

        /**
         * Mirror of applyCurseEffect, except that it also clears everdark's blindness, which the
         * tick handler applies; curses with no lasting effect do nothing.
         */
        public static void removeCurseEffect(Player player, String curseId) {
            switch (curseId) {
                case SELF_BINDING -> player.removeEffect(MobEffects.WEAKNESS);
                case AGING        -> { AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH); if (attr != null) attr.removeModifier(AGING_MODIFIER_ID); }
                case CELL_NECROSIS -> { AttributeInstance attr = player.getAttribute(ModAttributes.HEAL_RATE); if (attr != null) attr.removeModifier(CELL_NECROSIS_MOD_ID); }
                case SPIRIT_SHIELD -> { AttributeInstance attr = player.getAttribute(ModAttributes.SPIRIT_POWER); if (attr != null) attr.removeModifier(SPIRIT_SHIELD_MOD_ID); }
                case EVERDARK     -> player.removeEffect(MobEffects.BLINDNESS);
                case CURSE_ARMOR, WEAK_LEGS, HUNGRY_GHOST, WOUND_CURSE, SPIRIT_SHOCK -> { }
            }
        }
    }


    /**
     * Blessing ids checked against the set returned by AtonerSeal.getBlessings.
     */
    public static final class BlessingRegistry {
        public static final String LIFE_BLESSING    = "life_blessing";
        public static final String DARK_CONVERSION  = "dark_conversion";
    }

}
