/*
 * Deletes the node it was built for: lowers the parent's nb_interventions count by one, for
 * example "4" to "3", and removes the node through the tree model so the JTree is told of the
 * removal.
 */
package inra.stics.ui.xml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

class SupprimerInterventionAdapter implements ActionListener {
	JTree tree;

	DefaultTreeModel treeModel;

	AffichageFichierXMLNode noeudAEcouter;
	AffichageFichierXMLNode noeudParent;

	public SupprimerInterventionAdapter(AffichageFichierXMLNode noeudAEcouter,
			JTree tree) {
		this.noeudAEcouter = noeudAEcouter;
		// The parent is fixed at construction, so the node must already be attached when the
		// adapter is created.
		this.noeudParent = (AffichageFichierXMLNode) noeudAEcouter.getParent();
		this.tree = tree;
		treeModel = (DefaultTreeModel) tree.getModel();
	}

	public void actionPerformed(ActionEvent e) {
		int i = Integer.parseInt(noeudParent.getAttribut("nb_interventions")) - 1;
		noeudParent.setAttribut("nb_interventions", "" + i);

		if ((noeudAEcouter != null) && (noeudParent != null)) {
			treeModel.removeNodeFromParent(noeudAEcouter);
			try {
				tree.updateUI();
			} catch (Exception exc) {
				
			}
		}
	}
}
