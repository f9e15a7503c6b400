package com.melnotec.lost_journey.custogy.custody.Cultivatorseal.crop;

import com.melnotec.lost_journey.lost_journey;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * 夜魂兰作物：用夜魂兰种子种下，长到 age 7 后按 loot_table/blocks/night_soul_lan.json 掉落夜魂兰果实和种子。
 */
public class NightSoulLanBlock extends CropBlock {
    /**
     * The only constructor, so lost_journey can register it with NightSoulLanBlock::new. Same
     * properties as wheat: no collision, random ticks, instant break, crop sound.
     */
    public NightSoulLanBlock() {
        super(BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.CROP));
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return lost_journey.NIGHT_SOUL_LAN_SEEDS.get();
    }
}
