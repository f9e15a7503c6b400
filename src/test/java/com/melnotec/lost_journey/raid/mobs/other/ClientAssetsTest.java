/*
 * Checks that the client resources named by eleven GeckoLib models and four particle types exist
 * on the class path and can be read. The test gathers each model's geometry, animation and texture
 * ids, together with a particles/<path>.json id for each particle. It then passes every id to
 * assertAsset, which opens assets/<namespace>/<path>, decodes PNGs as images and requires every
 * other file to be a JSON object.
 */
package com.melnotec.lost_journey.raid.mobs.other;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerStaffModel;
import com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar.SilverbaneStarModel;
import com.melnotec.lost_journey.library.ParticleRegistry;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.model.GeoModel;

/**
 * No game server is started here; the models are built directly and the files are read through the
 * class loader.
 */
class ClientAssetsTest {
    /** Reads assets/<namespace>/<path> from the class path as the client's resource manager would: JSON must parse, a PNG must decode. */
    private static void assertAsset(ResourceLocation id) throws Exception {
        // getResourceAsStream returns null for a missing file, which the next assert reports;
        // try-with-resources closes any stream that was opened.
        try (InputStream in = ClientAssetsTest.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath())) {
            assertNotNull(in, id + " is shipped");
            // ImageIO.read returns null when no reader can decode the bytes, so a corrupt PNG
            // fails here. Any other extension, including model and animation files, must parse as
            // a JSON object, and a syntax error throws and fails the test.
            if (id.getPath().endsWith(".png")) assertNotNull(ImageIO.read(in), id + " is an image");
            else assertTrue(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).isJsonObject(), id + " is JSON");
        }
    }

    @Test
    void everyModelAndParticleTheClientNamesIsShipped() throws Exception {
        List<GeoModel<?>> models = List.of(new BruteRenderer.BruteModel(), new CrusherRenderer.CrusherModel(),
                new FlamebladeAssailantRenderer.FlamebladeAssailantModel(), new FlintcallerRenderer.FlintcallerModel(),
                new GolemDestroyerRenderer.GolemDestroyerModel(), new ImperialVanguardRenderer.ImperialVanguardModel(),
                new NecromancerRenderer.NecromancerModel(), new TranslocatorRenderer.TranslocatorModel(),
                new WarMonkRenderer.WarMonkModel(), new NecromancerStaffModel(), new SilverbaneStarModel());
        List<ResourceLocation> ids = new ArrayList<>();
        for (GeoModel<?> model : models) {
            // The resource methods get null as their argument, so a model that read its argument
            // would throw instead of returning its ids.
            ids.addAll(List.of(model.getModelResource(null), model.getAnimationResource(null), model.getTextureResource(null)));
        }
        // Each particle id keeps its namespace and maps to particles/<path>.json, so a particle
        // whose path is p is looked up at assets/<namespace>/particles/p.json.
        Stream.of(ParticleRegistry.CALAMITY_PARTICLE, ParticleRegistry.TRICK_PARTICLE, ParticleRegistry.TOTEM_PARTICLE, ParticleRegistry.GHOST_PARTICLE)
                .forEach(p -> ids.add(ResourceLocation.fromNamespaceAndPath(p.getId().getNamespace(), "particles/" + p.getId().getPath() + ".json")));
        // Ids are checked in the order they were gathered, and the first missing or unreadable
        // asset stops the test.
        for (ResourceLocation id : ids) assertAsset(id);
    }
}
