package com.britenor.mach.api;

import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Each MachRetrievalValue item is tied to a MachRetrievalItem from the result
 * set.
 */
@ToString
@I18NResourceBundle( baseName="MachBundle" )
public class MachRetrievalValue {
    @I18NMessage( "MachRetrievalValue.constructor keyword is null" ) public final static String NULL_KEYWORD= "MachRetrievalValue.keyword";     //NOI18N
    @I18NMessage( "MachRetrievalValue.constructor expression is null" ) public final static String NULL_EXPRESSION= "MachRetrievalValue.expression";     //NOI18N
    
    @Getter private MachValue keywordValue;
    @Getter private MachValue expressionValue;
    @Getter @Setter private MachValue uncertainty;
    
    /**
     * Constructor for a MachData Item for a program generated result.
     * 
     * @param item The MachRetrievalItem that requested the data.
     * @param expressionValue The calculated value.
     * @param expressionSource The source of the calculated value.
     */
    public MachRetrievalValue( MachRetrievalItem item, MachValue expressionValue, MachValueSources.MachValueSource expressionSource ) {
        // Stored before the item is checked, although a failed check throws and discards the
        // object anyway.
        this.expressionValue= expressionValue;
        
        // A null item is accepted; only a non-null item with neither expression nor script is
        // rejected. The source argument is not stored.
        if( (item != null) && (item.getExpression() == null) && (item.getScript() == null) )
            throw new MachRuntimeException( MachLib.getMsg( NULL_EXPRESSION )  );
    }

    
    /**
     * Constructor for a MachData Item for a data store result.
     * 
     * @param item The MachRetrievalItem that requested the data item.
     * @param value The value of data actually returned in this object.
     */
    public MachRetrievalValue( MachRetrievalItem item, MachValue value ) {
        // The item argument is not used or checked here.
        this.keywordValue= value;
    }

}
