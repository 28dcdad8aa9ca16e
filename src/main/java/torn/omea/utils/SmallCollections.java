/*
 * Keeps a stack in one holder slot without allocating a list until it is needed: an empty stack is
 * null, a single entry is the object itself, and two or more entries live in an ArrayList. wrap
 * adapts a ThreadLocal so that each thread has its own slot. stack_pop returns the top entry
 * without removing it, while stack_get removes and returns it.
 */
package torn.omea.utils;

import java.util.ArrayList;

public class SmallCollections
{
    private SmallCollections() {}
    
    public static abstract class CollectionHolder {
        public abstract Object access();
        public abstract void replace(Object collection);
    }
    
    public static CollectionHolder wrap (final ThreadLocal local) {
        return new CollectionHolder()
        { 
            public Object access() { return local.get();}
            public void replace(Object e) { local.set(e); }
        };
    }
    
    public static final void stack_put (CollectionHolder holder, Object object) {
        Object stack = holder.access();
        if (stack == null)
            holder.replace (object);
        else if (stack instanceof ArrayList)
        {
            ((ArrayList) stack).add (object);
        }
        else
        {
            // On a second push, a holder that held A gets the list [A, B] after pushing B; once
            // the slot is a list it stays a list, even after it is emptied.
            ArrayList _stack = new ArrayList (3);
            _stack.add (stack);
            _stack.add (object);
            holder.replace (_stack);
        }
    }
    
    public static final Object stack_pop (CollectionHolder holder) {
        final Object stack = holder.access ();
        if (stack instanceof ArrayList)
        {
            final ArrayList _stack = (ArrayList) stack;
            return _stack.isEmpty () ? null : _stack.get (_stack.size() - 1);
        }
        else
            return stack;
    }
    
    public static final Object stack_get (CollectionHolder holder) {
        final Object stack = holder.access ();
        if (stack == null)
            return null;
        else if (stack instanceof ArrayList)
        {
            final ArrayList _stack = (ArrayList) stack;
            return _stack.isEmpty () ? null : _stack.remove (_stack.size() - 1);
        } else {
            holder.replace (null);
            return stack;
        }
    }
    
    
}
