/*
 * Builds and evaluates an aggregate component from an expression such as "average(a, b)". build
 * resolves each listed name to an existing component calculation and requires all of them to share
 * one module. It borrows keyword mappings from a component generated for the aggregate's name,
 * then registers itself as the external calculation for the keywords it adds. calculate then
 * gathers the matching value from every source and combines them through MachLib.aggregate. build
 * must succeed before calculate or getHelpExpression, since both read localComponents, which only
 * build fills.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachParameterValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.configs.MachConfigurator;
import com.britenor.mach.configs.MachExternalCalculations;
import com.britenor.mach.configs.MachInstanceConfigure;
import com.britenor.mach.configs.module.Module;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.configs.module_components.NameSet;
import com.britenor.mach.configs.uut.Aggregate;
import com.britenor.mach.impl.MachAnalysisExpression;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle ( baseName = "MachBundle" )
public class MachAggregateComponentCalculations extends MachGenericComponentCalculations
{
	// Message keys passed to mediator.logMsg; the {n} placeholders are filled from the trailing
	// arguments in order.
	@I18NMessage ( "Aggregate sources are not compatable: {0} {1}" )
	public static final String AGGREGATE_MISMATCH = "aggregate_mismatch";

	@I18NMessage ( "Did not locate aggregrate source component: {0}" )
	public static final String NO_AGGREGATE_SOURCE = "aggregate.no_source";

	@I18NMessage ( "Did not locate module object: {0}" )
	public static final String NO_AGGREGATE_MODULE = "aggregate.no_module";

	@I18NMessage ( "Did not find moduleComponents for: {0}" )
	public static final String NO_MODULE_COMPONENT = "aggregate.no_module_component";

	@I18NMessage ( "Equation for aggregate {0} was invalid: {1}" )
	public static final String INVALID_EXPRESSION = "aggregate.invalid_expression";

	@I18NMessage ( "Aggregate type for aggregate {0} was invalid. Equation \"{1}\" references an unknown aggregate type {2}" )
	public static final String BAD_AGGREGATE_TYPE = "aggregate.bad_aggregate_type";

	public static final String AGGREGATE_APPENDED_NAME = "Aggregate";
	// Used to strip the suffix when matching source names, so an expression can name another
	// aggregate by its short name.
	public static final int AGGREGATE_APPENDED_NAME_LENGTH = AGGREGATE_APPENDED_NAME.length ( );

	// One entry per name in the expression, in the same order; entry 0 supplies the module and the
	// excluded keyword set.
	private MachComponentCalculations[] localComponents;

	public boolean build ( Aggregate aggregate, MachMediator mediator, MachInstanceConfigure mic, List<Module> modules, List<ModuleComponents> uutModuleComponents,
	    List<MachComponentCalculations> componentCalculations, MachConfigurator configurator )
	{
		this.mediator = mediator;

		String aggregateName = aggregate.getName ( );
		String longAggregateName = aggregateName + AGGREGATE_APPENDED_NAME;
		setComponentName ( longAggregateName );

		String expression = aggregate.getExpression ( );
		// The text before the first "(" is the aggregation type, and only "average" is accepted.
		int positionParen = expression.indexOf ( "(" );
		if ( positionParen < 0 )
		{
			mediator.logMsg ( Level.SEVERE, INVALID_EXPRESSION, aggregate.getName ( ), expression );
			return false;
		}

		String aggregationType = expression.substring ( 0, positionParen ).trim ( );
		if ( !aggregationType.equals ( "average" ) )
		{
			mediator.logMsg ( Level.SEVERE, BAD_AGGREGATE_TYPE, aggregate.getName ( ), expression, aggregationType );
			return false;
		}

		// Assumes the last character closes the list: "average(a, b)" yields "a, b", which the
		// regex splits into ["a", "b"] while absorbing the spaces around each comma.
		String list = expression.substring ( positionParen + 1, expression.length ( ) - 1 );
		String[] aggregateComponents = list.split ( " *, *" );
		if ( aggregateComponents.length == 0 )
			return false;

		localComponents = new MachComponentCalculations[aggregateComponents.length];

		String moduleName = null;
		int i = 0;
		for ( String s : aggregateComponents )
		{
			String name = s.trim ( );
			boolean found = false;
			componentsLoop:
			for ( MachComponentCalculations mcc : componentCalculations )
			{
				String mccComponentName = mcc.getComponentName ( );
				// A component named "xAggregate" is compared as "x", so both plain and aggregate
				// sources match by their short name.
				if ( mccComponentName.endsWith ( AGGREGATE_APPENDED_NAME ) )
					mccComponentName = mccComponentName.substring ( 0, mccComponentName.length ( ) - AGGREGATE_APPENDED_NAME_LENGTH );

				if ( !mccComponentName.equals ( name ) )
					continue;

				localComponents[i] = mcc;
				// The first source fixes the module; any later source from a different module
				// fails the whole build.
				if ( i == 0 )
				{
					moduleName = mcc.getModule ( );
					setModule ( moduleName );
				} else
					if ( !moduleName.equals ( mcc.getModule ( ) ) )
					{
						mediator.logMsg ( Level.SEVERE, AGGREGATE_MISMATCH, moduleName, mcc.getModule ( ) );
						return false;
					}

				found = true;
				break componentsLoop;
			}

			if ( !found )
			{
				mediator.logMsg ( Level.SEVERE, NO_AGGREGATE_SOURCE, name );
				return false;
			}
			i++;
		}

		MachComponentCalculations baseComponent = localComponents[0];
		MachExternalCalculations dummyExternalCalculations = new MachExternalCalculations ( mediator );
		// Mappings come from a component generated for the aggregate's long name under the base
		// module. It receives a fresh MachExternalCalculations rather than the configurator's, so
		// registration with the configurator happens only in the loop below.
		MachComponentCalculations mcc = configurator//
		    .getGenerator ( )//
		    .generateComponentCalculations ( longAggregateName, baseComponent.getModule ( ), uutModuleComponents, dummyExternalCalculations, true );

		setInternalMappings ( mcc.getInternalMappings ( ) );
		// Indexes the borrowed internal keywords by name for setInternalKeywords.
		Map<String, MachInternalKeyword> intKeys = new HashMap<> ( );
		for ( MachInternalKeyword mik : mcc.getInternalMappings ( ).keySet ( ) )
			intKeys.put ( mik.getName ( ), mik );
		setInternalKeywords ( intKeys );
		setExternalMappings ( mcc.getExternalMappings ( ) );

		// drop the keywords the first source component already provides
		Set<MachKeyword> keywords = getExternalMappings ( ).keySet ( );
		keywords.removeAll ( localComponents[0].getExternalMappings ( ).keySet ( ) );

		// If no module has the base component's module name, module stays null and findAllNameSets
		// returns an empty list.
		Module module = null;
		for ( Module m : configurator.getModules ( ) )
			if ( m.getName ( ).equals ( baseComponent.getModule ( ) ) )
			{
				module = m;
				break;
			}
		List<NameSet> channels = findAllNameSets ( aggregateName, module, configurator );

		// Parameter keywords are never registered. For other keywords, each named channel whose
		// converted external name equals the keyword sets add, and a later match overrides an
		// earlier one.
		for ( MachKeyword mk : keywords )
		{
			if ( mk instanceof MachParameterKeyword )
				continue;

			// keywords bound to a "CN" channel are not registered as external calculations
			boolean add = true;
			for ( NameSet ns : channels )
				if ( ns.getNameType ( ) != null )
				{
					if ( !mic.convertExternalNameToKeyword ( longAggregateName, ns.getExternalName ( ) ).equals ( mk.getName ( ) ) )
						continue;
					add = !ns.getNameType ( ).equals ( "CN" );
				}

			if ( add )
				configurator.getExternalCalculations ( ).addCalculation ( mk, this );
		}

		return true;
	}

	// Walks from the module up its base-module chain, collecting the channels found for the
	// aggregate name at each level until findModule returns null.
	private List<NameSet> findAllNameSets ( String aggregateName, Module module, MachConfigurator configurator )
	{
		List<NameSet> channels = new ArrayList<> ( );
		while ( module != null )
		{
			ModuleComponents mmccs = configurator.findModuleComponents ( aggregateName, module );
			channels.addAll ( mmccs.getChannels ( ) );

			module = configurator.findModule ( module.getBaseModuleSpace ( ), module.getBaseModuleName ( ) );
		}
		return channels;
	}

	@Override
	public void setExpressions ( Map<MachKeyword, MachAnalysisExpression> expressions )
	{
		// aggregates take their values from the source components
	}

	// Sources are matched by port and last name, not full name, and only the first matching
	// mapping per source is read. A missing value adds null to the list rather than being skipped,
	// so the list keeps one slot per source. A parameter value is returned at once, unaggregated.
	@Override
	public MachKeywordValue calculate ( MachInternalKeyword keyword, MachCoordinateData mcd )
	{
		MachInternalKeyword baseInternalKeyword = findInternalKeyword ( keyword );
		if ( baseInternalKeyword == null )
			return null;

		String baseInternalName = getComparisonName ( baseInternalKeyword );

		boolean partial = false;
		List<Double> values = new ArrayList<> ( );
		MachUnit units = null;
		List<String> names = new ArrayList<> ( );
		for ( MachComponentCalculations mcc : localComponents )
		{
			for ( MachInternalKeyword mic : mcc.getInternalMappings ( ).keySet ( ) )
			{
				if ( !getComparisonName ( mic ).equals ( baseInternalName ) )
					continue;

				MachKeywordValue mkv = mcd.getValue ( mic );

				mediator.getMachDiagnose ( ).addKeyword ( mkv );
				names.add ( mkv.getKeyword ( ).getName ( ) );

				if ( ( mkv.getValue ( ) == null ) || ( mkv.getValue ( ).getDoubleValue ( ) == null ) )
				{
					values.add ( null );
					continue;
				}

				if ( mkv instanceof MachParameterValue )
					return mkv;

				// One partially aggregated input marks the whole result as partial.
				if ( mkv.getValue ( ).getValueSource ( ) == MachValueSources.PARTIALLY_AGGREGATED )
					partial = true;

				// The first non-null unit becomes the common unit. For example, if source 1
				// reports in one unit and source 2 in another, source 2's value is converted into
				// source 1's unit before averaging.
				if ( units == null )
					units = mkv.getValue ( ).getUnit ( );

				double s = ( units == mkv.getValue ( ).getUnit ( ) ) ? mkv.getValue ( ).getDoubleValue ( ) : MachLib.convert ( units, mkv.getValue ( ).getUnit ( ),
				    mkv.getValue ( ).getDoubleValue ( ) );
				values.add ( s );
				break;
			}
		}

		// The contributing keyword names are recorded with the result so diagnostics can show what
		// was averaged.
		MachKeywordValue mkv = MachLib.aggregate ( values, keyword, units, partial );
		mediator.getMachDiagnose ( ).addKeyword ( mkv, names.toArray ( new String[names.size ( )] ) );

		return mkv;
	}

	// Yields "port<separator>last", or just the last name when there is no port, so equivalent
	// keywords in different components compare equal.
	private String getComparisonName ( MachInternalKeyword mik )
	{
		return ( mik.getPortName ( ) == null ) ? mik.getLastName ( ) : ( mik.getPortName ( ) + mediator.getInternalNameSeparator ( ) + mik.getLastName ( ) );
	}

	// Lists, for each source, the keyword mapped to the first internal keyword with the same
	// comparison name. A source with no match adds nothing, and a match without a mapping is only
	// reported on stderr.
	public List<MachKeyword> getHelpExpression ( MachInternalKeyword baseInternalKeyword )
	{
		String baseInternalName = getComparisonName ( baseInternalKeyword );

		List<MachKeyword> names = new ArrayList<> ( );
		for ( MachComponentCalculations mcc : localComponents )
		{
			for ( MachInternalKeyword mic : mcc.getInternalMappings ( ).keySet ( ) )
			{
				if ( !getComparisonName ( mic ).equals ( baseInternalName ) )
					continue;

				MachKeyword mk = mcc.getInternalMappings ( ).get ( mic );
				if ( mk != null )
					names.add ( mk );
				else
					System.err.println ( "No aggregated keyword: " + mic.getName ( ) );
				break;
			}
		}

		return names;
	}

	// Always true for this class.
	@Override
	public boolean isAggregator ( )
	{
		return true;
	}
}
