// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (not the game): named values, nested compounds and
// number lists, printed as SNBT-like text.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public void putInt(String key, int v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, v ? (byte) 1 : (byte) 0); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void put(String key, CompoundTag v) { values.put(key, v); }
    /**
     * Lists here are plain copied Java lists; the game's ListTag holds elements of one tag type
     * only.
     */
    public void putList(String key, List<?> v) { values.put(key, new ArrayList<>(v)); }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * The game's getList also takes the element type, giving an empty list on mismatch.
     */
    public List<?> getList(String key) { return values.get(key) instanceof List<?> l ? l : List.of(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> b.append(b.length() > 1 ? ", " : "").append(k).append(": ").append(snbt(v)));
        return b.append('}').toString();
    }
    private static String snbt(Object v) {
        if (v instanceof Byte n) return n + "b";
        if (v instanceof Float n) return n + "f";
        if (v instanceof Double n) return n + "d";
        if (v instanceof List<?> l) return l.stream().map(CompoundTag::snbt).toList().toString();
        return String.valueOf(v);
    }
}
