/*
 * Converts a delimited text file of daily weather readings into space-separated output files, one
 * per year, named after the station and the year and placed in the Settings directory. start skips
 * the header lines, then passes each non-blank line to processLine. processLine maps configured
 * 1-based columns to variables, converts and bounds-checks the seven measured ones through climate
 * model classes, derives Julian day or month and day when only one side is given, and marks absent
 * values with -999.9. Each row is optionally filtered by a date window and appended to the current
 * year's file by writeFile. The input file and separator must be set before start runs.
 */
package inra.stics.process;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.model.climat.Evapotranspiration;
import inra.stics.model.climat.Pluie;
import inra.stics.model.climat.PressiondeVapeur;
import inra.stics.model.climat.RayonnementGlobal;
import inra.stics.model.climat.Temperature;
import inra.stics.model.climat.VariableClimatique;
import inra.stics.model.climat.Vent;
import inra.stics.tools.FileUtilities;
import inra.stics.ui.dialog.FormatClimaticFileView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class FormatClimaticFile extends AbstractProcess {

	public final static String JULIANDAY = "climatic.day.year";
	public final static String VAPOUR_PRESSURE = "climatic.vapour";
	public final static String RAINFALL = "climatic.rain";
	public final static String WIND = "climatic.wind";
	public final static String PET = "climatic.etp";
	public final static String GR = "climatic.rg";
	public final static String TX = "climatic.tx";
	public final static String TN = "climatic.tn";
	public final static String CO2 = "climatic.co2";
	public final static String DAY_IN_MONTH = "climatic.day.month";
	public final static String MONTH = "climatic.month";
	public final static String YEAR = "climatic.year";

	/**
	 * Order matters to processLine: year, month and day come before JULIANDAY so getJulianDay can
	 * read them from the row being built, and TN and TX come before VAPOUR_PRESSURE so both
	 * converted temperatures exist when it is reached.
	 */
	public final static String VARIABLES[] = {YEAR, MONTH, DAY_IN_MONTH, JULIANDAY, TN, TX, GR, PET, RAINFALL, WIND, VAPOUR_PRESSURE, CO2};
	/**
	 * These two lists fix the output column order after the station name; the first is written
	 * with no decimals, the second with one, and CO2 is written last on its own.
	 */
	public final static String VARIABLES_ZERO_DIGIT_FORMAT[] = {YEAR, MONTH, DAY_IN_MONTH, JULIANDAY};
	public final static String VARIABLES_ONE_DIGIT_FORMAT[] = {TN, TX, GR, PET, RAINFALL, WIND, VAPOUR_PRESSURE};
	public final static Integer DEFAULT_CO2_VALUE = Integer.valueOf(330);
	
	/**
	 * Given to any variable with no configured column, and written verbatim to output instead of
	 * being reformatted.
	 */
	public final static String DEFAULT_MISSING_VALUE = "-999.9";
	public final static String ESPACE = " ";
	public final static String DATE_FORMAT = "yyyyMMdd";
	

	/**
	 * Maps a variable key to its 1-based column in the input line; a key with no entry, or a
	 * column past the end of the line, counts as absent.
	 */
	private HashMap<String, Integer> positionByVariable;
	
	private HashMap<String, String> unitByVariable;
	
	private boolean useCo2Value;
	
	

	private Date startDate;
	
	private Date endDate;

	private String separator;
	
	private String stationName;
	
	private int nbHeadLines;
	

	
	
	private File fileRead;
	
	private boolean isPartial;

	/**
	 * Cached line count; -1 means not counted yet, and it stays -1 while no input file is set.
	 */
	private int total = -1;

	/**
	 * When useCo2Value is set this text overrides any CO2 column; if it is null the constant 330
	 * is written instead.
	 */
	private String co2Value;

	/**
	 * Keys present here are parsed as floats, converted and range-checked; every other variable is
	 * copied as raw text. Only the keys matter, since lookups use containsKey.
	 */
	private HashMap<String, Boolean> variableToConvert;
	public FormatClimaticFile () {
		super ();
		this.variableToConvert = new HashMap<String, Boolean>();
		this.positionByVariable = new HashMap<String, Integer>();
		this.unitByVariable = new HashMap<String, String>();
		
		this.variableToConvert.put(TN, Boolean.TRUE);
		this.variableToConvert.put(TX, Boolean.TRUE);
		this.variableToConvert.put(GR, Boolean.TRUE);
		this.variableToConvert.put(PET, Boolean.TRUE);
		this.variableToConvert.put(RAINFALL, Boolean.TRUE);
		this.variableToConvert.put(WIND, Boolean.TRUE);
		this.variableToConvert.put(VAPOUR_PRESSURE, Boolean.TRUE);
	}

	public HashMap<String, String> getUnitByVariable() {
		return unitByVariable;
	}

	public void setUnitByVariable(HashMap<String, String> unitByVariable) {
		this.unitByVariable = unitByVariable;
	}

	public boolean isUseCo2Value() {
		return useCo2Value;
	}

	public void setUseCo2Value(boolean useCo2Value) {
		this.useCo2Value = useCo2Value;
	}



	/**
	 * Counts once and caches: the result is one more than FileUtilities.count reports, and serves
	 * both the start message and the final progress value.
	 */
	public int getTotalLines () throws TechnicalException {
		if (fileRead != null) {
			if (total != -1) {
				return total;
			}
			try {
				total = FileUtilities.count(fileRead.getAbsolutePath()) + 1;
			} catch (IOException e) {
				throw new TechnicalException("Unable to open file " + fileRead.getAbsolutePath(), e);
			}
		}
		return total;
	}

	public HashMap<String, Integer> getPositionByVariable() {
		return positionByVariable;
	}

	public void setPositionByVariable(
			HashMap<String, Integer> indiceVariables) {
		this.positionByVariable = indiceVariables;
	}


	/**
	 * Splitting on a single space yields empty pieces for runs of spaces; dropping blank pieces
	 * collapses those runs, so "1998   2  1" gives three fields. Tabs are not split on.
	 */
	public String[] splitUsingSpaces(final String ligne) {
		String[] array = ligne.split(ESPACE);
		ArrayList<String> liste = new ArrayList<String>();
		for (String s : array) {
			if(!"".equals(s.trim())) {
				liste.add(s);
			}
		}
		return liste.toArray(new String[liste.size()]);
	}

	/**
	 * Any other separator is used as a String.split regular expression. A line that does not split
	 * at all under the chosen separator is refused.
	 */
	public String[] lineToArray(final String line) throws FunctionalException {
		if(ESPACE.equals(separator)) {
			final String[] fields = splitUsingSpaces(line);
			if(fields == null || fields.length == 1) {
				throw new FunctionalException( I18n.get("clim.warning.msg6"));
			}
			return fields;
		}
		
		String[] fields = line.split(separator);
		
		if(fields == null || fields.length == 1) {
			throw new FunctionalException( I18n.get("clim.warning.msg6"));
		}
		return fields;
	}

	/**
	 * numLigne is the physical line number and is used only in error messages. A measured value
	 * outside its model bounds stops the whole run with a FunctionalException rather than being
	 * replaced.
	 */
	public HashMap<String,String> processLine(String line, int numLigne) throws FunctionalException {
		String value = null;
		Temperature tempMin = null;
		Temperature tempMax = null;
		HashMap<String, String> ligneResult = new HashMap<String, String>();
		String[] ligneLu = lineToArray(line);
		for(String variable : VARIABLES){
			SticsLog.debug(variable );
			Integer columnNumber = positionByVariable.get(variable);
			// Columns are 1-based: column 3 reads ligneLu[2].
			if(columnNumber != null && columnNumber <= ligneLu.length){
				value = ligneLu[columnNumber - 1];
				if(value != null ){
					value = value.trim();
				}
				if(variableToConvert.containsKey(variable)) {
					VariableClimatique var = createVariable(variable, value);
					// Separate converted temperature copies are kept for the vapour pressure step;
					// var itself is still converted at the common step below.
					if(TN.equals(variable)) {
						tempMin = new Temperature(var.getSelectedUnit());
						tempMin.setValue(var.getValue());
						tempMin.convert();
					} else if(TX.equals(variable)) {
						tempMax = new Temperature(var.getSelectedUnit());
						tempMax.setValue(var.getValue());
						tempMax.convert();
					} else if(VAPOUR_PRESSURE.equals(variable)) {
						PressiondeVapeur pressionVapeur = (PressiondeVapeur)var;
						// Throws whenever a vapour pressure column is mapped but either
						// temperature column is not.
						if(tempMin == null || tempMax == null) {
							throw new FunctionalException("Vapor pressure cannot be computed (minimum or maximum temperature is missing).");
						} else {
							pressionVapeur.setTn(tempMin);
							pressionVapeur.setTx(tempMax);
						}
					}
					var.convert();
					if(var.checkValue()) {
						ligneResult.put(variable, String.valueOf( var.getValue()));
					} else {
						throw new FunctionalException(I18n.get("clim.warning.msg5", var, Integer.valueOf(numLigne), columnNumber, line, Float.valueOf( var.getMinBound() ),  Float.valueOf( var.getMaxBound() ), var.getSticsDefaultUnit(), Float.valueOf( var.getValue())));
					}
				} else {
					ligneResult.put(variable, value);
				}
			} else if(JULIANDAY.equals(variable)) {
				value = String.valueOf( getJulianDay(ligneResult, numLigne) );
				ligneResult.put(variable, value);
			} else if(CO2.equals(variable)) {
				value = String.valueOf(DEFAULT_CO2_VALUE);
				ligneResult.put(variable, value);
			} else {
				ligneResult.put(variable, DEFAULT_MISSING_VALUE);
			}
		}
		// When only year and Julian day are known, month and day are filled back from them, e.g.
		// 1998 and 32 give month 2, day 1; Calendar months start at 0, hence the +1.
		if((DEFAULT_MISSING_VALUE.equals( ligneResult.get(DAY_IN_MONTH))) && (DEFAULT_MISSING_VALUE.equals( ligneResult.get(MONTH)))
				&& ((!DEFAULT_MISSING_VALUE.equals( ligneResult.get(JULIANDAY))) && (!DEFAULT_MISSING_VALUE.equals( ligneResult.get(YEAR)))))
		{
			Calendar c = julianDayToDate(Integer.parseInt( ligneResult.get(YEAR) ), Integer.parseInt( ligneResult.get(JULIANDAY) ));
			ligneResult.put(MONTH, String.valueOf( c.get(Calendar.MONTH) + 1));
			ligneResult.put(DAY_IN_MONTH,  String.valueOf( c.get(Calendar.DAY_OF_MONTH)));
		}
		return ligneResult;
	}

	@Override
	public void start() throws TechnicalException, FunctionalException {
		File currentFile = null;
		FileReader fr = null;
		BufferedReader br = null;
		int lineNumber = 0;
		String currentYear = null;
		String line;
		String year;
		try {
			fr = new FileReader(fileRead);
			br = new BufferedReader(fr);

			getState().addMessage("Generated files can be found under : \n" + Settings.getDirectory());
			getState().addMessage("Lines to process : " + getTotalLines());
			getState().addMessage("Head lines : " + nbHeadLines);
			updateStatus();

			for(int i=0;i<nbHeadLines;i++) {
				lineNumber++;
				br.readLine();
			}

			HashMap<String, String> ligneResult;

			while((line = br.readLine()) != null) {
				lineNumber++;
				if(!"".equals(line.trim())) { 
					ligneResult = processLine(line, lineNumber);
					year = ligneResult.get(YEAR);
					// Consecutive rows of one year share a file; each change of year goes through
					// createNewFile, which deletes any file already holding that name.
					if(currentYear == null || !year.equals(currentYear)) {
						currentYear = year;
						currentFile = createNewFile(year);
					}
					writeLineIfNotIgnored(currentFile, ligneResult, lineNumber);		
				}
				getState().setProgress(lineNumber);
				if (lineNumber % 4 == 0) {
					updateStatus();
				}
			}
			// Reached only when every line was processed; a FunctionalException from processLine
			// leaves openFiles false.
			this.getState().setOpenFiles(true).addMessage(I18n.get("clim.warning.msg4"));
			updateStatus();
		} catch (FileNotFoundException e) {
			throw new TechnicalException(I18n.get("clim.erreur.fileNotFound"), e);
		} catch (IOException e) {
			throw new TechnicalException("Unable to read input file.", e);
		} finally {
			// Runs on success and on failure, so progress always ends at the total line count.
			getState().setProgress(getTotalLines());
			try {
				if (fr != null ) fr.close();
				if (br != null) br.close();
			} catch (IOException e) {
				throw new TechnicalException("Unable to read input file.", e);
			}
		}
	}

	/**
	 * The non-lenient calendar makes an impossible date such as month 2, day 30 throw
	 * IllegalArgumentException at getTime. Only year, month and day are set, so the time of day is
	 * that of the call. In partial mode both window ends are exclusive.
	 */
	private void writeLineIfNotIgnored(File currentFile,
			HashMap<String, String> ligneResult, int numLigne) throws IOException {
		Calendar c = Calendar.getInstance();
		c.setLenient(false);
		int month = Integer.parseInt(ligneResult.get(MONTH));
		int day = Integer.parseInt(ligneResult.get(DAY_IN_MONTH));
		c.set(Integer.parseInt(ligneResult.get(YEAR)), month-1, day);
		if (isPartial) {
			if (c.getTime().before(endDate) && c.getTime().after(startDate)) {
				writeFile(currentFile, ligneResult);
			} else {
				SticsLog.debug("Ligne ignor\u00e9e : " + numLigne + ", date : " + c.getTime() + "start : " + startDate.toString() + ", end : " + endDate.toString());
			}
		} else {
			writeFile(currentFile, ligneResult);
		}
	}

	private File createNewFile(String year) throws IOException {
		File file = new File(Settings.getDirectory(), stationName + "." + year);
		if(file.exists()) {
			file.delete();
			getState().addMessage("The file already exists, overwriting file : " + file.getName());
		} else {
			getState().addMessage("Creating file : " + file.getName());
		}
		file.createNewFile();
		// Only the first file created while the result list is empty is recorded.
		if(getState().getResultFiles().size() == 0) {
			this.getState().getResultFiles().add(file);
		}
		return file;
	}

	/**
	 * Called only for the seven keys in variableToConvert, each matching a branch here. A cell
	 * that is not a float throws NumberFormatException.
	 */
	private VariableClimatique createVariable(String variable, String value) {
		
		
		VariableClimatique var = null;
		if(TN.equals(variable) || TX.equals(variable)) {
			var = new Temperature(unitByVariable.get(variable));
		} else if(GR.equals(variable)) {
			var = new RayonnementGlobal(unitByVariable.get(variable));
		} else if(PET.equals(variable)) {
			var = new Evapotranspiration(unitByVariable.get(variable));
		} else if(RAINFALL.equals(variable)) {
			var = new Pluie(unitByVariable.get(variable));
		} else if(WIND.equals(variable)) {
			var = new Vent(unitByVariable.get(variable));
		} else if(VAPOUR_PRESSURE.equals(variable)) {
			var = new PressiondeVapeur(unitByVariable.get(variable));			
		}
		var.setValue(Float.parseFloat(value));
		return var;		
	}

	/**
	 * DAY_OF_YEAR is set last on a calendar holding the current date, so it wins over the current
	 * month and day when fields resolve; e.g. (1998, 32) gives 1 February 1998.
	 */
	public Calendar julianDayToDate (int annee, int jourJulien) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.DAY_OF_YEAR, jourJulien);
		c.set(Calendar.YEAR, annee);
		return c;
	}


	/**
	 * Prints the calendar's Gregorian cutover date and opens the conversion dialog with null
	 * arguments.
	 */
	public static void main(String[] args) {
		int annee = 1998;
		int jourJulien = 5;
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.DAY_OF_YEAR, jourJulien);
		c.set(Calendar.YEAR, annee);

		System.out.println(c.getGregorianChange());

		Calendar.getInstance();
		FormatClimaticFileView cvalid = new FormatClimaticFileView(null, null);
		cvalid.setVisible(true);
	}


	/**
	 * Rebuilds the date as yyyyMMdd with two-digit month and day, e.g. 1998, 2, 1 becomes
	 * "19980201", and parses it strictly so an impossible date is reported with its line number
	 * instead of rolling over.
	 */
	public int getJulianDay(final HashMap<String, String> map, int numLigne) throws FunctionalException {
		Date actualDate = null;
		String d = "",m = "";

		int jourEnCoursMois = Integer.parseInt( map.get(DAY_IN_MONTH));
		int moisEnCours = Integer.parseInt( map.get(MONTH));
		int anneeEnCours = Integer.parseInt( map.get(YEAR));
		
		DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		
		decimalFormat.applyPattern("00");
		d = decimalFormat.format(jourEnCoursMois);
		m = decimalFormat.format(moisEnCours);
		String a = String.valueOf(anneeEnCours);

		String dateEnCours = a+m+d;

		SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
		sdf.setLenient(false);
		try {
			actualDate = sdf.parse(dateEnCours);
		} catch (ParseException e) {
			throw new FunctionalException("Unable to convert date, check date column and format at line " + numLigne + ".", e);
		}

		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(actualDate);

		return gc.get(Calendar.DAY_OF_YEAR);
	}

	public static Date stringToDate( String Datestring, String pattern ) throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat( pattern );
		return sdf.parse(Datestring);
	}

	/**
	 * The missing marker bypasses the format and keeps its own text; any other value is parsed as
	 * a float, e.g. "12.34" with the one-decimal format becomes "12.3".
	 */
	public void appendVariable(StringBuffer sb , String value, NumberFormat numberFormat ) {
		if(DEFAULT_MISSING_VALUE.equals(value)) {
			sb.append(value + ESPACE);	
		} else  {
			sb.append(numberFormat.format(Float.parseFloat(value)) + ESPACE);
		}
	}

	/**
	 * Each row becomes one line: station, the zero-decimal columns, the one-decimal columns, then
	 * CO2, each followed by a space and ended with CR LF. The file is opened in append mode for
	 * every row, so rows pile up in the file createNewFile prepared.
	 */
	private void writeFile(File file, HashMap<String, String> ligneResult) throws IOException {
		StringBuffer chainePourEcriture = new StringBuffer();


		DecimalFormat zero_digit_format = new DecimalFormat("0");
		// Locale.US keeps the decimal separator a dot whatever the default locale.
		DecimalFormat one_digit_format = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		one_digit_format.applyPattern("0.0");

		chainePourEcriture.append(stationName + ESPACE);		

		for(String variable : VARIABLES_ZERO_DIGIT_FORMAT) {
			appendVariable(chainePourEcriture, ligneResult.get(variable), zero_digit_format);
		}
		for(String variable : VARIABLES_ONE_DIGIT_FORMAT) {
			appendVariable(chainePourEcriture, ligneResult.get(variable), one_digit_format);
		}
		
		// A given CO2 value wins over the row; otherwise the row's CO2 is used, which is 330 when
		// no column was mapped. 330 is written as 330.0.
		if(useCo2Value) {
			if(co2Value == null) {
				chainePourEcriture.append(one_digit_format.format(DEFAULT_CO2_VALUE) + ESPACE);
			} else {
				chainePourEcriture.append(one_digit_format.format(Float.parseFloat(co2Value)) + ESPACE);
			}
		} else {
			chainePourEcriture.append(one_digit_format.format(Float.parseFloat(ligneResult.get(CO2)))+ ESPACE);
			
		}
		
		FileWriter fw = new FileWriter(file, true);
		fw.write(chainePourEcriture.toString());
		fw.write("\r\n");
		fw.close();
	}

	@Override
	public String getProcessName() {
		return I18n.get("clim.titre");
	}


	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getSeparateur() {
		return separator;
	}

	public void setSeparateur(String separator) {
		this.separator = separator;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getNbLigneEntete() {
		return nbHeadLines;
	}

	public void setNbLigneEntete(int nbLigneEntete) {
		this.nbHeadLines = nbLigneEntete;
	}

	public File getFileRead() {
		return fileRead;
	}

	public void setFileRead(File fichierLu) {
		this.fileRead = fichierLu;
	}

	public boolean isPartial() {
		return isPartial;
	}

	public void setPartial(boolean isPartial) {
		this.isPartial = isPartial;
	}

	public void setCo2Value(String co2Value) {
		this.co2Value = co2Value;
	}

}
