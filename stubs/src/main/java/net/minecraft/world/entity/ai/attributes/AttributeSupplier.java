// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier (not the game): the
// attribute set and base values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    private AttributeSupplier(Map<Holder<Attribute>, Double> bases) { this.bases = bases; }

    public static Builder builder() { return new Builder(); }
    public Map<Holder<Attribute>, Double> bases() { return bases; }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();
        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> attribute, double base) { bases.put(attribute, base); return this; }
        /**
         * Copies the map, so the builder stays usable after build; the game's builder refuses
         * further changes once built.
         */
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(bases)); }
    }
}
