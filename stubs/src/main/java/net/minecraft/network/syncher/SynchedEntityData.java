// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (not the game): an entity's synced
// fields, defined once per entity through a Builder and copied to the client copy by Entity.mirrorTo.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    /** Ids count on from the ones the superclasses took, as the game's ids do. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // No upper limit here, while the game throws once an id passes 254.
        int id = firstId(owner);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }
    private static int firstId(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) if (NEXT_ID.containsKey(k)) return NEXT_ID.get(k);
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Undefined synced data id " + key.id());
        return (T) values.get(key.id());
    }
    /**
     * Only stores the value; the game also calls the entity's onSyncedDataUpdated when the value
     * changes, which nothing does here.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Undefined synced data id " + key.id());
        values.put(key.id(), value);
    }
    /** Copies every value into another entity's data, as the game's sync packet does. */
    public void copyTo(SynchedEntityData other) { other.values.putAll(values); }
    @Override public String toString() { return values.toString(); }

    public static class Builder {
        private final Map<Integer, Object> values = new TreeMap<>();
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate synced data id " + key.id());
            values.put(key.id(), value);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
