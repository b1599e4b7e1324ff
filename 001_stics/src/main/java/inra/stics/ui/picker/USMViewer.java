/*
 * Shows the USM names returned by SticsUtilities.getUsmNames, sorted, in a scrollable multi-select
 * list, and lets the owning picker read the chosen name. The list is built once, in the
 * constructor, through chargerListUSM. If loading throws, an error popup is shown and an empty
 * list is used instead. valueChanged keeps a String copy of the selection, while getUSMSelect
 * reads the list itself.
 */
package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.SticsUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class USMViewer extends JPanel implements ListSelectionListener {

    private static final long serialVersionUID = 1L;

    private JList USMList;

    private Color mycolor;

    private JScrollPane scrollPane;

    private String[] words = null;

    private Object[] values;

    /**
     * Shows the viewer alone in a new JDialog, which is made visible without a size being set or
     * the dialog being packed.
     */
    public static void main(String[] args) {

       USMViewer usmViewer = new USMViewer();

       JDialog dialog = new JDialog();

       dialog.add(usmViewer);

       dialog.setVisible(true);

   }
	public USMViewer() {

        mycolor = new Color(47, 183, 47);
        Dimension dime = new Dimension(130, 200);


        try {
            // Catches any exception, checked or not, thrown while the USM names are read or
            // parsed.
            USMList = chargerListUSM();
        } catch (Exception e1) {
            PopupFactory.showError(this, I18n.get("usmViewer.erreur1"), e1);
            USMList = new JList();
        }
        USMList.setVisibleRowCount(12);
        USMList.setSelectionBackground(mycolor);
        USMList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollPane = new JScrollPane(USMList);
        // The later call wins, so the list asks for 13 visible rows, while the scroll pane's
        // preferred size is fixed at 130 by 200 below.
        USMList.setVisibleRowCount(13);

       this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

       add(scrollPane);
       scrollPane.setPreferredSize(dime);
    }

	
	
    public void valueChanged(ListSelectionEvent arg0) {
        values = this.USMList.getSelectedValues();
        words = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            words[i] = (String) values[i];
        }
    }

    public String getUSMSelect() {
        // Returns null when nothing is selected; with several rows selected, it returns the one
        // with the lowest index.
        return (String) USMList.getSelectedValue();
    }
    
    
    public JList chargerListUSM() throws IOException, ParserConfigurationException, SAXException {
	    List<String> list = SticsUtilities.getUsmNames();
	    // Sorts the returned list in place by String natural order, so upper-case letters come
	    // before lower-case ones: "Zea" sorts before "ble".
	    Collections.sort(list);
        return new JList(list.toArray());
	}	
}
