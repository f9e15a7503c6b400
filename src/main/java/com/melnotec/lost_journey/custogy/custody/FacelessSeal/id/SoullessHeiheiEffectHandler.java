/*
 * Declares an empty final class whose private constructor prevents instances.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

public final class SoullessHeiheiEffectHandler {

    private SoullessHeiheiEffectHandler() {}
}
