/*
 * Package-private holder whose fields are set and read directly within this package; it has no
 * behaviour.
 */
package com.britenor.mach.impl;

import java.util.List;

class Keyword { //plain holder for keyword data
	String external;
	String internal;
	String component;
	String description;
	List<String> expressionKeywords;
	String value;
	String units;
	String valueSource;
	String status;
	String equation;
	
}
