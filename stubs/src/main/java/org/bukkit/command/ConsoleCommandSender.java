// Stand-in for the Paper API (stubs/): not the real Bukkit. The console, which holds every
// permission; what it is told is printed as "[console] <text>".
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        Server.print("[console] " + Server.oneLine(message));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
