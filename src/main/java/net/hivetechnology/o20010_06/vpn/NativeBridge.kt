package net.hivetechnology.o20010_06.vpn

/** The n3n engine's JNI entry points. The library ships outside this code. */
object NativeBridge {
    /**
     * This runs on first access to NativeBridge. A missing library throws UnsatisfiedLinkError at
     * that point.
     */
    init {
        System.loadLibrary("n3nbridge")
    }

    external fun version(): String
}
