// Stand-in for Minecraft's CustomPayloadC2SPacket: a custom payload sent from client to server.
package net.minecraft;

public record class_2817(class_8710 comp_1647) implements class_2596<Object> {}
