package com.alvozo.client;

class PaperSize {
	public static final int INCH = 0;
	public static final int CM = 1;
	
	public String name;
	public double width;
	public double height;
	public int 	  unit;

	public PaperSize(String name, double width, double height, int unit) {
		this.name = name;
		this.width = width;
		this.height = height;
		this.unit = unit;
	}
	
	public PaperSize() {
		this("", 0.0, 0.0, INCH);
	}

	public String getName() {
		return name;
	}

	public double getWidth() {
		return width;
	}
	
	// returns the width in the requested units. If the requested units match the current units, just return them
	// otherwise convert by the factor 2.54 and return
	
	public double getWidthIn(int requestedUnit) {
		if (requestedUnit == unit) // no conversion needed
			return width;
		if (requestedUnit == INCH)
			return width * 2.54;
		return width / 2.54;
	}
	
	public double getHeight() {
		return height;
	}

	public double getHeightIn(int requestedUnit) {
		if (requestedUnit == unit) // no conversion needed
			return height;
		if (requestedUnit == INCH)
			return height * 2.54;
		return height / 2.54;
	}
	
	public int getUnit() {
		return unit;
	}
}
