// Stand-in for Brigadier's com.mojang.brigadier.Message: a text carried by syntax errors and suggestion tooltips.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
