// Stand-in for the host class net.minecraft.ResourceLocationException, not the real one.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
