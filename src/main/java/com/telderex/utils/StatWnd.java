/*
 * Generic bounded FIFO list: add drops the oldest item once the limit is reached, and iteration
 * runs from oldest to newest.
 */
package com.telderex.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatWnd<E> implements Iterable<E> {
    private List<E> mItems;
    private int mLimitSize;

    public StatWnd(int size){
        mLimitSize = size;
        mItems = new ArrayList<E>();
    }

    public void add(E item){
        if(mItems.size() == mLimitSize){
            mItems.remove(0);
        }
        mItems.add(item);
    }

    public List<E> getItems(){
        // Returns the live list, so changes made through it alter the window itself.
        return mItems;
    }

    public int getLimitSize() {
        return mLimitSize;
    }

    @Override
    public Iterator<E> iterator() {
        return mItems.iterator();
    }
}
