// Stand-in for the host class com.mojang.serialization.DynamicOps, not the real one.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

// A data format (JSON, NBT) as seen by the codecs. Maps have string keys in this stand-in.
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createBoolean(boolean value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);

    <U> U convertTo(DynamicOps<U> outOps, T input);
}
