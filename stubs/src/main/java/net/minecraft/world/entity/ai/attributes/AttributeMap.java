// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap (not the game): an entity's
// attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) { supplier.bases().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v))); }

    @Nullable public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute); }
    public boolean hasAttribute(Holder<Attribute> attribute) { return instances.containsKey(attribute); }
    /** As in the game, asking for an attribute the type does not have is an error. */
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return i.getValue();
    }
    public Collection<AttributeInstance> getInstances() { return instances.values(); }
}
