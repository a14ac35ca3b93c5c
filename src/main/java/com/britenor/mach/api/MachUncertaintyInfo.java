package com.britenor.mach.api;

import java.util.List;

import lombok.Data;

/**
 * The MachUncertaintyInfo class contains uncertainty information for a Keyword or
 * Expression.  This class maintains the coverage value and a list of
 * models/statistical process control (SPC) uncertainties.
 */
@Data
public class MachUncertaintyInfo {
    /**
     * The coverage interval value.
     */
    private double coverage;
    
    /**
     * The list of models or SPCs used to generate the MachUncertaintyInfo object.
     */
    private List<MachUncertaintyModel> models;

    /**
     * Setter for the MachUncertaintyInfo.coverage value.
     * 
     * @param coverage The coverage interval value to use.
     */
    public void setCoverage( double coverage ) {
        // Stored as given; the range is not checked.
        this.coverage= coverage;
    }

    /**
     * Setter to set the list of models or SPCs.
     * 
     * @param models  The list of models or SPCs to use.
     */
    public void setModels( List<MachUncertaintyModel> models ) {
        // The list reference is kept, not copied, so the caller's later changes show through.
        this.models= models;
    }
    
    

}
