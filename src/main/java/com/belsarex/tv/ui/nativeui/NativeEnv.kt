package com.belsarex.tv.ui.nativeui

// Sunucu saat ofseti, taban adres ve baglam (ctx) icin ortak durum;
// alanlar volatile okunur.
object NativeEnv {
    @Volatile var srvOff = 0L
    @Volatile var ctx = ""
        private set
    // ctx degisince cagrilan dinleyiciler.
    val ctxListeners = java.util.HashSet<() -> Unit>()
    /**
     * Trailing slashes are trimmed so paths added by url() keep one slash.
     */
    @Volatile var base = "https://tv-portal.example".trimEnd('/')

    /**
     * Device time corrected by the server offset.
     */
    fun now(): Long = System.currentTimeMillis() + srvOff

    // [ctx] degisirse dinleyicileri tetikler.
    fun updateCtx(c: String) {
        // Iterates over a copy so a listener can add or remove listeners while being called.
        if (c != ctx) { ctx = c; ArrayList(ctxListeners).forEach { it() } }
    }

    // Goreli yolu taban adrese ekleyerek tam URL'ye donustur.
    fun url(u: String): String = if (u.startsWith("http")) u else base + (if (u.startsWith("/")) u else "/$u")
}
