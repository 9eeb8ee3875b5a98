/*
 * Wraps a java.util.logging logger so callers choose between debug and trace, which map to FINE
 * and FINEST, and can check a level before building a message.
 */
package com.intellij.ml.llm.activation.platform

import java.util.logging.Logger

/**
 * Platform logger over a java.util.logging logger: debug is FINE, trace is FINEST.
 */
class AiaPlatformLogger(val logger: Logger) {
  enum class Level(val julLevel: java.util.logging.Level) {
    LevelDebug(java.util.logging.Level.FINE),
    LevelTrace(java.util.logging.Level.FINEST),
  }

  /**
   * Answers from the logger's effective level, so a level inherited from a parent logger counts
   * too.
   */
  fun isLogEnabled(level: Level): Boolean = logger.isLoggable(level.julLevel)
}

fun AiaPlatformLogger.info(message: String) = logger.info(message)

fun AiaPlatformLogger.debug(message: String) = logger.fine(message)

fun AiaPlatformLogger.trace(message: String) = logger.finest(message)
