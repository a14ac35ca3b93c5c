package com.britenor.mach.api;

import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCrossCoordinateScript;
import com.britenor.mach.util.MachLib;

import lombok.Getter;
import lombok.ToString;
import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Class for storing an expression, keyword, unit, script, alias, and user entry.
 * The user entry is the string the user typed in.
 */
@ToString
@I18NResourceBundle( baseName="MachBundle" )
public class MachRetrievalItem {
    @I18NMessage( "MachRetrievalItem.keyword" ) public final static String NULL_KEYWORD= "MachRetrievalItem.keyword";     //NOI18N
    @I18NMessage( "MachRetrievalItem.expression" ) public final static String NULL_EXPRESSION= "MachRetrievalItem.expression";     //NOI18N
    
    @Getter private MachAnalysisExpression expression;
    @Getter private MachKeyword keyword;
    @Getter private MachUnit unit;
    @Getter private String userEntry;
    @Getter private String alias;
    @Getter private MachCrossCoordinateScript script;
    
    /**
     * Constructor for an expression MachRetrievalItem.
     * 
     * @param expression The expression.
     * @param userEntry The user entry.
     * @param alias The alias.
     */
    public MachRetrievalItem( MachAnalysisExpression expression, String userEntry, String alias )
    {   
        // Only the expression is checked; user entry and alias may be null.
        MachLib.checkForNull( expression, MachLib.getMsg( NULL_EXPRESSION  ) );

        this.expression = expression;
        this.userEntry = userEntry;
        this.alias = alias;

        // Keyword and unit are null, so getDisplay falls to the expression once no alias is set.
        keyword = null;
        unit = null;    
    }
    
    /**
     * Constructor for MachRetrievalItem.  
     * 
     * @param keyword The keyword.
     * @param unit The unit.
     * @param userEntry The user entry.
     * @param alias The alias.
     */
    public MachRetrievalItem( MachKeyword keyword, MachUnit unit, String userEntry, String alias )
    {
        MachLib.checkForNull( keyword, MachLib.getMsg( NULL_KEYWORD ) );

        this.keyword = keyword;
        this.unit = unit;
        this.userEntry = userEntry;
        this.alias = alias;
    }
    
    /**
     * Constructor for MachRetrievalItem.  
     * 
     * @param script The script.
     * @param userEntry The user entry.
     * @param alias The alias.
     */
    public MachRetrievalItem( MachCrossCoordinateScript script, String userEntry, String alias )
    {
        // The script is not checked for null, unlike the other constructors.
        this.keyword = null;
        this.unit = null;
        this.script = script;
        this.userEntry = userEntry;
        this.alias = alias;
    }
    
    /**
     * Creates a blank MachRetrievalItem with a userEntry.
     * 
     * @param userEntry The user entry.
     */
    public MachRetrievalItem(String userEntry)
    {
        this.keyword = null;
        this.unit = null;
        this.script = null;
        this.userEntry = userEntry;
        this.alias = null;
    }

    /**
     * Order of precedence: alias, then expression, then keyword with unit in parentheses, e.g.
     * "temp(degC)"; an item with nothing set shows "".
     */
    public String getDisplay() {
        if( alias != null )
            return alias;
        
        if( expression != null )
            return expression.getExpression().getExpressionString();
        
        if( keyword == null )
            return "";
            
        if( unit == null )
            return keyword.getName();
            
        return keyword.getName() + "(" + unit.getName() + ")";
    }
    
}
