/*
 * Builds a keyword documentation page from the database. getValues reads keyword rows over the
 * mediator's stored connection, and setList keeps them as the shared dataList. createWebsite
 * renders that list through an inline Velocity template, and writeWebsite saves the HTML to
 * ./outputs/index.html; process runs these steps in that order. The template receives this object
 * as $mtr, so getComponents, getQuantityTypes and removeSpaces read the same dataList while
 * rendering. The list must be set before createWebsite runs, or the page is built from an empty
 * list.
 */
package com.britenor.mach.docs;

import bsh.Interpreter;

import com.britenor.mach.impl.MachMediator;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class MACHTempRetr implements MACHTemplateRetrievalInterface {
	private List<DataContainers> dataList = new ArrayList<>();
	private MachMediator mediator;

	/**
	 * Each line calls a macro from the library file set in createWebsite; the search bar, links
	 * and details macros take this object as $mtr.
	 */
	private static final String VM_CODE = 
		"#page_header( \"Keyword Documentation\") \n" +
		"#pageTitle(\"PAM Keywords\") \n" +
		" #createSearchBar( $mtr ) \n" +
		"#createLinks( $mtr) \n" +
		"#errorMessage \n" +
		"#createDetails( $mtr) \n" +
		"#page_footer";
	
	public MACHTempRetr(MachMediator mediator) {
		this.mediator = mediator;
	}

	@Override
	public List<String> getComponents(){
		// Collects distinct components in first-seen order by scanning the list, then sorts them
		// alphabetically; rows with "Pump", "Valve", "Pump" give [Pump, Valve].
		ArrayList<String> components = new ArrayList<>();
		for(int i=0;i<dataList.size();i++)
		{
			if(!components.contains( dataList.get(i).getComponent())) components.add(dataList.get(i).getComponent());
		}
		Collections.sort(components);
		return components;
	}
	
	@Override
	public List<? extends Object> getList() {
		return dataList;
	}

	@Override
	public List<String> getQuantityTypes(){
		// Same distinct-then-sort approach as getComponents, applied to quantity types.
		ArrayList<String> qTypes = new ArrayList<>();
		for(int i=0;i<dataList.size();i++)
		{
			if(!qTypes.contains( dataList.get(i).getQuantityType())) qTypes.add(dataList.get(i).getQuantityType());
		}
		Collections.sort(qTypes);
		return qTypes;
	}
	
	@Override
	public String removeSpaces(String name) {
		return name.replaceAll("\\s+", "_");
	}
	
	@Override
	public String createWebsite() {
		// Stays null if any rendering step throws, which process uses to skip writing.
		String result = null;
		//generate html with the data, returning it as a String
		try {
			VelocityEngine vE = new VelocityEngine();
			vE.setProperty( "runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem" ); //suppresses console messages
	        vE.setProperty("velocimacro.library", "./src/com/britenor/mach/docs/MachKeywordVelocityMacros.vm");
			vE.init();  
			Interpreter interpreter = new Interpreter();
			VelocityContext context = new VelocityContext();
			interpreter.set("context", context);
			context = (VelocityContext) interpreter.get("context");
			context.put("dataList",dataList);
			// Exposes this object to the template so its macros can call the list and naming
			// methods.
			context.put("mtr", this);
			StringWriter w = new StringWriter();  
			vE.evaluate(context, w, "inlineTemplate", VM_CODE);  
			result = w.toString();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public List<? extends Object> getValues() {
		Connection conn = (Connection)mediator.getGeneralStorage().get("mach_connection");
		String schema = mediator.getProperties().getProperty("com.britenor.mach.schema");
		// An empty or missing schema leaves table names unqualified; "prod" yields names like
		// prod.mach_modules.
		schema = schema==null || schema.isEmpty() ? "" : schema + ".";
		String sql = "SELECT external_name, mmcn.internal_name, quantity_type, mmc.module_component_name, mmri.expression, mmri.documentation FROM "+
				schema+"mach_module_component_names mmcn JOIN "+
				schema+"mach_module_components mmc on mmcn.module_component_oid = mmc.module_component_oid JOIN "+
				schema+"mach_modules mm on mmc.module_oid = mm.module_oid JOIN "+
				schema+"mach_module_revs mmr on mm.module_oid = mmr.module_oid JOIN "+
				schema+"mach_module_rev_items mmri on mmri.module_rev_oid = mmr.module_rev_oid JOIN "+
				schema+"mach_quantity_types mqt on mqt.quantity_type_oid = mmri.quantity_type_oid "+
				"WHERE mmcn.internal_name = mmri.internal_name ORDER BY external_name ";

		PreparedStatement pStat = null;
		try {
			pStat = conn.prepareStatement(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<DataContainers> list = new ArrayList<>();
		ResultSet rs = null;
		try {
			rs = pStat.executeQuery();
			while(rs.next())
			{
				// Columns used: 1 external name, 3 quantity type, 4 component, 5 expression, 6
				// documentation. A null expression becomes empty, which the DataContainers
				// constructor then swaps for its placeholder text.
				String expression = (rs.getString(5)==null ? "" : rs.getString(5)); //getting null equations from blank cells
				DataContainers data = new DataContainers(rs.getString(1),rs.getString(4),rs.getString(3),rs.getString(6),expression);
				// The class name is built here so templates can read it through getClassName.
				data.generateClassName();
				list.add(data);
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (pStat != null) pStat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void setList(List<? extends Object> list) {
		dataList = (List<DataContainers>) list;
	}

	@Override
	public String writeWebsite(String result) {
		// Returns this path on success, or an empty string if the file cannot be opened or the
		// encoding is unsupported.
		String path = "./outputs/index.html";
		try {
			PrintWriter writer = new PrintWriter(path, "UTF-8");
			writer.print(result);
			writer.close();
		}catch(FileNotFoundException | UnsupportedEncodingException e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}

	@Override
	public void process() {
		List<DataContainers> list = (List<DataContainers>) getValues();
		setList(list);
		try {
			String result = createWebsite();
			// A null result means rendering failed, so no file is written.
			if (result != null) writeWebsite(result);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
