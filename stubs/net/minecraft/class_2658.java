// Stand-in for Minecraft's CustomPayloadS2CPacket: a custom payload sent from server to client.
package net.minecraft;

public record class_2658(class_8710 comp_1646) implements class_2596<Object> {}
