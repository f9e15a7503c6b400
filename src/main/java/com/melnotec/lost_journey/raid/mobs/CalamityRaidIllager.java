package com.melnotec.lost_journey.raid.mobs;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A raid mob that carries the calamity power Jade shows (JadePlugin reads getCalamityPower).
 */
public abstract class CalamityRaidIllager extends RaidIllager {
    /**
     * 灾厄之力. Synced so that Jade (client) can read it; saved as "CalamityPower". It starts at 0 and is
     * set only from NBT, e.g. a raid spawn entry's extra_nbt {"CalamityPower": n}.
     */
    private static final EntityDataAccessor<Integer> DATA_CALAMITY_POWER = SynchedEntityData.defineId(CalamityRaidIllager.class, EntityDataSerializers.INT);

    protected CalamityRaidIllager(EntityType<? extends CalamityRaidIllager> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CALAMITY_POWER, 0);
    }

    public int getCalamityPower() {
        return this.entityData.get(DATA_CALAMITY_POWER);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("CalamityPower", getCalamityPower());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("CalamityPower")) {
            this.entityData.set(DATA_CALAMITY_POWER, tag.getInt("CalamityPower"));
        }
    }
}
