// Stand-in for authlib's GameProfile: only what Baumeister and the launcher call.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
