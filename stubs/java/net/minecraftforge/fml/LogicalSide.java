// Stand-in for net.minecraftforge.fml.LogicalSide: which logical side an event belongs to.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
