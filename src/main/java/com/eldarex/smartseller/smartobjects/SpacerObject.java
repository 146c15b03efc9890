/*
 * Defines a blank spacer row tagged CELLTYPE_SPACER, with a height of 10 unless the constructor is
 * given another value.
 */
package com.eldarex.smartseller.smartobjects;

public class SpacerObject extends RootObject {

	public int height;
	
	public SpacerObject() {
		super();

		this.height = 10;
		this.celltype = CELLTYPE_SPACER;
	}
	
	public SpacerObject(int height) {
		super();

		this.height = height;
		this.celltype = CELLTYPE_SPACER;
	}

}
