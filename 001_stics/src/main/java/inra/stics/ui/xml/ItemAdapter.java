/*
 * Keeps choice nodes in step with a selection: the deselected node is disabled, the selected one
 * enabled, and its numeric code attribute becomes the parent's chosen value before the tree below
 * the parent is reloaded.
 */
package inra.stics.ui.xml;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

class ItemAdapter implements ItemListener {
	JTree tree;

	DefaultTreeModel treeModel;

	AffichageFichierXMLNode parent;

	public ItemAdapter(JTree tree, AffichageFichierXMLNode parent) {
		super();
		this.tree = tree;
		this.parent = parent;
		treeModel = (DefaultTreeModel) tree.getModel();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			((AffichageFichierXMLNode) e.getItem()).setDisabled();
		} else if (e.getStateChange() == ItemEvent.SELECTED) {
			AffichageFichierXMLNode node = (AffichageFichierXMLNode) e.getItem();
			node.setEnabled();
			// A code attribute of "2" sets the parent's choice to 2.
			parent.setValeurChoix(Integer.parseInt(node.getAttribut("code")));
			// on notifie le jtree du changement de noeud
			treeModel.reload(parent);
		}
	}
}
