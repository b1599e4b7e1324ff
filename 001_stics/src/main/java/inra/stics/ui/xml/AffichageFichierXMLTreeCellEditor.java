/*
 * Lets a JTree edit its XML nodes in place by reusing the renderer's panel as the editing
 * component. isCellEditable accepts only mouse events on enabled nodes whose type allows editing.
 * When editing ends, getCellEditorValue checks the renderer's validator and either writes the new
 * value into the edited node's AffichageFichierXMLNodeValues or returns the validator node's
 * current data. No listeners are kept, and cancelling does nothing.
 */
package inra.stics.ui.xml;

import inra.stics.log.SticsLog;
import inra.stics.model.ParamList;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;

public class AffichageFichierXMLTreeCellEditor implements TreeCellEditor
{
    private JTree tree;

    /**
     * Source of both the editing component and the validator that judges the entered value.
     */
    private AffichageFichierXMLRenderer renderer;

    /**
     * Node being edited, set in getTreeCellEditorComponent and read in getCellEditorValue.
     */
    AffichageFichierXMLNode values;

    /**
     * The parameter list is not kept; help lookups go through the renderer.
     */
    public AffichageFichierXMLTreeCellEditor(JTree tree, ParamList paramList,
            AffichageFichierXMLRenderer renderer)
    {
        this.renderer = renderer;
        setTree(tree);
    }

    private void setTree(JTree tree1)
    {
        this.tree = tree1;
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.JTree,
     *      java.lang.Object, boolean, boolean, boolean, int)
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
            boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        values = (AffichageFichierXMLNode) value;
        // The editing component is the renderer's own panel, drawn as selected and without focus,
        // so the widgets being edited are the ones built for display.
        return renderer.getTreeCellRendererComponent(tree, value, true,
                expanded, leaf, row, false);
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#isCellEditable(EventObject)
     */
    public boolean isCellEditable(EventObject event)
    {
        AffichageFichierXMLNode valeurs1;

        // A null event or an event from another source does not start editing, so keyboard and
        // programmatic starts are refused.
        if (event != null && event.getSource() instanceof JTree)
        {
            setTree((JTree) event.getSource());

            if (event instanceof MouseEvent)
            {
                // The node under the mouse decides; it may differ from the currently selected row.
                valeurs1 = (AffichageFichierXMLNode) tree.getPathForLocation(
                        ((MouseEvent) event).getX(),
                        ((MouseEvent) event).getY()).getLastPathComponent();

                // Nodes disabled by an option choice cannot be edited.
                if (!valeurs1.isEnabled())
                {
                    return false;
                }
                else
                {
                    // Only these types, and leaves without a nom attribute (the values of an
                    // initialisation file), are editable. All others, including FORMALISME, SOL,
                    // OPTIONV and an empty type, are not.
                    if (valeurs1.getType() != null
                            && (valeurs1.getType().equalsIgnoreCase("PARAM")
                                    || (valeurs1.isLeaf() && valeurs1.getNom() == null)
                                    || valeurs1.getType().equalsIgnoreCase("OPTION")
                                    || valeurs1.getType().equalsIgnoreCase("INTERVENTION")
                                    || valeurs1.getType().equalsIgnoreCase("TABLEAU")
                                    || valeurs1.getType().equalsIgnoreCase("TA")
                                    || valeurs1.getType().equalsIgnoreCase("TV")
                                    || valeurs1.getType()
                                            .equalsIgnoreCase("TA_ENTETE")
                                    || valeurs1.getType()
                                            .equalsIgnoreCase("TABLEAU_ENTETE") 
                                            || valeurs1
                                            .getType()
                                            .equalsIgnoreCase("VARIETE")))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#shouldSelectCell(EventObject)
     */
    public boolean shouldSelectCell(EventObject anEvent)
    {
        // Returning false keeps a click that starts editing from changing the tree selection.
        return false;
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#cancelCellEditing()
     */
    public void cancelCellEditing()
    {
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#stopCellEditing()
     */
    public boolean stopCellEditing()
    {
        // Always returns true, so editing stops whatever valeurCorrecte reports;
        // getCellEditorValue repeats the check and decides what to return.
        renderer.getValidator().valeurCorrecte();
        return true;

    }

    /**
     * MAJ du noeud avec nouvelle valeurs
     * 
     * @see javax.swing.tree.TreeCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
        // A valid entry is written into the edited node's value object. The choice list is
        // refreshed from the node, and that same object is returned.
        if (renderer.getValidator().valeurCorrecte())
        {
            SticsLog.debug("valeur correcte : "
                    + renderer.getValidator().getValeur());
            AffichageFichierXMLNodeValues nodeValue = (AffichageFichierXMLNodeValues) values
                    .getUserObject();
            nodeValue.setValeur(renderer.getValidator().getValeur());
            nodeValue.setVectorChoix(values.getChoix());
            return nodeValue;

        }
        else
        {
            SticsLog.debug("valeur incorrecte : "
                    + renderer.getValidator().getValeur());
            // An invalid entry leaves the data unchanged: the user object of the validator's node
            // is returned.
            return (renderer.getValidator().getValues()).getUserObject();
        }
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#addCellEditorListener(CellEditorListener)
     */
    public void addCellEditorListener(CellEditorListener l)
    {
    }

    /**
     * @see javax.swing.tree.TreeCellEditor#removeCellEditorListener(CellEditorListener)
     */
    public void removeCellEditorListener(CellEditorListener l)
    {
    }
}
