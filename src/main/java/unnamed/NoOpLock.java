/*
 * Implements SimpleLock with empty lock and unlock, so code that takes it runs without mutual
 * exclusion.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.storage.SimpleLock;

import org.jetbrains.annotations.NotNull;

public final class NoOpLock implements SimpleLock {

    @NotNull
    public static final NoOpLock INSTANCE = new NoOpLock();

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }
}
