/*
 * The traits a villager can be given; a new villager picks one at random, each with equal chance.
 */
package com.melnotec.lost_journey.home.mca.villager;

// ============================================================
//  Trait Enum
// ============================================================

/**
 * 村民特质枚举。
 */
public enum Trait {
    ANIMAL_LOVER,
    DRUNKARD
}
