package com.britenor.mach.api;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a named set of expressions.
 *
 */
public class MachCheckSet {
    private String checkName; 
    private String description;
    private List<String> expressions;

    /**
     * Creates a new MachCheckSet object.
     * @param checkName the name of the object
     * @param expressions the list of expressions that form the object
     * @param description the description to apply to the object
     */
    public MachCheckSet(String checkName, List<String> expressions, String description) {
        this.checkName = checkName;
        // The expression list is copied, so later changes to the caller's list do not affect this
        // set. A null list throws NullPointerException here.
        this.expressions = new ArrayList<String>(expressions);
        this.description = description;
    }

    /**
     * Produces a human-readable string representation of the check set and the checks it encompasses.
     */
	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null name or description prints as "null". Each expression follows on its own
        // tab-indented line.
        sb.append(checkName).append(" ").append(description).append("\n");
		for (String s : expressions) {
            sb.append("\t\t").append(s).append("\n");
		}
		return sb.toString();
	}
	
    /**
     * Gets the name of the object.
     * @return the name of the object.
     */
    public String getCheckName() {
        return checkName;
    }
    
    /**
     * Gets the description of the object.
     * @return the description of the object.
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Gets the list of expressions for this object.
     * @return the list of expressions for this object.
     */
    public List<String> getExpressions() {
        // This returns the internal copy itself, so callers can modify the set's expressions.
        return expressions;
    }
}
