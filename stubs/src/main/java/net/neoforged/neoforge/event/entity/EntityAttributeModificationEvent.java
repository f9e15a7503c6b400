// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent, not the real one.
package net.neoforged.neoforge.event.entity;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// the loader posts it on the mod bus after EntityAttributeCreationEvent; adds go into DefaultAttributes
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        AttributeSupplier old = DefaultAttributes.getSupplier(type);
        if (old == null) throw new IllegalStateException("No attribute supplier for " + type);
        DefaultAttributes.put(type, new AttributeSupplier.Builder(old).add(attribute, value).build());
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        add(type, attribute, attribute.value().getDefaultValue());
    }

    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return DefaultAttributes.getSupplier(type).hasAttribute(attribute);
    }

    // the living entity types that have attributes
    public List<EntityType<? extends LivingEntity>> getTypes() {
        return DefaultAttributes.types();
    }
}
