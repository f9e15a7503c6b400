// Stand-in for the host class com.mojang.serialization.Codec, not the real one.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = raw((ops, v) -> DataResult.success(ops.createString(v)), DynamicOps::getStringValue);
    Codec<Integer> INT = raw((ops, v) -> DataResult.success(ops.createInt(v)), (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = raw((ops, v) -> DataResult.success(ops.createLong(v)), (ops, t) -> ops.getNumberValue(t).map(Number::longValue));
    Codec<Float> FLOAT = raw((ops, v) -> DataResult.success(ops.createFloat(v)), (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));

    // stand-in helper: a codec from two format-independent functions
    @SuppressWarnings("unchecked")
    static <A> Codec<A> raw(BiFunction<DynamicOps<Object>, A, DataResult<Object>> encoder,
                            BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return (DataResult<T>) (DataResult<?>) encoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, input);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return raw((ops, s) -> encodeStart(ops, from.apply(s)), (ops, t) -> parse(ops, t).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return raw((ops, s) -> encodeStart(ops, from.apply(s)), (ops, t) -> parse(ops, t).flatMap(a -> to.apply(a).map(x -> x)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        return raw((ops, s) -> from.apply(s).map(x -> (A) x).flatMap(a -> encodeStart(ops, a)),
                (ops, t) -> parse(ops, t).flatMap(a -> to.apply(a).map(x -> x)));
    }

    default Codec<List<A>> listOf() {
        return raw((ops, list) -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) {
                DataResult<Object> r = encodeStart(ops, a);
                // Encoding stops at the first bad element, while DataFixerUpper's list codec goes
                // on and returns the good elements as a partial result along with the errors.
                if (r.isError()) return r;
                out.add(r.getOrThrow());
            }
            return DataResult.success(ops.createList(out.stream()));
        }, (ops, t) -> ops.getStream(t).flatMap(stream -> {
            List<A> out = new ArrayList<>();
            for (Object e : stream.toList()) {
                DataResult<A> r = parse(ops, e);
                // Decoding drops everything at the first bad element, while the library keeps the
                // elements that decoded as a partial result.
                if (r.isError()) return DataResult.error(r.error().get().messageSupplier());
                out.add(r.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        }));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((ops, value, map) -> encodeStart(ops, value).map(t -> map.put(name, t)),
                (ops, map) -> map.containsKey(name) ? parse(ops, map.get(name)) : DataResult.error(() -> "No key " + name + " in " + map));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((ops, value, map) -> value.isEmpty() ? DataResult.success(map) : encodeStart(ops, value.get()).map(t -> map.put(name, t)),
                (ops, map) -> map.containsKey(name) ? parse(ops, map.get(name)).map(Optional::of) : DataResult.success(Optional.empty()));
    }

    // a missing key gives the default; a present but bad value is an error; the default is not written
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
