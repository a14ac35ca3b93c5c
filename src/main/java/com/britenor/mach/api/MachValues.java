package com.britenor.mach.api;

import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCrossCoordinateScript;
import com.britenor.mach.impl.MachDiagnose;
import com.britenor.mach.impl.MachImplementation;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachExpression;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * This class provides access to the values: it validates retrieval items (keywords with optional
 * units, expressions, aliases and cross coordinate scripts) and retrieves their values, their
 * uncertainties and the diagnostics of a keyword.
 * <p>
 * A retrieval item is written as <tt>KEYWORD</tt>, <tt>KEYWORD(UNIT)</tt>, an expression, a cross
 * coordinate script call <tt>SCRIPT::function(item,...)</tt>, or any of these preceded by
 * <tt>alias=</tt>; the alias can then be used in the expressions of later items.
 */
@I18NResourceBundle( baseName="MachBundle" )
public class MachValues {

    @I18NMessage( "Invalid retrieval item: {0}" )
    public final static String INVALID_ITEM= "MachValues.invalidItem"; //NOI18N
    @I18NMessage( "Keyword not located: {0}" )
    public final static String KEYWORD_NOT_FOUND= "MachValues.keywordNotFound"; //NOI18N
    @I18NMessage( "Invalid units {1} for retrieval item {0}" )
    public final static String INVALID_UNITS= "MachValues.invalidUnits"; //NOI18N

    private static final Pattern ALIAS= Pattern.compile( "^\\s*([A-Za-z_][A-Za-z0-9_]*)\\s*=(?!=)(.*)$", Pattern.DOTALL );
    private static final Pattern KEYWORD_UNIT= Pattern.compile( "^((?![0-9.])[\\w#.@$]+)(?:\\(([^()]*)\\))?$" );

    private MachImplementation mach;

    /**
     * Package Protected constructor.
     *
     * @param mach The MachImplementation for this instance.
     */
    MachValues( MachImplementation mach ) {
        this.mach= mach;
    }

//============================================================
//        Retrieval items
//============================================================
    /**
     * Forgets the aliases defined by the retrieval items validated so far.
     */
    public void clearRetrievals() {
        MachAnalysisExpression.getAliases().clear();
    }

    /**
     * Validates one retrieval item; an alias it defines can be used by the items validated after it.
     *
     * @param retrievalItem The retrieval item string.
     * @param validationLevel The validation level.
     * @return The retrieval items of the string, or null if it is not valid.
     */
    public List<MachRetrievalItem> validateRetrievalItem( String retrievalItem, MachValidationLevel validationLevel ) {
        List<String> items= new ArrayList<String>( 1 );
        items.add( retrievalItem );
        List<MachRetrievalItem> result= validateRetrievalItems( items, validationLevel );
        if( result == null || result.get( 0 ) == null || (result.get( 0 ).getKeyword() == null
                && result.get( 0 ).getExpression() == null && result.get( 0 ).getScript() == null) )
            return null;
        return result;
    }

    /**
     * Validates the retrieval items.
     *
     * @param retrievalItems The retrieval item strings.
     * @param validationLevel STRICT returns null when any item is not valid; FORGIVING keeps the
     * keywords that cannot be validated and puts an item holding only the user entry in place of
     * any other invalid item. A null level is FORGIVING.
     * @return The retrieval items, one per string.
     */
    public List<MachRetrievalItem> validateRetrievalItems( List<String> retrievalItems, MachValidationLevel validationLevel ) {
        mach.startAPI();
        clearErrorMessages();
        try {
            return validateRetrievalItemsInternal( retrievalItems, validationLevel );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Validates the retrieval items without starting an API call of its own, for use while one is
     * running (e.g. by the cross coordinate scripts).
     *
     * @param retrievalItems The retrieval item strings.
     * @param validationLevel The validation level.
     * @return The retrieval items, or null (STRICT) when any is not valid.
     */
    public List<MachRetrievalItem> validateRetrievalItemsInternal( List<String> retrievalItems, MachValidationLevel validationLevel ) {
        boolean strict= validationLevel == MachValidationLevel.STRICT;
        List<MachRetrievalItem> items= new ArrayList<MachRetrievalItem>( retrievalItems.size() );
        for( String s : retrievalItems ) {
            MachRetrievalItem item= null;
            try {
                item= validate( s, strict );
            } catch( RuntimeException e ) {
                getMediator().logMsg( Level.SEVERE, INVALID_ITEM, s + ": " + e.getMessage() );
            }
            if( item == null ) {
                if( strict )
                    return null;
                item= new MachRetrievalItem( s );
            }
            items.add( item );
        }
        return items;
    }

    private MachRetrievalItem validate( String entry, boolean strict ) {
        MachMediator mediator= getMediator();
        String s= entry == null ? "" : entry.trim();
        String alias= null;
        Matcher m= ALIAS.matcher( s );
        if( m.matches() ) {
            alias= m.group( 1 );
            s= m.group( 2 ).trim();
        }
        if( s.isEmpty() ) {
            mediator.logMsg( Level.SEVERE, INVALID_ITEM, entry );
            return null;
        }
        if( s.contains( "::" ) ) {
            MachCrossCoordinateScript.loadAvailableScripts( mediator.getProperties() );
            return new MachRetrievalItem( new MachCrossCoordinateScript( s, this ), entry, alias );
        }
        m= KEYWORD_UNIT.matcher( s );
        if( m.matches() && !MachAnalysisExpression.getAliases().containsKey( m.group( 1 ) )
                && !(m.group( 2 ) != null && Arrays.asList( MachExpression.getFunctions() ).contains( m.group( 1 ).toUpperCase() )) ) {
            MachKeyword keyword= mediator.getKeyword( m.group( 1 ), strict );
            MachUnit unit= null;
            if( m.group( 2 ) != null ) {
                unit= mediator.getUnitsFactory().getUnit( m.group( 2 ).trim() );
                if( unit == null || (keyword instanceof MachChannelKeyword && !((MachChannelKeyword) keyword).isCompatible( unit )) ) {
                    mediator.logMsg( Level.SEVERE, INVALID_UNITS, m.group( 1 ), m.group( 2 ) );
                    return null;
                }
            }
            if( keyword == null ) {
                mediator.logMsg( strict ? Level.SEVERE : Level.WARNING, KEYWORD_NOT_FOUND, m.group( 1 ) );
                if( strict )
                    return null;
                keyword= new MachNonValidatedKeyword( m.group( 1 ) );
            }
            if( alias != null ) {
                MachAnalysisExpression mae= new MachAnalysisExpression();
                mae.setExpression( s, unit, s, mediator, alias );
                mediator.setExpressionNames( mae, strict );
            }
            return new MachRetrievalItem( keyword, unit, entry, alias );
        }
        MachAnalysisExpression mae= new MachAnalysisExpression();
        mae.setExpression( s, null, s, mediator, alias );
        if( mediator.setExpressionNames( mae, strict ) && strict ) {
            if( alias != null )
                MachAnalysisExpression.getAliases().remove( alias );
            return null;
        }
        return new MachRetrievalItem( mae, entry, alias );
    }

//============================================================
//        Values
//============================================================
    /**
     * Initializes (reads and calculates) the data of a coordinate.
     *
     * @param coordinate The coordinate.
     */
    public void initializeCoordinate( MachDataSetCoordinate coordinate ) {
        mach.startAPI();
        try {
            mach.initializeCoordinate( coordinate );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Returns the measured channel values of a coordinate.
     *
     * @param coordinate The coordinate.
     * @return The channel values by keyword.
     */
    public Map<MachKeyword, MachKeywordValue> getAllChannelValues( MachDataSetCoordinate coordinate ) {
        mach.startAPI();
        try {
            return mach.getAllChannelValues( coordinate );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Validates the retrieval item strings and gets their values.
     *
     * @return The values by coordinate, or null if the items are not valid.
     */
    public List<List<MachRetrievalValue>> getResults( MachDataSetCoordinates coordinates, List<String> retrievalItems,
            MachValidationLevel validationLevel ) {
        List<MachRetrievalItem> items= validateRetrievalItems( retrievalItems, validationLevel );
        return items == null ? null : getResults( coordinates, items );
    }

    /**
     * Gets the values of the retrieval items at every coordinate.
     *
     * @param coordinates The coordinates.
     * @param items The validated retrieval items.
     * @return The values by coordinate, one per item; a coordinate without data gives null.
     */
    public List<List<MachRetrievalValue>> getResults( MachDataSetCoordinates coordinates, List<MachRetrievalItem> items ) {
        mach.startAPI();
        try {
            clearErrorMessages();
            return evaluateScripts( coordinates, items, mach.getResults( coordinates, items ) );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Validates the retrieval item strings and gets their values with their uncertainties.
     *
     * @return The values by coordinate, or null if the items are not valid.
     */
    public List<List<MachRetrievalValue>> getUncertaintyResults( MachDataSetCoordinates coordinates, List<String> retrievalItems,
            MachValidationLevel validationLevel, MachUncertaintyType uncertaintyType, String spcDataSetName,
            String spcCoordinatesName, double coverage ) {
        List<MachRetrievalItem> items= validateRetrievalItems( retrievalItems, validationLevel );
        return items == null ? null
                : getUncertaintyResults( coordinates, items, uncertaintyType, spcDataSetName, spcCoordinatesName, coverage );
    }

    /**
     * Gets the values of the retrieval items with their uncertainties expanded by the coverage factor.
     *
     * @param coordinates The coordinates.
     * @param items The validated retrieval items.
     * @param uncertaintyType MODEL or SPC.
     * @param spcDataSetName The SPC data set name.
     * @param spcCoordinatesName The SPC coordinates name ("All" for the whole SPC data set).
     * @param coverage The coverage factor.
     * @return The values by coordinate.
     */
    public List<List<MachRetrievalValue>> getUncertaintyResults( MachDataSetCoordinates coordinates, List<MachRetrievalItem> items,
            MachUncertaintyType uncertaintyType, String spcDataSetName, String spcCoordinatesName, double coverage ) {
        mach.startAPI();
        try {
            clearErrorMessages();
            List<List<MachRetrievalValue>> results= mach.getUncertaintyResults( coordinates, items, uncertaintyType,
                    spcDataSetName, spcCoordinatesName );
            if( results == null )
                return null;
            for( List<MachRetrievalValue> lmrv : results ) {
                if( lmrv == null )
                    continue;
                for( MachRetrievalValue mrv : lmrv ) {
                    MachValue u= mrv == null ? null : mrv.getUncertainty();
                    if( u != null && u.getDoubleValue() != null )
                        mrv.setUncertainty( new MachValue.Builder().setValueSource( u.getValueSource() )
                                .setDoubleValue( u.getDoubleValue() * coverage ).setUnit( u.getUnit() )
                                .setAttributes( u.getAttributes() ).build() );
                }
            }
            return evaluateScripts( coordinates, items, results );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Calculates the SPC results (statistics across the coordinates) of channels.
     *
     * @param coordinates The coordinates.
     * @param keywords The channel keywords.
     * @return The SPC values.
     */
    public List<List<MachChannelValue>> getSPCResults( MachDataSetCoordinates coordinates, List<MachChannelKeyword> keywords ) {
        mach.startAPI();
        try {
            clearErrorMessages();
            return mach.calculateSPCResults( coordinates, keywords );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Calculates a keyword at a coordinate and writes how it was calculated (the diagnostics) to
     * an XML and/or HTML file.
     *
     * @param coordinate The coordinate.
     * @param keyword The keyword to diagnose.
     * @param uncertaintyType The uncertainty type, or null for none.
     * @param spcDataSetName The SPC data set name.
     * @param spcCoordinatesName The SPC coordinates name.
     * @param coverage The coverage factor of the uncertainty.
     * @param level The diagnostic level; VERBOSE selects the verbose display.
     * @param xmlFile The XML output file, or null.
     * @param htmlFile The HTML output file, or null.
     * @param diagramDirectory The directory of the UUT diagrams.
     * @param overrides Overrides to apply as temporary overrides, or null.
     * @return true if the diagnostics were written and valid.
     */
    public boolean getDiagnosticResults( MachDataSetCoordinate coordinate, MachKeyword keyword, MachUncertaintyType uncertaintyType,
            String spcDataSetName, String spcCoordinatesName, double coverage, MachDiagnosticLevel level,
            Path xmlFile, Path htmlFile, String diagramDirectory, String overrides ) {
        if( level == MachDiagnosticLevel.NONE )
            return false;
        mach.startAPI();
        try {
            clearErrorMessages();
            MachMediator mediator= getMediator();
            MachDiagnose diagnose= mediator.resetDiagnose();
            String dataSetName= mach.getDataSetName() == null ? "" : mach.getDataSetName().getName();
            if( overrides != null && !overrides.isEmpty() ) {
                if( mediator.getLicensedFeatures().isEnabled( "Overrides" ) )
                    for( String s : mach.getDataStore().setTemporaryOverrides( overrides, dataSetName, coordinate.toString() ) )
                        mediator.log( Level.WARNING, s );
                else
                    mediator.log( Level.WARNING, "The Mach Override feature is not licensed." );
            }
            mach.initializeCoordinate( coordinate );
            String system= mediator.getConfigurator().getUutName();
            diagnose.initialize( system == null ? mediator.getImplementation() : system, dataSetName, coordinate.toString(),
                    mediator, level == MachDiagnosticLevel.VERBOSE, diagramDirectory );
            MachDataSetCoordinates coordinates= new MachDataSetCoordinates();
            coordinates.addRange( coordinate, coordinate );
            List<MachRetrievalItem> items= new ArrayList<MachRetrievalItem>( 1 );
            items.add( new MachRetrievalItem( keyword, null, keyword.getName(), null ) );
            List<List<MachRetrievalValue>> results= uncertaintyType == null ? getResults( coordinates, items )
                    : getUncertaintyResults( coordinates, items, uncertaintyType, spcDataSetName, spcCoordinatesName, coverage );
            diagnose.setTopKeyword( keyword );
            if( uncertaintyType != null ) {
                MachRetrievalValue mrv= results == null || results.isEmpty() || results.get( 0 ) == null ? null : results.get( 0 ).get( 0 );
                diagnose.setCoverage( coverage, mrv == null || mrv.getUncertainty() == null ? null : mrv.getUncertainty().getDoubleValue() );
            }
            diagnose.finish();
            return diagnose.write( xmlFile == null ? null : xmlFile.toString(), htmlFile == null ? null : htmlFile.toString() );
        } finally {
            mach.endAPI();
        }
    }

    /**
     * Fills in the values of the cross coordinate script items: the items the script requires are
     * retrieved at every coordinate and the script is evaluated across the coordinates with data.
     */
    private List<List<MachRetrievalValue>> evaluateScripts( MachDataSetCoordinates coordinates, List<MachRetrievalItem> items,
            List<List<MachRetrievalValue>> results ) {
        if( results == null )
            return null;
        for( int i= 0; i < items.size(); i++ ) {
            MachRetrievalItem item= items.get( i );
            if( item == null || item.getScript() == null )
                continue;
            List<List<MachRetrievalValue>> inputs= new ArrayList<List<MachRetrievalValue>>();
            List<List<MachRetrievalValue>> rows= new ArrayList<List<MachRetrievalValue>>();
            List<List<MachRetrievalValue>> required= mach.getResults( coordinates,
                    new ArrayList<MachRetrievalItem>( item.getScript().getRequiredRetrievalItems() ) );
            for( int j= 0; j < results.size() && j < required.size(); j++ )
                if( results.get( j ) != null && required.get( j ) != null ) {
                    rows.add( results.get( j ) );
                    inputs.add( required.get( j ) );
                }
            if( inputs.isEmpty() )
                continue;
            List<MachRetrievalValue> values= item.getScript().evaluate( inputs, item, getMediator() );
            for( int j= 0; j < rows.size() && j < values.size(); j++ )
                rows.get( j ).set( i, values.get( j ) );
        }
        return results;
    }

    private MachMediator getMediator() {
        return mach.getMediator();
    }

    private void clearErrorMessages() {
        mach.getMediator().setErrorMessages( null );
    }
}
