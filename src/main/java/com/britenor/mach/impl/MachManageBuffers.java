package com.britenor.mach.impl;

import com.britenor.mach.api.MachDataSetCoordinate;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Keeps a cache of limited size for coordinate data.
 * 
 * <p>
 * When the cache is full, the least recently used buffer is dropped.
 * Each retrieve sets a new LRU time for the retrieved buffer.
 */
@I18NResourceBundle(baseName = "MachBundle")
public class MachManageBuffers {

    @I18NMessage ("Adding buffer for coordinate already in the buffer.\\nCoordinate: {0})")
    public static final String EXISTING_COORDINATE = "MachManageBuffers.existingCoordinate";
    
    private int numberOfBuffers;
    private long timer = 0;
    private Map<MachDataSetCoordinate, BufferElement> buffers;
    
    /**
     * Elements sort by ascending time, so the first after sorting is the least recently used.
     */
    private static class BufferElement implements Comparable<BufferElement> {
        long time;
        MachCoordinateData data;
        
        BufferElement (long time, MachCoordinateData data) {
            this.time = time;
            this.data = data;
        }

        public int compareTo(BufferElement be) {
            if (time < be.time)
                return -1;
            return (time == be.time) ? 0 :1;
        }
    }

    /**
     * Constructor.
     * 
     * @param numberOfBuffers maximum number of buffers to keep in cache
     */
    public MachManageBuffers(int numberOfBuffers) {
        this.numberOfBuffers = numberOfBuffers;
        timer = 0;
        // Sized so that numberOfBuffers entries fit under the default 0.75 load factor, e.g. 30
        // gives 41.
        buffers = new HashMap<MachDataSetCoordinate, BufferElement>(numberOfBuffers * 4 / 3 + 1);
    }
    
    /**
     * Gets the cached data for a coordinate and refreshes its LRU time.
     * 
     * @param coordinate coordinate of the data
     * @return the cached data, or null if the coordinate is not in the cache
     */
    public MachCoordinateData getData(MachDataSetCoordinate coordinate) {
        BufferElement be = buffers.get(coordinate);
        if (be == null) return null;
        // Each access takes the next tick, so times stay unique and increasing.
        timer += 1;
        be.time = timer;
        return be.data;
    }

    /**
     * Adds a buffer to the cache and loses a cached buffer if necessary according to LRU.
     * 
     * @param data preloaded coordinate data to be loaded
     */
    public void addBuffer(MachCoordinateData data) {
        MachDataSetCoordinate coordinate = data.getCoordinate();
        BufferElement be = buffers.get(coordinate);
        // A coordinate may be added only once; callers must check getData first.
        if (be != null) throw new MachRuntimeException(
                MachLib.getMsg(EXISTING_COORDINATE, coordinate.toString()));
        timer += 1;
        be = new BufferElement(timer, data);
        if (buffers.size() < numberOfBuffers) {
            buffers.put(coordinate, be);
        } else {
            // Eviction sorts every buffer, costing O(n log n) for each add once the cache is full.
            BufferElement[] buffs = buffers.values().toArray(new BufferElement[0]);
            Arrays.sort(buffs);
            // The entry dropped is the one with the smallest time, which is the one least recently
            // added or read.
            buffers.remove(buffs[0].data.getCoordinate());
            buffers.put(data.getCoordinate(), be);
        }
    }
    
    /**
     * Clears all buffers.
     */
    public void clearBuffers() {
        buffers.clear();
    }

}
