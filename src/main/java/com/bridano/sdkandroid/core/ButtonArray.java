/*
 * Gson-mapped holder for a button's default, highlighted and disabled colours, each a ColorArray
 * that is left null when its key is absent from the JSON.
 */
package com.bridano.sdkandroid.core;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
 * ButtonArray class: holds the default, highlighted and disabled color arrays of a button
 *
 */
public class ButtonArray implements Serializable {
	
	//Attributes
	@SerializedName("default")
	private ColorArray def;
	private ColorArray highlighted;
	private ColorArray disabled;
	
	//Constructor
	public ButtonArray() {
		super();
	}

	/**
	 * Backed by the JSON key "default", which the annotation maps onto def because default is a
	 * Java keyword.
	 */
	public ColorArray getDef() {
		return def;
	}

	public void setDef(ColorArray def) {
		this.def = def;
	}
	
	public ColorArray getHighlighted() {
		return highlighted;
	}

	public void setHighlighted(ColorArray highlighted) {
		this.highlighted = highlighted;
	}
	
	public ColorArray getDisabled() {
		return disabled;
	}

	public void setDisabled(ColorArray disabled) {
		this.disabled = disabled;
	}
	
}
