// Part of the stand-in backend (see StubServer): the state it keeps in memory.
package stub.server

object Backend {
    /** Forgets everything, as a new server would. */
    fun reset() {
        StubServer.calls.clear()
    }
}
