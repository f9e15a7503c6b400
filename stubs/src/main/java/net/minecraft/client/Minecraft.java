// Stand-in for the host class net.minecraft.client.Minecraft, not the real one.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * The client of the integrated game, in the server's JVM: the start (or a test) sets the local player, its level and
 * the entity under the crosshair. It shares the server's objects, as nothing crosses a network here.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    // The gui size of the default 854x480 window at gui scale 2.
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    @Nullable
    public Player player;
    @Nullable
    public Level level;
    @Nullable
    public Screen screen;
    @Nullable
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Stand-in hook: a key press and release, as the keyboard handler delivers it (open screen first, then InputEvent.Key;
     *  a press that the open screen takes goes no further). */
    public void pressKey(int key) {
        if (screen == null || !screen.keyPressed(key, 0, 0)) NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE, 0));
    }

    /** Stand-in hook: a mouse click on the open screen at gui coordinates. */
    public boolean click(double mouseX, double mouseY, int button) {
        return screen != null && screen.mouseClicked(mouseX, mouseY, button);
    }

    /** Stand-in hook: one client tick (the open screen and the particles). */
    public void tick() {
        if (screen != null) screen.tick();
        particleEngine.tick();
    }

    /**
     * Stand-in hook: one frame. Posts the render events the mod listens to (the local hand, then each player of the
     * level) and renders the open screen into a GuiGraphics, whose kept texts show what the screen displays.
     */
    public GuiGraphics render(int mouseX, int mouseY) {
        PoseStack pose = new PoseStack();
        MultiBufferSource buffers = new MultiBufferSource() {
        };
        if (player != null) NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND));
        if (level != null) {
            for (Player p : level.players()) {
                NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, 0.0F, pose, buffers, 0xF000F0));
            }
        }
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }
}
