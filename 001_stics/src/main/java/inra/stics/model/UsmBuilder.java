/*
 * Converts usm descriptions between three forms: an XML list unmarshalled with JAXB from the
 * inra.stics.model.xml package, a text file of alternating key and value lines read into a Usm,
 * and the same text layout written back from a Usm. The text reader and writer share key names and
 * the codesimul rule: number 0 becomes culture, any other number becomes feuille, and other text
 * is kept. A written file therefore reads back into the same fields, except numsol, which is
 * always written as 1 and ignored on reading. The instance methods only choose the target file
 * from SticsFiles and delegate to the static writer.
 */
package inra.stics.model;

import inra.stics.exception.TechnicalException;
import inra.stics.main.SticsFiles;
import inra.stics.model.xml.PlantData;
import inra.stics.model.xml.UsmData;
import inra.stics.model.xml.UsmDataList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class UsmBuilder
{

	/**
	 * get Usm list data from xml file
	 * 
	 * @param xmlFilePathName
	 * @return @throws
	 *         inra.stics.exception.TechnicalException
	 */
	public static List<UsmData> getUsmListFromXMLFile(String xmlFilePathName) throws TechnicalException
	{
		File xmlFile = new File(xmlFilePathName);
		JAXBContext jc;
		Unmarshaller u;
		JAXBElement root;

		try
		{
			// The context covers the JAXB classes of that package, and the unwrapped root must be
			// a UsmDataList, otherwise the cast in the return line throws ClassCastException.
			jc = JAXBContext.newInstance("inra.stics.model.xml");
			u = jc.createUnmarshaller();
			root = (JAXBElement) u.unmarshal(xmlFile);
		} catch (JAXBException e)
		{
			// A missing or malformed file surfaces here as a TechnicalException that carries the
			// path.
			throw new TechnicalException("Unable to parse " + xmlFilePathName, e);
		}

		return ((UsmDataList) root.getValue()).getUsm();
	}

	/**
	 * get Usm data from xml file
	 * 
	 * @param xmlFilePathName
	 * @param nameUsm
	 * @return @throws
	 *         inra.stics.exception.TechnicalException
	 */
	public static UsmData getUsmFromXMLFile(String xmlFilePathName, String nameUsm) throws TechnicalException
	{
		// The whole file is parsed on every call. The first usm whose nom matches exactly
		// (case-sensitive) is returned, or null when none matches, and nameUsm must not be null.
		List<UsmData> usmList = getUsmListFromXMLFile(xmlFilePathName);
		UsmData myUsm = null;
		for (UsmData usm : usmList)
		{
			if (nameUsm.equals(usm.getNom()))
			{
				myUsm = usm;
				break;
			}
		}
		// si on est la c'est qu'on n'a pas trouve l'usm dans le fichier de conf
		return myUsm;

	}

	/**
	 * read an usm from a text file made of key/value line pairs.
	 * 
	 * @return
	 * @throws IOException
	 */
	public static Usm getUsmFromTextFile(File usmFile) throws NumberFormatException, IOException
	{
		Usm usm = new Usm();
		UsmData usmDataInt = usm.getData();
		Usm.UsmMetadata usmMetaData = usm.getMetaData();
		BufferedReader in = null;
		FileReader fr = null;
		// Both plant slots are fetched up front, so the new Usm must already hold at least two
		// PlantData entries. The fplt2, ftec2 and flai2 values fill the second slot even when
		// nbplantes is 1.
		PlantData plante1 = usmDataInt.getPlante().get(0);
		PlantData plante2 = usmDataInt.getPlante().get(1);
		try
		{
			fr = new FileReader(usmFile);
			in = new BufferedReader(fr);
			// Lines are consumed in pairs: currentLine is the key and the following line is its
			// value, so a final key with no value line is dropped by the break below.
			String currentLine = in.readLine();

			String srcLine = "";
			while (currentLine != null)
			{
				srcLine = in.readLine();
				if (null == srcLine)
					break;
				// Keys are matched case-insensitively after trimming, while values keep their
				// case. An unknown key is skipped together with its value line.
				String key = currentLine.trim().toLowerCase();
				String value = srcLine.trim();
				if (key.equals(":codesimul"))
				{
					String temp = value;
					try
					{
						// For example, value 0 gives culture and 2 gives feuille, while a
						// non-numeric value such as culture fails to parse and is stored
						// unchanged.
						if (Integer.parseInt(value) == 0)
						{
							temp = "culture";
						} else
						{
							temp = "feuille";
						}
					} catch (NumberFormatException ne)
					{
					}
					usmDataInt.setCodesimul(temp);

				} else if (key.equals(":codeoptim"))
				{
					// Numeric keys are parsed strictly, so a non-integer value throws
					// NumberFormatException out of the method after the readers are closed.
					usmMetaData.setCodeOptim(Integer.parseInt(value));
				} else if (key.equals(":codesuite"))
				{
					usmMetaData.setCodeSuite(Integer.parseInt(value));
				} else if (key.equals(":nbplantes"))
				{
					usmDataInt.setNbplantes(Integer.parseInt(value));
				} else if (key.equals(":nom"))
				{
					usmDataInt.setNom(value);
				} else if (key.equals(":datedebut"))
				{
					usmDataInt.setDatedebut(Integer.parseInt(value));
				} else if (key.equals(":datefin"))
				{
					usmDataInt.setDatefin(Integer.parseInt(value));
				} else if (key.equals(":finit"))
				{

					usmDataInt.setFinit(value);
				} else if (key.equals(":numsol"))
				{
					// numsol is not read; it is always written as 1
				} else if (key.equals(":nomsol"))
				{

					usmDataInt.setNomsol(value);
				} else if (key.equals(":fstation"))
				{
					usmDataInt.setFstation(value);
				} else if (key.equals(":fclim1"))
				{
					usmDataInt.setFclim1(value);
				} else if (key.equals(":fclim2"))
				{
					usmDataInt.setFclim2(value);
				} else if (key.equals(":nbans"))
				{
					usmMetaData.setNbAns(Integer.parseInt(value));
				} else if (key.equals(":culturean"))
				{
					usmDataInt.setCulturean(Integer.parseInt(value));
				} else if (key.equals(":fplt1"))
				{
					plante1.setFplt(value);

				} else if (key.equals(":fplt2"))
				{
					plante2.setFplt(value);
				} else if (key.equals(":ftec1"))
				{
					plante1.setFtec(value);
				} else if (key.equals(":ftec2"))
				{
					plante2.setFtec(value);
				} else if (key.equals(":flai1"))
				{
					plante1.setFlai(value);
				} else if (key.equals(":flai2"))
				{
					plante2.setFlai(value);
				}

				// The next key is read only after the value line, which keeps the pairing; an
				// extra blank line would shift every later key and value by one.
				currentLine = in.readLine();

			}
		} finally
		{
			if (in != null) in.close();
			if (fr != null) fr.close();
		}
		return usm;
	}

	/**
	 * get the ROOT USM file
	 * 
	 * @return
	 */
	public File getFileName()
	{
		return SticsFiles._64.getUsmFile();
	}
	
	/**
	 * get the usm file used for optimization.
	 * 
	 * @return
	 * @param name
	 *           name of the usm
	 */
	public File getFileNameOpti(String name)
	{
		return SticsFiles._64.getUsmFileOpti(name);
	}

	/**
	 * write the usm into the ROOT USM file.
	 * 
	 * @param usm
	 * @throws IOException
	 */
	public void toTextFile(Usm usm) throws IOException
	{
		toTextFile(SticsFiles._64.getUsmFile(), usm);

	}
	
	/**
	 * write the usm into the optimization file named after the usm.
	 * 
	 * @param usm
	 * @throws IOException
	 */
	public void toTextFileOpti(Usm usm) throws IOException
	{
		// The target file is derived from the usm's nom, so nom must be set before writing.
		toTextFile(getFileNameOpti(usm.getData().getNom()), usm);
	}


	public static void toTextFile(File locFile, Usm usm) throws IOException
	{
		PrintWriter out = null;
		UsmData usmDataInt = usm.getData();
		Usm.UsmMetadata usmMetaData = usm.getMetaData();
		PlantData plante1 = null;
		PlantData plante2 = null;

		// With a single plant only the first slot is read and plante2 stays null. It is
		// dereferenced only under the same nbplantes > 1 test further down, and the usm must hold
		// at least one plant.
		if (usmDataInt.getNbplantes() > 1)
		{

			plante1 = usmDataInt.getPlante().get(0);
			plante2 = usmDataInt.getPlante().get(1);

		} else
		{

			plante1 = usmDataInt.getPlante().get(0);
		}

		try
		{
			out = new PrintWriter(new BufferedWriter(new FileWriter(locFile)));

			out.println(":codesimul");

			String temp = usmDataInt.getCodesimul();
			// Uses the same conversion as the reader: a numeric codesimul is written as culture or
			// feuille and text is written as is, so a reread stores the word form.
			try
			{
				if (Integer.parseInt(temp) == 0)
				{
					temp = "culture";
				} else
				{
					temp = "feuille";
				}
			} catch (NumberFormatException ne)
			{
			}
			out.println(temp);
			out.println(":codeoptim");
			out.println(usmMetaData.getCodeOptim());
			out.println(":codesuite");
			out.println(usmMetaData.getCodeSuite());
			out.println(":nbplantes");
			out.println(usmDataInt.getNbplantes());
			out.println(":nom");
			out.println(usmDataInt.getNom());
			out.println(":datedebut");
			out.println(usmDataInt.getDatedebut());
			out.println(":datefin");
			out.println(usmDataInt.getDatefin());
			out.println(":finit");
			out.println(usmDataInt.getFinit());
			// The value is 1 whatever the usm holds, and the reader skips this key.
			out.println(":numsol");
			out.println(1);
			out.println(":nomsol");
			out.println(usmDataInt.getNomsol());
			out.println(":fstation");
			out.println(usmDataInt.getFstation());
			out.println(":fclim1");
			out.println(usmDataInt.getFclim1());
			out.println(":fclim2");
			out.println(usmDataInt.getFclim2());
			out.println(":nbans");
			out.println(usmMetaData.getNbAns());
			out.println(":culturean");
			out.println(usmDataInt.getCulturean());
			out.println(":fplt1");
			out.println(plante1.getFplt());
			out.println(":ftec1");
			out.println(plante1.getFtec());
			out.println(":flai1");
			out.println(plante1.getFlai());

			// The second plant block is written last and only for two or more plants, which
			// matches plante2 being null otherwise.
			if (usmDataInt.getNbplantes() > 1)

			{

				out.println(":fplt2");

				out.println(plante2.getFplt());
				out.println(":ftec2");
				out.println(plante2.getFtec());
				out.println(":flai2");
				out.println(plante2.getFlai());
			}

		} finally
		{
			// Closing the PrintWriter also closes the wrapped writers. PrintWriter does not throw
			// on write errors, so the IOException can only come from opening the FileWriter.
			if (out != null)
			{
				out.flush();
				out.close();
			}
		}
	}
}
