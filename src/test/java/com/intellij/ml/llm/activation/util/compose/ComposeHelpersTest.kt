/*
 * These tests check the compose logging helpers, composeSnapshotFlow and
 * checkNotInComposeSnapshot. Log records are captured by a logger filter into a shared list rather
 * than printed. Most cases run a composition through composeAndChange, which composes with "a",
 * recomposes with "b" and then disposes.
 */
package com.intellij.ml.llm.activation.util.compose

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import java.util.logging.*
import kotlin.test.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

class ComposeHelpersTest {
  // Records "LEVEL message" for every record that passes the logger's level check.
  private val logged = mutableListOf<String>()

  private fun loggerAt(level: Level) = platformLogger(level).also {
    // The filter returns false, so each record is captured here and then dropped before any
    // handler prints it.
    it.logger.filter = Filter { logged += "${it.level} ${it.message}"; false }
  }

  @Test
  fun infoLogsOnEnteringAndOnChangedMessage() {
    val logger = loggerAt(Level.INFO)
    composeAndChange { logger.Info { it } }
    assertEquals(listOf("INFO a", "INFO b"), logged)
  }

  @Test
  fun debugAndTraceLogOnlyAtEnabledLevel() {
    val logger = loggerAt(Level.FINE)
    composeAndChange { message ->
      logger.Debug { message }
      // If this lambda ran, the test would fail, so a message must not be built at a disabled
      // level.
      logger.Trace { error("message built at a disabled level") }
    }
    assertEquals(listOf("FINE a", "FINE b"), logged)
  }

  @Test
  fun compositionLogsLogLeaving() {
    val logger = loggerAt(Level.ALL)
    composeAndChange { message ->
      logger.DebugComposition { message }
      logger.TraceComposition { message }
    }
    val expected = listOf("a", "b", "[leaving composition] a", "[leaving composition] b")
    // Both lists are sorted because the test does not fix the order of the FINE and FINEST
    // records, or of the leaving records.
    assertEquals(expected.flatMap { listOf("FINE $it", "FINEST $it") }.sorted(), logged.sorted())
  }

  @Test
  fun snapshotFlowEmitsOnChangedState() = runBlocking {
    val message = mutableStateOf("a")
    val values = async { composeSnapshotFlow { message.value }.take(2).toList() }
    // Lets the collector start and emit "a" before the state changes.
    yield()
    message.value = "b"
    // Without this, the global-snapshot write is not announced to observers, and the flow would
    // never emit "b".
    Snapshot.sendApplyNotifications()
    assertEquals(listOf("a", "b"), values.await())
  }

  @Test
  fun checkNotInComposeSnapshotThrowsOnlyInSnapshot() {
    checkNotInComposeSnapshot()
    val snapshot = Snapshot.takeSnapshot()
    // Inside an entered snapshot, the check must throw IllegalStateException.
    assertFailsWith<IllegalStateException> { snapshot.enter { checkNotInComposeSnapshot() } }
    snapshot.dispose()
  }
}
