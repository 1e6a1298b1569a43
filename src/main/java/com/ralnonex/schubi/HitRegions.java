/*
 * Stores up to 50 axis-aligned rectangles and reports which one contains a point. hitTest returns
 * the 1-based index of the first matching region in the order they were added, or 0 when none
 * contains the point. Points on an edge count as inside.
 */
package com.ralnonex.schubi;

public class HitRegions
{
    HitRegions() {
        regions = new Region [50];
        for (int i = 0; i < 50; ++i) {
            regions [i] = new Region();
        }
        count = 0;
    }

    int hitTest(float x, float y) {
        boolean found = false;
        int candidate = -1;
        int value = 0;

        for (int i = 0; i < count && !found; ++i) {
            if ((x >= regions [i] . left) &&
                (x <= regions [i] . right) && 
                (y >= regions [i] . top) && 
                (y <= regions [i] . bottom)) {
                found = true;
                candidate = i;
            }
        }

        if (found) {
            value = 1 + candidate;
        }

        return value;
    }
    
    /**
     * Regions fill the slots in order. The 50 slots allocated in the constructor are the limit; a
     * 51st add throws ArrayIndexOutOfBoundsException.
     */
    void addRegion(float left, float top,
                   float right, float bottom) {
        regions [count] . left = left;
        regions [count] . top = top;
        regions [count] . right = right;
        regions [count] . bottom = bottom;
        count ++;
    }

    private class Region {
        public float left;
        public float top;
        public float right;
        public float bottom;
    } 

    int count;
    Region regions [];
}
