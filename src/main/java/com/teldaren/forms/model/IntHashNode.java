/*
 * One link in an IntHashMap bucket chain, holding a key, its value and the next node in that
 * bucket.
 */
package com.teldaren.forms.model;

final class IntHashNode
{
    public int key;
    public int value;
    public IntHashNode next;

    public IntHashNode(int key, int value)
    {
        this.key = key;
        this.value = value;
    }
}
