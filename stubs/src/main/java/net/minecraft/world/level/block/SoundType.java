// Stand-in for the host class net.minecraft.world.level.block.SoundType, not the real one.
package net.minecraft.world.level.block;

// Sounds are not played here; a sound type only names itself.
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType CROP = new SoundType("crop");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
