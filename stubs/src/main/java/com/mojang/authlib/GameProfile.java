// Stand-in for the host class com.mojang.authlib.GameProfile, not the real one.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
    public UUID getId() { return id; }
    public String getName() { return name; }
}
