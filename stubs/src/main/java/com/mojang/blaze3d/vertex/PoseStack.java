// Stand-in for the host class com.mojang.blaze3d.vertex.PoseStack, not the real one.
package com.mojang.blaze3d.vertex;

// Transform stack of the renderer; nothing is drawn in the stand-in.
public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }
}
