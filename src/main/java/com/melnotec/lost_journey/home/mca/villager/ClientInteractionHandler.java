/*
 * Turns single client key presses into server requests: R asks for city data, G asks to open the
 * fusion screen, and C asks to extract wealth from the MCA villager under the crosshair. Each key
 * only sends a packet, and the server decides what happens.
 */
package com.melnotec.lost_journey.home.mca.villager;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui.NetworkHandler;
import com.melnotec.lost_journey.home.city.RequestCityDataPacket;
import com.melnotec.lost_journey.library.OpenGiftFusionPacket;
import com.melnotec.lost_journey.lost_journey;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端交互处理 - 按 R 键打开城市界面，按 G 键打开灌注界面，按 C 键提取村民财富。
 */
@EventBusSubscriber(modid = "lost_journey", value = Dist.CLIENT)
public class ClientInteractionHandler {

    @SubscribeEvent
    public static void onKeyInput(net.neoforged.neoforge.client.event.InputEvent.Key event) {
        // Ignores repeat and release events, so holding a key sends one request, not a stream of
        // them.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        Minecraft mc = Minecraft.getInstance();
        // Stops key presses from acting before a player and world exist, such as on the title
        // screen or while loading.
        if (mc.player == null || mc.level == null) return;
        if (mc.screen != null) return; // 有GUI时不响应
        // R 打开城市界面，G 打开灌注界面
        if (event.getKey() == GLFW.GLFW_KEY_R) { PacketDistributor.sendToServer(new RequestCityDataPacket()); return; }
        if (event.getKey() == GLFW.GLFW_KEY_G) { NetworkHandler.sendToServer(new OpenGiftFusionPacket()); return; }
        // Any key other than R, G or C ends here.
        if (event.getKey() != GLFW.GLFW_KEY_C) return;

        Entity target = mc.crosshairPickEntity;
        // A null crosshair target or a non-living entity fails this pattern check and ends the
        // handler.
        if (!(target instanceof net.minecraft.world.entity.LivingEntity living)) return;
        if (!MCAIntegration.isMCAVillager(living)) return;
        // Only villagers that already carry the trait attachment are sent; the server checks the
        // entity again before acting.
        if (!TraitDataCapability.has(living)) return;

        // 发包给服务器执行提取
        PacketDistributor.sendToServer(new ExtractWealthPacket(living.getId()));
        // Runs on the client and records only that the request was sent, not whether the
        // extraction succeeded.
        lost_journey.LOGGER.info("[提取财富] 玩家 {} 按 C 提取村民财富", mc.player.getName().getString());
    }
}
