/*
 * Lets the user move parameters from a ParamViewer table into a list of chosen names, give each an
 * initial value, and save the names to a text file. Three lists run side by side: the name model
 * shown on the right, valeurParametres with one initial value as text per name, and listParams
 * with the matching Param objects. Adding through the add button or loadConf, and removing through
 * the remove button, keeps index i pointing at the same parameter in all three. Callers read
 * results through getSelectedParams, getSelectedValues and getlistParams, and can watch the name
 * model through addListDataListener.
 */
package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.SticsFiles;
import inra.stics.model.Param;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.ParamTableModel;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.utils.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;

public class ParamPicker extends JPanel implements ActionListener, MouseListener {

    private static final long serialVersionUID = 1L;

    private ParamViewer m_paramViewer;

    private JButton m_addButton;

    private JButton m_removeButton;

    private JList m_selectedParamList;

    private DefaultListModel m_selectedParamListModel;
    
    private List<String> valeurParametres;
    
    private List<Param> listParams;

    
    private Map<String, String> m_soilHorizonFields;
    

    public ParamPicker() {
        // Uses the input parameter file of SticsFiles._70 as the source of the table.
        this(SticsFiles._70.getInputParamFile());
    }

    public ParamPicker(File inputParamFile) {
        m_paramViewer = new ParamViewer(inputParamFile);
        m_paramViewer.jxTable.addMouseListener(this);

        m_addButton = ButtonFactory.makeButton(I18n.get("button.add"), this);
        m_addButton.setPreferredSize(new Dimension(60, 25));

        m_removeButton = ButtonFactory.makeButton(I18n.get("button.remove"), this);
        m_removeButton.setPreferredSize(new Dimension(60, 25));

        m_selectedParamListModel = new DefaultListModel();
        m_selectedParamList = new JList(m_selectedParamListModel);
        m_selectedParamList.setVisibleRowCount(12);
        m_selectedParamList.setSelectionBackground(Color.RED);
        m_selectedParamList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // Both side lists are LinkedLists, so each removal by index walks the list from one end.
        valeurParametres = new LinkedList<String>();
		listParams = new LinkedList<Param>();     

		m_paramViewer
				.setBorder(BorderFactory.createTitledBorder(I18n.get("paramPicker.availableParams")));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(m_addButton, new GBC(0, 0).setInsets(5));
		buttonPanel.add(m_removeButton, new GBC(0, 1).setInsets(5));

        JPanel selectedParamPanel = new JPanel();
        selectedParamPanel.setBorder(BorderFactory
                .createTitledBorder(I18n.get("paramPicker.selectedParams")));

        selectedParamPanel.setLayout(new BoxLayout(selectedParamPanel,
                BoxLayout.Y_AXIS));
        
        JScrollPane selParamScrollPane = new JScrollPane(m_selectedParamList);
        selParamScrollPane.setPreferredSize(new Dimension(140, 220));
        
        selectedParamPanel.add(selParamScrollPane);
        // Takes the viewer's preferred size, which is already known because the viewer was built
        // first.
        selectedParamPanel.setPreferredSize(m_paramViewer.getPreferredSize());

        this.setLayout(new GridBagLayout());
        this.add(m_paramViewer, new GBC(0, 0).setInsets(5, 5, 5, 5));
        this.add(buttonPanel, new GBC(1, 0));

        this.add(selectedParamPanel, new GBC(2, 0).setInsets(5, 5, 5, 5));

        
    
    }

    /**
     * Replaces the whole name list, with valeurParametres and listParams kept in line: each name
     * found in the viewer's table comes with its Param and its minimum bound as initial value.
     * Repeats and names the table lacks are skipped.
     */
    public void loadConf(List<String> conf) {
        m_selectedParamListModel.removeAllElements();
        valeurParametres.clear();
        listParams.clear();
        for (String configItem : conf) {
            Param param = ((ParamTableModel) m_paramViewer.getModel()).getParamList().getParam(configItem.trim());
            if (param != null && !m_selectedParamListModel.contains(param.getName().trim())) {
                // The value is appended before addParam appends the Param, so both side lists grow
                // in the same step. addParam(Param) appends to listParams without checking, so the
                // duplicate test above is what keeps the three lists the same length.
                valeurParametres.add(String.valueOf(param.getMinBound()));
                addParam(param);
            }
        }
    }

    /**
     * Writes only the chosen names, one per line in list order, and not their initial values.
     * Returns false if the user declines to overwrite or the write fails. On success it logs the
     * action, then logs all names on one line, each preceded by a tab.
     */
    public boolean saveConf(File file) {
        if (file.exists()) {
            if (!PopupFactory.question(this, I18n.get("file.warning.overwrite", file)))
                return false;
        }

        int count = m_selectedParamListModel.size();
        PrintWriter out = null;
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            for (int i = 0; i < count; i++) {
                out.println(m_selectedParamListModel.get(i));
            }
            // PrintWriter does not throw on write errors, so checkError is polled and turned into
            // an IOException to reach the error popup below.
            if (out.checkError()) {
                throw new IOException();
            }
        } catch (IOException e) {
            PopupFactory.showError(this, I18n.get("file.error.write", file), e);
            return false;
        } finally {
            // Closing in finally releases the file even after a failed write.
            if (out != null) {
                out.close();
            }
        }
        // Logging is reached only after a successful write, since both failure paths return false
        // first.
        SticsLog.logUserAction(I18n.get("histo21"));
        StringBuffer items = new StringBuffer();
        for (int i=0; i<count; i++) {
        	items.append("\t" + m_selectedParamListModel.get(i));
        }
        SticsLog.logUserAction(items.toString());
        return true;
    }

    public void setSelectionMode(int selectionMode) {
        m_paramViewer.setSelectionMode(selectionMode);
    }

    public boolean isParamSelected() {
        return !m_selectedParamListModel.isEmpty();
    }

    public int getSelectedParamsCount() {
        return m_selectedParamListModel.size();
    }

    public List<String> getSelectedParams() {
        // Returns a new list, so changing it leaves the model untouched.
        List<String> list = new ArrayList<String>();
        for (int i = 0, count = m_selectedParamListModel.size(); i < count; i++)
            list.add((String) m_selectedParamListModel.get(i));
        return list;
    }
    
    public List<String> getSelectedValues() {
		// Returns the live list, so callers see later adds and removes and can change it. Entries
		// are the text typed at the prompt, or the minimum bound turned to text by loadConf.
		return valeurParametres;
	}

    public void addParam(String param) {
        // Changes only the name model; valeurParametres and listParams are not touched. The name
        // is trimmed and added at most once.
        param = param.trim();
        if (!m_selectedParamListModel.contains(param))
            m_selectedParamListModel.addElement(param);
    }

    public void addParam(Param param) {
    	// The Param is appended before the helper checks for a duplicate name, so callers must
    	// test for the name first, as loadConf and the add button do.
    	this.listParams.add(param);
        addParam(param.getName(), param.getMinBound());
    }

    private void addParam(String name, Number defaultValue) {
    	
        // Trims the name and appends it unless the model already holds it.
        name = name.trim();
        if (!m_selectedParamListModel.contains(name)){
            m_selectedParamListModel.addElement(name);
        }
    }

    public void addListDataListener(ListDataListener l) {
        m_selectedParamListModel.addListDataListener(l);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(m_addButton)) {
        	String comm = "";
        	// Parameters arrive in ascending table-view order, and each accepted one adds one
        	// entry to each of the three lists.
        	for (Param param : m_paramViewer.getSelectedParams()) {
        		
        		// A name already chosen keeps its value: no prompt, nothing added.
        		if (m_selectedParamListModel.contains(param.getName().trim()))
        			continue;
        		// Prompts once per selected table row not yet chosen. Bounds are cast to Float,
        		// so both bounds must be Float instances. Both limits are inclusive.
        		String element = PopupFactory.inputString(I18n.get("paramPicker.fen1"),
                                                                        I18n.get("paramPicker.fen1bis"));
        		
        		// ask again until the initial value is a number within the parameter's bounds
        		while (element != null && (!element.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") || (Float)param.getMinBound() > Float.parseFloat(element) || (Float)param.getMaxBound() < Float.parseFloat(element))){
        			// Example: with bounds 0.0 and 1.0, "1.5" fails the upper-bound test and "abc"
        			// fails the pattern. The pattern is tested first, so parseFloat is never given
        			// text it cannot parse.
        			comm = "The initial value \n must be between "+ param.getMinBound() +" and " + param.getMaxBound() +" :";
        			element = PopupFactory.inputString(comm, "Initial value");
        			
        		}
        		// cancelling a prompt ends the add
        		if (element == null)
        			break;
        		
                // Appended before addParam so that valeurParametres and listParams grow together
                // and stay aligned with the name model.
                valeurParametres.add(element);
                addParam(param);
            }


        } else if (e.getSource().equals(m_removeButton)) {
        	
            // getSelectedIndices returns indices in ascending order, and the shift applied below
            // depends on that.
            int[] selectedIndices = m_selectedParamList.getSelectedIndices();
                        
            // each removal shifts the following indices down by one
            for (int i = 0; i < selectedIndices.length; i++)
            {
            	// Example: with rows {1, 3} selected, index 1 is removed first, then 3 - 1 = 2,
            	// which is the old row 3. The same index is removed from all three lists.
            	m_selectedParamListModel.remove(selectedIndices[i] - i);
            	valeurParametres.remove(selectedIndices[i] - i);
            	listParams.remove(selectedIndices[i] - i);
            }
            
        }
    }

    /**
     * All five MouseListener callbacks are empty, so mouse events on the table trigger nothing in
     * this class.
     */
    public void mouseClicked(MouseEvent arg0) {
    }

    public void mouseEntered(MouseEvent arg0) {
    }

    public void mouseExited(MouseEvent arg0) {
    }

    public void mousePressed(MouseEvent arg0) {
    }

    public void mouseReleased(MouseEvent arg0) {
    }

	public void setM_soilHorizonFields(Map<String, String> m_soilHorizonFields) {
		// The soil horizon map is only stored and returned here; no other method in this class
		// reads it.
		this.m_soilHorizonFields = m_soilHorizonFields;
	}

	public Map<String, String> getM_soilHorizonFields() {
		return m_soilHorizonFields;
	}

	public void setlistParams(List<Param> listParams) {
		// Replaces the side list as a whole; its size must match the name model so that removals
		// by index stay aligned.
		this.listParams = listParams;
	}

	public List<Param> getlistParams() {
		return listParams;
	}
	
	public void refreshList() {
		// Delegates to refreshList, which ParamViewer inherits from Viewer.
		m_paramViewer.refreshList();
	}
	
}
