package inra.stics.tools;

import inra.stics.exception.ConvertException;
import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * <b>TxtToXml.java</b><br>
 * 
 * utilisation  : convertir(fichier,fichier_xml_de_sortie)
 */
public class TxtToXml {
	//séparateur des colonnes
	private String separateur = ";";
	//tableau qui contient toutes les entetes de colonne du fichier
	private String[] tabVar;
	
	public TxtToXml(){}
	
	/**
	 * Converting starts at once and writes S<name>.xml into the settings directory.
	 */
	public TxtToXml(File fichier) throws ConvertException{
		String nomCulture = FileUtilities.getFileName(fichier);
		
    convertir(fichier, new File(Settings.getDirectory(), "S" + nomCulture+ ".xml"));
	}

	//---------------------------------------------------------------------
	//traduit fichier .txt en fichier .xml
	public void convertir(File fichier, File fichierSortie) throws ConvertException{
		BufferedReader in = null;
		PrintWriter out = null;
		try{
			in = new BufferedReader(new FileReader(fichier));
			out = new PrintWriter(fichierSortie, SticsFiles.getDefaultCharset());
      
      out.println("<?xml version=\"1.0\" encoding=\"" + SticsFiles.getDefaultCharset() + "\"?>");
      
			out.println("<variables>");

			//lecture de la premiere ligne (nom des variables) et stockage dans le tableau tabVar
			String ligne = in.readLine();
			
			StringTokenizer st = new StringTokenizer(ligne,separateur );
			int nbVar = st.countTokens();
			tabVar = new String[nbVar];
				
			for(int i=0; i<nbVar; i++)
				tabVar[i]=st.nextToken().trim();          
				
			while ((ligne = in.readLine())!= null){
				// An empty field keeps its place. A short row throws, which ends the whole
				// conversion. Blank lines, or lines of separators only, are skipped.
				String[] champs = ligne.split(separateur, -1);
				if (ligne.replace(separateur, "").trim().length() > 0){
					out.println(baliseDate(champs[0].trim(),champs[1].trim(),champs[2].trim()));
					for(int i=3;i<nbVar;i++)
						out.println(creerBalise(tabVar[i],champs[i].trim()));
					out.println("</date>");
				}
			}

			out.println("</variables>");
		}catch(Exception e){
			throw new ConvertException(I18n.get("convert.file.ioError", fichier.getAbsolutePath(), e), e);
		}finally{
			if(out != null) out.close();
			try{
				if(in != null) in.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	//---------------------------------------------------------------------
	//écriture de la balise des variables du type [nom de variable,valeur] (ex [tmax,35])
	private String  creerBalise(String var,String valeur){
		return "<var nom=\""+var+"\">"+valeur+"</var>";
	}

	//---------------------------------------------------------------------
	//écriture de la balise "date"
	private String  baliseDate(String jour, String mois, String an){
    return "<date " + tabVar[0] + "=\"" + jour + "\" " + tabVar[1] + "=\""
        + mois + "\" " + tabVar[2] + "=\"" + an + "\">";
	}
}
