/*
 * Runs submitted tasks one at a time on a single worker thread, keeping pending tasks in a
 * fixed-capacity ring buffer. When the buffer is full, adding a task evicts the oldest pending
 * one. execute() and the worker share the buffer under one lock, and notify wakes the waiting
 * worker.
 */
package net.ixdavel.telemetry.collection

import android.util.Log
import java.util.concurrent.Executor
import org.apache.commons.collections4.queue.CircularFifoQueue

class CircularBufferExecutor(capacity: Int) : Executor {
    val buffer: CircularFifoQueue<Runnable>
    val lock: java.lang.Object
    val worker: PoolWorker

    init {
        buffer = CircularFifoQueue(capacity)
        lock = java.lang.Object()
        worker = PoolWorker("CircularBufferExecutor")
        worker.start()
    }

    override fun execute(runnable: Runnable) {
        synchronized(lock) {
            buffer.add(runnable)
            lock.notify()
        }
    }

    inner class PoolWorker(name: String) : Thread(name) {

        override fun run() {
            while (true) {
                val runnable: Runnable
                synchronized(lock) {
                    while (buffer.isEmpty()) {
                        try {
                            // An interrupt is only logged; the loop then checks the buffer again
                            // and goes back to waiting.
                            lock.wait()
                        } catch (e: InterruptedException) {
                            Log.e(TAG, e.message, e)
                            println(e.message)
                        }

                    }
                    runnable = buffer.poll()
                }
                try {
                    // The task runs outside the lock so that execute() is not blocked. An
                    // exception from it is logged and the worker keeps running.
                    runnable.run()
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }

            }
        }
    }

    companion object {
        private val TAG = "CircularBufferExecutor"
    }
}
