// Stand-in for the host class net.minecraft.nbt.NbtOps, not the real one.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createString(String v) { return StringTag.valueOf(v); }
    @Override public Tag createBoolean(boolean v) { return ByteTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }

    @Override
    public Tag createList(Stream<Tag> values) {
        // This always builds a ListTag, while the game's NbtOps turns a stream made only of bytes,
        // only of ints or only of longs into a byte, int or long array tag.
        ListTag l = new ListTag();
        values.forEach(l::add);
        return l;
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> {
            if (v != EndTag.INSTANCE) c.put(k, v);
        });
        return c;
    }

    @Override
    public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string");
    }

    @Override
    public DataResult<Number> getNumberValue(Tag in) {
        return in instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number");
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag in) {
        if (in instanceof ListTag l) return DataResult.success(l.stream());
        if (in instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        return DataResult.error(() -> "Not a list");
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag in) {
        if (!(in instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + in);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) m.put(k, c.get(k));
        return DataResult.success(m);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, Tag in) {
        if (in instanceof CompoundTag c) {
            Map<String, U> m = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) m.put(k, convertTo(out, c.get(k)));
            return out.createMap(m);
        }
        if (in instanceof ListTag || in instanceof IntArrayTag) return out.createList(getStream(in).getOrThrow().map(t -> convertTo(out, t)));
        if (in instanceof StringTag s) return out.createString(s.value());
        if (in instanceof LongTag l) return out.createLong(l.value());
        if (in instanceof FloatTag f) return out.createFloat(f.value());
        if (in instanceof DoubleTag d) return out.createDouble(d.value());
        // Byte and short tags reach this branch and come out as ints, while the game's NbtOps
        // keeps them as bytes and shorts through createByte and createShort.
        if (in instanceof NumericTag n) return out.createInt(n.getAsInt());
        return out.empty();
    }
}
