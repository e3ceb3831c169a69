// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.protocol.packettype;

public final class PacketType {

    private PacketType() {
    }

    public static final class Play {

        private Play() {
        }

        public enum Client implements PacketTypeCommon {
            ATTACK,
            PLAYER_POSITION,
            PLAYER_POSITION_AND_ROTATION,
            PLAYER_ROTATION,
            PLAYER_FLYING,
            PONG
        }

        public enum Server implements PacketTypeCommon {
            PING,
            ENTITY_VELOCITY,
            PLAYER_POSITION_AND_LOOK
        }
    }
}
