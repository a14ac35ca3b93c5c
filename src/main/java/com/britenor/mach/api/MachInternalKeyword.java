package com.britenor.mach.api;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;

/**
 * Represents a specialized MACH keyword used internally by some systems.
 */
public class MachInternalKeyword extends MachKeyword {
        
	/**
	 * InternalKeywordAccess - Indicates whether the keyword is public, private or protected.
	 */
	public static enum InternalKeywordAccess {
		/**
		 * The display text is held privately and is not read by any code here.
		 */
		PUBLIC("Public"),
		PRIVATE("Private"),
		PROTECTED("Protected");
		
		private String name;
		
		private InternalKeywordAccess(String name) {
			this.name = name;
		}
	}
	
	private String componentName;
    private String secondName;
    private String thirdName;
    private InternalKeywordAccess access;
    private String prefix;

    /**
     * Creates a new internal keyword object. The full name is the mediator's internal name
     * prefix followed by the name components, joined by the mediator's internal name separator.
     * @param componentName the component name. Must not be <tt>null</tt>.
     * @param secondName the second name component. Must not be <tt>null</tt>.
     * @param thirdName the third name component. May be <tt>null</tt>.
     * @param description a description for the keyword
     * @param quantityType the quantity type of the keyword.
     * @param mediator the mediator underlying this keyword.
     * @param access the access of the keyword.
     */
    public MachInternalKeyword(String componentName, String secondName, String thirdName, String description, 
            MachQuantityType quantityType, MachMediator mediator, InternalKeywordAccess access) {
    	// super must come first, so the name is built before the null checks run. A null component
    	// or second name would already appear as "null" in the name. For example, prefix "I:",
    	// separator ".", and the names a, b, c give "I:a.b.c".
    	super(mediator.getInternalNamePrefix() + componentName + mediator.getInternalNameSeparator() + secondName + ((thirdName == null) ? "" : mediator.getInternalNameSeparator() + thirdName), description, quantityType, new ArrayList<String>(0), null);
    	// These checks still reject null parts, even though the name has already been built.
    	if (componentName == null) {
    		throw new MachRuntimeException("MachInternalKeyword: Null componentName");
    	}
    	if (secondName == null) {
    		throw new MachRuntimeException("MachInternalKeyword: Null name2");
    	}
        // The prefix is the full name without the third part. For example, "I:a.b" for the names
        // above.
        prefix = mediator.getInternalNamePrefix() + componentName + mediator.getInternalNameSeparator() + secondName;
        this.componentName = componentName;
        this.secondName = secondName;
        this.thirdName = thirdName;
        keywordType = KeywordType.INTERNAL;
        this.access = access;
    }

        /**
         * If a keyword does not have three names, it is up to the implementer to decide between the/any two names in the 
         * internal keyword object to display. getLastName() will be the name returned to the caller
         * in this case.
         */
        public String getLastName() {
                // With two names this returns the second name. With three it returns the third.
                return (thirdName != null) ? thirdName : secondName;
        }

    /**
     * Gets the component name of the keyword.
     * @return the component name.
     */
    public String getComponentName(){
        return componentName;
    }

        /**
         * If a keyword does not have three names, it is up to the implementer to decide between the/any two names in the 
         * internal keyword object to display as a Port Name. Therefore, if there are only two names,
         * getPortName() will return null and getLastName() can be called to determine the unique name to display.
         */
        public String getPortName() {
                // A port name exists only when there are three names.
                return (thirdName != null) ? secondName : null;
        }

    /**
     * Gets the second name of the keyword. This is always part of the full name of the keyword
     * but is not always used to display the keyword to a UI.
     * @return the second name.
     */
    public String getName2(){
        return secondName;
    }

    /**
     * Gets the third name of the keyword, for keywords with more than two names.
     * @return the third name. May be <tt>null</tt>.
     */
    public String getName3(){
        return thirdName;
    }

    /**
     * Gets the access capabilities of the keyword.
     * @return the access capabilities of the keyword.
     */    
    public InternalKeywordAccess getAccess(){
        return access;
    }

    /**
     * Gets the long prefix for the keyword: the internal name prefix, the
     * component name and the second name of the object.
     * @return the long prefix associated with the keyword.
     */
    public String getPrefix(){
        return prefix;
    }

}
