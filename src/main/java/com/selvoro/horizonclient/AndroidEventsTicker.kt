/*
 * Runs a callback repeatedly on a background HandlerThread. start() starts the thread and posts a
 * task that reposts itself. onTick() swaps the callback, and stop() clears the flag and any
 * pending posts.
 */
package com.selvoro.horizonclient

import android.os.Handler
import android.os.HandlerThread

class AndroidEventsTicker(private var thread: HandlerThread = HandlerThread("AndroidEventsTicker")) :
  EventsTicker {

  /**
   * Lazy, so the looper is read only after start() has started the thread.
   */
  private val handler by lazy { Handler(thread.looper) }
  private var running = false
  private var callback: () -> Unit = {}

  class TickerAlreadyRunningException : Exception("TickerAlreadyRunningException")

  @Throws(TickerAlreadyRunningException::class)
  override fun start(intervalInMillis: Long) {
    if (running) {
      throw TickerAlreadyRunningException()
    }
    running = true
    if (!thread.isAlive) thread.start()
    run(intervalInMillis)
  }

  override fun stop() {
    running = false
    handler.removeCallbacksAndMessages(null)
  }

  override fun onTick(fn: () -> Unit) {
    callback = fn
  }

  /**
   * Each tick reposts itself only after the callback returns, so ticks are spaced by the interval
   * plus the time the callback takes.
   */
  private fun run(intervalInMillis: Long) {
    handler.postDelayed(
        {
          if (!running) {
            return@postDelayed
          }
          callback()
          run(intervalInMillis)
        },
        intervalInMillis
    )
  }
}
