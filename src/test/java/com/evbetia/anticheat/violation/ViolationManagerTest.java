package com.evbetia.anticheat.violation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbetia.anticheat.check.impl.InvalidRotationCheck;
import com.evbetia.anticheat.player.PlayerData;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ViolationManagerTest {

    @Test
    void levelsDecayHalfAPointASecondAndClear() throws Exception {
        ViolationManager vm = new ViolationManager();
        InvalidRotationCheck check = new InvalidRotationCheck(new PlayerData(UUID.randomUUID()));
        vm.addViolation(check);
        assertEquals(2.0, vm.addViolation(check), 0.01);
        Thread.sleep(1000);
        assertEquals(1.5, vm.getViolations("InvalidRotation"), 0.05);
        assertEquals(0.0, vm.getViolations("KillAura"));
        vm.clear();
        assertEquals(0.0, vm.getViolations("InvalidRotation"));
    }
}
