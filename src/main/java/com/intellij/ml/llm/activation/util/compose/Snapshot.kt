/*
 * Exposes Compose's snapshotFlow under another name and offers a check that fails when the caller
 * runs inside a Compose snapshot.
 */
package com.intellij.ml.llm.activation.util.compose

import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.flow.Flow

/**
 * The returned flow re-runs block and emits its result when snapshot state it read changes.
 */
public fun <T> composeSnapshotFlow(block: () -> T): Flow<T> {
  return snapshotFlow(block)
}

public fun checkNotInComposeSnapshot() {
  if (Snapshot.isInSnapshot) {
    throw IllegalStateException("Must not be called within a snapshot to avoid state object publication before the snapshot is applied")
  }
}
