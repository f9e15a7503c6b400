/*
 * Registers the mod's content and connects it to NeoForge's lifecycle. The static block creates
 * each deferred register and fills it with sounds, a crop block, foods, tomes, seals, sin items,
 * necromancer gear, spawn eggs and one creative tab. The constructor then hands every register to
 * the mod event bus, so the entries are built when the registries are populated. It also adds
 * network payload handlers, command registration and data reload listeners, and it limits render
 * setup to the client. Holder get() calls appear only inside suppliers and lambdas, so they
 * resolve after registration and not at class load.
 */
package com.melnotec.lost_journey;

import com.melnotec.lost_journey.custogy.FinishAllTasksCommand;
import com.melnotec.lost_journey.custogy.SealCapacityUtil;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ArchivistSeal;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.BountyCertificate;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.DarkTome;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.DragonBoneTome;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.LegendaryCertificate;
import com.melnotec.lost_journey.custogy.custody.ArchivistSeal.ancient_book.SinTome;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.AtonerSeal;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.BlasphemousFeather;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.CursedIngot;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.DemonTail;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.MurderDagger;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.PollutionBracelet;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.SinDeathSkull;
import com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem.SinisterEarring;
import com.melnotec.lost_journey.custogy.custody.BerserkerSeal.BerserkerSeal;
import com.melnotec.lost_journey.custogy.custody.CollectorSeal.CollectorSeal;
import com.melnotec.lost_journey.custogy.custody.CommanderSeal.CommanderSeal;
import com.melnotec.lost_journey.custogy.custody.Cultivatorseal.CultivatorSeal;
import com.melnotec.lost_journey.custogy.custody.Cultivatorseal.crop.NightSoulLanBlock;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.FacelessSeal;
import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;
import com.melnotec.lost_journey.custogy.custody.GourmetSeal.GourmetSeal;
import com.melnotec.lost_journey.custogy.custody.MusicianSeal.MusicianSeal;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.NecromancerSeal;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerOrbItem;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerStaffItem;
import com.melnotec.lost_journey.custogy.custody.PaladinSeal.PaladinSeal;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.PriestSeal;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui.ModMenuTypes;
import com.melnotec.lost_journey.custogy.custody.SmithSeal.SmithSeal;
import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarItem;
import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarReg;
import com.melnotec.lost_journey.custogy.custody.witcherseal.witcherseal;
import com.melnotec.lost_journey.custogy.template.SimpleSeal;
import com.melnotec.lost_journey.home.city.CitySyncPacket;
import com.melnotec.lost_journey.home.city.CityUpgradePacket;
import com.melnotec.lost_journey.home.city.OpenCityScreenPacket;
import com.melnotec.lost_journey.home.city.RequestCityDataPacket;
import com.melnotec.lost_journey.home.mca.villager.TraitDataCapability;
import com.melnotec.lost_journey.home.mca.villager.data.AnimalData;
import com.melnotec.lost_journey.home.mca.villager.data.WineData;
import com.melnotec.lost_journey.library.ParticleRegistry;
import com.melnotec.lost_journey.library.WorldDifficulty.WorldDifficultyCommand;
import com.melnotec.lost_journey.library.attribute.ModAttributes;
import com.melnotec.lost_journey.library.effect.ModEffects;
import com.melnotec.lost_journey.library.effect.handler.BreathSummonData;
import com.melnotec.lost_journey.raid.mobs.other.ModEntities;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * NeoForge finds this class through the annotation and builds one instance, passing in the mod bus
 * and container. The id here equals MODID and the namespace literal repeated in each register
 * below, so a rename has to change all of them together.
 */
@Mod(
        "lost_journey"
)
public class lost_journey {
    /**
     * Holds the same literal as the namespace used by each DeferredRegister and ResourceLocation
     * in this file. Those sites repeat the string rather than reading this constant.
     */
    public static final String MODID = "lost_journey";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Initialised inline, ahead of the static block. Java runs static initialisers in source
     * order, and the block's ITEMS.register calls need this register to exist already.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lost_journey");
    /**
     * Declared here but assigned in the static block below. That order means each register exists
     * before any entry is added to it and before the constructor attaches it to the mod bus.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS;
    public static final DeferredRegister.Blocks BLOCKS;
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES;
    public static final DeferredRegister<MenuType<?>> MENUS;
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS;
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS;
    public static final DeferredRegister<Feature<?>> FEATURES;
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS;
    public static final DeferredRegister<DamageType> DAMAGE_TYPES;
    /**
     * Key of the pursuit_damage type. Damage types are a datapack registry (its JSON is under
     * data/lost_journey/damage_type/), so callers resolve it through the server's registryAccess().
     */
    public static final ResourceKey<DamageType> PURSUIT_DAMAGE;
    
    /**
     * Sound holders are bound only by the sound registry event. Calling get() earlier, for example
     * during class loading, throws because the entry is not bound yet.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BUILDING_UPGRADE_SOUND;
    public static final DeferredHolder<SoundEvent, SoundEvent> NECROMANCER_SUMMON_SOUND;
    public static final DeferredHolder<Item, Item> LOST_ITEM;
    public static final DeferredItem<Item> ELITE_MEDAL;
    public static final DeferredHolder<Block, NightSoulLanBlock> NIGHT_SOUL_LAN;
    public static final DeferredItem<Item> NIGHT_SOUL_LAN_SEEDS;
    public static final DeferredItem<Item> NIGHT_SOUL_LAN_FRUIT;
    public static final DeferredItem<Item> SUPER_FROZEN_WATERMELON;
    public static final DeferredItem<Item> LEGENDARY_CERTIFICATE;
    public static final DeferredItem<Item> BOUNTY_CERTIFICATE;
    public static final DeferredItem<Item> DRAGON_BONE_TOME;
    /**
     * Registered under the name element_book but constructed as a SinTome.
     */
    public static final DeferredItem<Item> ELEMENT_BOOK;
    public static final DeferredItem<Item> DARK_TOME;
    public static final DeferredHolder<Item, SpawnEggItem> GOLEM_DESTROYER_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> IMPERIAL_VANGUARD_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> BRUTE_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> CRUSHER_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> FLAMEBLADE_ASSAILANT_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> TRANSLOCATOR_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> WAR_MONK_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> FLINTCALLER_SPAWN_EGG;
    public static final DeferredHolder<Item, SpawnEggItem> NECROMANCER_SPAWN_EGG;
    public static final DeferredHolder<Item, MusicianSeal> MUSICIAN_SEAL;
    public static final DeferredHolder<Item, AtonerSeal> ATONER_SEAL;
    public static final DeferredHolder<Item, witcherseal> WITCHER_SEAL;
    public static final DeferredHolder<Item, PaladinSeal> PALADIN_SEAL;
    public static final DeferredHolder<Item, BerserkerSeal> BERSERKER_SEAL;
    public static final DeferredHolder<Item, ArchivistSeal> ARCHIVIST_SEAL;
    public static final DeferredHolder<Item, CommanderSeal> COMMANDER_SEAL;
    public static final DeferredHolder<Item, CultivatorSeal> CULTIVATOR_SEAL;
    public static final DeferredHolder<Item, SmithSeal> SMITH_SEAL;
    public static final DeferredHolder<Item, PriestSeal> PRIEST_SEAL;
    public static final DeferredHolder<Item, GourmetSeal> GOURMET_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> PROPHET_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> PUPPET_CRAFTSMAN_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> NATURE_SPIRIT_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> RIOTER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> FLESH_RIPPER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> BARD_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> NAVIGATOR_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> DEVOURER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> DOOM_CHILD_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> SOUL_BINDER_SEAL;
    public static final DeferredHolder<Item, NecromancerSeal> NECROMANCER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> BEAST_TAMER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> GUARDIAN_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> RELIC_KEEPER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> TRAVELER_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> ASSASSIN_SEAL;
    public static final DeferredHolder<Item, SimpleSeal> NIGHTMARE_SEAL;
    public static final DeferredHolder<Item, CollectorSeal> COLLECTOR_SEAL;
    public static final DeferredHolder<Item, FacelessSeal> FACELESS_SEAL;
    public static final DeferredHolder<Item, SoullessMask> SOULLESS_MASK;
    /**
     * Backed by the nested BurningBloodItem, so this registry name is the consumable that charges
     * seals in the custody slots.
     */
    public static final DeferredItem<Item> SEAL_CHARGE_CRYSTAL;
    public static final DeferredItem<PollutionBracelet> POLLUTION_BRACELET;
    public static final DeferredItem<BlasphemousFeather> BLASPHEMOUS_FEATHER;
    public static final DeferredItem<DemonTail> DEMON_TAIL;
    public static final DeferredItem<MurderDagger> MURDER_DAGGER;
    public static final DeferredItem<SinDeathSkull> SIN_DEATH_SKULL;
    public static final DeferredItem<CursedIngot> CURSED_INGOT;
    public static final DeferredItem<SinisterEarring> SINISTER_EARRING;
    public static final DeferredHolder<Item, NecromancerStaffItem> NECROMANCER_STAFF;
    public static final DeferredHolder<Item, NecromancerOrbItem> NECROMANCER_ORB;
    /**
     * Same class as NECROMANCER_ORB. The two differ only in the int passed to the constructor: 2
     * here against 0 for the plain orb.
     */
    public static final DeferredHolder<Item, NecromancerOrbItem> REINFORCED_NECROMANCER_ORB;
    public static final DeferredHolder<Item, SilverbaneStarItem> SILVERBANE_STAR;
    public static final DeferredItem<Item> DIVINE_GIFT_SCROLL;

    /**
     * Holds a divine gift on its stack and stacks to 1, so each scroll stays in a separate stack.
     */
    private static class DivineGiftScrollItem extends Item {
        public DivineGiftScrollItem() {
            super(new Properties().stacksTo(1));
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            return InteractionResultHolder.pass(stack);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
            super.appendHoverText(stack, context, tooltips, flag);
        }
    }

    /**
     * 燃烧之血道具：使用时随机为一个封印物注入200点封印容量（上限1000）。
     */
    private static class BurningBloodItem extends Item {
        /**
         * Up to 16 per stack, and each successful use outside creative mode removes one.
         */
        public BurningBloodItem() {
            super(new Properties().stacksTo(16));
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack itemInHand = player.getItemInHand(hand);
            // Returning pass on the client keeps the random choice, the capacity change and the
            // shrink to a single run on the server side.
            if (level.isClientSide) return InteractionResultHolder.pass(itemInHand);

            // 收集饰品栏（curios "custody"）中所有未满的封印物
            java.util.List<ItemStack> candidates = new java.util.ArrayList<>();
            // Both lookups are Optional-based. A player without a curios inventory, or without a
            // custody slot type, ends with an empty list and falls into the fail branch below.
            top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).ifPresent(inv ->
                inv.getStacksHandler("custody").ifPresent(handler -> {
                    // Slot count and stacks both come from the same handler, so the index stays
                    // within that handler's range.
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack s = handler.getStacks().getStackInSlot(i);
                        // Empty slots are skipped, and so is any seal at or above
                        // CAPACITY_THRESHOLD. A full seal therefore never takes the charge from
                        // one that can still fill.
                        if (!s.isEmpty() && SealCapacityUtil.getCapacity(s) < SealCapacityUtil.CAPACITY_THRESHOLD) candidates.add(s);
                    }
                })
            );
            // Failing here keeps the stack intact. The message goes to the action bar because the
            // second displayClientMessage argument is true.
            if (candidates.isEmpty()) {
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§c没有需要充能的封印物"), true);
                return InteractionResultHolder.fail(itemInHand);
            }

            // 随机选一个封印注入200点
            ItemStack target = candidates.get(player.getRandom().nextInt(candidates.size()));
            // before is read from the chosen stack after the pick and serves both the clamp and
            // the message.
            int before = SealCapacityUtil.getCapacity(target);
            // Clamped at the threshold. If CAPACITY_THRESHOLD were 1000, a seal at 900 would go to
            // 1000 and receive 100, while one at 300 would go to 500 and receive the full 200.
            int after = Math.min(before + 200, SealCapacityUtil.CAPACITY_THRESHOLD);
            // Adds the difference rather than a flat 200 so the stored value lands exactly on
            // after. The candidate filter keeps before below the threshold, so the difference is
            // always at least 1.
            SealCapacityUtil.addCapacity(target, after - before);

            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§c燃烧之血 §a为封印物注入了 §c200 §a封印容量（§7" + before + "§a→§7" + after + "§a）"), true);
            // Passing a null player sends the sound to every nearby player, including the user,
            // instead of excluding the one who used the item.
            player.level().playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.LAVA_EXTINGUISH,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.0f);

            // Creative players keep the item. In survival one is removed from the held stack, and
            // that same stack is returned inside the success result.
            if (!player.isCreative()) itemInHand.shrink(1);
            return InteractionResultHolder.success(itemInHand);
        }
    }

    /**
     * Built lazily through its supplier. The tab's icon and contents call get() on item holders,
     * which only works once items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB;

    /** 根据神之赐予 ID 创建物品 */
    private static ItemStack createGiftStack(String giftId) {
        ItemStack stack = new ItemStack(DIVINE_GIFT_SCROLL.get());
        int modelData = com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem.getModelDataForGift(giftId);
        if (modelData != 0) {
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA, new net.minecraft.world.item.component.CustomModelData(modelData));
        }
        DivineGiftHelper.setGift(stack, giftId, 1);
        return stack;
    }

    /**
     * Each DeferredRegister must be attached to the mod bus here, during mod construction.
     * Otherwise its entries are never created, and every holder's get() on them fails later.
     */
    public lost_journey(IEventBus modEventBus, ModContainer modContainer) {
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ENCHANTMENTS.register(modEventBus);
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        BIOME_MODIFIER_SERIALIZERS.register(modEventBus);
        FEATURES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        DAMAGE_TYPES.register(modEventBus);
        ModEffects.register(modEventBus);  // 注册效果
        // Static register methods in other classes join the same mod bus in the same way as the
        // registers above.
        com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem.register(modEventBus);
        ModAttributes.register(modEventBus);  // 属性
        com.melnotec.lost_journey.library.ParticleRegistry.register(modEventBus); // 粒子类型
        ModEntities.ENTITY_TYPES.register(modEventBus);  // 实体类型
        SilverbaneStarReg.ENTITY_TYPES.register(modEventBus); // 银剑星实体类型
        ModEntities.registerAttributes(modEventBus);  // 实体属性注册
        ModEntities.registerSpawnPlacements(modEventBus); // 出生条件验证
        TraitDataCapability.register(modEventBus);  // 特性数据 Capability 注册
        ModMenuTypes.register(modEventBus); // 注册菜单类型

        // 渲染注册是纯客户端事件，只在客户端加载 MOD 时注册，服务端安全
        if (net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            com.melnotec.lost_journey.raid.mobs.other.Render.register(modEventBus);
            ParticleRegistry.registerClient(modEventBus);
        }
        // The payload listener goes on the mod bus because RegisterPayloadHandlersEvent is a
        // mod-bus event.
        modEventBus.addListener(this::registerPayloads);
        // Registering the instance, not the class, subscribes the non-static @SubscribeEvent
        // methods onRegisterCommands and onServerStarting on the game bus.
        NeoForge.EVENT_BUS.register(this);

        // 注册数据加载器 - 监听 AddReloadListenerEvent
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> {
            LOGGER.info("[数据加载] AddReloadListenerEvent 触发，注册数据加载器");
            event.addListener(new WineData());
            event.addListener(new AnimalData());

            // Listeners added to the same event run as part of the same data load as WineData and
            // AnimalData.
            event.addListener(new BreathSummonData());
        });
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The string is this mod's network version. A peer whose version for this mod differs is
        // refused on connect, so it should change whenever a payload's wire format changes.
        PayloadRegistrar registrar = event.registrar("1");

        // C2S - 客户端到服务端
        registrar.playToServer(
                CityUpgradePacket.TYPE,
                CityUpgradePacket.STREAM_CODEC,
                (packet, context) -> CityUpgradePacket.handle(packet, context)
        );

        // Same pattern: the request arrives from the client and is answered by
        // RequestCityDataPacket.handle.
        registrar.playToServer(
                RequestCityDataPacket.TYPE,
                RequestCityDataPacket.STREAM_CODEC,
                (packet, context) -> RequestCityDataPacket.handle(packet, context)
        );

        // Client-to-server request, routed to OpenGiftFusionPacket.handle.
        registrar.playToServer(
                com.melnotec.lost_journey.library.OpenGiftFusionPacket.TYPE,
                com.melnotec.lost_journey.library.OpenGiftFusionPacket.STREAM_CODEC,
                (packet, context) -> com.melnotec.lost_journey.library.OpenGiftFusionPacket.handle(packet, context)
        );

        // Client-to-server request, routed to ExtractWealthPacket.handle.
        registrar.playToServer(
                com.melnotec.lost_journey.home.mca.villager.ExtractWealthPacket.TYPE,
                com.melnotec.lost_journey.home.mca.villager.ExtractWealthPacket.STREAM_CODEC,
                (packet, context) -> com.melnotec.lost_journey.home.mca.villager.ExtractWealthPacket.handle(packet, context)
        );

        // S2C - 服务端到客户端
        registrar.playToClient(
                CitySyncPacket.TYPE,
                CitySyncPacket.STREAM_CODEC,
                (packet, context) -> CitySyncPacket.handle(packet, context)
        );

        // Server-to-client packet; its handle runs on the receiving client.
        registrar.playToClient(
                OpenCityScreenPacket.TYPE,
                OpenCityScreenPacket.STREAM_CODEC,
                (packet, context) -> OpenCityScreenPacket.handle(packet, context)
        );
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        WorldDifficultyCommand.register(event.getDispatcher());
        FinishAllTasksCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    static {
        // Each register is created before any entry is added. The sound, block and item
        // registrations below rely on SOUND_EVENTS, BLOCKS and ITEMS already being set.
        ENCHANTMENTS = DeferredRegister.create(Registries.ENCHANTMENT, "lost_journey");
        BLOCKS = DeferredRegister.createBlocks("lost_journey");
        BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "lost_journey");
        MENUS = DeferredRegister.create(Registries.MENU, "lost_journey");
        CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lost_journey");
        BIOME_MODIFIER_SERIALIZERS = DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "lost_journey");
        FEATURES = DeferredRegister.create(Registries.FEATURE, "lost_journey");
        SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "lost_journey");
        DAMAGE_TYPES = DeferredRegister.create(Registries.DAMAGE_TYPE, "lost_journey");
        // pursuit_damage.json gives the message id, scaling "never" (difficulty does not scale this
        // damage) and 0.1 food exhaustion per hit.
        PURSUIT_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("lost_journey", "pursuit_damage"));
        // createVariableRangeEvent makes the hearing range scale with the volume passed at play
        // time. The id names the entry that the mod's sounds.json maps to audio.
        BUILDING_UPGRADE_SOUND = SOUND_EVENTS.register("building_upgrade", () ->
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_journey", "building_upgrade"))
        );
        NECROMANCER_SUMMON_SOUND = SOUND_EVENTS.register("necromancer_summon", () ->
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("lost_journey", "necromancer_summon"))
        );
        // registerSimpleItem builds a plain Item from the given properties, with no custom
        // behaviour.
        LOST_ITEM = ITEMS.registerSimpleItem("lost_item", new Item.Properties());
        ELITE_MEDAL = ITEMS.register("elite_medal", () -> new Item(new Item.Properties()));
        NIGHT_SOUL_LAN = BLOCKS.register("night_soul_lan", NightSoulLanBlock::new);
        // The seed item places NIGHT_SOUL_LAN but uses its own translation key. Its get() runs
        // inside the supplier at item registration, after blocks are registered, not at class
        // load.
        NIGHT_SOUL_LAN_SEEDS = ITEMS.register("night_soul_lan_seeds", () -> new ItemNameBlockItem(NIGHT_SOUL_LAN.get(), new Item.Properties()));
        // Restores 3 hunger points with a saturation modifier of 0.6. Saturation is nutrition ×
        // modifier × 2, so 3 × 0.6 × 2 = 3.6.
        NIGHT_SOUL_LAN_FRUIT = ITEMS.register("night_soul_lan_fruit", () -> new Item(new Item.Properties().food((new net.minecraft.world.food.FoodProperties.Builder()).nutrition(3).saturationModifier(0.6F).build())));
        // 8 nutrition with modifier 1.5 gives 8 × 1.5 × 2 = 24 saturation, though saturation
        // cannot rise above the current food level.
        SUPER_FROZEN_WATERMELON = ITEMS.register("super_frozen_watermelon", () -> new Item(new Item.Properties().food((new net.minecraft.world.food.FoodProperties.Builder()).nutrition(8).saturationModifier(1.5F).build())));
        LEGENDARY_CERTIFICATE = ITEMS.register("legendary_certificate", () -> new LegendaryCertificate(new Item.Properties()));
        BOUNTY_CERTIFICATE = ITEMS.register("bounty_certificate", () -> new BountyCertificate(new Item.Properties()));
        DRAGON_BONE_TOME = ITEMS.register("dragon_bone_tome", () -> new DragonBoneTome(new Item.Properties()));
        ELEMENT_BOOK = ITEMS.register("element_book", () -> new SinTome(new Item.Properties()));
        DARK_TOME = ITEMS.register("dark_tome", () -> new DarkTome(new Item.Properties()));
        // The two ints are the spawn egg's base and spot colours.
        GOLEM_DESTROYER_SPAWN_EGG = ITEMS.register("golem_destroyer_spawn_egg", () -> new SpawnEggItem(ModEntities.GOLEM_DESTROYER.get(), 3873339, 12549418, new Item.Properties()));
        // The entity type get() sits inside the supplier, so the entity holder is resolved when
        // items register, not at class load.
        IMPERIAL_VANGUARD_SPAWN_EGG = ITEMS.register("imperial_vanguard_spawn_egg", () -> new SpawnEggItem(ModEntities.IMPERIAL_VANGUARD.get(), 3873339, 12549418, new Item.Properties()));
        BRUTE_SPAWN_EGG = ITEMS.register("brute_spawn_egg", () -> new SpawnEggItem(ModEntities.BRUTE.get(), 3873339, 12549418, new Item.Properties()));
        CRUSHER_SPAWN_EGG = ITEMS.register("crusher_spawn_egg", () -> new SpawnEggItem(ModEntities.CRUSHER.get(), 3873339, 12549418, new Item.Properties()));
        FLAMEBLADE_ASSAILANT_SPAWN_EGG = ITEMS.register("flameblade_assailant_spawn_egg", () -> new SpawnEggItem(ModEntities.FLAMEBLADE_ASSAILANT.get(), 3873339, 12549418, new Item.Properties()));
        TRANSLOCATOR_SPAWN_EGG = ITEMS.register("translocator_spawn_egg", () -> new SpawnEggItem(ModEntities.TRANSLOCATOR.get(), 3873339, 12549418, new Item.Properties()));
        WAR_MONK_SPAWN_EGG = ITEMS.register("war_monk_spawn_egg", () -> new SpawnEggItem(ModEntities.WAR_MONK.get(), 3873339, 12549418, new Item.Properties()));
        FLINTCALLER_SPAWN_EGG = ITEMS.register("flintcaller_spawn_egg", () -> new SpawnEggItem(ModEntities.FLINTCALLER.get(), 3873339, 12549418, new Item.Properties()));
        // The necromancer egg uses its own colour pair, written in hex, instead of the pair shared
        // by the eggs above.
        NECROMANCER_SPAWN_EGG = ITEMS.register("necromancer_spawn_egg", () -> new SpawnEggItem(ModEntities.NECROMANCER.get(), 0x2F1F3F, 0x6B3FA0, new Item.Properties()));
        // No properties are set here, so any stack size or rarity is left to each seal class.
        MUSICIAN_SEAL = ITEMS.register("musician_seal", () -> new MusicianSeal(new Item.Properties()));
        ATONER_SEAL = ITEMS.register("atoner_seal", () -> new AtonerSeal(new Item.Properties()));
        WITCHER_SEAL = ITEMS.register("witcher_seal", () -> new witcherseal(new Item.Properties()));
        PALADIN_SEAL = ITEMS.register("paladin_seal", () -> new PaladinSeal(new Item.Properties()));
        BERSERKER_SEAL = ITEMS.register("berserker_seal", () -> new BerserkerSeal(new Item.Properties()));
        ARCHIVIST_SEAL = ITEMS.register("archivist_seal", () -> new ArchivistSeal(new Item.Properties()));
        COMMANDER_SEAL = ITEMS.register("commander_seal", () -> new CommanderSeal(new Item.Properties()));
        CULTIVATOR_SEAL = ITEMS.register("cultivator_seal", () -> new CultivatorSeal(new Item.Properties()));
        SMITH_SEAL = ITEMS.register("smith_seal", () -> new SmithSeal(new Item.Properties()));
        PRIEST_SEAL = ITEMS.register("priest_seal", () -> new PriestSeal(new Item.Properties()));
        GOURMET_SEAL = ITEMS.register("gourmet_seal", () -> new GourmetSeal(new Item.Properties()));
        // Every SimpleSeal entry shares one class and differs only by registry name.
        PROPHET_SEAL = ITEMS.register("prophet_seal", () -> new SimpleSeal(new Item.Properties()));
        PUPPET_CRAFTSMAN_SEAL = ITEMS.register("puppet_craftsman_seal", () -> new SimpleSeal(new Item.Properties()));
        NATURE_SPIRIT_SEAL = ITEMS.register("nature_spirit_seal", () -> new SimpleSeal(new Item.Properties()));
        RIOTER_SEAL = ITEMS.register("rioter_seal", () -> new SimpleSeal(new Item.Properties()));
        FLESH_RIPPER_SEAL = ITEMS.register("flesh_ripper_seal", () -> new SimpleSeal(new Item.Properties()));
        BARD_SEAL = ITEMS.register("bard_seal", () -> new SimpleSeal(new Item.Properties()));
        NAVIGATOR_SEAL = ITEMS.register("navigator_seal", () -> new SimpleSeal(new Item.Properties()));
        DEVOURER_SEAL = ITEMS.register("devourer_seal", () -> new SimpleSeal(new Item.Properties()));
        DOOM_CHILD_SEAL = ITEMS.register("doom_child_seal", () -> new SimpleSeal(new Item.Properties()));
        SOUL_BINDER_SEAL = ITEMS.register("soul_binder_seal", () -> new SimpleSeal(new Item.Properties()));
        NECROMANCER_SEAL = ITEMS.register("necromancer_seal", () -> new NecromancerSeal(new Item.Properties()));
        BEAST_TAMER_SEAL = ITEMS.register("beast_tamer_seal", () -> new SimpleSeal(new Item.Properties()));
        GUARDIAN_SEAL = ITEMS.register("guardian_seal", () -> new SimpleSeal(new Item.Properties()));
        RELIC_KEEPER_SEAL = ITEMS.register("relic_keeper_seal", () -> new SimpleSeal(new Item.Properties()));
        TRAVELER_SEAL = ITEMS.register("traveler_seal", () -> new SimpleSeal(new Item.Properties()));
        ASSASSIN_SEAL = ITEMS.register("assassin_seal", () -> new SimpleSeal(new Item.Properties()));
        NIGHTMARE_SEAL = ITEMS.register("nightmare_seal", () -> new SimpleSeal(new Item.Properties()));
        COLLECTOR_SEAL = ITEMS.register("collector_seal", () -> new CollectorSeal(new Item.Properties()));
        FACELESS_SEAL = ITEMS.register("faceless_seal", () -> new FacelessSeal(new Item.Properties()));
        SOULLESS_MASK = ITEMS.register("soulless_mask", () -> new SoullessMask(new Item.Properties()));
        // Method reference to the no-arg constructor, which sets a stack size of 16.
        SEAL_CHARGE_CRYSTAL = ITEMS.register("seal_charge_crystal", BurningBloodItem::new);
        // These sin items have no-arg constructors, so their Item properties can only come from
        // their own classes.
        POLLUTION_BRACELET = ITEMS.register("pollution_bracelet", PollutionBracelet::new);
        BLASPHEMOUS_FEATHER = ITEMS.register("blasphemous_feather", BlasphemousFeather::new);
        DEMON_TAIL = ITEMS.register("demon_tail", DemonTail::new);
        MURDER_DAGGER = ITEMS.register("murder_dagger", MurderDagger::new);
        SIN_DEATH_SKULL = ITEMS.register("sin_death_skull", SinDeathSkull::new);
        CURSED_INGOT = ITEMS.register("cursed_ingot", CursedIngot::new);
        SINISTER_EARRING = ITEMS.register("sinister_earring", SinisterEarring::new);
        NECROMANCER_STAFF = ITEMS.register("necromancer_staff", () -> new NecromancerStaffItem(new Item.Properties()));
        // Orbs stack to 1, and the trailing int is the only difference from the reinforced orb.
        NECROMANCER_ORB = ITEMS.register("necromancer_orb", () -> new NecromancerOrbItem(new Item.Properties().stacksTo(1), 0));
        REINFORCED_NECROMANCER_ORB = ITEMS.register("reinforced_necromancer_orb", () -> new NecromancerOrbItem(new Item.Properties().stacksTo(1), 2));
        SILVERBANE_STAR = ITEMS.register("silverbane_star", () -> new SilverbaneStarItem(new Item.Properties()));
        DIVINE_GIFT_SCROLL = ITEMS.register("divine_gift_scroll", DivineGiftScrollItem::new);
        // The icon supplier and displayItems run when the tab's contents are built, not at class
        // load, so every get() inside resolves after registration. The accept order is the order
        // in which items appear in the tab.
        MAIN_TAB = CREATIVE_MODE_TABS.register("main_tab", () -> CreativeModeTab.builder().title(Component.translatable("creativetab.lost_journey.main")).icon(() -> new ItemStack(MUSICIAN_SEAL.get())).displayItems((parameters, output) -> {
            output.accept(MUSICIAN_SEAL.get());
            output.accept(WITCHER_SEAL.get());
            output.accept(BERSERKER_SEAL.get());
            output.accept(ARCHIVIST_SEAL.get());
            output.accept(COMMANDER_SEAL.get());
            output.accept(CULTIVATOR_SEAL.get());
            output.accept(COLLECTOR_SEAL.get());
            output.accept(FACELESS_SEAL.get());
            output.accept(PALADIN_SEAL.get());
            output.accept(ATONER_SEAL.get());
            output.accept(SMITH_SEAL.get());
            output.accept(NECROMANCER_SEAL.get());
            output.accept(PRIEST_SEAL.get());
            output.accept(GOURMET_SEAL.get());
            output.accept(POLLUTION_BRACELET.get());
            output.accept(BLASPHEMOUS_FEATHER.get());
            output.accept(DEMON_TAIL.get());
            output.accept(MURDER_DAGGER.get());
            output.accept(SIN_DEATH_SKULL.get());
            output.accept(CURSED_INGOT.get());
            output.accept(SINISTER_EARRING.get());
            output.accept(SEAL_CHARGE_CRYSTAL.get());
            // Four scroll stacks, each made by createGiftStack, so the gift id and model data are
            // on the stack before it is shown. A bare DIVINE_GIFT_SCROLL is never added on its
            // own.
            output.accept(createGiftStack("holy_strike"));
            output.accept(createGiftStack("holy_hand"));
            output.accept(createGiftStack("blaze_strike"));
            output.accept(createGiftStack("devourer_flame"));
            output.accept(LEGENDARY_CERTIFICATE.get());
            output.accept(BOUNTY_CERTIFICATE.get());
            output.accept(DRAGON_BONE_TOME.get());
            output.accept(ELEMENT_BOOK.get());
            output.accept(DARK_TOME.get());
            output.accept(NIGHT_SOUL_LAN_SEEDS.get());
            output.accept(NIGHT_SOUL_LAN_FRUIT.get());
            output.accept(SUPER_FROZEN_WATERMELON.get());
            output.accept(SOULLESS_MASK.get());
            output.accept(NECROMANCER_STAFF.get());
            output.accept(NECROMANCER_ORB.get());
            output.accept(REINFORCED_NECROMANCER_ORB.get());
            output.accept(SILVERBANE_STAR.get());
            // The spawn eggs are listed in a different order from their declarations, and this
            // list alone sets their order in the tab.
            output.accept(GOLEM_DESTROYER_SPAWN_EGG.get());
            output.accept(TRANSLOCATOR_SPAWN_EGG.get());
            output.accept(BRUTE_SPAWN_EGG.get());
            output.accept(WAR_MONK_SPAWN_EGG.get());
            output.accept(CRUSHER_SPAWN_EGG.get());
            output.accept(FLAMEBLADE_ASSAILANT_SPAWN_EGG.get());
            output.accept(IMPERIAL_VANGUARD_SPAWN_EGG.get());
            output.accept(FLINTCALLER_SPAWN_EGG.get());
            output.accept(NECROMANCER_SPAWN_EGG.get());
            // The SimpleSeal-backed seals come last. LOST_ITEM and ELITE_MEDAL are not accepted
            // anywhere in this list, so they do not appear in this tab.
            output.accept(PUPPET_CRAFTSMAN_SEAL.get());
            output.accept(NATURE_SPIRIT_SEAL.get());
            output.accept(RIOTER_SEAL.get());
            output.accept(FLESH_RIPPER_SEAL.get());
            output.accept(BARD_SEAL.get());
            output.accept(NAVIGATOR_SEAL.get());
            output.accept(DEVOURER_SEAL.get());
            output.accept(DOOM_CHILD_SEAL.get());
            output.accept(SOUL_BINDER_SEAL.get());
            output.accept(BEAST_TAMER_SEAL.get());
            output.accept(GUARDIAN_SEAL.get());
            output.accept(RELIC_KEEPER_SEAL.get());
            output.accept(TRAVELER_SEAL.get());
            output.accept(ASSASSIN_SEAL.get());
            output.accept(PROPHET_SEAL.get());
            output.accept(NIGHTMARE_SEAL.get());
        }).build());
    }
}
