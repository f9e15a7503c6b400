/*
 * Connects trait data to MCA villagers on the server. A villager that joins a level without trait
 * data gets a random trait. After that, the behavior registered for its trait is ticked once a
 * second. Wealth extraction and the cooldown query read the same attachment: extraction turns
 * whole units of stored wealth into coin items. isMCAVillager returns false whenever the mca mod
 * is not loaded, which shuts off the join, tick and extraction paths.
 */
package com.melnotec.lost_journey.home.mca.villager;

import com.melnotec.lost_journey.home.mca.villager.tezheng.AnimalLoverTrait;
import com.melnotec.lost_journey.home.mca.villager.tezheng.DrunkardTrait;
import com.melnotec.lost_journey.library.compat.ModCompat;
import com.melnotec.lost_journey.lost_journey;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * MCA 集成核心。
 */
@EventBusSubscriber(modid = "lost_journey")
public class MCAIntegration {

    private static final String MCA_MOD_ID = "mca";
    /**
     * Only these two paths in the mca namespace count as villagers; other entities from that mod
     * are ignored.
     */
    private static final List<String> MCA_VILLAGER_IDS = List.of(
            "male_villager", "female_villager"
    );

    /**
     * A trait with no entry here has no behavior, which is why callers check the lookup for null.
     */
    private static final Map<Trait, ITraitBehavior> BEHAVIORS = new EnumMap<>(Trait.class);

    static {
        BEHAVIORS.put(Trait.ANIMAL_LOVER, new AnimalLoverTrait.Behavior());
        BEHAVIORS.put(Trait.DRUNKARD, new DrunkardTrait.Behavior());
    }

    /**
     * Asked on every call instead of being cached in a field.
     */
    private static boolean isMCALoaded() {
        return ModList.get().isLoaded(MCA_MOD_ID);
    }

    public static boolean isMCAVillager(Entity entity) {
        if (!isMCALoaded()) return false;
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // A type missing from the registry is treated as not a villager.
        if (key == null) return false;
        return key.getNamespace().equals(MCA_MOD_ID) && MCA_VILLAGER_IDS.contains(key.getPath());
    }

    private static Trait getRandomTrait() {
        Trait[] traits = Trait.values();
        // Each call builds a new Random, and every trait has the same chance: with two traits,
        // nextInt(2) gives index 0 or 1.
        return traits[new Random().nextInt(traits.length)];
    }

    public static ITraitBehavior getBehaviorForTrait(Trait trait) {
        return BEHAVIORS.get(trait);
    }

    /**
     * 获取村民特质的冷却剩余时间。
     */
    public static int getRemainingCooldown(LivingEntity living) {
        if (!TraitDataCapability.has(living)) return 0;
        ITraitData data = TraitDataCapability.get(living);
        if (data == null) return 0;
        ITraitBehavior behavior = BEHAVIORS.get(data.getTrait());
        // Only these two behavior types report a cooldown, keyed by the villager's UUID; any other
        // trait reports 0.
        if (behavior instanceof DrunkardTrait.Behavior drunk) {
            return drunk.getRemainingCooldown(living.getUUID());
        }
        if (behavior instanceof AnimalLoverTrait.Behavior loving) {
            return loving.getRemainingCooldown(living.getUUID());
        }
        return 0;
    }

    private static String keyOf(Entity entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // The fallback keeps the log message readable when the type has no registry key.
        return key != null ? key.toString() : "unknown";
    }

    /**
     * 提取村民财富。
     */
    public static void extractWealth(LivingEntity living, Player player) {
        if (!TraitDataCapability.has(living)) return;
        ITraitData data = TraitDataCapability.get(living);
        if (data == null) return;

        float wealth = data.getWealth();
        // The cast truncates toward zero: 7.9 wealth gives 7 coins and leaves 0.9 stored after
        // modifyWealth(-7); wealth below 1 does nothing.
        int coins = (int) wealth;
        if (coins <= 0) return;

        ItemStack coinStack = ModCompat.createCopperCreeperCoinStack(coins);
        // An empty stack means no coins could be made, and the villager's wealth is then left
        // untouched.
        if (!coinStack.isEmpty()) {
            // add shrinks coinStack by the amount that fit, so whatever is left after this call is
            // the overflow.
            player.getInventory().add(coinStack);
            // Coins that the inventory cannot take drop at the player, in whole stacks.
            while (!coinStack.isEmpty()) player.spawnAtLocation(coinStack.split(coinStack.getMaxStackSize()));
            // Wealth is deducted only after every coin is in the inventory or on the ground.
            data.modifyWealth(-coins);
            player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            lost_journey.LOGGER.info("[MCA集成] 玩家 {} 从村民提取 {} 财富 → {} 铜爬爬币",
                    player.getName().getString(), String.format("%.1f", wealth), coins);
        }
    }

    // ============================================================
    //  生命周期事件
    // ============================================================

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Traits are assigned only on the server, never on the client copy.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!isMCAVillager(living)) return;
        // A villager that already has data, for example one loaded from a save or moved between
        // levels, keeps its trait instead of getting a new one.
        if (TraitDataCapability.has(living)) return;

        TraitDataImpl data = new TraitDataImpl();
        data.setTrait(getRandomTrait());
        living.setData(TraitDataCapability.TRAIT_DATA.get(), data);

        lost_journey.LOGGER.info("[MCA集成] 为 MCA村民({}) 分配特质: {}",
                keyOf(living), data.getTrait().name());
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Mob mob)) return;
        if (!isMCAVillager(mob)) return;
        if (!TraitDataCapability.has(mob)) return;
        // Runs behaviors once every 20 ticks; villagers whose tick counts differ run on different
        // ticks.
        if (mob.tickCount % 20 != 0) return;

        ITraitData data = TraitDataCapability.get(mob);
        if (data == null) return;
        ITraitBehavior behavior = BEHAVIORS.get(data.getTrait());
        if (behavior != null) {
            behavior.tick(mob, data);
            // This check sits inside the 20-tick gate, so it logs every 100 ticks, which is every
            // fifth behavior tick.
            if (mob.tickCount % 100 == 0) {
                lost_journey.LOGGER.info(
                        "[MCA集成] 村民 {} 特质={} 财富={}",
                        mob.getDisplayName().getString(),
                        data.getTrait().name(),
                        String.format("%.1f", data.getWealth())
                );
            }
        }
    }
}
