// Stand-in for the host class com.mojang.serialization.MapCodec, not the real one.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

// Reads and writes some keys of a map (an object in JSON, a compound in NBT).
public final class MapCodec<A> {
    /**
     * DataFixerUpper's MapCodec decodes from a MapLike, encodes into a RecordBuilder and lists its
     * keys(). This stub instead uses a plain mutable Map with string keys, which the encoder fills
     * in place.
     */
    public interface Encoder<A> {
        DataResult<?> encode(DynamicOps<Object> ops, A value, Map<String, Object> out);
    }

    public interface Decoder<A> {
        DataResult<A> decode(DynamicOps<Object> ops, Map<String, Object> in);
    }

    private final Encoder<A> encoder;
    private final Decoder<A> decoder;

    private MapCodec(Encoder<A> encoder, Decoder<A> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <A> MapCodec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new MapCodec<>(encoder, decoder);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
        return decoder.decode((DynamicOps<Object>) (DynamicOps<?>) ops, (Map<String, Object>) (Map<String, ?>) in);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
        return encoder.encode((DynamicOps<Object>) (DynamicOps<?>) ops, value, (Map<String, Object>) (Map<String, ?>) out).map(x -> out);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((ops, s, out) -> encoder.encode(ops, from.apply(s), out), (ops, in) -> decoder.decode(ops, in).map(to));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        return Codec.raw((ops, value) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            return encoder.encode(ops, value, out).map(x -> ops.createMap(out));
        }, (ops, t) -> ops.getMap(t).flatMap(in -> decoder.decode(ops, in)));
    }
}
