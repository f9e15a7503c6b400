// Stand-in for the host class net.minecraft.world.item.ItemCooldowns, not the real one.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

// cooldowns counted in the owner's ticks
public class ItemCooldowns {
    private record Cooldown(int start, int end) {}

    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0.0F) > 0.0F; }

    public float getCooldownPercent(Item item, float partialTicks) {
        Cooldown c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c.end - c.start;
        float left = c.end - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.end <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // No hook runs here; Minecraft's server-side cooldowns send each start and end to the
        // client.
        if (ticks > 0) cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
        else cooldowns.remove(item);
    }
}
