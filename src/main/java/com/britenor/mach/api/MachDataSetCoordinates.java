package com.britenor.mach.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A named list of ranges of data set coordinates.
 *
 */
public class MachDataSetCoordinates {
    private MachDataSetCoordinatesName name;
    /**
     * Each element is a two-slot array holding the from and to coordinates, both inclusive.
     */
    private List<MachDataSetCoordinate[]> ranges = new ArrayList<MachDataSetCoordinate[]>();

    /**
     * Adds a range of data set coordinates to the list of coordinates.
     * @param from the data set coordinate to begin the list of coordinates. May be null if
     * <tt>to</tt> is a valid <tt>MachDataSetCoordinate</tt>.
     * @param to the last data set coordinate in the list. May be null if
     * <tt>from</tt> is a valid <tt>MachDataSetCoordinate</tt>.
     */
    public void addRange(MachDataSetCoordinate from, MachDataSetCoordinate to) {
        // A range with both ends null is ignored. A single non-null end becomes a one-coordinate
        // range.
        if ((from == null) && (to == null)) return;
        MachDataSetCoordinate[] range = new MachDataSetCoordinate[2];
        if (from == null) {
            range[0] = to;
            range[1] = to;
        }
        else if (to == null) {
            range[0] = from;
            range[1] = from;
        }
        else {
            range[0] = from;
            range[1] = to;
        }
        ranges.add(range);
    }

    /**
     * Answers whether the specified data set coordinate is contained in this range of coordinates.
     * @param coordinate the coordinate to check for presence in this list.
     * @return true if the specified data set coordinate is found in this range of coordinates,
     * otherwise false.
     */
    public boolean contains(MachDataSetCoordinate coordinate) {
        for (MachDataSetCoordinate[] range : ranges) {
            // This relies on compareTo giving an ordering where range[0] is not after range[1]. A
            // reversed range never matches, and a null coordinate throws.
            if ((coordinate.compareTo(range[0]) >= 0) && (coordinate.compareTo(range[1]) <= 0)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gets an iterator over the coordinate range. The data set coordinates associated in the list
     * are returned.
     * @return an iterator over the data set coordinate range.
     */
    public Iterator<MachDataSetCoordinate> iterator() {
        return new Itr();
    }

    @Override
    public String toString() {
        return "MachDataSetCoordinates(name=" + getName() + ", ranges=" + getRanges() + ")";
    }

    public MachDataSetCoordinatesName getName() {
        return name;
    }

    public void setName(MachDataSetCoordinatesName name) {
        this.name = name;
    }

    public List<MachDataSetCoordinate[]> getRanges() {
        return ranges;
    }

    // Uses nextCoordinate() to iterate within a range
    private class Itr implements Iterator<MachDataSetCoordinate> {
        private Iterator<MachDataSetCoordinate[]> listIterator;
        private MachDataSetCoordinate[] currentSet;
        private MachDataSetCoordinate lastCoordinate;
        
        /**
         * The iterator reads ranges live, so adding ranges during iteration can break it.
         */
        Itr() {
            listIterator = ranges.iterator();
        }

        @Override
        public boolean hasNext() {
            if ((ranges == null) || (ranges.size() == 0)) {
                return false;
            }
            else if ((currentSet == null) || (currentSet != ranges.get(ranges.size() - 1))) {
                return true;
            }
            else if (currentSet[1] == null){
                return false;
            }
            else if ((lastCoordinate != null) && (lastCoordinate.compareTo(currentSet[1]) < 0)) {
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public MachDataSetCoordinate next() {
            if (!this.hasNext()) throw new NoSuchElementException();
            if (currentSet == null) {
                currentSet = listIterator.next();
                lastCoordinate = currentSet[0];
                return lastCoordinate;
            }
            else if (currentSet[1] == null) {
                currentSet = listIterator.next();
                lastCoordinate = currentSet[0];
                return lastCoordinate;
            }
            else if (lastCoordinate != null) {
                MachDataSetCoordinate potentialNext = lastCoordinate.nextCoordinate();
                // A null from nextCoordinate is returned as an element. The following call then
                // moves on to the next range.
                if ((potentialNext == null) || (potentialNext.compareTo(currentSet[1]) <= 0)) {
                    lastCoordinate = potentialNext;
                    return lastCoordinate;
                }
                else {
                    // When stepping goes past the range end, iteration jumps to the start of the
                    // next range. hasNext has already confirmed that one exists.
                    currentSet = listIterator.next();
                    lastCoordinate = currentSet[0];
                    return lastCoordinate;
                }
            }
            else {
                currentSet = listIterator.next();
                lastCoordinate = currentSet[0];
                return lastCoordinate;
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
}
