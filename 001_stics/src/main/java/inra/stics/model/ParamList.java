/*
 * Keeps an ordered list of parameter descriptions read from a semicolon-separated file, together
 * with a map that finds each one by a normalized name. Each load clears both and refills them
 * together, so the list and the map describe the same rows. When a name repeats, the list keeps
 * every row and the map keeps the last one. Bounds are converted to numbers according to the row's
 * type column.
 */
package inra.stics.model;

import inra.stics.exception.ConvertException;
import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.SticsFiles;
import inra.stics.tools.csv.CsvTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamList  extends ArrayList<Param> {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by normalizeParamName, so lookups ignore case, surrounding spaces and a trailing index
	 * such as (3).
	 */
	private HashMap<String, Param> m_cache;

	File paramFile = SticsFiles._70.getInputParamFile();

	public void loadInputCSVfile() throws ConvertException
	{
		File inputFile=  SticsFiles._70.getInputParamFile();

		try {
			loadFromCSV(inputFile);
		} catch (IOException e) {
			// An IOException, including one raised for a malformed row, becomes a ConvertException
			// with a localized message naming the file path.
			throw new ConvertException(I18n.get("convert.file.ioError", inputFile.getAbsolutePath(),e.getMessage()),e);
		}
	}

	public ParamList (File csvFile) {
		this();
		try {
			loadFromCSV(csvFile);
		} catch (IOException e) {
			// On failure the error is logged and the list is left empty rather than half-filled.
			SticsLog.error(new TechnicalException(e));
			clear();
			m_cache.clear();
		}
	}

	public ParamList () {
		// Both start with room for 200 entries and still grow if the file holds more.
		super(200);
		m_cache = new HashMap<String, Param>(200);
	}

	public void loadFromCSV (File csvFile) throws IOException {
		BufferedReader source = null;
		try {
			source = new BufferedReader(new FileReader(csvFile));
			Param param;
			String line;
			String name;
			String description;
			String unit;
			String type;
			String minBound;
			String maxBound;
			Boolean optimizable;

			clear();
			m_cache.clear();
			while ((line = source.readLine()) != null) {
				// Column order on each line: name, description, unit, category, an unused column,
				// type, min bound, max bound, optimizable flag; a line with no token is skipped.
				CsvTokenizer st = new CsvTokenizer(line, ";");

				if (st.hasMoreTokens()) {
					name = st.nextToken().trim();
					description = st.nextToken().trim();
					unit = st.nextToken().trim();
					// skip the category and the unused column
					st.nextElement();
					st.nextElement();
					type = st.nextToken().trim();
					minBound = st.nextToken().trim();
					maxBound = st.nextToken().trim();
					// Only the exact text 1 marks a parameter as optimizable.
					optimizable = st.nextToken().trim().equals("1");

					Number minValue = valueOfNumber(type, minBound);
					Number maxValue = valueOfNumber(type, maxBound);
					param = new Param(name, description, optimizable, type, unit, minValue, maxValue);
					add(param);
					m_cache.put(normalizeParamName(name), param);
				}
			}
		} catch (NoSuchElementException e) {
			// A row with too few columns ends the load with this IOException, and rows read before
			// it stay loaded.
			throw new IOException (e);
		} finally {
			if (source != null) {
				source.close();
			}
		}
	}

	public void loadFromCSV (File csvFile, boolean checkCategory) throws IOException {
		BufferedReader source = null;
		try {
			source = new BufferedReader(new FileReader(csvFile));

			Param param;
			String line;
			String name;
			String description;
			String unit;
			String category;
			String type;
			String minBound;
			String maxBound;
			Boolean optimizable;

			clear();
			m_cache.clear();
			while ((line = source.readLine()) != null) {
				CsvTokenizer st = new CsvTokenizer(line, ";");

				if (st.hasMoreTokens()) {
					name = st.nextToken().trim();
					description = st.nextToken().trim();
					unit = st.nextToken().trim();
					// The category is not trimmed, so only a cell reading exactly PARSOL
					// qualifies.
					category = st.nextElement(); 
					st.nextElement(); // unused column
					type = st.nextToken().trim();
					minBound = st.nextToken().trim();
					maxBound = st.nextToken().trim();
					optimizable = st.nextToken().trim().equals("1");

					Number minValue = valueOfNumber(type, minBound);
					Number maxValue = valueOfNumber(type, maxBound);						
					param = new Param(name, description, optimizable, type, unit, minValue,maxValue);
					
					// Keeps only optimizable parameters, and with checkCategory also requires the
					// PARSOL category; other rows are parsed but dropped.
					if(checkCategory && category.equals("PARSOL") && param.canBeOptimized()) {
						add(param);
						m_cache.put(normalizeParamName(name), param);
					}
					else {
						if(!checkCategory && param.canBeOptimized()) {
							add(param);
							m_cache.put(normalizeParamName(name), param);
						}
					}					
				}
			}
		} catch (NoSuchElementException e) {
			throw new IOException (e);
		} finally {
			if (source != null) {
				source.close();
			}
		}
	}

	/**
	 * Empty text gives null, meaning no bound. real gives a Float; integer, character and any
	 * other type give the float truncated to an Integer, e.g. 2.7 gives 2. Text that is not a
	 * number throws NumberFormatException, which the load methods let through.
	 */
	public Number valueOfNumber (String type, String text) {
		if (text.isEmpty()) {
			return null;
		}

		if (type.equals("real")) {
			return Float.valueOf(text);
		}
		if (type.equals("integer") || type.equals("character")) {
			return Float.valueOf(text).intValue();
		} 
		try {
			return Float.valueOf(text).intValue();
		} catch (NumberFormatException e) {
			return Float.valueOf(text);
		}

	}

	private String normalizeParamName (String param) {
		if (param == null) {
			return null;
		}
		// e.g. " HCCF(2) " becomes hccf; a name without a trailing index in parentheses is only
		// trimmed and lower-cased.
		String ret = param.trim().toLowerCase();
		// On supprime les éventuels indices après le nom du paramètre.
		Matcher m = Pattern.compile("^(.*)(\\(\\d+\\))$").matcher(ret);
		if (m.matches()) {
			ret = m.group(1);
		}
		return ret;
	}

	public Param getParam(String param) {
		// The query is normalized the same way, so getParam("Hccf(1)") finds hccf; returns null
		// when no row has that name.
		return m_cache.get(normalizeParamName(param));
	}

}
