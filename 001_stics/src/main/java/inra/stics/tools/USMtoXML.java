/*
 * Converts an old USM table, either a usms file with one crop per row or a usma file with two
 * plants per row, into usm elements appended to usms.xml in a target directory, plus one _ini.xml
 * initial-state file per row. The constructor does all the work: it picks the routine from the old
 * file's name. That routine rewrites usms.xml without its closing </usms> line, appends one usm
 * element per row and then puts the closing tag back. Helpers derive the climate, station, soil,
 * plant, technical and lai names. The climate and soil helpers load a table from disk on first use
 * and cache it in a field for later rows.
 */
package inra.stics.tools;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Old stics usm table (usm.usms) must be converted to xml files in new stics
 * format, to allow the use of new stics software with transfer files
 */
public class USMtoXML {

	private static final long serialVersionUID = 1L;
	/**
	 * The old table being converted; param.sol is looked up in its parent directory.
	 */
	private File m_oldUsm;
	/**
	 * The target directory that holds usms.xml and receives the _ini.xml files; technical files
	 * are also looked up here.
	 */
	private File dir;
	/**
	 * Both conversion routines set this to dir/usms.xml before reading it.
	 */
	private File ficCurrent;
	
	/**
	 * Cache from the lowercased old climate name to the new name; it stays null until the first
	 * climateFileName call.
	 */
	private HashMap<String, String> m_climateFileNameMap;
	
	/**
	 * Cache from soil id to the soil name read from param.sol.
	 */
	private HashMap<Integer, String> m_soilMap;

	/**
	 * Constructor
	 * @param m_oldUsm old usm text file (usm or usma)
	 */
	public USMtoXML(File m_oldUsm) {
		// Targets the directory returned by Settings.getDirectory().
		this(m_oldUsm, Settings.getDirectory());
		
	}
		
	public USMtoXML(File m_oldUsm, File dir){
		this.m_oldUsm = m_oldUsm;
		this.dir=dir;
		// Only the name part is compared, so any other name leaves the object built without
		// converting anything.
		String fileName = FileUtilities.getFileName(m_oldUsm);
		if(fileName.equals("usm")){ //usm.usms
			this.convertir();
		}
		else if(fileName.equals("usma")){ //usm.usma
			this.convertirA();
		}	
	}

	/**
	 * Get new climate file name
	 * @param oldClimateFileName old climate file name
	 * @return new climate file name
	 */
	private String climateFileName(String oldClimateFileName) {
		// The map is built only once, so later calls reuse it even if nomclimat.txt was missing;
		// every name then maps to itself.
		if (m_climateFileNameMap == null) {
			m_climateFileNameMap = new HashMap<String, String>();
			File f = new File(SticsFiles.getBaseDir(), "nomclimat.txt");
			if (f.canRead()) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(f));
					String line = br.readLine();
					while (line != null) {
						StringTokenizer st = new StringTokenizer(line);
						String fileDir = new File(dir.getParent()).getAbsolutePath()+File.separator+dir.getName();
						// A line of nomclimat.txt is kept only when its first token equals the
						// target directory's path, rebuilt from the parent's absolute path plus
						// the directory's own name. The second token, lowercased, is the old name
						// and the third is the new name.
						if (st.hasMoreTokens() && fileDir.equals(st.nextToken())) {
							String oldName = st.nextToken().toLowerCase();
							String newName = st.nextToken();
							m_climateFileNameMap.put(oldName, newName);
						}
						line = br.readLine();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null)
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
		// The lookup ignores the case of the old name; with no entry the given name comes back
		// unchanged, so an unlisted X stays X.
		String newName = m_climateFileNameMap.get(oldClimateFileName.toLowerCase());
		return newName != null ? newName : oldClimateFileName;
	}

	/**
	 * Get file name of lai
	 * @param laiFileName lai file name
	 * @return the file name, or null if its extension is not lai
	 */
	private String standardizeLaiFileName(String laiFileName) {	
		// Only names with the extension lai are kept; any other name gives null, which creerBalise
		// writes as the text null.
		if(!FileUtilities.getExtension(laiFileName).equals("lai")){
			return null;
		}
		return laiFileName;
	}

	/**
	 * Get soil name
	 * @param id soil
	 * @return soil name read from param.sol, or null if unknown
	 */
	private String soilName(int id) {
		// param.sol is read into the cache once; an unreadable file leaves an empty map, so every
		// id then gives null.
		if (m_soilMap == null) {
			m_soilMap = new HashMap<Integer, String>();
			File f = new File(m_oldUsm.getParentFile(), "param.sol");
			if (f.canRead()) {
				LineNumberReader br = null;
				try {
					br = new LineNumberReader(new FileReader(f));
					String line = br.readLine();
					while (line != null) {
						if (br.getLineNumber() % 8 == 1) {
							StringTokenizer st = new StringTokenizer(line);
							// Lines shorter than five characters are skipped; on other lines the
							// first token is parsed as the integer id and the second is the soil
							// name.
							if (line.length() >= 5) {
								m_soilMap.put(Integer.parseInt(st.nextToken()), st.nextToken());
							}
						}
						line = br.readLine();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null)
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
		return m_soilMap.get(id);
	}

	private String stationXmlFileName(String climateFileName) {
		// The station file is the climate file's name part followed by _sta.xml.
		return FileUtilities.getFileName(climateFileName)+"_sta.xml";
	}
	
	private String technicalXmlFileName(String techniFile) {
		// When the file exists in dir its canonical name replaces the given one, so the spelling
		// on disk is used; on IOException the given name stays.
		String simple = techniFile;
		File f = new File(dir, techniFile);
		if (f.exists()) {
			try {
				simple = f.getCanonicalFile().getName();
			} catch (IOException e) {
			}
		}
		String n = FileUtilities.getFileName(simple);
		String e = FileUtilities.getExtension(simple);
		// The name part and the extension are joined by an underscore, so name n with extension e
		// becomes n_e.xml.
		return n + "_" + e + ".xml";
	}
	
	private String plantXmlFileName(String plantFile) {
		String simple = plantFile;
		// Same scheme as technicalXmlFileName, but the file is looked up in the plant directory
		// given by SticsFiles._70.
		File f = new File(SticsFiles._70.getPlantDir(), plantFile);
		if (f.exists()) {
			try {
				simple = f.getCanonicalFile().getName();
			} catch (IOException e) {
			}
		}
		String n = FileUtilities.getFileName(simple);
		String e = FileUtilities.getExtension(simple);
		return n + "_" + e + ".xml";
	}

	/**
	 * Conversion of usm.usms file
	 */
	private void convertir() {
		// ficCurrent and usms both denote dir/usms.xml, which must exist before conversion starts.
		ficCurrent = new File(dir, "usms.xml");

		File tmp = new File(dir, "usmsTmp.xml");
		File usms = new File(dir, "usms.xml");
		String line = null;
		BufferedReader brUsm = null, brCurrent = null, brTmp = null;
		PrintWriter pwTmp = null, pw = null;
		try {
			brCurrent = new BufferedReader(new FileReader(ficCurrent));
			brUsm = new BufferedReader(new FileReader(m_oldUsm));
			pwTmp = new PrintWriter(new FileWriter(tmp));

			// Copies every line before the exact line </usms> into the temp file. If that line is
			// absent, readLine returns null, the equals call throws, and the catch below reports
			// the error.
			while (!(line = brCurrent.readLine()).equals("</usms>")) {
				pwTmp.println(line);
			}
			brCurrent.close();
			pwTmp.close();
			// usms.xml is deleted and rebuilt from the temp copy, so it ends without its root
			// close, ready for new usm elements.
			ficCurrent.delete();
			brTmp = new BufferedReader(new FileReader(tmp));
			// Append mode on the file just deleted simply creates it.
			pw = new PrintWriter(new FileWriter(usms, true));

			while ((line = brTmp.readLine()) != null) {
				pw.println(line);
			}
			brTmp.close();
			tmp.delete();

			while ((line = brUsm.readLine()) != null) {
				// Splits the row on runs of spaces or tabs.
				String[] resultat = line.split("[ \\t][ \\t]*");
				// At least 37 fields are needed because the _ini.xml writer reads up to index 36;
				// shorter lines are skipped.
				if (resultat.length > 36) { // to prevent empty line
					String nomUsm = resultat[0];
					// Columns: 0 usm name, 1 technical file, 2 and 3 climate files, 4 plant, 5
					// lai, 6 and 7 start and end dates, 8 soil id, 35 culturean.
					String nomSol = soilName(Integer.parseInt(resultat[8]));
					pw.println(baliseNomO("usm", "nom", nomUsm));
					pw.println(creerBalise("datedebut", resultat[6]));
					pw.println(creerBalise("datefin", resultat[7]));
					pw.println(creerBalise("finit", nomUsm + "_ini.xml"));
					pw.println(creerBalise("nomsol", nomSol));
					pw.println(creerBalise("fstation", stationXmlFileName(climateFileName(resultat[2]) )));
					pw.println(creerBalise("fclim1", climateFileName(resultat[2])));
					pw.println(creerBalise("fclim2", climateFileName(resultat[3])));
					pw.println(creerBalise("culturean", resultat[35]));
					// A usms row holds one crop, so nbplantes is 1 and the second plante below
					// gets the text null in each file field.
					pw.println(creerBalise("nbplantes", "1"));
					pw.println(creerBalise("codesimul", "0"));
					
					pw.println(baliseNomO("plante", "dominance", "1"));
					pw.println(creerBalise("fplt", plantXmlFileName(resultat[4])));
					pw.println(creerBalise("ftec", technicalXmlFileName(resultat[1])));
					pw.println(creerBalise("flai", standardizeLaiFileName(resultat[5])));
					pw.println(baliseNomF("plante"));
					pw.println(baliseNomO("plante", "dominance", "2"));
					pw.println(creerBalise("fplt", null));
					pw.println(creerBalise("ftec", null));
					pw.println(creerBalise("flai", null));
					pw.println(baliseNomF("plante"));
					
					pw.println(baliseNomF("usm"));
					// The ini file is written for each row right after its usm element; nbPlt 1
					// selects the usms column layout there.
					ecrireFicIni(nomUsm, resultat, 1);
				}
			}
		} catch (Exception e) {
			// Any failure, including a malformed soil id, ends the conversion after a popup; the
			// finally block still runs.
			PopupFactory.showError(I18n.get("file.error.write", usms), e);
			return;
		} finally {
			if (brUsm != null)
				try {
					brUsm.close();
				} catch (IOException e) {
				}
			if (brCurrent != null)
				try {
					brCurrent.close();
				} catch (IOException e) {
				}
			if (brTmp != null)
				try {
					brTmp.close();
				} catch (IOException e) {
				}
			if (pwTmp != null)
				pwTmp.close();
			if (pw != null) {
				// The closing root tag is written whenever the output writer was opened, even
				// after an error, so the rows already written stay enclosed.
				pw.println("</usms>");
				pw.close();
			}
		}

	}

	/**
	 * Conversion of usm.usma file
	 */
	private void convertirA() {
		// Same steps as convertir; only the usma column layout differs, and two plants are written
		// per row.
		ficCurrent = new File(dir, "usms.xml");

		File tmp = new File(dir, "usmsTmp.xml");
		File usms = new File(dir, "usms.xml");
		String line = null;
		BufferedReader brUsm = null, brCurrent = null, brTmp = null;
		PrintWriter pwTmp = null, pw = null;
		try {
			brCurrent = new BufferedReader(new FileReader(ficCurrent));
			brUsm = new BufferedReader(new FileReader(m_oldUsm));
			pwTmp = new PrintWriter(new FileWriter(tmp));

			while (!(line = brCurrent.readLine()).equals("</usms>")) {
				pwTmp.println(line);
			}
			brCurrent.close();
			pwTmp.close();
			ficCurrent.delete();
			brTmp = new BufferedReader(new FileReader(tmp));
			pw = new PrintWriter(new FileWriter(usms, true));

			while ((line = brTmp.readLine()) != null) {
				pw.println(line);
			}
			brTmp.close();
			tmp.delete();

			while ((line = brUsm.readLine()) != null) {
				String[] resultat = line.split("[ \\t][ \\t]*");
				// At least 52 fields are needed because index 51 is read for the second plant's
				// stade0.
				if (resultat.length > 51) { // to prevent empty line
					String nomUsm = resultat[0];
					// Columns: 0 name, 1 and 2 climate files, 3 and 4 dates, 5 culturean, 6 soil
					// id; 22 to 24 hold the first plant's technical, plant and lai files, and 37
					// to 39 hold the same for the second plant.
					String nomSol = soilName(Integer.parseInt(resultat[6]));
					pw.println(baliseNomO("usm", "nom", nomUsm));
					pw.println(creerBalise("datedebut", resultat[3]));
					pw.println(creerBalise("datefin", resultat[4]));
					pw.println(creerBalise("finit", nomUsm + "_ini.xml"));
					pw.println(creerBalise("nomsol", nomSol));
					pw.println(creerBalise("fstation",stationXmlFileName(climateFileName(resultat[1]) )));
					pw.println(creerBalise("fclim1", climateFileName(resultat[1])));
					pw.println(creerBalise("fclim2", climateFileName(resultat[2])));
					pw.println(creerBalise("culturean", resultat[5]));
					pw.println(creerBalise("nbplantes", "2"));
					pw.println(creerBalise("codesimul", "0"));

					pw.println(baliseNomO("plante", "dominance", "1"));
					pw.println(creerBalise("fplt", plantXmlFileName(resultat[23])));
					pw.println(creerBalise("ftec", technicalXmlFileName(resultat[22])));
					pw.println(creerBalise("flai", standardizeLaiFileName(resultat[24])));
					pw.println(baliseNomF("plante"));
					pw.println(baliseNomO("plante","dominance", "2"));
					pw.println(creerBalise("fplt", plantXmlFileName(resultat[38])));
					pw.println(creerBalise("ftec", technicalXmlFileName(resultat[37])));
					pw.println(creerBalise("flai", standardizeLaiFileName(resultat[39])));
					pw.println(baliseNomF("plante"));
					
					pw.println(baliseNomF("usm"));
					// nbPlt 2 selects the usma layout in the ini writer.
					ecrireFicIni(nomUsm, resultat, 2);
				}
			}
		} catch (Exception e) {
			PopupFactory.showError(I18n.get("file.error.write", usms), e);
			return;
		} finally {
			if (brUsm != null)
				try {
					brUsm.close();
				} catch (IOException e) {
				}
			if (brCurrent != null)
				try {
					brCurrent.close();
				} catch (IOException e) {
				}
			if (brTmp != null)
				try {
					brTmp.close();
				} catch (IOException e) {
				}
			if (pwTmp != null)
				pwTmp.close();
			if (pw != null) {
				pw.println("</usms>");
				pw.close();
			}
		}

	}

	/**
	 * Create the _ini.xml file of a usm
	 * @param id usm
	 * @param ligne line of usm table
	 * @param nbPlt number of plants by usm
	 */

	private void ecrireFicIni(String id, String[] ligne, int nbPlt) {
		// The file is named after the usm, so two rows with the same name overwrite one file.
		File f = new File(dir, id + "_ini.xml");
		PrintWriter pw = null;
		try {
			// The XML declaration names the same charset the writer encodes with.
			pw = new PrintWriter(f,SticsFiles.getDefaultCharset());
			pw.println("<?xml version=\"1.0\" encoding=\""+SticsFiles.getDefaultCharset()+"\" ?>");
			pw.println("<initialisations>");
			pw.println("<nbplantes>" + nbPlt + "</nbplantes>");
			// Each plant always gets five density horizons numbered 1 to 5; with one plant, the
			// second is written as empty elements.
			if (nbPlt == 1) {
				pw.println(baliseNomO("plante", "dominance", "1"));
				// usms layout: 36 stade0, 29 lai0, 30 masec0, 31 zrac0, 32 magrain0, 33 QNplante0,
				// 34 resperenne0, 19 to 23 densities.
				pw.println(creerBalise("stade0", ligne[36]));
				pw.println(creerBalise("lai0", ligne[29]));				
				pw.println(creerBalise("masec0", ligne[30]));
				pw.println(creerBalise("QNplante0", ligne[33]));
				pw.println(creerBalise("magrain0", ligne[32]));
				pw.println(creerBalise("zrac0", ligne[31]));
				pw.println(creerBalise("resperenne0", ligne[34]));
				pw.println("<densinitial>");
				int k = 1;
				// i runs from 19 to 23 while k runs from 1 to 5, so column 19 becomes horizon
				// nh=1.
				for (int i = 19; i < 24; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(k)) + ligne[i] + "</horizon>");
					k++;
				}
				pw.println("</densinitial>");
				pw.println("</plante>");
				
				pw.println(baliseNomO("plante", "dominance", "2"));
				pw.println("<stade0/>");
				pw.println("<lai0/>");
				pw.println("<masec0/>");
				pw.println("<QNplante0/>");
				pw.println("<magrain0/>");
				pw.println("<zrac0/>");
				pw.println("<resperenne0/>");
				pw.println("<densinitial>");
				for (int i = 1; i < 6; i++) {
					pw.println("<horizon nh=\"" + i + "\" />");
				}
				pw.println("</densinitial>");
				pw.println("</plante>");
			} else {
				pw.println(baliseNomO("plante", "dominance", "1"));
				// usma layout for the first plant: 36 stade0, 30 to 35 the other initial values,
				// 25 to 29 densities; the second plant uses 51, 45 to 50 and 40 to 44 in the same
				// order.
				pw.println(creerBalise("stade0", ligne[36]));
				pw.println(creerBalise("lai0", ligne[30]));		
				pw.println(creerBalise("masec0", ligne[31]));
				pw.println(creerBalise("QNplante0", ligne[34]));
				pw.println(creerBalise("magrain0", ligne[33]));
				pw.println(creerBalise("zrac0", ligne[32]));
				pw.println(creerBalise("resperenne0", ligne[35]));
				pw.println("<densinitial>");
				int k = 1;
				for (int i = 25; i < 30; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(k)) + ligne[i] + "</horizon>");
					k++;
				}
				pw.println("</densinitial>");
				pw.println("</plante>");
				
				pw.println(baliseNomO("plante", "dominance", "2"));
				pw.println(creerBalise("stade0", ligne[51]));
				pw.println(creerBalise("lai0", ligne[45]));				
				pw.println(creerBalise("masec0", ligne[46]));
				pw.println(creerBalise("QNplante0", ligne[49]));
				pw.println(creerBalise("magrain0", ligne[48]));
				pw.println(creerBalise("zrac0", ligne[47]));
				pw.println(creerBalise("resperenne0", ligne[50]));
				pw.println("<densinitial>");
				k = 1;
				for (int i = 40; i < 45; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(k)) + ligne[i] + "</horizon>");
					k++;
				}
				pw.println("</densinitial>");
				pw.println("</plante>");
			}
			pw.println("<sol>");
			pw.println("<hinit>");
			int n = 1;
			// Initial soil water comes from columns 9 to 13 for usms and 7 to 11 for usma.
			if (nbPlt == 1) {
				for (int i = 9; i < 14; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(n)) + ligne[i] + "</horizon>");
					n++;
				}
			} else {
				for (int i = 7; i < 12; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(n)) + ligne[i] + "</horizon>");
					n++;
				}
			}
			pw.println("</hinit>");

			pw.println("<NO3init>");
			n = 1;
			// Nitrate comes from columns 14 to 18 for usms and 12 to 16 for usma.
			if (nbPlt == 1) {
				for (int i = 14; i < 19; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(n)) + ligne[i] + "</horizon>");
					n++;
				}
			} else {
				for (int i = 12; i < 17; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(n)) + ligne[i] + "</horizon>");
					n++;
				}
			}
			pw.println("</NO3init>");
			pw.println("<NH4init>");
			n = 1;
			// Ammonium comes from columns 24 to 28 for usms and 17 to 21 for usma.
			if (nbPlt == 1) {
				for (int i = 24; i < 29; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(n)) + ligne[i] + "</horizon>");
					n++;
				}
			} else {
				for (int i = 17; i < 22; i++) {
					pw.println(baliseNomO("horizon", "nh", String.valueOf(n)) + ligne[i] + "</horizon>");
					n++;
				}
			}
			pw.println("</NH4init>");
			
			pw.println("</sol>");
			pw.println("</initialisations>");
		} catch (Exception e) {
			// A failure here shows a popup for this file only; the conversion loop goes on with
			// the next row.
			PopupFactory.showError(I18n.get("file.error.write", f), e);
			return;
		} finally {
			if (pw != null)
				pw.close();
		}
	}

	/**
	 * Builds an opening tag with one attribute, so plante, dominance and 1 give <plante
	 * dominance="1">; values are inserted as given.
	 */
	public String baliseNomO(String nom, String attribut, String valeur) {
		return "<" + nom + " " + attribut + "=\"" + valeur + "\">";
	}

	public String baliseNomF(String nom) {
		return "</" + nom + ">";
	}
	/**
	 * Builds a whole element; string concatenation turns a null value into the text null.
	 */
	public String creerBalise(String nom, String valeur) {
		return "<" + nom + ">" + valeur + "</" + nom + ">";
	}
}
