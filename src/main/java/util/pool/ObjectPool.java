package util.pool;

/**
 * Fixed-capacity LIFO pool. Slots below size hold pooled objects, and pop nulls the slot it
 * empties. The capacity never changes after construction.
 */
public class ObjectPool
{
    public final Object[] elements;
    public int size;
    
    public ObjectPool(final int maxPoolSize) {

        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        elements = new Object[maxPoolSize];
    }


    public ObjectPool() {
        // default maximum pool size is 256.
        elements = new Object[256];
    }

    
    public Object pop() {
        
        if (size > 0) {
            
            // Pre-decrement makes i the top occupied slot. Clearing it stops the array from
            // keeping a reference to an object it has handed out.
            int i = --size;
            Object element = elements[i];
            elements[i] = null;

            return element;
        }
        // An empty pool returns null, so callers must create a fresh object.
        return null;
    }

    
    public void push(final Object element) {
        final int size = this.size;
        final Object[] elements = this.elements;
        // Unlike release, push does no duplicate check and reports nothing when full.
        if (size < elements.length) {
            elements[size] = element;
            this.size++;
        }
        // If the pool is full, the element will be quietly discarded.
    }

    /** <p>Puts an object back into the pool.</p>
     *
     * @throws IllegalStateException If the element was already pushed on the pool.
     */
    public boolean release(final Object element) {

        
        // Identity scan (==) over occupied slots, O(size) per call. A second release of the same
        // instance throws rather than pooling it twice.
        for (int i = 0, size = this.size; i < size; i++) {
            
            if (this.elements[i] == element) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        final int size = this.size;
        final Object[] elements = this.elements;

        if (size < elements.length) {
    
            elements[size] = element;
            this.size++;
            return true;
        }
        // False means the pool was full and the element was not kept.
        return false;
    }
}
