/*
 * Stand-in game server: the event modes.
 */
package gameserver;

class EventHandlers {

    private final GameServer server;
    private final State state;

    EventHandlers(GameServer server, State state) {
        this.server = server;
        this.state = state;
    }

    void register() {
    }
}
