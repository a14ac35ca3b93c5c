/*
 * Contract for a documentation generator: load rows, hold them, list their groupings, then render
 * and save the page; process chains these steps.
 */
package com.britenor.mach.docs;

import java.util.List;

public interface MACHTemplateRetrievalInterface {

	String removeSpaces(String name);

	void setList(List<? extends Object> list);

	List<? extends Object> getList();

	List<String> getQuantityTypes();

	List<String> getComponents();

	String createWebsite();

	String writeWebsite(String result);

	List<? extends Object> getValues();

	void process();

}
