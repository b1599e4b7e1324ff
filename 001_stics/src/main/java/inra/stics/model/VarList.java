package inra.stics.model;

import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.tools.csv.CsvTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.swing.DefaultListModel;

public class VarList extends ArrayList<Var>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The directory is taken once, when the list is constructed. Later changes to the setting do
	 * not affect this list.
	 */
	final File workingDir = Settings.getDirectory();
	/** variables by lower-case name */
	private HashMap<String, Var> m_cache = new HashMap<String, Var>(200);

	public VarList()
	{
		super(200);
	}

	/**
	 * initialize the list of available variables by reading the list in the CSV file. the format of
	 * each line is: NAME;DESCRIPTION;UNIT
	 * @param csvFile
	 * @throws IOException
	 */
	public void loadFromCSV(File csvFile) throws IOException
	{
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(csvFile));
			String currentLine;
			CsvTokenizer tks;
			Var v;
			String name;
			clear();
			m_cache.clear();
			while ((currentLine = in.readLine()) != null)
			{
				tks = new CsvTokenizer(currentLine, ";");
				// Blank lines are skipped. A line with fewer than three fields throws, and the
				// error is logged, not rethrown. Entries read before that line stay in the list.
				if (!tks.hasMoreTokens()) continue;
				name = tks.nextToken().trim();
				v = new Var(name, tks.nextToken().trim(), tks.nextToken().trim());
				add(v);
				m_cache.put(name.toLowerCase(), v);
			}
			SticsLog.debug("Data  :" + m_cache);
		} catch (Exception e)
		{
			SticsLog.error(new TechnicalException("An error occurs csv file reading " + csvFile.getAbsolutePath(), e));
		} finally
		{
			if (in != null) in.close();
		}
	}

	/**
	 * load only the variables of the CSV file that have at least one value other than -999.99 in
	 * the given file of the working directory
	 * @param csvFile
	 * @param usmName
	 * @throws IOException
	 */
	public void loadFromCSV(File csvFile, String usmName) throws IOException
	{
		BufferedReader in = null;
		BufferedReader r = null;
		String currentLine = null;
		clear();
		m_cache.clear();
		try
		{
			// find the used var in usm file.
			r = new BufferedReader(new FileReader(new File(workingDir, usmName)));
			String line = null;
			String name;
			LinkedList<String> columnNames = new LinkedList<String>();
			LinkedList<Integer> nbused = new LinkedList<Integer>();
			line = r.readLine();
			CsvTokenizer st = new CsvTokenizer(line, ";");
			while (st.hasMoreTokens())
			{
				name = st.nextToken().trim();
				columnNames.add(name);
				nbused.add(0);
			}
			while ((line = r.readLine()) != null)
			{
				st = new CsvTokenizer(line, ";");

				int index = 0;
				while (index < columnNames.size())
				{
					// A row with fewer columns than the header throws NoSuchElementException,
					// which is rethrown as an IOException.
					name = st.nextToken().trim();
					if (!name.equals("-999.99")) nbused.set(index, nbused.get(index) + 1);
					index++;
				}
			}
			Var v = null;
			

			// The CSV file is read again for each used column, so the result follows the header
			// order. A name listed twice in the CSV is added twice.
			for (int i = 0; i < columnNames.size(); i++)
			{
				if (nbused.get(i) > 0)
				{
					in = new BufferedReader(new FileReader(csvFile));
					while ((currentLine = in.readLine()) != null)
					{
						st = new CsvTokenizer(currentLine, ";");
						name = st.nextToken().trim();

						if (columnNames.get(i).equals(name))
						{
							v = new Var(name, st.nextToken().trim(), st.nextToken().trim());
							add(v);
							m_cache.put(name.toLowerCase(), v);
						}
					}
					in.close();
				}
			}
			
			r.close();

		} catch (NoSuchElementException e)
		{
			throw new IOException(e);
		} finally
		{
			if (in != null) in.close();
			if (r != null) r.close();
		}

	}

	/**
	 * load the used variables of several files; variables missing from some of them get their
	 * name and unit suffixed with three spaces
	 * @param csvFile
	 * @param usmFiles
	 * @throws IOException
	 */
	public void loadFromCSV(File csvFile, DefaultListModel usmFiles) throws IOException
	{
		clear();
		m_cache.clear();
		try
		{
			if (usmFiles != null && usmFiles.size() != 0)
			{
				VarList fileVars = new VarList();
				fileVars.loadFromCSV(csvFile, (String) usmFiles.get(0));
				for (int i = 0; i < fileVars.size(); i++)
				{
					add(fileVars.get(i));
					m_cache.put(fileVars.get(i).getName().toLowerCase(), fileVars.get(i));
				}
			}
			if (usmFiles != null && usmFiles.size() > 1)
			{
				for (int i = 1; i < usmFiles.size(); i++)
				{
					VarList fileVars = new VarList();
					fileVars.loadFromCSV(csvFile, (String) usmFiles.get(i));
					for (int j = 0; j < fileVars.size(); j++)
					{
					
						Var v = fileVars.get(j);
						// getVar trims its argument, so a name that already carries the suffix is
						// still found and is not added again.
						if (getVar(v.getName()) == null)
						{
							// Three trailing spaces mark a variable that some of the files lack.
							// The cache entry keeps the variable without the suffix.
							add(new Var(v.getName() + "   ", v.getDescription(), v.getUnit() + "   "));
							m_cache.put(v.getName().toLowerCase(), v);
						}
						for (int k = 0; k < size(); k++)
						{
							// Names that already carry the suffix are skipped, so a name gets at
							// most three spaces. The renamed entry moves to the end of the list.
							if (!get(k).getName().endsWith("   ") && fileVars.getVar(get(k).getName().trim()) == null)
							{
								Var nv = new Var(get(k).getName() + "   ", get(k).getDescription(), get(k).getUnit() + "   ");
								remove(k);
								add(nv);
							}

						}
					}

				}
			}

		} catch (Exception e)
		{
			// Errors are only printed. The list keeps whatever was built before the failure.
			e.printStackTrace();
		}
	}


	/**
	 * get an element by its name
	 * @param var the name of the variable
	 * @return the variable, or null if unknown
	 */
	public Var getVar(String var)
	{
		// The lookup ignores case and surrounding spaces, so "LAI " finds "lai". A null name
		// throws.
		return m_cache.get(var.trim().toLowerCase());
	}
}
