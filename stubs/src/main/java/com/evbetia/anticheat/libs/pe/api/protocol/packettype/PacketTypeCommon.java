// Stand-in for PacketEvents (stubs/): not the real library. Packets are handed over as objects.
package com.evbetia.anticheat.libs.pe.api.protocol.packettype;

public interface PacketTypeCommon {
}
