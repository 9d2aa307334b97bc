package livingroom.stub

/**
 * Runs the stand-in server until the process is killed. The port comes from the system property
 * `livingroom.stub.port` (default 8787).
 */
fun main() {
    val port = System.getProperty("livingroom.stub.port")?.toIntOrNull() ?: 8787
    val server = LivingRoomStubServer(port).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("LivingRoom stub server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
