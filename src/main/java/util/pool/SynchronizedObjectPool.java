/*
 * Adds thread exclusion to ObjectPool by routing each overriding method through one shared
 * monitor.
 */
package util.pool;

/**
 * Capacity is fixed at 12. push, pop and release are serialized on lock.
 */
public final class SynchronizedObjectPool extends ObjectPool
{
    public final Object lock = new Object();
    
    public SynchronizedObjectPool() {
        super(12);
    }
    
    @Override
    public final Object pop() {
        synchronized (lock) {
            return super.pop();
        }
    }
    
    @Override
    public final void push(final Object element) {
        synchronized (lock) {
            super.push(element);
        }
    }
    
    /**
     * Holding lock across the whole inherited release keeps its duplicate scan and its insertion
     * from being split by another thread's push or pop.
     */
    @Override
    public final boolean release(final Object o) {
        synchronized (lock) {
            return super.release(o);
        }
    }
}
