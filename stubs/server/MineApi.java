// Stand-in for the backend's endpoints (part of the stand-in server).
package server;

final class MineApi {

    private MineApi() {
    }

    static void register(StandInServer s) {
    }
}
