/*
 * Mutable trait state stored on each villager. Wealth is clamped at zero whenever it is written
 * through setWealth or modifyWealth. serializeNBT and deserializeNBT write and read the same four
 * keys. Reading replaces wealth, drinks and the interacted set, but replaces the trait only when
 * its key is present.
 */
package com.melnotec.lost_journey.home.mca.villager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * 特质数据实现。
 */
public class TraitDataImpl implements ITraitData, INBTSerializable<CompoundTag> {

    /**
     * The default for fresh instances and for saved trait names that cannot be read.
     */
    private Trait trait = Trait.ANIMAL_LOVER;
    private float wealth = 0f;
    private int drinksToday = 0;
    /**
     * A HashSet, so marking the same id twice stores it once, and the order of the saved list is
     * not fixed.
     */
    private final Set<String> interactedAnimals = new HashSet<>();

    @Override
    public Trait getTrait() { return trait; }

    @Override
    public void setTrait(Trait trait) { this.trait = trait; }

    @Override
    public float getWealth() { return wealth; }

    @Override
    public void setWealth(float amount) { this.wealth = Math.max(0, amount); }

    @Override
    public void modifyWealth(float delta) {
        setWealth(wealth + delta);
    }

    @Override
    public int getDrinksToday() { return drinksToday; }

    @Override
    public void incrementDrinksToday() { drinksToday++; }

    @Override
    public void resetDrinksToday() { drinksToday = 0; }

    @Override
    public boolean hasInteractedWith(String entityTypeId) {
        return interactedAnimals.contains(entityTypeId);
    }

    @Override
    public void markInteracted(String entityTypeId) {
        interactedAnimals.add(entityTypeId);
    }

    @Override
    public void resetDailyInteraction() {
        interactedAnimals.clear();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Trait", trait.name());
        tag.putFloat("Wealth", wealth);
        tag.putInt("DrinksToday", drinksToday);
        ListTag list = new ListTag();
        for (String id : interactedAnimals) {
            list.add(StringTag.valueOf(id));
        }
        tag.put("InteractedAnimals", list);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        if (tag.contains("Trait")) {
            try {
                // An unknown name falls back to ANIMAL_LOVER instead of failing the whole load.
                trait = Trait.valueOf(tag.getString("Trait"));
            } catch (IllegalArgumentException e) {
                trait = Trait.ANIMAL_LOVER;
            }
        }
        // A missing key reads as 0, so a tag without these keys loads as zero wealth and no
        // drinks.
        wealth = tag.getFloat("Wealth");
        drinksToday = tag.getInt("DrinksToday");
        // Cleared first so that loading into a used instance keeps none of its earlier ids.
        interactedAnimals.clear();
        if (tag.contains("InteractedAnimals")) {
            // Only string elements are requested, so a list saved with any other element type
            // comes back empty.
            ListTag list = tag.getList("InteractedAnimals", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                interactedAnimals.add(list.getString(i));
            }
        }
    }
}
