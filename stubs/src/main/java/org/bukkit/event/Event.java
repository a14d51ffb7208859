// Stand-in for the server API's event base class.
package org.bukkit.event;

public abstract class Event {
    public enum Type { PLUGIN_ENABLE, PLUGIN_DISABLE }

    public enum Priority { Monitor }

    private final Type type;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
