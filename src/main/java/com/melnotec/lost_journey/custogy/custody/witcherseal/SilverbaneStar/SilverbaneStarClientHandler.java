/*
 * Holds no logic; the private constructor blocks creating instances.
 */
package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

/**
 * 物品系统客户端入口（预留）。
 */
public final class SilverbaneStarClientHandler {
    private SilverbaneStarClientHandler() {
    }
}
