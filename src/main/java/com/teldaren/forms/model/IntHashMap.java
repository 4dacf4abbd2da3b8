/*
 * Maps int keys to int values in a fixed table of 128 buckets, each bucket a chain of IntHashNode
 * links.
 */
package com.teldaren.forms.model;

final class IntHashMap
{
    private IntHashNode table[];

    public IntHashMap()
    {
        table = new IntHashNode[128];
    }

    public final int get(int key)
    {
        IntHashNode node;
        // The bucket is key & 127, so key 130 uses bucket 2; put pushes onto the chain head, so
        // the latest value for a key is found first, and an absent key reads as 0.
        for (node = table[key & 127]; node != null && node.key != key; node = node.next);
        return node != null ? node.value : 0;
    }

    public final void put(int key, int value)
    {
        IntHashNode node = new IntHashNode(key, value);
        int slot = key & 127;
        node.next = table[slot];
        table[slot] = node;
    }
}
