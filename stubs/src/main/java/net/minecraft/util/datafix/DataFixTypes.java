// Stand-in for the host class net.minecraft.util.datafix.DataFixTypes, not the real one.
package net.minecraft.util.datafix;

// Names the kind of saved data; the stand-in never upgrades data.
public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_RAIDS
}
