/*
 * Keeps a spirit power modifier on the seal's wearer in line with the seal's proficiency. Right
 * clicks with an orb reveal its affix or trade it for proficiency, and right clicks with a staff
 * summon undead. Each summoned mob carries its owner and expiry time in persistent data.
 * onEntityJoin registers it in MINIONS and gives it NecromancerMinionGoal, and onServerTick
 * discards it once it expires. onOwnerAttack writes the owner's latest victim into
 * AUTHORIZED_TARGETS for that goal to read. An awakened seal also stacks weakness on undead that
 * its wearer hits.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal;

import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.OrbAffixHelper;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.StaffAffix;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerOrbItem;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerStaffItem;
import com.melnotec.lost_journey.custogy.descriptions.StaffAffixDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.lost_journey;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

// 事件处理
// 包括：灵能强度刷新，亡灵宝珠右键（揭示/消耗），亡灵手杖召唤（亡者复苏），仆从存活与目标授权，亡灵主宰

@EventBusSubscriber(modid = "lost_journey")
public class NecromancerSealHandler {

    /**
     * Persistent-data keys stored on each summoned mob: the owner's UUID and the game time at
     * which the mob expires. onEntityJoin relies on the owner key to recognise a minion.
     */
    private static final String KEY_OWNER = "lost_journey.necromancer_owner";
    private static final String KEY_EXPIRE = "lost_journey.necromancer_expire";
    private static final int MINION_LIFE_TICKS = 800;   // 亡灵只有40秒的存活时间
    private static final int SPEED_TICKS = 400;         // 1级速度，持续20秒
    private static final int WEAKNESS_TICKS = 200;      // 描述未给出时长，取 10 秒
    private static final int WEAKNESS_MAX_AMPLIFIER = 9; // 上限X级

    /**
     * The vanilla minecraft:undead entity type tag; onAttackUndead stacks weakness only on types
     * in it.
     */
    private static final TagKey<EntityType<?>> UNDEAD_TAG =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("undead"));

    // 在场仆从（UUID -> 实体），与每只仆从被授权攻击的目标
    private static final Map<UUID, Mob> MINIONS = new HashMap<>();
    /**
     * Maps a minion's UUID to the UUID of the one entity it may attack. Each new hit by the owner
     * overwrites the entry, and onServerTick drops it along with the minion. Both maps are static
     * and shared by all players and levels.
     */
    private static final Map<UUID, UUID> AUTHORIZED_TARGETS = new HashMap<>();

    /**
     * Only the first curio that is a NecromancerSeal is used. The result is empty when none is
     * worn or the player has no curios inventory.
     */
    private static Optional<ItemStack> findSeal(Player player) {
        return CuriosApi.getCuriosInventory(player)
            .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof NecromancerSeal).map(SlotResult::stack));
    }

    /**
     * The same name always maps to the same id, which is what lets removeModifier find an earlier
     * copy of a modifier.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("lost_journey", "necromancer_" + name);
    }

    // ==========================================
    // 目标授权（NecromancerMinionGoal 读取）
    // ==========================================

    @Nullable
    public static UUID getAuthorizedTarget(UUID minionId) {
        // Returns null when the minion has no target yet or has been forgotten.
        return AUTHORIZED_TARGETS.get(minionId);
    }

    /**
     * Drops only the target; the minion stays in MINIONS and gets a new target on its owner's next
     * hit.
     */
    public static void clearAuthorizedTarget(UUID minionId) {
        AUTHORIZED_TARGETS.remove(minionId);
    }

    // ==========================================
    // 灵能强度
    // ==========================================

    public static void refreshSpiritPower(Player player, ItemStack seal) {
        AttributeInstance attr = player.getAttribute(ModAttributes.SPIRIT_POWER);
        if (attr == null) return;
        // Removed first, so each refresh replaces the bonus instead of stacking it.
        attr.removeModifier(id("spirit_power"));
        // The bonus is derived from the seal's stored proficiency; a result of 0 or less leaves
        // the player with no modifier.
        int sp = NecromancerSeal.getSpiritPowerFromProficiency(NecromancerSeal.getProficiency(seal));
        if (sp > 0) {
            // A permanent modifier is saved with the player, so it survives logout without a
            // refresh.
            attr.addPermanentModifier(new AttributeModifier(id("spirit_power"), sp, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public static void resetSpiritPower(Player player) {
        AttributeInstance attr = player.getAttribute(ModAttributes.SPIRIT_POWER);
        if (attr != null) attr.removeModifier(id("spirit_power"));
    }

    /**
     * Adds the orb's proficiency (+2 for tier 0, +5 otherwise) to the worn seal. Returns false,
     * changing nothing, when no seal is worn.
     */
    public static boolean consumeOrbForProficiency(ServerPlayer player, int orbTier) {
        ItemStack seal = findSeal(player).orElse(null);
        if (seal == null) return false;

        // Called before proficiency is read, so a seal that has not yet been set up gets its data
        // first.
        NecromancerSeal.initializeIfNeeded(seal);
        int gain = orbTier == 0 ? 2 : 5;
        // Example: proficiency 10 with a tier 1 orb gives 15; with a tier 0 orb it gives 12.
        int proficiency = NecromancerSeal.getProficiency(seal) + gain;
        NecromancerSeal.setProficiency(seal, proficiency);
        // Spirit power is recomputed at once, so the new proficiency takes effect without waiting
        // for another event.
        refreshSpiritPower(player, seal);
        player.displayClientMessage(Component.literal("§6熟练度 +" + gain + "（当前: " + proficiency + "）"), true);
        return true;
    }

    // ==========================================
    // 右键：亡灵宝珠 / 亡灵手杖
    // ==========================================

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the server side acts. Any other item returns early and leaves the event alone.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack held = event.getItemStack();

        boolean done;
        if (held.getItem() instanceof NecromancerOrbItem orb) {
            done = useOrb(player, held, orb.getOrbTier());
        } else if (held.getItem() instanceof NecromancerStaffItem staff) {
            done = summonArmy(player, held, staff);
        } else {
            return;
        }

        // A false result leaves the event untouched, so the item's normal use still runs.
        if (done) {
            // 阻止后续使用逻辑，并播放挥手动画
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // 未揭示：揭示词条；已揭示：消耗获得熟练度
    private static boolean useOrb(ServerPlayer player, ItemStack orb, int orbTier) {
        // The first click on an unrevealed orb only reveals its affix and never consumes the orb;
        // later clicks consume one orb each.
        if (OrbAffixHelper.getOrbAffix(orb) == null) {
            OrbAffixHelper.initializeOrbAffix(orb, orbTier);
            player.displayClientMessage(Component.literal("§d揭示词条：" +
                StaffAffixDescriptions.getAffixDisplay(OrbAffixHelper.getOrbAffix(orb))), true);
            return true;
        }
        // Without a worn seal the orb is neither consumed nor credited.
        if (!consumeOrbForProficiency(player, orbTier)) return false;
        orb.shrink(1);
        return true;
    }

    // 亡者复苏：佩戴亡灵术士封印时，按手杖词条召唤亡灵大军
    private static boolean summonArmy(ServerPlayer player, ItemStack staff, NecromancerStaffItem staffItem) {
        // Without a worn seal the staff does nothing and the event is not cancelled.
        if (findSeal(player).isEmpty()) return false;

        List<StaffAffix> affixes = OrbAffixHelper.getSlottedAffixes(staff);
        // Identical affixes stack, so each one is counted.
        Map<StaffAffix, Integer> counts = new EnumMap<>(StaffAffix.class);
        // Example: the affixes [SUMMON_ZOMBIES, SPEED_BOOST, SPEED_BOOST] give the counts
        // {SUMMON_ZOMBIES=1, SPEED_BOOST=2}.
        for (StaffAffix affix : affixes) counts.merge(affix, 1, Integer::sum);

        // Read from the attribute, so spirit power from any source counts, not only the seal's
        // modifier.
        double spiritPower = player.getAttributeValue(ModAttributes.SPIRIT_POWER);
        // 灵能掌控：every 10 spirit power adds one creature to each summoning affix.
        int extra = (int) (spiritPower / 10);
        // Each BARREL_ZOMBIE_BUFF adds 45% max health and 15% attack damage, and only to barrel
        // zombies. With 2 buffs that is +90% and +30% of base.
        int barrelBuffs = counts.getOrDefault(StaffAffix.BARREL_ZOMBIE_BUFF, 0);

        ServerLevel level = player.serverLevel();
        int summoned = 0;
        // The loop runs over the list, not the counts, so a summoning affix listed twice summons
        // its group twice. Example: 25 spirit power gives extra = 2, so one SUMMON_ZOMBIES spawns
        // 6 zombies.
        for (StaffAffix affix : affixes) {
            summoned += switch (affix) {
                case SUMMON_ZOMBIES -> spawnMinions(level, player, EntityType.ZOMBIE, 4 + extra, counts, mob -> {});
                case SUMMON_BOW_SKELETONS -> spawnMinions(level, player, EntityType.SKELETON, 2 + extra, counts,
                        mob -> mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW)));
                case SUMMON_BARREL_ZOMBIE -> spawnMinions(level, player, EntityType.ZOMBIE, 2 + extra, counts, mob -> {
                    addModifier(mob, Attributes.MAX_HEALTH, "barrel_health", 0.45 * barrelBuffs, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
                    addModifier(mob, Attributes.ATTACK_DAMAGE, "barrel_attack", 0.15 * barrelBuffs, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
                });
                case SUMMON_ZOMBIE_BRUISER -> spawnMinions(level, player, EntityType.ZOMBIE, 1 + extra, counts,
                        mob -> addModifier(mob, Attributes.MAX_HEALTH, "bruiser_health", 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                // The stalker's attack bonus is spirit power / 10 without truncation, so 25 spirit
                // power adds 2.5 damage.
                case SUMMON_NIGHTMARE_STALKER -> spawnMinions(level, player, EntityType.PHANTOM, 1 + extra, counts,
                        mob -> addModifier(mob, Attributes.ATTACK_DAMAGE, "stalker_attack", spiritPower / 10, AttributeModifier.Operation.ADD_VALUE));
                case SUMMON_THELURKER -> spawnMinions(level, player, EntityType.VEX, 1 + extra, counts, mob -> {});
                // 属性词条：作用于召唤出的生物
                case MINION_HEALTH_BONUS, SPEED_BOOST, ARMOR_PENETRATION, HEALTH_BONUS_2, BARREL_ZOMBIE_BUFF -> 0;
            };
        }
        // Nothing is summoned when the staff has only stat affixes or every spawn failed. The
        // method then returns false, with no sound, animation or message.
        if (summoned == 0) return false;

        // Passing null as the player sends the sound to every nearby player, the summoner
        // included.
        level.playSound(null, player.blockPosition(), lost_journey.NECROMANCER_SUMMON_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        staffItem.playSummonAnimation(player, staff);
        player.displayClientMessage(Component.literal("§5亡者复苏§7：召唤了 §d" + summoned + " §7只亡灵"), true);
        return true;
    }

    /**
     * Creates count mobs of the given type around the owner and returns how many were actually
     * added. kindSetup runs first, and the stat affix counts then apply to every kind alike.
     */
    private static int spawnMinions(ServerLevel level, ServerPlayer owner, EntityType<? extends Mob> type, int count,
                                    Map<StaffAffix, Integer> counts, Consumer<Mob> kindSetup) {
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            Mob mob = type.create(level);
            // A type that cannot be created in this level is skipped without being counted.
            if (mob == null) continue;
            // 玩家周围 2 格内随机位置
            mob.moveTo(owner.getX() + owner.getRandom().nextDouble() * 4 - 2, owner.getY(),
                    owner.getZ() + owner.getRandom().nextDouble() * 4 - 2, owner.getRandom().nextFloat() * 360.0F, 0.0F);

            kindSetup.accept(mob);
            // The kind-specific and shared modifiers use different ids, so they add together.
            // Example: a zombie with base 20 health, one MINION_HEALTH_BONUS and one
            // HEALTH_BONUS_2 gets 20 × (1 + 0.25 + 0.60) = 37.
            addModifier(mob, Attributes.MAX_HEALTH, "minion_health",
                    0.25 * counts.getOrDefault(StaffAffix.MINION_HEALTH_BONUS, 0), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            addModifier(mob, Attributes.MAX_HEALTH, "minion_health_2",
                    0.60 * counts.getOrDefault(StaffAffix.HEALTH_BONUS_2, 0), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            addModifier(mob, ModAttributes.ARMOR_PENETRATION, "minion_armor_penetration",
                    3.0 * counts.getOrDefault(StaffAffix.ARMOR_PENETRATION, 0), AttributeModifier.Operation.ADD_VALUE);
            int speed = counts.getOrDefault(StaffAffix.SPEED_BOOST, 0);
            if (speed > 0) {
                // Each further speed affix raises the level by one.
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SPEED_TICKS, speed - 1));
            }
            // Raising max health does not raise current health. Without this line the minion would
            // spawn below its new maximum.
            mob.setHealth(mob.getMaxHealth());

            // The owner and the end of life are kept on the entity, so a minion loaded back from
            // disk is still recognised and still vanishes on time.
            mob.getPersistentData().putUUID(KEY_OWNER, owner.getUUID());
            // Example: a minion spawned at game time 1000 expires at 1800.
            mob.getPersistentData().putLong(KEY_EXPIRE, level.getGameTime() + MINION_LIFE_TICKS);
            // addFreshEntity fires EntityJoinLevelEvent, which is where the minion is registered
            // and given its goal. A refused spawn is not counted.
            if (level.addFreshEntity(mob)) spawned++;
        }
        return spawned;
    }

    private static void addModifier(LivingEntity entity, Holder<Attribute> attribute, String name, double amount,
                                    AttributeModifier.Operation operation) {
        // A zero amount, as for an affix with count 0, adds no modifier.
        if (amount == 0) return;
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        // Removing the same id first means a mob never carries two modifiers with this id.
        instance.removeModifier(id(name));
        instance.addPermanentModifier(new AttributeModifier(id(name), amount, operation));
    }

    // ==========================================
    // 仆从：只攻击授权目标，40 秒后消散
    // ==========================================

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Runs both for fresh spawns and for minions loaded back into a level. Mobs without the
        // owner key are left alone.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!mob.getPersistentData().hasUUID(KEY_OWNER)) return;

        // Every own target goal is dropped, so the minion attacks only what it is authorized to.
        mob.targetSelector.removeAllGoals(goal -> true);
        // Priority 1 on an otherwise empty target selector makes NecromancerMinionGoal the
        // minion's only way to pick a target.
        mob.targetSelector.addGoal(1, new NecromancerMinionGoal(mob));
        // Entries are keyed by UUID, so a minion that joins again replaces its stale entry with
        // the new entity.
        MINIONS.put(mob.getUUID(), mob);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs every server tick across all levels. The iterator's remove is used so that entries
        // can be dropped during the loop.
        Iterator<Mob> it = MINIONS.values().iterator();
        while (it.hasNext()) {
            Mob mob = it.next();
            // Each mob is checked against its own level's game time. A missing expiry key reads as
            // 0, which counts as expired.
            boolean expired = mob.level().getGameTime() >= mob.getPersistentData().getLong(KEY_EXPIRE);
            if (mob.isAlive() && !expired) continue;
            // Dead or unloaded minions are only forgotten; expired ones are removed without drops.
            if (mob.isAlive()) mob.discard();
            it.remove();
            // The target entry goes with the minion, so stale authorisations do not pile up.
            AUTHORIZED_TARGETS.remove(mob.getUUID());
        }
    }

    /**
     * Whatever the summoner hits becomes the target of all of its minions.
     */
    @SubscribeEvent
    public static void onOwnerAttack(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // getEntity is the damage's credited attacker, so an arrow shot by the owner also
        // retargets the minions.
        if (!(event.getSource().getEntity() instanceof ServerPlayer owner)) return;

        LivingEntity target = event.getEntity();
        if (target instanceof Mob mob && isMinionOf(mob, owner)) return; // 不攻击自己的仆从

        // Every minion of this owner gets the same target, replacing whatever it had before; other
        // players' minions are untouched.
        for (Mob minion : MINIONS.values()) {
            if (isMinionOf(minion, owner)) {
                AUTHORIZED_TARGETS.put(minion.getUUID(), target.getUUID());
            }
        }
    }

    /**
     * Both checks are needed. MINIONS membership excludes unregistered mobs, and the owner UUID
     * tells one player's minions from another's.
     */
    private static boolean isMinionOf(Mob mob, Player owner) {
        return MINIONS.containsKey(mob.getUUID()) && owner.getUUID().equals(mob.getPersistentData().getUUID(KEY_OWNER));
    }

    // ==========================================
    // 亡灵主宰（觉醒）：攻击亡灵时施加虚弱I，已有则升级（上限X级）
    // ==========================================

    @SubscribeEvent
    public static void onAttackUndead(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // Any player counts as the attacker, including through projectiles they own.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;

        LivingEntity target = event.getEntity();
        if (!target.getType().is(UNDEAD_TAG)) return;

        ItemStack seal = findSeal(attacker).orElse(null);
        // Only an awakened seal enables the effect.
        if (seal == null || !NecromancerSeal.isAwakened(seal)) return;

        MobEffectInstance existing = target.getEffect(MobEffects.WEAKNESS);
        // Example: a target without weakness gets amplifier 0 (Weakness I); amplifier 3 becomes 4,
        // and amplifier 9 stays at 9.
        int amplifier = existing == null ? 0 : Math.min(existing.getAmplifier() + 1, WEAKNESS_MAX_AMPLIFIER);
        // Each qualifying hit reapplies the effect for WEAKNESS_TICKS at the new amplifier.
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, amplifier));
    }
}
