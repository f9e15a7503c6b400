/*
 * Contract for a divine gift: a fixed id and a name for display.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift;

public interface DivineGift {
    String getId();
    String getDisplayName();
}
