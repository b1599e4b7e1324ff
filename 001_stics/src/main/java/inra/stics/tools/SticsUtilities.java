/*
 * Turns a USM and the XML files it names into the text input files of a simulation run. Most files
 * are produced by XSL transforms that all pass through createWithXSL, which wraps any failure in a
 * FunctionalException with a localized message. generateTextFiles drives the sequence: first the
 * usm text file, then plant and technical files for one or two plants, then the climate, station,
 * initialisation, soil and parameter files. The class also builds the climate file by joining
 * yearly files, copies the run files for backup, lists USM names from the USM document and writes
 * param.sti.
 */
package inra.stics.tools;

import inra.stics.exception.FunctionalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.model.Usm;
import inra.stics.model.UsmBuilder;
import inra.stics.model.xml.PlantData;
import inra.stics.model.xml.UsmData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <b>SticsUtilities.java</b><br>
 */
public class SticsUtilities {
	
	/**
	 * Shared stylesheet for plant, technical, station and parameter files. Initialisation files
	 * use ini2txt.xsl and soil files use sol2txt.xsl.
	 */
	final static String XSL_FILENAME = "xml2txt.xsl";
	/**
	 * Output names read by the run. backup copies exactly these names, plus new_travail.usm and
	 * param.sti.
	 */
	public static final String FIC_PLT1 = "ficplt1.txt";
	public static final String FIC_PLT2 = "ficplt2.txt";
	public static final String FIC_TEC1 = "fictec1.txt";
	public static final String FIC_TEC2 = "fictec2.txt";
	public static final String FIC_CLIM = "climat.txt";
	public static final String FIC_STA  = "station.txt";
	public static final String FIC_INI  = "ficini.txt";
	public static final String FIC_SOL  = "param.sol";
	public static final String FIC_TEMPOPAR = "tempopar.sti";
        public static final String FIC_TEMPOPARV6 = "tempoparv6.sti";
	
	/**
	 * Méthode static qui permet de générer l'ensemble des fichiers textes a partir d'une usm<br>
	 * Utilisation d'une feuille de style xsl<br>
	 * (plante, technique, initialisation, sol ...)
	 * @param usm Usm
	 * @throws FunctionalException Exception avec message personnalisé
	 */
	public static void generateTextFiles(Usm usm) throws FunctionalException{
    // Output goes to the settings directory.
    generateTextFiles(usm, Settings.getDirectory());
  }
	
	/**
   * Méthode static qui permet de générer l'ensemble des fichiers textes a partir d'une usm<br>
   * Utilisation d'une feuille de style xsl<br>
   * (plante, technique, initialisation, sol ...)
   * @param usm Usm
   * @param dir répertoire de sortie
   * @throws FunctionalException Exception avec message personnalisé
   */
  public static void generateTextFiles(Usm usm, File dir) throws FunctionalException{
    // The usm file is always placed in the settings directory, whatever dir is.
    File usmFile = SticsFiles._64.getUsmFile(Settings.getDirectory());
    UsmData usmData = usm.getData();
    PlantData p1 = null;
    PlantData p2 = null;

    //on génère le fichier usm
    SticsLog.info("Generating txt files ...");
    // If this step fails, the wrapped exception stops generation before any other file is written.
    try{
      UsmBuilder.toTextFile(usmFile, usm);
    }catch(Exception e){
      throw new FunctionalException("Error during usm generation", e);
    }
    
    // More than one plant means an association. Only the first two plant entries are used, even
    // when Nbplantes is larger.
    boolean association = usmData.getNbplantes().intValue() > 1;
    if(association){
      p1 = usmData.getPlante().get(0);
      p2 = usmData.getPlante().get(1);
    }
    else {
      // An empty plant list makes get(0) throw an unchecked IndexOutOfBoundsException rather than
      // a FunctionalException.
      p1 = usmData.getPlante().get(0);;
    }
    
    // Generation des fichiers plantes
    createPlantFile(dir, p1.getFplt(), FIC_PLT1);
    // Plant sources are read from the plant directory and written to dir. The second plant's files
    // are made only for an association.
    if(association) createPlantFile(dir, p2.getFplt(), FIC_PLT2);
    //generation des fichier technique 
    createTecFile(dir, p1.getFtec(), FIC_TEC1);
    if(association)createTecFile(dir, p2.getFtec(), FIC_TEC2);
      
    // The climate file is written in the settings directory, not in dir.
    createClimaticFile(usm);
    createStationFile(dir, usmData.getFstation(), FIC_STA);  
    createInitFile(dir, usmData.getFinit(), FIC_INI);
    // Reads sols.xml in dir and selects the soil named by nomsol.
    createSoilFile(dir, usmData.getNomsol(), FIC_SOL);
    // Both parameter files pass through the same stylesheet and share one error key.
    createWithXSL(SticsFiles._70.getParameterFile(), new File(dir, FIC_TEMPOPAR), XSL_FILENAME, "textFileGeneration.paramError");
    createWithXSL(SticsFiles._70.getNewParameterFile(), new File(dir, FIC_TEMPOPARV6), XSL_FILENAME, "textFileGeneration.paramError");
    SticsLog.info("Files generated under " + dir.getAbsolutePath());
  }
	
	public static void createTecFile(File repertoire, String fichier, String fichierSortie) throws FunctionalException{
					
		// The source and the output are resolved in the same directory.
		createWithXSL(new File(repertoire, fichier), new File(repertoire, fichierSortie), XSL_FILENAME, "textFileGeneration.tecnicalError");
	}
	
	public static void createTecFile(File fichier, File fichierSortie) throws FunctionalException{			
		createWithXSL(fichier, fichierSortie, XSL_FILENAME, "textFileGeneration.tecnicalError");
	}
	
  /**
   * Unlike the other directory-based variants, the source and output directories differ here.
   */
  public static void createPlantFileUnder(File repSource, File repSortie, String fichierPlt, String fichierSortie) throws FunctionalException{
    createWithXSL(new File(repSource, fichierPlt), new File(repSortie, fichierSortie), XSL_FILENAME, "textFileGeneration.plantError");
  }
	
	public static void createPlantFile(File fichierPlt, File fichierSortie)throws FunctionalException{
		createWithXSL(fichierPlt, fichierSortie, XSL_FILENAME, "textFileGeneration.plantError");
	}
	
  public static void createPlantFile(File repSortie, String fichierPlt, String fichierSortie)throws FunctionalException{
    // The source is always taken from the plant directory.
    createPlantFileUnder(SticsFiles._70.getPlantDir(), repSortie, fichierPlt, fichierSortie);
  }
	
  public static void createStationFile(File fichierSta, File fichierSortie) throws FunctionalException{
		createWithXSL(fichierSta, fichierSortie, XSL_FILENAME, "textFileGeneration.stationError");
	}
	
  public static void createStationFile(File repSource, String fichierSta, String fichierSortie) throws FunctionalException{
    createWithXSL(new File(repSource, fichierSta), new File(repSource, fichierSortie), XSL_FILENAME, "textFileGeneration.stationError");
  }
	
  public static void createInitFile(File repSource, String fichierIni, String fichierSortie) throws FunctionalException{
		// Initialisation files use their own stylesheet, ini2txt.xsl.
		createWithXSL(new File(repSource, fichierIni), new File(repSource, fichierSortie), "ini2txt.xsl", "textFileGeneration.intializationError");
	}
	
	public static void createInitFile(File fichierIni, File fichierSortie) throws FunctionalException{
		createWithXSL(fichierIni, fichierSortie, "ini2txt.xsl", "textFileGeneration.intializationError");
	}	
	
	public static void createSoilFile(File fichier, File fichierSortie, String nomSol) throws FunctionalException{	
		// A temporary stylesheet in the base directory declares a nomsol parameter holding the
		// soil name. It is written before the sol2txt.xsl transform runs.
		File xslTmpFile = new File(SticsFiles.getBaseDir(),"nomsol.tmp.xsl");
		PrintWriter out = null;
		try{
			out = new PrintWriter(xslTmpFile, SticsFiles.getDefaultCharset());
			
			out.println("<?xml version=\"1.0\" encoding=\"" + SticsFiles.getDefaultCharset() + "\"?>");
			
			out.println("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");
			
			// The soil name is inserted verbatim, so a name containing < or & makes the temporary
			// file malformed XML.
			out.println("<xsl:param name=\"nomsol\">" + nomSol + "</xsl:param>");
			
			out.println("</xsl:stylesheet>");
			
			// The content is flushed to disk before the transform reads the file.
			out.flush();
			
			createWithXSL(fichier, fichierSortie, "sol2txt.xsl", "textFileGeneration.soilError"); 
		}catch (Exception e) {
			// Every failure is rewrapped with the xslError key, including the FunctionalException
			// from createWithXSL. The soil error message therefore appears only as the cause.
			throw new FunctionalException(I18n.get("textFileGeneration.xslError", xslTmpFile), e);
		}finally{
			if(out != null) out.close();
			// The temporary file is closed and deleted whether or not the transform succeeded.
			if(xslTmpFile.exists()) xslTmpFile.delete();
		}
	}
	
	public static void createSoilFile(File repSource, String nomSol, String fichierSortie) throws FunctionalException{
		// The soil source is always sols.xml in repSource, and the output goes to the same
		// directory.
		createSoilFile(new File(repSource, "sols.xml"), new File(repSource, fichierSortie), nomSol);
	}
	
	public static void createClimaticFile(Usm usm) throws FunctionalException{
		UsmData usmData = usm.getData();
		File directory = Settings.getDirectory();
    File fClim = new File(directory, FIC_CLIM);
		try {
			if (fClim.exists()) {
				// The file is removed first, because each later step appends to it.
				fClim.delete();
			}
			
			int nbAns = usm.getMetaData().getNbAns();
			// A negative year count aborts with the exception below. It is not an IOException, so
			// it passes through the catch unchanged.
			if(nbAns > -1){
				//noms des fichiers climatiques sans leur extension (année)
        Integer zero = new Integer(0);
        String nomClim1 = FileUtilities.newExtension(usm.getData().getFclim1(), "");  
        String nomClim2 = FileUtilities.newExtension(usm.getData().getFclim2(), "");
				
				//on verifie s'il s'agit de 2 fichiers simultanés
        if (zero.equals(usm.getData().getCulturean()) && !nomClim1.equals(nomClim2)) {
          FileUtilities.concatenerFichiers(
              directory.getAbsolutePath() + File.separator + usm.getData().getFclim1(),
              fClim);
          FileUtilities.concatenerFichiers(
              directory.getAbsolutePath() + File.separator + usm.getData().getFclim2(),
                                   fClim);
        }
        else {
				//--------------------------------------
				
          String nomfichier = usmData.getFclim1();
          // The extension of fclim1 must be a year. A non-numeric extension throws
          // NumberFormatException, which escapes the IOException catch.
          int annee = Integer.parseInt(FileUtilities.getExtension(nomfichier));
          
          String nf = directory.getAbsolutePath()
              + File.separator + FileUtilities.newExtension(nomfichier, "");
          // Appends one file per year. For example, fclim1 site.1996 with nbAns 2 reads the files
          // for 1996 and 1997, each formed by adding the year to the name without its extension.
          for (int i = annee; i < annee + nbAns; i++) {
            FileUtilities.concatenerFichiers(nf + i, fClim);
          }
        }
			}else{
				throw new FunctionalException("Unable to create climate file (invalid year in climatic file name).");
			}
		}catch(IOException e) {
			throw new FunctionalException(I18n.get("textFileGeneration.climaticError", fClim), e);
		}
	}
  
  public static void backup(File from, File to){
    String[] fileToBackup = new String[]{"new_travail.usm", "param.sti",
                                         FIC_CLIM, FIC_INI, FIC_PLT1, FIC_PLT2, FIC_SOL, 
                                         FIC_STA, FIC_TEC1, FIC_TEC2, FIC_TEMPOPAR, FIC_TEMPOPARV6};
    
    // Each name is copied from one directory to the same name in the other.
    for(int i =0;i<fileToBackup.length;i++)
      FileUtilities.copy(new File(from, fileToBackup[i]), new File(to, fileToBackup[i]));
  }
	
	private static void createWithXSL(File fichier, File fichierSortie, String xslFilename, String messageErreur) throws FunctionalException{			
		try {			
			// Any failure, checked or unchecked, is wrapped. The message key receives the input
			// file and the output file as arguments.
			XMLTools.applyXSLTransformation(fichier, fichierSortie, xslFilename);
		}catch (Exception e){		
			throw new FunctionalException(I18n.get(messageErreur,fichier,fichierSortie), e);
		}
	}

  public static List<String> getUsmNames() throws ParserConfigurationException, SAXException, IOException{
    return getUsmNames(Settings.getDirectory());
  }
  
	/**
	 * Méthode qui retourne la liste des usm présentes dans le documents usm
	 * @param dir répertoire contenant le document usm
	 * @return List<String>
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
	 */
	public static List<String> getUsmNames(File dir)throws ParserConfigurationException, SAXException, IOException{
    Document document = SticsFiles._70.getUsmDocument(dir);
    
    List<String> usmListe = new ArrayList<String>();
    
    NodeList nodesUsm = document.getElementsByTagName("usm");
    for(int i = 0;i < nodesUsm.getLength();i++){    
      // usm elements without a nom attribute are skipped. The order of the document is kept, and
      // duplicate names are listed twice.
      Node n = nodesUsm.item(i).getAttributes().getNamedItem("nom");
      if(n != null)
        usmListe.add(n.getNodeValue());
    }
    
    return usmListe;
	}
  
  public static Map<String, Node> getUsmNodes() throws ParserConfigurationException, SAXException, IOException{
    return getUsmNodes(Settings.getDirectory());
  }
  
  public static Map<String, Node> getUsmNodes(File dir) throws ParserConfigurationException, SAXException, IOException{
    return getUsmNodes(SticsFiles._70.getUsmDocument(dir));
  }
  
  public static Map<String, Node> getUsmNodes(Document document) throws ParserConfigurationException, SAXException, IOException{
    // The TreeMap sorts the USMs by name, and for a duplicate name the later node replaces the
    // earlier one.
    TreeMap<String, Node> usmNodes = new TreeMap<String, Node>();
        
    NodeList nodesUsm = document.getElementsByTagName("usm");
    for(int i = 0;i < nodesUsm.getLength();i++){
      Node n = nodesUsm.item(i);
      Node nodeNom = n.getAttributes().getNamedItem("nom");
      if(nodeNom != null)
        usmNodes.put(nodeNom.getNodeValue(),n);
    }
       
    return usmNodes;
  }
	
	
	/**
	 * The written format is the count on one line, then each name on two consecutive lines, all
	 * ending with CRLF.
	 */
	public static void newParam(List<String> usmList)throws FunctionalException{
    // The settings directory's param.sti is overwritten. FileWriter uses the platform's default
    // charset.
    File f = new File(Settings.getDirectory(), "param.sti");
	  try {
	    FileWriter writer= new FileWriter(f);
	    
      int size = usmList.size();
      
      // For example, the list [a, b] gives 2, a, a, b, b on five lines, and an empty list gives a
      // single line, 0.
      writer.write(String.valueOf(size));
      writer.write("\r\n");
      
	    for(int i = 0;i < size;i++){
	      writer.write(usmList.get(i));  
	      writer.write("\r\n"); 
        writer.write(usmList.get(i));
	      writer.write("\r\n");
	    }
	    writer.close();
	  }catch (IOException e) {
	    throw new FunctionalException(I18n.get("file.error.write", f), e);
	 }
	}
}
