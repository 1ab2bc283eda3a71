/*
 * Plain holder for one parameter's name, default value, type code, definition, description and
 * index, with getters and setters and no checks. The shorter constructors delegate to the
 * six-argument one and fill an empty string for the omitted description and index, so those two
 * fields start empty rather than null unless null is passed.
 */
package com.sytenia.framework.scheduler;

/**
 * Description: Parameter definition, contain name, default value, type, definition, description and index
 */
public class ParameterDefinition {

	private String name;

	private Object defaultValue;

	private String type;
	
	/**
	 * Typed as Object, so its meaning depends on the caller and the type code.
	 */
	private Object definition;

	private String description;

	private String index;

	public ParameterDefinition(String strName, Object objValue, String strType, Object objDefinition) {
		this(strName, objValue, strType, objDefinition, "");
	}

	public ParameterDefinition(String strName, Object objValue, String strType, Object objDefinition, String strDescription) {
		this(strName, objValue, strType, objDefinition, strDescription, "");
	}

	public ParameterDefinition(String strName, Object objValue, String strType, Object objDefinition, String strDescription, String strIndex) {
		setName(strName);
		setDefaultValue(objValue);
		setType(strType);
		setDefinition(objDefinition);
		setDescription(strDescription);
		setIndex(strIndex);
	}

	public String getName() {
		return name;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public String getType() {
		return type;
	}

	public Object getDefinition() {
		return definition;
	}

	public String getDescription() {
		return description;
	}

	public String getIndex() {
		return index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDefinition(Object definition) {
		this.definition = definition;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
