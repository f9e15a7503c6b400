// Stand-in for the host class net.minecraft.network.FriendlyByteBuf, not the real one.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;

// A ByteBuf (all reads and writes go to the wrapped buffer) with the game's extra formats.
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeUtf(String s) {
        ByteBufCodecs.writeUtf(this, s, 32767);
        return this;
    }

    public String readUtf() {
        return ByteBufCodecs.readUtf(this, 32767);
    }
}
