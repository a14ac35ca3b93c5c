package com.britenor.mach.api;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * A coordinate (or index) associated with a data set or measurement.
 * <b>Functional Description</b>
 * <p> 
 * An abstract class wrapping a coordinate object. Subclasses implement the
 * <tt>nextCoordinate</tt> and <tt>previousCoordinate</tt> methods.
 * Equality and hash code are based on the wrapped object.
 *
 */
@I18NResourceBundle(baseName="MachBundle")
public abstract class MachDataSetCoordinate  implements Comparable<MachDataSetCoordinate> {
    @I18NMessage("public static MachDataSetCoordinate build(...) not implemented.")
    public final static String BUILD_ERROR = "MachDataSetCoordinate.builderError";
	
    /**
     * The hash is taken once at construction from the wrapped object. Mutating that object later
     * would break HashMap lookups.
     */
    private int hashcode;
    private MachAttributes attributes;
    protected MachMediator mediator;
    
    protected Object object;

    protected MachDataSetCoordinate(Object object, MachMediator mediator){
        this.object = object;
        this.mediator = mediator;
        // Every coordinate gets its own empty attribute set, built over the mediator's coordinate
        // attribute definitions.
        this.attributes = new MachAttributes(mediator.getCoordinateAttributes());
        // A null object throws NullPointerException here.
        hashcode = object.hashCode();
    }

	// Functional Interface
	public abstract MachDataSetCoordinate nextCoordinate();
    public abstract MachDataSetCoordinate previousCoordinate();

    // Not implemented here: reports an error and returns null
    public static MachDataSetCoordinate build(Object object, MachMediator mediator){
        // This writes to standard error and returns null, so callers must check for null.
        System.err.println(MachLib.getMsg(BUILD_ERROR));
        return null;
    }

    @Override
    public String toString(){
        return object.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MachDataSetCoordinate) {
            // Equality depends only on the wrapped objects, not on the attributes or the mediator.
            // This is consistent with the cached hash.
            return object.equals(((MachDataSetCoordinate) o) .object);
        }        
        else {
            return false;
        }
    }
    
    @Override
    public int hashCode(){
        return hashcode;
    }

		/**
		 * Gets the attributes associated with this coordinate.
		 *
		 * @return The attributes associated with this coordinate.
		 */
		public MachAttributes getAttributes() {
				return attributes;
		}

	/**
	 * Gets the object associated with this coordinate.
	 *
	 * @return The object associated with this coordinate.
	 */
	public Object getObject() {
		return object;
	}

}
