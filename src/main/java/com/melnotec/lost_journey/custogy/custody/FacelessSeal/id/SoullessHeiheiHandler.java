/*
 * On the client, draws any player wearing the named mask as a pig and hides the local wearer's
 * first-person hand. The player render is cancelled and replaced by one shared pig entity. Just
 * before it is drawn, the pig copies the player's position, rotations, hurt and death timers,
 * motion and walk animation. Two private walk-animation fields are set by reflection, which the
 * static block prepares once; if they are not found, only the walk speed is copied.
 */
package com.melnotec.lost_journey.custogy.custody.FacelessSeal.id;

import com.melnotec.lost_journey.custogy.custody.FacelessSeal.SoullessMask;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 小黑盒超牛逼面具：
 * 穿戴后渲染为猪，隐藏第一人称手部和身体。
 * 行走动画通过反射与玩家保持同步。
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "lost_journey")
public class SoullessHeiheiHandler {

    /**
     * One pig reused for every masked player and frame; its state is overwritten before each draw.
     */
    @SuppressWarnings("null")
    private static Pig dummyPig = null;

    private static boolean hasMask(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> {
                    if (!(s.getItem() instanceof SoullessMask)) return false;
                    return SoullessMask.NAME_HEIHEI.equals(s.getHoverName().getString().trim());
                }))
                .isPresent();
    }

    // ========== 渲染猪 ==========

    private static Field waPositionField;
    private static Field waSpeedOldField;
    private static boolean reflectionReady;

    static {
        try {
            waPositionField = WalkAnimationState.class.getDeclaredField("position");
            waSpeedOldField = WalkAnimationState.class.getDeclaredField("speedOld");
            waPositionField.setAccessible(true);
            waSpeedOldField.setAccessible(true);
            reflectionReady = true;
        } catch (NoSuchFieldException e) {
            reflectionReady = false;
        }
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!hasMask(player)) return;
        // Cancelling comes first, so the player stays hidden even when no pig can be drawn below.
        event.setCanceled(true);

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // The pig is rebuilt whenever the client level changes, so it never belongs to a previous
        // world.
        if (dummyPig == null || dummyPig.level() != mc.level) {
            dummyPig = EntityType.PIG.create(mc.level);
            if (dummyPig == null) return;
        }

        dummyPig.setPos(player.position());
        // Previous-tick positions and rotations are copied too, since rendering interpolates
        // between old and current values with the partial tick.
        dummyPig.xo = player.xo;
        dummyPig.yo = player.yo;
        dummyPig.zo = player.zo;
        dummyPig.xRotO = player.xRotO;
        dummyPig.yRotO = player.yRotO;
        dummyPig.setYRot(player.getYRot());
        dummyPig.setXRot(player.getXRot());
        dummyPig.yBodyRot = player.yBodyRot;
        dummyPig.yBodyRotO = player.yBodyRotO;
        dummyPig.yHeadRot = player.yHeadRot;
        dummyPig.yHeadRotO = player.yHeadRotO;
        dummyPig.hurtTime = player.hurtTime;
        dummyPig.hurtDuration = player.hurtDuration;
        dummyPig.deathTime = player.deathTime;
        dummyPig.setDeltaMovement(player.getDeltaMovement());
        dummyPig.setOnGround(player.onGround());
        dummyPig.walkAnimation.setSpeed(player.walkAnimation.speed());

        if (reflectionReady) {
            try {
                // Values read at partial tick 0 fill the pig's stored fields, so the pig's own
                // interpolation follows the player's leg swing.
                waPositionField.setFloat(dummyPig.walkAnimation, player.walkAnimation.position(0.0f));
                waSpeedOldField.setFloat(dummyPig.walkAnimation, player.walkAnimation.speed(0.0f));
            } catch (IllegalAccessException ignored) {
            }
        }

        EntityRenderer<? super Pig> renderer = mc.getEntityRenderDispatcher().getRenderer(dummyPig);
        // Draws into the pose stack, buffers and light given for the player, using the player's
        // body yaw.
        renderer.render(dummyPig, player.yBodyRot, event.getPartialTick(),
                event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Player player = Minecraft.getInstance().player;
        // Only the local player is checked, so the hand is hidden only in the wearer's own view.
        if (player != null && hasMask(player)) {
            event.setCanceled(true);
        }
    }
}
