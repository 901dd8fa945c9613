package com.example.light_wings

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the paused main looper, a frame at a time, until condition holds, giving work on other
 * threads (DataStore, HTTP) time to finish. Fails after timeoutMs.
 */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        Thread.sleep(10)
    }
}
