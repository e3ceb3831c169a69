/*
 * Check categories; only MOVEMENT makes Check.fail request setbacks.
 */
package com.evbetia.anticheat.check;

public enum CheckType {
    MOVEMENT,
    COMBAT,
    INTERACTION,
    PACKET
}
