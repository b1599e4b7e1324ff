/*
 * Describes one model parameter: name, description, unit, type text, optional numeric bounds, and
 * whether it can be optimized; ParamList builds these from CSV rows.
 */
package inra.stics.model;

public class Param {

	private String m_name;
	private String m_description;
	private boolean m_optimizable;
	private String m_type;
	private String m_unit;
	private Number m_minBound;
	private Number m_maxBound;
	
	/**
	 * The Boolean is unboxed into m_optimizable, so it must not be null.
	 */
	public Param (String name, String description, Boolean optimizable, String type, String unit, Number minBound, Number maxBound) {
		this (name, description);
		m_optimizable = optimizable;
		m_type = type;
		m_unit = unit;
		m_minBound = minBound;
		m_maxBound = maxBound;
	}
	
	/**
	 * With only a name and a description, optimizable stays false while type, unit and bounds stay
	 * null, so the type checks would throw NullPointerException.
	 */
	public Param (String name, String description) {
		m_name = name;
		m_description = description;
	}
	
	public String getName () {
		return m_name;
	}
	
	public String getDescription () {
		return m_description;
	}
	
	public boolean canBeOptimized () {
		return m_optimizable;
	}
	
	public String getType () {
		return m_type;
	}

	/**
	 * Type checks ignore case, e.g. Real counts as a real type.
	 */
	public boolean isChararcterType () {
		return m_type.equalsIgnoreCase("character");
	}

	public boolean isIntegerType () {
		return m_type.equalsIgnoreCase("integer");
	}

	public boolean isRealType () {
		return m_type.equalsIgnoreCase("real");
	}

	
	public String getUnit () {
		return m_unit;
	}
	
	public Number getMinBound () {
		return m_minBound;
	}
	
	public Number getMaxBound () {
		return m_maxBound;
	}
	
	/**
	 * Returns only the name, which is what string displays of a parameter show.
	 */
	@Override
	public String toString () {
		return m_name;
	}
}
