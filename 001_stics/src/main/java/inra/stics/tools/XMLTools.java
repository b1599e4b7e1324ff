package inra.stics.tools;

import inra.stics.main.SticsFiles;
import inra.stics.main.SticsResources;
import inra.stics.ui.xml.XmlErrorHandler;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Tools to manage xml files
 */
public class XMLTools {
	/**
	 * Apply an xsl stylesheet to an input xml file to generate a text output.
	 * 
	 * @param xmlFile
	 * @param generatedFile
	 * @param xslName
	 *            the name of the xsl stylesheet embedded into the distributed
	 *            java archive
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws IOException
	 */
	public static void applyXSLTransformation(File xmlFile, File generatedFile, String xslName) throws TransformerFactoryConfigurationError, TransformerException, IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(generatedFile);

			Transformer transformer = createXslTransformer(xslName);
			transformer.setOutputProperty(OutputKeys.METHOD, "text");
			transformer.transform(new StreamSource(xmlFile), new StreamResult(fos));

		} finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	/**
	 * Encode a bean into a file with java long term persitence.
	 * 
	 * @param obj
	 * @param filename
	 */
	public static void encodeToFile(Object obj, String filename) {
		XMLEncoder xmlEncoder = null;
		try {
			xmlEncoder = new XMLEncoder(new FileOutputStream(filename));
			// set the objets to write
			xmlEncoder.writeObject(obj);
			// write the XML bytes to the file
			xmlEncoder.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (xmlEncoder != null)
				xmlEncoder.close();
		}

	}

	/**
	 * get a dom object from a xml file
	 * 
	 * @param ficXML
	 * @return the parsed document
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document getDocument(File ficXML) throws ParserConfigurationException, SAXException, IOException {
		return getDocument(ficXML, null);
	}

	/**
	 * get a dom object from a xml file and a schema
	 * 
	 * @param ficXML
	 * @param schema
	 * @return the parsed document
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document getDocument(File ficXML, Schema schema) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (schema != null) {
			domFactory.setSchema(schema);
		}

		DocumentBuilder parser = domFactory.newDocumentBuilder();

		parser.setErrorHandler(new XmlErrorHandler());

		return parser.parse(ficXML);
	}

	/**
	 * Decode a bean from a file with java long term persitence.
	 * 
	 * @param filename
	 * @return the decoded object, or null if the file is not found
	 */
	public static Object decodeFromFile(String filename) {
		Object obj = null;
		XMLDecoder xmlDecoder = null;
		try {
			xmlDecoder = new XMLDecoder(new FileInputStream(filename));
			obj = xmlDecoder.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (xmlDecoder != null)
				xmlDecoder.close();
		}
		return obj;
	}

	/**
	 * Methode permettant d'ecrire dans un fichier xml
	 * 
	 * @param ficXml
	 * @param document
	 */
	public static void writeXML(File ficXml, Document document) throws IOException, TransformerException {
		try (FileOutputStream fos = new FileOutputStream(ficXml)) {
			final DOMSource source = new DOMSource(document);

			// We now set up a transformer
			final TransformerFactory transfac = TransformerFactory.newInstance();
			transfac.setAttribute("indent-number", new Integer(4));
			final Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.METHOD, "xml");
			trans.setOutputProperty(OutputKeys.ENCODING, SticsFiles.getDefaultCharset());
			trans.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// And finally, apply the transformation to the DOM tree and
			// write it into the output file
			final StreamResult result = new StreamResult(new OutputStreamWriter(fos, SticsFiles.getDefaultCharset()));
			trans.transform(source, result);

		}

	}

	/**
	 * Create an xml schema from an input string
	 * 
	 * @param schemaName
	 * @return the schema loaded from the embedded resources
	 * @throws SAXException
	 */
	public static Schema createSchema(String schemaName) throws SAXException {
		String xsdLanguage = XMLConstants.W3C_XML_SCHEMA_NS_URI;
		SchemaFactory factory = SchemaFactory.newInstance(xsdLanguage);
		return factory.newSchema(SticsResources.getResource("xml/schema/" + schemaName));
	}

	public static Transformer createXslTransformer(String xslName) throws TransformerConfigurationException, TransformerFactoryConfigurationError {
		StreamSource xslStream = new StreamSource(SticsResources.getResourceAsStream("xml/stylesheet/" + xslName));
		return TransformerFactory.newInstance().newTransformer(xslStream);
	}
}
