/*
 * Per-villager trait state: the assigned trait, an accumulated wealth amount, a daily drink
 * counter and a set of entity type ids already interacted with.
 */
package com.melnotec.lost_journey.home.mca.villager;

// ============================================================
//  特质 Capability 接口
// ============================================================

/**
 * 特质数据接口。
 */
public interface ITraitData {
    Trait getTrait();
    void setTrait(Trait trait);

    float getWealth();
    void setWealth(float amount);
    void modifyWealth(float amount);

    int getDrinksToday();
    void incrementDrinksToday();
    void resetDrinksToday();

    /**
     * Ids are matched as exact strings, so every caller must build them in the same format.
     */
    boolean hasInteractedWith(String entityTypeId);
    void markInteracted(String entityTypeId);
    void resetDailyInteraction();
}
