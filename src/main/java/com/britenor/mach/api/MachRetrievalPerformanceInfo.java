package com.britenor.mach.api;

import lombok.Data;

/**
 * The performance information object (MachRetrievalPerformanceInfo) returned 
 * from a retrieval request includes the time to extract data
 * from storage followed by the time to calculate its values.
 */
@Data
public class MachRetrievalPerformanceInfo {
    private long storageExtractionTime;
    private long calculationTime;
    
    public void setStorageExtractionTime( long storageExtractionTime ) {
        this.storageExtractionTime= storageExtractionTime;
    }
    
    public void setCalculationTime( long calculationTime ) {
        this.calculationTime= calculationTime;
    }
}
