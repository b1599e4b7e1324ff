package inra.stics.ui.component;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComboBox;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [CONTENU] ComboBox qui modifie les documents XML avec son noeud et une notion de jeu de données
 *
 */
public class SticsComboBox extends JComboBox
{
	private static final long serialVersionUID = 1L;

	private Node m_node;
	/**
	 * Text child of m_node into which the selection is written.
	 */
	private Node m_nodeValue;
	private ActionListener m_nodeValueUpdater;
	
	/**
	 * [CONSTRUCTEUR] SticsComboBox()
     * [CONTENU] Constructeur vide
	 * 
	 */
	public SticsComboBox()
	{
		super();
	}
	
	/**
	 * [CONSTRUCTEUR] SticsComboBox(Object[] items)
     * [CONTENU] Construit en fonction des combos
     * [PARAM] Object[]
	 * 
	 */
	public SticsComboBox(Object[] items)
	{
		super(items);
	}

	/**
	 * [CONSTRUCTEUR] SticsComboBox(Node node)
     * [CONTENU] Construit en fonction du nœud
     * [PARAM] Node : nœud
	 * 
	 */
	public SticsComboBox(Node node)
	{
		super();
		initialisationParNode(node);
	}
	
	/**
	 * [SIGNATURE] void initialisationParNode(Node node)
     * [RESUME] Séparé du constructeur pour pouvoir être rappelé par setNode()
     * [PARAM] Node : noeud à ajouter
	 * 
	 */
	private void initialisationParNode(Node node)
	{
		m_node = node;
		m_nodeValue = null;
		
		NodeList childNodes = m_node.getChildNodes();
		// Only text children count; the last one found is used.
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			Node n = childNodes.item(i);
			
			switch (n.getNodeType())
			{
				case Node.TEXT_NODE:
					m_nodeValue = n;
					break;
			}
		}
		
		//si valeur par defaut etiquette vide
		if(m_nodeValue == null)
		{
			// An empty element gets a new text child appended, which changes the node's document.
			m_nodeValue = m_node.getOwnerDocument().createTextNode("");
			m_node.appendChild(m_nodeValue);
		}
		
		// Created only once, so rebinding through setNode does not stack listeners; it reads
		// m_nodeValue at each event and so follows the latest node.
		if (m_nodeValueUpdater == null) {
			m_nodeValueUpdater = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Object obj = getSelectedItem();
					
					// A File item stores only its name, not its path.
					if (obj instanceof File) {
						m_nodeValue.setNodeValue(((File) obj).getName());
					} else {
						// Any other item is cast to String, so items must be File or String.
						m_nodeValue.setNodeValue((String) getSelectedItem());
					}
				}
			};
			
			addActionListener(m_nodeValueUpdater);
		}
	}
	
	
	/**
	 * [SIGNATURE] Node getNode()
     * [CONTENU] Retourne le noeud de la classe SticsComboBox
	 * 
	 */
	public Node getNode() {
		return m_node;
	}

	
	/**
	 * [SIGNATURE] void setNode(Node node)
     * [CONTENU] Associe un nouveau noeud indiqué en parametre à la classe SticsComboBox
     * [PARAM] Node : noeud à ajouter
	 * 
	 */
	public void setNode(Node node) {
		initialisationParNode(node);
	}
	
	
	/**
	 * [SIGNATURE] void setIncorrecte()
     * [CONTENU] Notifie que les donnes ecrites dans le textfild sont incorrect
     *  en le mettant de couleur rouge
	 * 
	 */
	public void setIncorrecte()
	{
		// RGB 255,102,102 converted to HSB and back, giving a light red.
		float hsb[] = Color.RGBtoHSB(255, 102, 102, null);
		setBackground(Color.getHSBColor(hsb[0], hsb[1], hsb[2]));
	}
	
	
	/**
	 * [SIGNATURE] void setCorrecte()
     * [CONTENU] Notifie que les données sont correct
	 * 
	 */	
	public void setCorrecte()
	{
		// Resets to plain white, not to the look-and-feel default.
		setBackground(Color.WHITE);
	}
}
