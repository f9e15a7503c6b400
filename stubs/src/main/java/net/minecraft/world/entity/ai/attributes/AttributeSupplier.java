// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeSupplier, not the real one.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    // keyed by the attribute itself, so a DeferredHolder and the registry's holder find the same entry
    public record Entry(Holder<Attribute> holder, double base) {}

    private final Map<Attribute, Entry> entries;

    AttributeSupplier(Map<Attribute, Entry> entries) {
        // Map.copyOf keeps no order, so entries() iterates in an unspecified order, unlike
        // Minecraft, whose copy keeps insertion order.
        this.entries = Map.copyOf(entries);
    }

    public static Builder builder() { return new Builder(); }

    public Collection<Entry> entries() { return entries.values(); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return entries.containsKey(attribute.value()); }

    public static class Builder {
        private final Map<Attribute, Entry> entries = new LinkedHashMap<>();

        public Builder() {}

        public Builder(AttributeSupplier from) { entries.putAll(from.entries); }

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            entries.put(attribute.value(), new Entry(attribute, value));
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(entries); }
    }
}
