// Stand-in for the host class net.minecraft.nbt.DoubleTag, not the real one.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    /**
     * Minecraft returns a shared ZERO for 0.0.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
