/*
 * A modal dialog that parses an XML file into a tree of AffichageFichierXMLNode and shows it in an
 * editable JXTree. The tree's renderer and editor both use parameter descriptions loaded from a
 * CSV file. The constructor must parse the file and build the root node before initContent creates
 * the tree from it. The option code chooses which buttons appear. Save writes the tree model back
 * to the same file and logs the values recorded by XmlValueChangeListener, add copies the first
 * sol entry under a new name, remove deletes the selected sol entry, and close disposes of the
 * dialog.
 */
package inra.stics.ui.xml;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.SticsFiles;
import inra.stics.model.ParamList;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.SticsUI;
import inra.stics.tools.TreeModelToXMLWriter;
import inra.stics.tools.XMLTools;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.ParserConfigurationException;

import org.jdesktop.swingx.JXTree;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Permet d'afficher le contenu d'un fichier Xml.
 */
public class AffichageFichierXML extends JDialog implements ActionListener {

	private static final long serialVersionUID = 3545800970471748402L;
	private JTree jTree;

	private JScrollPane jScrollPane;

	private JPanel jPanel;

	private File xmlFile;

	/**
	 * Parsed DOM of xmlFile. It is read only while the constructor builds top; later edits go to
	 * the tree nodes, not to this document.
	 */
	private Document docFichier;

	/**
	 * Root of the display tree, built from the document element. It must be set before initContent
	 * passes it to the JXTree.
	 */
	private AffichageFichierXMLNode top;

	/**
	 * Option codes that choose the buttons; close is always shown. Save appears for 0, 1, 3 and 5,
	 * add for 2, 3 and 5, remove for 4 and 5. For example, AJOUTER_SAUVEGARDER_OPTION (3) gives
	 * save, add and close.
	 */
	public static int DEFAUT_OPTION = 0, SAUVEGARDER_OPTION = 1,
			AJOUTER_OPTION = 2, AJOUTER_SAUVEGARDER_OPTION = 3,
			SUPPRIMER_OPTION = 4, TOUTES_OPTION = 5;

	private int option;

	/**
	 * Button fields stay null when the option hides them. actionPerformed matches the event source
	 * by identity, so a null button is never matched.
	 */
	private JButton jButtonSauvegarder;

	private JButton jButtonAjouter;

	private JButton jButtonSupprimer;

	private JButton jButtonAnnuler;

	/**
	 * Opens the dialog on a fixed plant technique file with every button shown, and prints any
	 * load error to standard error.
	 */
	public static void main(String[] args) {
		SticsUI.setLookAndFeek();

		File solXmlFile = new File(
				"C:\\user-local\\workspaceStics\\JavaStics\\run\\example\\sols.xml");
		File plantXmlFile = new File(
				"C:\\user-local\\workspaceStics\\JavaStics\\run\\example\\banane_tec.xml");
		try {
			new AffichageFichierXML(null, plantXmlFile, TOUTES_OPTION)
					.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is document modal, so it blocks input to the other windows in its owner's
	 * hierarchy. Parsing and conversion run before any component is built, so an unreadable file
	 * makes the constructor throw and no dialog is shown.
	 */
	public AffichageFichierXML(Window owner, File xmlFile, int option)
			throws Exception {
		super(owner, ModalityType.DOCUMENT_MODAL);
		this.xmlFile = xmlFile;
		this.option = option;
		try {
			creerDocument();
			convertirDOMDocumentEnAffichageFichierXMLNodes();
		} catch (SAXException e) {
			// A SAXException that wraps another exception is rethrown as that inner exception,
			// any other as it is.
			if (e.getException() != null)
				throw e.getException();
			throw e;
		}
		// Clears the old and new values shared through XmlValueChangeListener, so the log written
		// on save holds only changes made after this dialog opened.
		XmlValueChangeListener.clearValues();
		initContent();
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * The layout has two columns: the scroll pane holding the tree grows in both directions in
	 * column 0, and the button panel in column 1 takes no extra width.
	 */
	private void initContent() {
		setTitle(xmlFile.getAbsolutePath());
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		jScrollPane = new JScrollPane();
		getContentPane().add(jScrollPane, gridBagConstraints);

		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		jPanel = new JPanel();
		jPanel.setLayout(new GridBagLayout());
		getContentPane().add(jPanel, gridBagConstraints);

		// If reading the CSV fails, an error is shown and the list is emptied, so the tree still
		// opens with no parameter descriptions.
		ParamList paramList = new ParamList();
		File file = SticsFiles._70.getInputParamFile();
		try {
			paramList.loadFromCSV(file);
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", file), e);
			paramList.clear();
		}

		// With invokesStopCellEditing set to true, an edit in progress is committed rather than
		// cancelled when editing is interrupted, for example when the selection changes.
		jTree = new JXTree(top);
		jTree.setInvokesStopCellEditing(true);
		jTree.putClientProperty("Jtree.lineStyle", "Angled");
		jTree.setEditable(true);
		jTree.setCellRenderer(new AffichageFichierXMLRenderer(paramList));
		// The editor receives its own renderer instance, separate from the one the tree uses for
		// display.
		jTree.setCellEditor(new AffichageFichierXMLTreeCellEditor(jTree,
				paramList, new AffichageFichierXMLRenderer(paramList)));

		// A JTree shows its renderer's tool tips only after it is registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(jTree);

		jScrollPane.setPreferredSize(new Dimension(800, 400));
		jScrollPane.setViewportView(jTree);

		// The same constraints object is reused for every button, and each button gets its own
		// row, 0 to 3. Only the close row has weighty 1, so it takes the spare height, and the
		// NORTH anchor keeps all the buttons at the top of the panel.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.insets = new Insets(10, 5, 5, 5);
		if (option == DEFAUT_OPTION || option == SAUVEGARDER_OPTION
				|| option == AJOUTER_SAUVEGARDER_OPTION
				|| option == TOUTES_OPTION) {
			jButtonSauvegarder = ButtonFactory.makeButton(I18n.get("button.save"), this);
			jPanel.add(jButtonSauvegarder, gridBagConstraints1);
		}

		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		if (option == AJOUTER_OPTION || option == AJOUTER_SAUVEGARDER_OPTION
				|| option == TOUTES_OPTION) {
			jButtonAjouter = ButtonFactory.makeButton(I18n.get("button.add"), this);
			jPanel.add(jButtonAjouter, gridBagConstraints1);
		}

		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		if (option == SUPPRIMER_OPTION || option == TOUTES_OPTION) {
			jButtonSupprimer = ButtonFactory.makeButton(I18n.get("button.remove"), this);
			jPanel.add(jButtonSupprimer, gridBagConstraints1);
		}

		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
		jButtonAnnuler = ButtonFactory.makeButton(I18n.get("button.close"), this);
		jPanel.add(jButtonAnnuler, gridBagConstraints1);
	}

	/**
	 * Exceptions from the parser go to the constructor, which unwraps a SAXException that carries
	 * another exception.
	 */
	private void creerDocument() throws ParserConfigurationException,
			SAXException, IOException {
		docFichier = XMLTools.getDocument(xmlFile);
	}

	/**
	 * The root node gets only the document element's name, and the element's attributes are not
	 * copied. The root is explicitly enabled so that it can expand.
	 */
	private void convertirDOMDocumentEnAffichageFichierXMLNodes() {
		Element root = docFichier.getDocumentElement();
		top = new AffichageFichierXMLNode(new AffichageFichierXMLNodeValues(
				root.getNodeName(), null));
		top.setEnabled();
		convertirNodeFilsEnAffichageFichierXMLNodes(root, top);
	}

	/*
	 * parcourt les fils du node DOM et cree un node d'affichage pour chaque
	 * element
	 */
	private void convertirNodeFilsEnAffichageFichierXMLNodes(Node nodeDOM,
			AffichageFichierXMLNode nodeXMLAffichage) {
		// Text children set the parent's value, element children become child nodes, and every
		// other node type is skipped. Each text child overwrites the value, so the last one wins,
		// whitespace between elements included. For example, <param>12</param> gives a param node
		// with the value "12".
		NodeList listNodeFils = nodeDOM.getChildNodes();
		if (listNodeFils == null) {
			return;
		}
		for (int k = 0; k < listNodeFils.getLength(); k++) {
			Node nodeFils = listNodeFils.item(k);
			AffichageFichierXMLNode nodeXMLFils = convertirNodeEnAffichageFichierXMLNode(nodeFils);
			short typeNodeFils = nodeFils.getNodeType();
			if (typeNodeFils == Node.TEXT_NODE) {
				nodeXMLAffichage.setValeur(nodeFils.getNodeValue());
			} else if (typeNodeFils == Node.ELEMENT_NODE) {
				String typeNodeFils_ = nodeFils.getNodeName();
				if (typeNodeFils_ == null) {
					return;
				}
				// Table-like elements keep their element children as columns rather than tree
				// children, and those columns are not walked any further. For example,
				// <tableau><colonne nom="a">1</colonne></tableau> gives one tableau node holding
				// one column whose value is "1".
				if (typeNodeFils_.equalsIgnoreCase("TA_ENTETE")
						|| typeNodeFils_.equalsIgnoreCase("INTERVENTION")
						|| typeNodeFils_.equalsIgnoreCase("TABLEAU_ENTETE")
						|| typeNodeFils_.equalsIgnoreCase("TABLEAU")) {
					NodeList listNodeColonne = nodeFils.getChildNodes();
					if (listNodeColonne != null) {
						for (int l = 0; l < listNodeColonne.getLength(); l++) {
							Node nodeColonne = listNodeColonne.item(l);
							if (nodeColonne.getNodeType() == Node.ELEMENT_NODE)
								nodeXMLFils
										.addColonne(convertirNodeEnAffichageFichierXMLNode(nodeColonne));
						}
					}
				} else {
					// A CHOIX element is recorded in its parent's choice list and marked disabled,
					// so it is shown as a leaf. Its subtree is still built below it.
					if (typeNodeFils_.equalsIgnoreCase("CHOIX")) {
						nodeXMLAffichage.addChoix(nodeXMLFils);
						nodeXMLFils.setDisabled();
					}
					convertirNodeFilsEnAffichageFichierXMLNodes(nodeFils,
							nodeXMLFils);
				}

				// Every element child, table-like and choix nodes included, is added as a tree
				// child only after its own content has been processed.
				nodeXMLAffichage.add(nodeXMLFils);
			}
		}
	}

	/**
	 * For an element, getNodeValue is null under DOM, so only colonne nodes get a value here,
	 * taken from their first child. Other elements receive their value later from their text
	 * children. Attributes are copied one by one into a new AttributesImpl.
	 */
	private AffichageFichierXMLNode convertirNodeEnAffichageFichierXMLNode(
			Node node) {
		String typenode = node.getNodeName();
		String valeur = null;
		if (typenode.equalsIgnoreCase("colonne")) {
			if (node.hasChildNodes())
				valeur = node.getFirstChild().getNodeValue();
		} else
			valeur = node.getNodeValue();
		AffichageFichierXMLNode ret = new AffichageFichierXMLNode(
				new AffichageFichierXMLNodeValues(typenode, valeur,
						new AttributesImpl()));
		NamedNodeMap attributs = node.getAttributes();
		if (attributs != null) {
			for (int j = 0; j < attributs.getLength(); j++) {
				Node attribut = attributs.item(j);
				ret.setAttribut(attribut.getNodeName(), attribut.getNodeValue());
			}
		}
		return ret;
	}

	/**
	 * Clicking Cancel returns null and shows an error. A name containing a space is also rejected,
	 * but an empty name is accepted. Otherwise the first direct child of the root typed sol is
	 * copied with its whole subtree, its nom attribute is changed, and it is appended last through
	 * the model so the tree view refreshes. If no sol child exists, the action is still logged but
	 * nothing is inserted.
	 */
	private void addSoil() {
		DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
		String nomSol = JOptionPane
				.showInputDialog(
						this,
						"Please to enter a soil name without spaces :",
						I18n.get("popup.input.string"), JOptionPane.QUESTION_MESSAGE);
		if (nomSol == null) {
			PopupFactory.showError(this, "Please enter a soil name");
		} else if (nomSol.contains(" ")) {
			PopupFactory.showError(this, "Please to enter a soil name without spaces");
		} else {
			AffichageFichierXMLNode root = (AffichageFichierXMLNode) model
					.getRoot();
			SticsLog.logUserAction(I18n.get("histo9") + nomSol);
			for (int i = 0; i < root.getChildCount(); i++) {
				AffichageFichierXMLNode node = (AffichageFichierXMLNode) root
						.getChildAt(i);
				if (node.getType().equalsIgnoreCase("sol")) {
					AffichageFichierXMLNode clone = node.clone(true);
					clone.setAttribut("nom", nomSol);
					model.insertNodeInto(clone, root, root.getChildCount());
					break;
				}
			}
		}
	}

	/**
	 * Confirmation is asked before any check is made. The size check counts all children of the
	 * root, not only sol nodes, so removal is refused when the root has fewer than two children.
	 */
	private void deleteSoil() {
		DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
		if (!PopupFactory.confirm(this, "Are you sure to remove this soil ?")) {
			return;
		}
		if (((AffichageFichierXMLNode) model.getRoot()).getChildCount() < 2) {
			PopupFactory.showWarning(this,
					"Unable to remove this soil, at least one soil must exist.");
		} else if (jTree.getSelectionPath() != null) {
			AffichageFichierXMLNode currentNode = (AffichageFichierXMLNode) jTree
					.getSelectionPath().getLastPathComponent();
			// Only a selected sol node is removed. Any other selection, or none, is ignored.
			if (currentNode.getType().equalsIgnoreCase("sol")) {
				model.removeNodeFromParent(currentNode);
			}
		}
	}

	/**
	 * On save, the log is written only after the file has been written without error. It holds one
	 * line naming the file, then one line for each key in the old values, with that key's old and
	 * new value. An exception from either step is shown as a write error.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == jButtonAjouter) {
			addSoil();
		} else if (event.getSource() == jButtonSupprimer) {
			deleteSoil();
		} else if (event.getSource() == jButtonAnnuler) {
			dispose();
		} else if (event.getSource() == jButtonSauvegarder) {
			try {
				TreeModelToXMLWriter.writeTreeModelToXML(xmlFile, jTree
						.getModel());
				List<String> log = new ArrayList<String>();
				log.add(I18n.get("histo10") + xmlFile);
				// These are raw maps, and each key is cast to String when it is read.
				Map oldValues = XmlValueChangeListener.getOldValues();
				Map newValues = XmlValueChangeListener.getNewValues();
				Iterator keys = oldValues.keySet().iterator();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					Object oldValue = oldValues.get(key);
					Object newValue = newValues.get(key);
					log.add(I18n.get("xmlEditor.log.param", key,
							oldValue, newValue));
				}
				SticsLog
						.logUserAction(log.toArray(new String[log
								.size()]));
			} catch (Exception ex) {
				PopupFactory.showError(this, I18n.get("file.error.write", xmlFile),
						ex);
			}
		}
	}
}
