/*
 * Registers the trait data attachment for entities and gives a way to read it without creating it.
 * Saving goes through the full NBT form of TraitDataImpl. Syncing uses a smaller stream codec that
 * writes only the trait and the wealth. register must be called with the mod event bus before
 * TRAIT_DATA.get() is used.
 */
package com.melnotec.lost_journey.home.mca.villager;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// ============================================================
//  特质 Capability
// ============================================================

/**
 * 特质数据 Capability 使用 NeoForge DataAttachment 系统
 */
public class TraitDataCapability {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "lost_journey");

    // 手动定义 StreamCodec（TraitDataImpl 不是 record 类型）
    private static final StreamCodec<FriendlyByteBuf, TraitDataImpl> TRAIT_DATA_STREAM_CODEC =
            StreamCodec.of(
                    (buf, data) -> {
                        // The trait name is written first and the wealth second, and the reader
                        // below must use the same order. Drink counts and the interacted set are
                        // not sent, so a decoded copy holds their defaults.
                        buf.writeUtf(data.getTrait().name());
                        buf.writeFloat(data.getWealth());
                    },
                    buf -> {
                        TraitDataImpl data = new TraitDataImpl();
                        // Trait.valueOf accepts only the exact name of an enum constant.
                        data.setTrait(Trait.valueOf(buf.readUtf()));
                        data.setWealth(buf.readFloat());
                        return data;
                    }
            );

    /**
     * Wraps the NBT round trip as a Codec; the provider argument is null because TraitDataImpl
     * ignores it.
     */
    private static final Codec<TraitDataImpl> TRAIT_DATA_CODEC =
            CompoundTag.CODEC.xmap(
                    tag -> {
                        TraitDataImpl d = new TraitDataImpl();
                        d.deserializeNBT(null, tag);
                        return d;
                    },
                    data -> data.serializeNBT(null)
            );

    /**
     * TraitDataImpl::new is the default that getData supplies when an entity has no data yet.
     */
    public static final Supplier<AttachmentType<TraitDataImpl>> TRAIT_DATA =
            ATTACHMENTS.register("trait_data", () ->
                    AttachmentType.builder(TraitDataImpl::new)
                            .serialize(TRAIT_DATA_CODEC)
                            .sync(TRAIT_DATA_STREAM_CODEC)
                            .build()
            );

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }

    /**
     * 获取实体的特质数据。
     * @return 特质数据，不存在则返回 null
     */
    public static ITraitData get(LivingEntity entity) {
        // hasData is checked first because getData on its own would attach a fresh default
        // instance: ANIMAL_LOVER with zero wealth.
        if (!entity.hasData(TRAIT_DATA.get())) return null;
        return entity.getData(TRAIT_DATA.get());
    }

    public static boolean has(LivingEntity entity) {
        // Unlike get, this only asks and never attaches anything.
        return entity.hasData(TRAIT_DATA.get());
    }
}
