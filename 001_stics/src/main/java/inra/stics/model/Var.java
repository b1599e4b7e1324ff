/*
 * Holds an output variable's name, description and unit, with equality based on the name alone.
 */
package inra.stics.model;

import inra.stics.exception.SticsException;
import inra.stics.log.SticsLog;

import java.io.UnsupportedEncodingException;

/**
 * an output variable: name, description and unit.
 */
public class Var
{
	private String m_name;
	private String m_description;
	private String m_unit;

	/**
	 * creation of a variable object.
	 */
	public Var(String name, String description, String unite)
	{
		m_name = name;
		try
		{
			// Re-reads the description's bytes, taken in the platform default charset, as
			// ISO-8859-1; on failure the error is logged and the description stays null.
			m_description = new String(description.getBytes(), "ISO-8859-1");
		} catch (UnsupportedEncodingException e)
		{
			SticsLog.error(new SticsException("Pb d'encodage", e));
		}
		m_unit = unite;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getUnit()
	{
		return m_unit;
	}

	public String toString()
	{
		return m_name;
	}

	/**
	 * compare the name of 2 variables
	 */
	public boolean equals(Object o)
	{
		try
		{
			// A null or non-Var argument throws inside the try, which yields false.
			return ((Var) o).getName().equals(getName());
		} catch (Exception e)
		{
			return false;
		}

	}

}
