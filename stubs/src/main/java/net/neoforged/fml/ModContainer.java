// Stand-in for the host class net.neoforged.fml.ModContainer, not the real one.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {
    }
}
