// Stand-in for the backend's endpoints (part of the stand-in server).
package server;

final class ModesApi {

    private ModesApi() {
    }

    static void register(StandInServer s) {
    }
}
