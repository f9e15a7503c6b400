// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeMap, not the real one.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * Creates an instance for every supplier entry up front, while Minecraft's AttributeMap takes
     * only the supplier and creates each instance on its first getInstance.
     */
    public AttributeMap(AttributeSupplier supplier, Consumer<AttributeInstance> onDirty) {
        for (AttributeSupplier.Entry e : supplier.entries()) {
            AttributeInstance inst = new AttributeInstance(e.holder(), onDirty);
            inst.setBaseValue(e.base());
            instances.put(e.holder().value(), inst);
        }
    }

    @Nullable public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute.value()); }
    public Collection<AttributeInstance> getInstances() { return instances.values(); }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.getValue();
    }

    public ListTag save() {
        ListTag list = new ListTag();
        instances.forEach((attr, inst) -> {
            CompoundTag tag = inst.save();
            tag.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(attr).toString());
            list.add(tag);
        });
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            AttributeInstance inst = instances.get(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(tag.getString("id"))));
            if (inst != null) inst.load(tag);
        }
    }
}
