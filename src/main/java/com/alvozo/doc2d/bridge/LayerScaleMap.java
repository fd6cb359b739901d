/*
 * Maps integer layer ids to ValueSeries scale lists. The constructor prefills ids 1 to 4, with
 * arrays of two, two, four and six values.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ValueSeries;

import java.util.HashMap;

public class LayerScaleMap extends HashMap
{
	
	public LayerScaleMap() {
	
		super();
		
		// The same array is filled again for the second entry.
		float[] scale = new float[2];
		scale[0] = 188.976f;
		scale[1] = 94.488f;
		put(new Integer(1),new ValueSeries(scale,true,false));
		
		scale[0] = 9.4488f;
		scale[1] = 47.244f;
		put(new Integer(2),new ValueSeries(scale,true,false));
		
		float[] mvlScale = new float[4];
		mvlScale[0] = 188.976f;
		mvlScale[1] = 47.244f;
		mvlScale[2] = 9.4488f;
		mvlScale[3] = 47.244f;
		put(new Integer(3),new ValueSeries(mvlScale,true,false));
		
		float[] mvoScale = new float[6];
		mvoScale[0] = 188.976f;
		mvoScale[1] = 47.244f;
		mvoScale[2] = 9.4488f;
		mvoScale[3] = 47.244f;
		mvoScale[4] = 9.4488f;
		mvoScale[5] = 47.244f;
		put(new Integer(4),new ValueSeries(mvoScale,true,false));

	}
	
	/**
	 * put replaces any value already stored for the id, so the result is the same whether or not
	 * the id was present.
	 */
	public void setLayer(int id, ValueSeries lmb) 
	{
		Integer key = new Integer(id);

		if (this.hasLayer(id)) 
			(new HashMap()).remove(key);
		put(key,lmb);
	}
	
	/**
	 * Returns null when no entry exists for the id.
	 */
	public ValueSeries getLayer(int id)
	{
		return (ValueSeries)get(new Integer(id));
	}
	
	public boolean hasLayer(int id)
	{
		return containsKey(new Integer(id));
	}
}
