/*
 * Declares an empty class with no members or event subscriptions.
 */
package com.melnotec.lost_journey.library.effect.handler;

public class DiamondHeartHandler {
}
