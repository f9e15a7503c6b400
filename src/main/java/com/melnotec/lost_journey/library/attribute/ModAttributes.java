/*
 * Registers the mod's custom ranged attributes through a deferred register and attaches them to
 * entity types. Each attribute has a default and a clamp range, for example lifesteal 0..2, heal
 * rate 1 within 0..5 and tenacity 0..45. Each is marked syncable so its value is sent to clients.
 * register must be called with the mod event bus so the holders resolve. addAttributes then runs
 * on that bus, adding all eight to players and armor penetration to every living type the event
 * lists.
 */
package com.melnotec.lost_journey.library.attribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 注册模组的其他额外属性，如生命窃取、治疗量加成、经验加成等等
 */
@EventBusSubscriber(modid = "lost_journey", bus = EventBusSubscriber.Bus.MOD)
public class ModAttributes {

    /**
     * Every attribute holder below is created through this register. None of them can be read
     * until register has attached it to the mod bus and registration has run.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "lost_journey");

    // 生命窃取属性
    public static final DeferredHolder<Attribute, Attribute> LIFESTEAL = ATTRIBUTES.register("lifesteal",
            () -> new RangedAttribute("attribute.lost_journey.lifesteal", 0.0D, 0.0D, 2.0D).setSyncable(true));

    // 治疗量系数属性 (基值为 1.0)
    public static final DeferredHolder<Attribute, Attribute> HEAL_RATE = ATTRIBUTES.register("heal_rate",
            () -> new RangedAttribute("attribute.lost_journey.heal_rate", 1.0D, 0.0D, 5.0D).setSyncable(true));

    // 档案员经验倍率属性 (以百分比表示，如 0.5 = 50%，基值为 0.0 即无加成)
    public static final DeferredHolder<Attribute, Attribute> ARCHIVIST_EXP_BOOST = ATTRIBUTES.register("archivist_exp_boost",
            () -> new RangedAttribute("attribute.lost_journey.archivist_exp_boost", 0.0D, 0.0D, 100.0D).setSyncable(true));

    // 灵力
    public static final DeferredHolder<Attribute, Attribute> SPIRIT_POWER = ATTRIBUTES.register("spirit_power",
            () -> new RangedAttribute("attribute.lost_journey.spirit_power", 0.0D, 0.0D, 2000.0D).setSyncable(true));

    // 受到伤害倍率
    public static final DeferredHolder<Attribute, Attribute> DAMAGE_TAKEN_MULTIPLIER = ATTRIBUTES.register("damage_taken_multiplier",
            () -> new RangedAttribute("attribute.lost_journey.damage_taken_multiplier", 1.0D, 0.0D, 20.0D).setSyncable(true));

    // 护甲穿透
    public static final DeferredHolder<Attribute, Attribute> ARMOR_PENETRATION = ATTRIBUTES.register("armor_penetration",
            () -> new RangedAttribute("attribute.lost_journey.armor_penetration", 0.0D, 0.0D, 100.0D).setSyncable(true));

    // 韧性：降低负面效果持续时间 (每1点减少 2% 效果时间)
    public static final DeferredHolder<Attribute, Attribute> TENACITY = ATTRIBUTES.register("tenacity",
            () -> new RangedAttribute("attribute.lost_journey.tenacity", 0.0D, 0.0D, 45.0D).setSyncable(true));

    // 不死生物增伤
    public static final DeferredHolder<Attribute, Attribute> UNDEAD_DAMAGE_BONUS = ATTRIBUTES.register("undead_damage_bonus",
            () -> new RangedAttribute("attribute.lost_journey.undead_damage_bonus", 0.0D, 0.0D, 10.0D).setSyncable(true));



    public static void register(IEventBus modEventBus) {
        // This call must happen during mod construction, before registry events fire; a later call
        // would miss registration.
        ATTRIBUTES.register(modEventBus);
    }

    // 将属性附加到所有的 EntityType.PLAYER
    @SubscribeEvent
    public static void addAttributes(EntityAttributeModificationEvent event) {
        // Only players receive these attributes, but for armor penetration, which every living type
        // gets so the world level's penetration reaches mobs. Handlers that call getAttribute on
        // other entities get null and skip.
        event.add(EntityType.PLAYER, LIFESTEAL);
        // Heal rate starts at 1.0, so HealRateHandler leaves heals unchanged until a modifier
        // moves it.
        event.add(EntityType.PLAYER, HEAL_RATE);
        // ExpBoostHandler adds this value to 1 as a fraction, so the cap of 100 allows up to 101
        // times the base drop.
        event.add(EntityType.PLAYER, ARCHIVIST_EXP_BOOST);
        event.add(EntityType.PLAYER, SPIRIT_POWER);
        event.add(EntityType.PLAYER, DAMAGE_TAKEN_MULTIPLIER);
        // Players get armor penetration here, and the has check in the loop below keeps them from
        // getting it twice.
        event.add(EntityType.PLAYER, ARMOR_PENETRATION);
        // The cap of 45 matches TenacityHandler, where 45 × 2% gives its 90% ceiling.
        event.add(EntityType.PLAYER, TENACITY);
        // UndeadDamageHandler adds the original damage times this value, so the cap of 10 allows
        // up to ten times the original damage as extra.
        event.add(EntityType.PLAYER, UNDEAD_DAMAGE_BONUS);
        // getTypes lists the entity types that have attribute suppliers. Each such living type
        // ends up with armor penetration at its default of 0.
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            if (!event.has(type, ARMOR_PENETRATION)) event.add(type, ARMOR_PENETRATION);
        }
    }

}
