/*
 * Composable helpers on AiaPlatformLogger tie log output to the caller's composition lifecycle.
 * Each public function builds its message during composition and passes it to LoggedOnce or
 * LoggedComposition. Those use Compose effects keyed on the text, so a message is logged on entry
 * and again only when it changes. Debug and Trace variants check the level first.
 */
package com.intellij.ml.llm.activation.util.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.debug
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.trace

/**
 * If true, `Debug` and `Trace` logs will print every recomposition.
 */
@PublishedApi
internal const val LogEachRecomposition: Boolean = false

@Composable
fun AiaPlatformLogger.Info(lazyMessage: () -> String) {
  // Info has no level check, so the lambda runs on every composition of the caller.
  val message = lazyMessage()
  LoggedOnce(message) {
    info(it)
  }
}

@Composable
inline fun AiaPlatformLogger.Debug(lazyMessage: () -> String) {
  // Returning before lazyMessage skips building the string when debug logging is off.
  if (!isLogEnabled(AiaPlatformLogger.Level.LevelDebug)) {
    return
  }
  val message = lazyMessage()
  LoggedOnce(message) {
    debug(it)
  }
}

@Composable
inline fun AiaPlatformLogger.Trace(lazyMessage: () -> String) {
  if (!isLogEnabled(AiaPlatformLogger.Level.LevelTrace)) {
    return
  }
  val message = lazyMessage()
  LoggedOnce(message) {
    trace(it)
  }
}

@Composable
fun AiaPlatformLogger.DebugComposition(lazyMessage: () -> String) {
  if (!isLogEnabled(AiaPlatformLogger.Level.LevelDebug)) {
    return
  }
  val message = lazyMessage()
  // Leaving composition is also logged here, and a changed message logs the old text as leaving
  // before the new one.
  LoggedComposition(message) {
    debug(it)
  }
}

@Composable
fun AiaPlatformLogger.TraceComposition(lazyMessage: () -> String) {
  if (!isLogEnabled(AiaPlatformLogger.Level.LevelTrace)) {
    return
  }
  val message = lazyMessage()
  LoggedComposition(message) {
    trace(it)
  }
}

/**
 * Logging component composition and recomposition once.
 * */
@PublishedApi
@Composable
internal inline fun LoggedOnce(
  message: String,
  crossinline log: (String) -> Unit,
) {
  if (LogEachRecomposition) {
    // SideEffect runs after every successful composition, so an unchanged message repeats on each
    // recomposition.
    SideEffect { log(message) }
  } else {
    LoggedComposition(message, isToLogLeavingComposition = false) {
      log(message)
    }
  }
}

/**
 * Logging component composition and leaving composition once.
 * */
@PublishedApi
@Composable
internal inline fun LoggedComposition(
  message: String,
  isToLogLeavingComposition: Boolean = true,
  crossinline log: (String) -> Unit,
) {
  // Keying on message disposes and reruns the effect whenever the text differs, so "count=1"
  // followed by "count=2" logs both.
  DisposableEffect(message) {
    // log immediately on composition
    log(message)
    onDispose {
      if (isToLogLeavingComposition) {
        log("[leaving composition] $message")
      }
    }
  }
}
