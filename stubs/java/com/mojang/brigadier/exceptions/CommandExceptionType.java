// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType: marker for the kinds of syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
