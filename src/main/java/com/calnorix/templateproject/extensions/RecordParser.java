/*
 * Holds a parser class, a config object and a list of matches as a BaseModel. Its generic getters
 * cast the stored values to whatever BaseModel type the caller asks for, unchecked.
 */
package com.calnorix.templateproject.extensions;

import java.util.List;

/**
 * Parser manager to store data (Parser and Config)
 * 
 */
public class RecordParser extends BaseModel {

	private Class<?> clazz;

	private Object config;

	private List<? extends Object> matches;

	public RecordParser() {

	}

	public RecordParser(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Class<?> getParser() {
		return clazz;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseModel> T getConfig() {
		return (T) config;
	}

	public <T extends BaseModel> void setConfig(T t) {
		config = t;
	}

	public <T extends BaseModel> void setMatches(List<T> matches) {
		this.matches = matches;
	}

	/**
	 * A wrong element type fails only when an element is read, not here.
	 */
	public <T extends BaseModel> List<T> getMatches() {
		return (List<T>) matches;
	}

}
