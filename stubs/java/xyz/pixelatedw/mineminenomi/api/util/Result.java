// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.util.Result: success, or failure with a message.
package xyz.pixelatedw.mineminenomi.api.util;

import net.minecraft.network.chat.Component;

public class Result {
    private static final Result SUCCESS = new Result(null);

    private final Component message;

    private Result(Component message) {
        this.message = message;
    }

    public static Result success() {
        return SUCCESS;
    }

    public static Result fail(Component message) {
        return new Result(message == null ? Component.m_237113_("") : message);
    }

    public boolean isSuccess() {
        return this.message == null;
    }

    public boolean isFail() {
        return this.message != null;
    }

    public Component getMessage() {
        return this.message;
    }
}
