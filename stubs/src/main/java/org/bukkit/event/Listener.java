// Stand-in for the server API's listener marker interface.
package org.bukkit.event;

public interface Listener {
}
