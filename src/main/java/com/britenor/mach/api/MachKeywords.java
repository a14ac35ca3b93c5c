package com.britenor.mach.api;

import com.britenor.mach.impl.MachChannelFactory;
import com.britenor.mach.impl.MachImplementation;
import com.britenor.mach.impl.MachParameterFactory;
import com.britenor.mach.impl.MachUnitsFactory;
import com.britenor.mach.util.MachLib;

import java.util.Collections;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class provides access to the keywords.  Channel keywords can be searched 
 * with the {@link #channelSearch(String)} method.  Keywords can be retrieved using
 * the {@link #getKeyword(String)} or {@link #getChannelKeyword(String)} methods.
 */
@I18NResourceBundle( baseName="MachBundle" )
public class MachKeywords {
    
    /** Name to use when getting the ChannelSearch bundle. */
    @I18NMessage( "MachKeywords.channelSearch.searchString" )
    public final static String CHANNEL_SEARCH= "MachKeywords.channelSearch"; //NOI18N
    
    @I18NMessage( ": Keyword access denied: {0}." )
    public final static String KEYWORD_ACCESS_DENIED= "MachKeywords.keywordAccessDenied";  //NOI18N
    
    /** Name to use when getting the ChannelKeyword bundle. */
    @I18NMessage( "MachKeywords.channelKeyword.channelName" )
    public final static String CHANNEL_KEYWORD_NULL= "MachKeywords.channelKeywordNull"; //NOI18N
    
    /** Name to use when getting the ChannelKeyword bundle. */
    @I18NMessage( "MachKeywords.getChannelKeyword" )
    public final static String CHANNEL_KEYWORD_DATASET= "MachKeywords.channelKeywordDataset"; //NOI18N
    
    /** Name to use when getting the Keyword bundle. */
    @I18NMessage( "MachKeywords.getKeyword.name" )
    public final static String GET_KEYWORD_NULL= "MachKeywords.nullKeyword"; //NOI18N
    
    /** Name to use when getting the Keyword bundle. */
    @I18NMessage( "MachKeywords.getKeyword" )
    public final static String GET_KEYWORD_DATASET= "MachKeywords.keywordDataSet";
    
    /** Name to use when getting the Keyword bundle. */
    @I18NMessage( "Keyword not located: {0}" )
    public final static String KEYWORD_NOT_FOUND= "MachKeywords.keywordNotFound";
    
    /** Name to use when getting the ChannelClassification bundle. */
    @I18NMessage( "MachKeywords.getChannelClassification.classificationName" )
    public final static String CLASSIFICATION= "MachKeywords.classification"; //NOI18N
    
    /** Name to use when getting the ParameterSearch bundle. */
    @I18NMessage( "MachKeywords.parameterSearch.searchString" )
    public final static String PARAMETER_SEARCH= "MachKeywords.nullParameterSearch"; //NOI18N
    
    /** Name to use when getting the Parameter bundle. */
    @I18NMessage( "MachKeywords.getParameterKeyword.parameterName" )
    public final static String NULL_PARAMETER= "MachKeywords.nullParameter"; //NOI18N
    
    /** Name to use when getting the Parameter bundle. */
    @I18NMessage( "MachKeywords.getParameterKeyword.no_dataset" )
    public final static String PARAMETER_NO_DATASET= "MachKeywords.parameterNoDataSet"; //NOI18N
    
    /** Name to use when getting the QuantityTypeByName bundle. */
    @I18NMessage( "MachKeywords.getQuantityTypeByName" )
    public final static String QUANTITY_TYPE_BY_NAME= "MachKeywords.quantityTypeByName"; //NOI18N
    
    /** Name to use when getting the GetUnitsQuantityType bundle. */
    @I18NMessage( "MachKeywords.getUnits.quantityType" )
    public final static String GETUNITS_QUANTITY_TYPE= "MachKeywords.quantityType"; //NOI18N
    
    /** Name to use when getting the GetUnit bundle. */
    @I18NMessage( "MachKeywords.getUnit.name" )
    public final static String GET_UNIT= "MachKeywords.getUnit"; //NOI18N
    
    /** Name to use when getting the ToUnit bundle. */
    @I18NMessage( "MachKeywords.convert.toUnit" )
    public final static String TO_UNIT= "MachKeywords.toUnit"; //NOI18N
    
    /** Name to use when getting the FromUnit bundle. */
    @I18NMessage( "MachKeywords.convert.fromUnit" )
    public final static String FROM_UNIT= "MachKeywords.fromUnit"; //NOI18N
    
    /** Error message when a valid dataset is not set. */
    @I18NMessage( ": Valid data set has not been set yet." )
    public final static String DATASET_AVAILABLE= "MachKeywords.datasetAvailable"; //NOI18N
    
    /**
     * Set only by the package-private constructor; every method dereferences it, so instances
     * built with null fail on first use.
     */
    private MachImplementation mach= null;
    
    /**
     * Package Protected constructor.
     * 
     * @param mach The MachImplementation for this instance.
     */
    MachKeywords( MachImplementation mach ) {
        this.mach= mach;
    }
    
//============================================================
//        Channel Keywords
//============================================================
    /**
     * Returns an unmodifiable list of the channel classifications.  
     * 
     * @return An unmodifiable list of the channel classifications.
     */
    public List< MachChannelClassification > getChannelClassifications() {
        return Collections.unmodifiableList( getChannelFactory().getChannelClassifications() );
    }
    
    /**
     * Search the ChannelKeywords using the given search string.
     *
     * @param searchString The search string.
     * @return The list of channel keywords found.
     */
    public List< MachChannelKeyword > channelSearch( String searchString ) {
        // The label is looked up before the null check so the exception raised for a null search
        // string names the argument.
        String name = MachLib.getMsg( CHANNEL_SEARCH );
        MachLib.checkForNull( searchString, name );
        // Errors from an earlier call are cleared only after the argument check passes, so a null
        // argument leaves the previous message in place.
        clearErrorMessages();
        
        return getChannelFactory().search( searchString );
    }

    /**
     * Get the ChannelKeyword with the given name.  Null is returned if the 
     * name is not part of the list of keywords or the user may not retrieve it.
     * 
     * @param channelName The channel name for which the ChannelKeyword is searched.
     * @return The ChannelKeyword found.
     */
    public MachChannelKeyword getChannelKeyword( String channelName ) {
        String name = MachLib.getMsg( CHANNEL_KEYWORD_NULL );
        MachLib.checkForNull( channelName, name );

        clearErrorMessages();

        MachChannelKeyword keyword= getChannelFactory().getKeyword( channelName );
        // An unknown name returns null without setting an error message, unlike the denied case
        // below.
        if( keyword == null ) {
            return null;
        }

        // Access is checked after lookup, so a denied keyword and a missing one both return null;
        // only the denied case leaves an error message.
        if( !mach.getMediator().getSecurity().isKeywordAccessPermitted( keyword, "Retrieve" ) ) {
            mach.getMediator().setErrorMessages(  MachLib.getMsg( KEYWORD_ACCESS_DENIED ) );
            return null;
        }

        return keyword;
    }
    
    /**
     * Returns the list of all channel keywords the user may retrieve.
     * 
     * @return The list of channel keywords the user may retrieve.
     */
    public List< MachChannelKeyword > getAllChannelKeywords() {
        clearErrorMessages();
        
        // Entries are removed from the list the factory returns, so that list must be mutable.
        List< MachChannelKeyword > keywords= getChannelFactory().getAllKeywords();
        // Remove all keywords the user is not allowed to see.
        for( int ndx= keywords.size() - 1; ndx >= 0 ; --ndx ) {
            if( !mach.getMediator().getSecurity().isKeywordAccessPermitted( keywords.get( ndx ), "Retrieve" ) )
                keywords.remove( ndx );
        }

        return keywords;
    }
    
    /**
     * Returns the {@link MachKeyword} for the given keyword name.
     * 
     * @param name The keyword name.
     * @return The MachKeyword for the given name.
     */
    public MachKeyword getKeyword( String name ) {
        // Unlike the other lookups, this neither checks for null, clears error messages nor checks
        // access.
        return mach.getMediator().getKeyword(name);
    }
    
//============================================================
//        Channel Classification
//============================================================
    /** 
     * Returns the channel classification object given the classification name.
     * 
     * @param classificationName The channel classification name.
     * @return The channel classification object.
     */
    public MachChannelClassification getChannelClassification( String classificationName ) 
    {
        String name= MachLib.getMsg( CLASSIFICATION );
        MachLib.checkForNull( classificationName, name );
        clearErrorMessages();
        
        return getChannelFactory().getClassification( classificationName );
    }
    
//============================================================
//        Parameter Keywords
//============================================================
    /**
     * Returns a list of the parameter classifications.
     * 
     * @return The list of parameter classifications.
     */
    public List< MachParameterClassification > getParameterClassifications() {
        clearErrorMessages();
        return getParameterFactory().getParameterClassifications();
    }

    /**
     * Search the parameter keywords using the given search string.
     *
     * @param searchString The search string.
     * @return The list of parameter keywords found.
     */
    public List< MachParameterKeyword > parameterSearch( String searchString ) {
        String name = MachLib.getMsg( PARAMETER_SEARCH );
        MachLib.checkForNull( searchString, name );

        clearErrorMessages();
        
        return getParameterFactory().search( searchString );
    }

    /**
     * Returns the parameter keyword with the given name.
     * 
     * @param parameterName The parameter name to locate.
     * @return The parameter keyword, or null if the user may not retrieve it.
     */
    public MachParameterKeyword getParameterKeyword( String parameterName ) {
        String name= MachLib.getMsg( NULL_PARAMETER );
        MachLib.checkForNull( parameterName, name );
        clearErrorMessages();

        // No null check on the factory result here, so an unknown name reaches the security check
        // as null.
        MachParameterKeyword keyword= getParameterFactory().getKeyword( parameterName );
        if( !mach.getMediator().getSecurity().isKeywordAccessPermitted( keyword, "Retrieve" ) ) {
            mach.getMediator().setErrorMessages(  MachLib.getMsg( KEYWORD_ACCESS_DENIED ) );
            return null;
        }
        return keyword;
    }

    
    /**
     * Returns the list of all parameter keywords the user may retrieve.
     * 
     * @return The list of parameter keywords the user may retrieve.
     */
    public List<MachParameterKeyword> getAllParameterKeywords() {
        clearErrorMessages();
        
        // Filtered in place like the channel list, so the factory must return a mutable list.
        List< MachParameterKeyword > keywords= getParameterFactory().getAllKeywords();
        
        // Remove all keywords the user is not allowed to see.
        for( int ndx= keywords.size() - 1; ndx >= 0 ; --ndx ) {
            if( !mach.getMediator().getSecurity().isKeywordAccessPermitted( keywords.get( ndx ), "Retrieve" ) )
                keywords.remove( ndx );
        }
        
        return keywords;
    }

//============================================================
//        Quantity Types
//============================================================
    /**
     * Get the QuantityTypes
     * 
     * @return The list of the quantity types supported.
     */
    public List< MachQuantityType > getQuantityTypes() {
        return getUnitsFactory().getQuantityTypes();
    }
    
    /**
     * Returns the MachQuantityType given the quantity type name.
     * 
     * @param quantityTypeName The name of the MachQuantityType to find.
     * @return The MachQuantityType object found.
     */
    public MachQuantityType getQuantityType( String quantityTypeName ) {
        String name= MachLib.getMsg( QUANTITY_TYPE_BY_NAME );
        MachLib.checkForNull( quantityTypeName, name );
        
        clearErrorMessages();

        return getUnitsFactory().getQuantityType( quantityTypeName );
    }

//============================================================
//        MachUnit
//============================================================
    /**
     * Get the list of valid units for the given QuantityType.
     *
     * @param quantityType The MachQuantityType.
     * @return The unmodifiable list of MachUnit objects for the given QuantityType.
     */
    public List<MachUnit> getUnits( MachQuantityType quantityType ) {
        String name= MachLib.getMsg( GETUNITS_QUANTITY_TYPE );
        MachLib.checkForNull( quantityType, name );

        // The wrapper blocks changes through this list, but changes the factory makes to its own
        // list still show through.
        return Collections.unmodifiableList( getUnitsFactory().getUnits( quantityType ) );
    }

    /**
     * Returns an unmodifiable list of all the possible Units.
     * 
     * @return An unmodifiable list of all the possible Units.
     */
    public List< MachUnit > getAllUnits() 
    {
        return Collections.unmodifiableList( getUnitsFactory().getAllUnits() );
    }

    /** 
     * Get the MachUnit object for the given name.
     * 
     * @param name The name of the units to find
     * @return The units object.
     */
    public MachUnit getUnit( String name ) {
        String lbl= MachLib.getMsg( GET_UNIT );
        MachLib.checkForNull( name, lbl );
        
        return getUnitsFactory().getUnit( name );
    }

    /**
     * Generic unit conversion method that performs a unit conversion between two 
     * MachUnit objects.
     * 
     * @param toUnit The Unit to convert to.
     * @param fromUnit The units to convert from.
     * @param fromValue The value to convert expressed in the fromUnit units as a double
     * @return The converted value in the toUnit units as a double
     */
    public double convert( MachUnit toUnit, MachUnit fromUnit, double fromValue ) 
    {
        // Unlike the other checks, the raw constant is passed as the label rather than the message
        // looked up with getMsg.
        MachLib.checkForNull( toUnit, TO_UNIT );

        MachLib.checkForNull( fromUnit, FROM_UNIT );

        return MachLib.convert( toUnit, fromUnit, fromValue );
    }
    
//============================================================
//        Helper methods
//============================================================
    private void clearErrorMessages() {
        // Passing null resets the error state shared through the mediator, so a later call hides
        // errors from earlier ones.
        mach.getMediator().setErrorMessages( null );
    }

    /**
     * The factory is fetched from the data store on every call rather than cached, so a replaced
     * data store is picked up.
     */
    private MachChannelFactory getChannelFactory() {
        return mach.getDataStore().getChannelFactory();
    }
    
    private MachParameterFactory getParameterFactory() {
        return mach.getDataStore().getParameterFactory();
    }
    
    private MachUnitsFactory getUnitsFactory() {
        return mach.getDataStore().getUnitsFactory();
    }
}
