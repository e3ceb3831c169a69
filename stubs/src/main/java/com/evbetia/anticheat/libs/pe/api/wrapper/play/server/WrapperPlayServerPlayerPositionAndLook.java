// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.wrapper.play.server;

import com.evbetia.anticheat.libs.pe.api.protocol.packettype.PacketType;
import com.evbetia.anticheat.libs.pe.api.wrapper.PacketWrapper;

/** The server moves the player (a teleport); the stand-in client only confirms it by its next pong. */
public class WrapperPlayServerPlayerPositionAndLook extends PacketWrapper<WrapperPlayServerPlayerPositionAndLook> {

    public WrapperPlayServerPlayerPositionAndLook() {
        super(PacketType.Play.Server.PLAYER_POSITION_AND_LOOK);
    }
}
