// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (not the game).
package net.minecraft.network.syncher;

/**
 * Each serializer here keeps only a class; the game's also write and read values.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(Byte.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);
}
