// Stand-in for the host class net.neoforged.fml.ModContainer, not the real one.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }
}
