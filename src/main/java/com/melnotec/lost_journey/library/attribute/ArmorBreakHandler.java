/*
 * Declares an empty class that holds no fields, methods or event listeners.
 */
package com.melnotec.lost_journey.library.attribute;

public class ArmorBreakHandler {
}
