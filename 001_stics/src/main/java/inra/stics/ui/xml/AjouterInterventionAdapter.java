/*
 * Adds an intervention to a node: raises its nb_interventions count and, when its first child is a
 * ta_entete header, appends a clone of that header retyped as intervention, then reloads the tree
 * below the node.
 */
package inra.stics.ui.xml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

class AjouterInterventionAdapter implements ActionListener {
	JTree tree;

	DefaultTreeModel treeModel;

	AffichageFichierXMLNode noeudAEcouter;

	public AjouterInterventionAdapter(AffichageFichierXMLNode noeudAEcouter,
			JTree tree) {
		this.noeudAEcouter = noeudAEcouter;
		this.tree = tree;
		treeModel = (DefaultTreeModel) tree.getModel();
	}

	public void actionPerformed(ActionEvent e) {
		// The count is stored as text: "3" is parsed, raised to 4 and written back as "4"; a
		// non-numeric value makes parseInt throw.
		int i = Integer.parseInt(noeudAEcouter.getAttribut("nb_interventions")) + 1;
		noeudAEcouter.setAttribut("nb_interventions", "" + i);
		AffichageFichierXMLNode firstChild = (AffichageFichierXMLNode) noeudAEcouter.getFirstChild();

		if (firstChild.getType().equalsIgnoreCase("ta_entete")) {
			AffichageFichierXMLNode af = (AffichageFichierXMLNode) firstChild.clone();
			af.setType("intervention");
			noeudAEcouter.add(af);
			treeModel.reload(noeudAEcouter);
		}

	}
}
