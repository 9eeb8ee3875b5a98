/*
 * Holds the helpers shared by the tests and a runnable demo. platformLogger builds a logger that
 * prints to the console. NoApplier lets a composition run with no nodes. composeAndChange drives
 * one composition through an initial pass, a state change and disposal on a manually clocked
 * Recomposer. main exercises each helper in turn.
 */
package com.intellij.ml.llm.activation.util.compose

import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.Snapshot
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import java.util.logging.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.take

/**
 * Applier for content that emits no nodes.
 */
object NoApplier : AbstractApplier<Unit>(Unit) {
  /**
   * Every change is ignored because the content emits no nodes.
   */
  override fun insertTopDown(index: Int, instance: Unit) {}
  override fun insertBottomUp(index: Int, instance: Unit) {}
  override fun remove(index: Int, count: Int) {}
  override fun move(from: Int, to: Int, count: Int) {}
  override fun onClear() {}
}

/**
 * A logger at [level] that prints what it logs.
 */
fun platformLogger(level: Level) = AiaPlatformLogger(Logger.getAnonymousLogger().also {
  it.level = level
  // Records go only to the handler added below, so they are not printed twice by the parent's
  // handlers.
  it.useParentHandlers = false
  // The handler accepts every level, so the logger's own level alone decides what is printed.
  it.addHandler(ConsoleHandler().apply { this.level = Level.ALL })
})

/**
 * Composes [content] on a Recomposer, changes its message from "a" to "b", then disposes the composition.
 */
fun composeAndChange(content: @Composable (message: String) -> Unit) = runBlocking {
  val message = mutableStateOf("a")
  val clock = BroadcastFrameClock()
  val recomposer = Recomposer(coroutineContext + clock)
  launch(clock) { recomposer.runRecomposeAndApplyChanges() }
  val composition = Composition(NoApplier, recomposer)
  // The first composition happens here, with "a".
  composition.setContent { content(message.value) }
  message.value = "b"
  // This marks the composition invalid. The recomposer then waits for a frame.
  Snapshot.sendApplyNotifications()
  // Lets the recomposer coroutine reach its frame wait before the frame is sent.
  yield()
  // Recomposition with "b" runs on this frame, and the following yield lets it finish.
  clock.sendFrame(0L)
  yield()
  // Disposal takes the content out of composition, which is when any leaving-composition logging
  // runs.
  composition.dispose()
  // Without cancel, the launched recompose loop would keep runBlocking from returning.
  recomposer.cancel()
}

fun main() = runBlocking {
  val logger = platformLogger(Level.ALL)
  composeAndChange { message ->
    logger.Info { "info $message" }
    logger.Debug { "debug $message" }
    logger.Trace { "trace $message" }
    logger.DebugComposition { "debug composition $message" }
    logger.TraceComposition { "trace composition $message" }
  }
  val count = mutableStateOf(0)
  // take(3) expects the initial 0 followed by the two increments, 1 and 2.
  val flow = launch { composeSnapshotFlow { count.value }.take(3).collect { println("snapshot flow: $it") } }
  repeat(2) {
    // Lets the collector see the previous value before the next write.
    yield()
    count.value++
    Snapshot.sendApplyNotifications()
  }
  flow.join()
  val snapshot = Snapshot.takeSnapshot()
  // Prints the exception thrown inside the snapshot, or null if nothing was thrown.
  println(runCatching { snapshot.enter { checkNotInComposeSnapshot() } }.exceptionOrNull())
  snapshot.dispose()
}
