/*
 * A thread-safe, fixed-size store of (seq, userData) pairs, kept in insertion order. When the
 * store is full, adding a pair drops the oldest one first. Lookups and removals match on seq. All
 * three methods synchronize on the instance, so they can be called from different threads.
 */
package com.welvatec.apidevices.util;

import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedList;

public class LimitedQueue
{
    private final int limit;
    private LinkedList<Pair> list = new LinkedList<>();

    public LimitedQueue(int limit)
    {
        this.limit = limit;
    }

    public synchronized void add(int seq, Object userData)
    {
        // The check is size >= limit. For example, with limit 3 and three stored pairs, a fourth
        // add removes the oldest pair and the size stays at 3.
        if (list.size() > limit -1) // throw one away
        {
            list.removeFirst();
        }
        list.add(new Pair(seq, userData));
    }
    public synchronized void remove(int seq)
    {
        for (Iterator<Pair> iter = list.iterator(); iter.hasNext();)
        {
            Pair pair = iter.next();
            // Every pair with this seq is removed, because add allows the same seq more than once.
            if (((Integer) pair.first).intValue() == seq)
            {
                iter.remove();
            }
        }
    }

    public synchronized Object lookup(int seq)
    {
        for (Pair entry : list)
        {
            if (seq == ((Integer) entry.first).intValue())
            {
                // Returns the oldest matching entry. Null means either no match or a stored null
                // userData.
                return entry.second;
            }
        }
        return null;
    }
}
