// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (not DFU): decodes a value from
// the fields of a JSON object (the "type" field has already chosen the codec).
package com.mojang.serialization;

import com.google.gson.JsonObject;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject fields);

    /** A codec with no fields: every decode yields a fresh value from the supplier. */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>() {
            public A decode(JsonObject fields) {
                return factory.get();
            }
        };
    }
}
