package inra.stics.tools;

import inra.stics.main.SticsFiles;
import inra.stics.ui.xml.AffichageFichierXMLNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * <b>TreeModelToXMLWriter.java</b><br>
 */
public class TreeModelToXMLWriter {

  /**
   * The root must be an AffichageFichierXMLNode. The output file is opened, and so emptied, before
   * the null-root check, so a null root leaves an empty file.
   */
  public static void writeTreeModelToXML(File fileOut, TreeModel treeModel)throws IOException, TransformerException, ParserConfigurationException{
    // ouverture du FileStream
    try (FileOutputStream fos = new FileOutputStream(fileOut)) {
      // Ouverture de l'objet Document qui permet de créer de nouveaux les nodes
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      DOMImplementation impl = builder.getDOMImplementation();
      // on récupère le noeud racine
      AffichageFichierXMLNode rootNode = (AffichageFichierXMLNode) treeModel.getRoot();
    
      if (rootNode != null){
        // creation du document xml
        Document document = impl.createDocument(null, rootNode.getType(), null);
        // On crée recursivement tous les autres noeuds à partir de la racine
        convertirNoeud(document.getDocumentElement(), rootNode, document);    
        // Serialisation de l'arbre DOM dans un fichier XML
        DOMSource source = new DOMSource(document);
        TransformerFactory transFactory = TransformerFactory.newInstance();
        // pour serialiser la sortie, transformer object
        transFactory.setAttribute("indent-number", new Integer(4));
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // The declared encoding must match the writer's charset below.
        transformer.setOutputProperty(OutputKeys.ENCODING, SticsFiles.getDefaultCharset());
        transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        OutputStreamWriter osw = new OutputStreamWriter(fos,SticsFiles.getDefaultCharset());
        StreamResult stResult = new StreamResult(osw);
        transformer.transform(source, stResult);  
      } else {
        throw new RuntimeException("Noeud racine vide.");
      }
    }
  }
  
  /**
   * Converti récursivement un noeud de l'arbre et ses fils en noeuds DOM<br>
   * Pour les tableaux et interventions, les colonnes sont ajoutées comme feuilles
   * @param elementXML Node
   * @param elementInXML AffichageFichierXMLNode
   * @param document Document
   */
  private static void convertirNoeud(Node elementXML, AffichageFichierXMLNode elementInXML, Document document){
    
    if(elementInXML != null && elementXML != null){
      
      //on positionne les attributs du noeud
      Attributes attributs = elementInXML.getAttributes();
      if(attributs != null){
        for(int i = 0; i < attributs.getLength(); i++){
          String nomAttribut = attributs.getLocalName(i);
          String valeurAttribut = attributs.getValue(i);
          
          if(elementXML instanceof Element){
            ((Element)elementXML).setAttribute(nomAttribut,valeurAttribut);
          } else{
            // A non-Element target gets no attributes, only this message.
            System.err.println("Impossible de déterminer le type du noeud de sortie");
          }
        }
      }
      
      if(elementInXML.getValeur() != null){
        elementXML.appendChild(document.createTextNode(elementInXML.getValeur()));
      }
            
      // The type comparison ignores case. Only these four types emit their columns.
      if(elementInXML.getType().equalsIgnoreCase("TA_ENTETE")
          || elementInXML.getType().equalsIgnoreCase("INTERVENTION")
          || elementInXML.getType().equalsIgnoreCase("TABLEAU_ENTETE")
          || elementInXML.getType().equalsIgnoreCase("TABLEAU")){
      
        //on positionne les feuilles
        List colonnes = elementInXML.getColonnes();
        for(Iterator i = colonnes.iterator(); i.hasNext();){
          AffichageFichierXMLNode node = (AffichageFichierXMLNode) i.next();
          Element feuille = document.createElement(node.getType());
                    
          convertirNoeud(feuille, node, document);
          elementXML.appendChild(feuille);
        }
      }     
      
      //on positionne les fils du noeud
      Enumeration children = elementInXML.children();
      if(children != null){
        while(children.hasMoreElements()){
          AffichageFichierXMLNode node = (AffichageFichierXMLNode) children.nextElement();
          Element fils = document.createElement(node.getType());
          
          convertirNoeud(fils, node, document);
          //on positionne les noeuds fils dans le noeud
          elementXML.appendChild(fils);
        }
      }      
    } else{
      System.err.println("Impossible de convertir les noeuds fils, le noeud d'entrée ou de sortie est null");
    }    
  }
}
