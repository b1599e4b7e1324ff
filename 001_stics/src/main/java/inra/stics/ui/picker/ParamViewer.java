/*
 * Shows parameters in a table loaded from a CSV file through ParamTableModel.loadFromCSV, and
 * hands the selected rows back to the pickers as Param objects. It uses jxTable, sorter and
 * description, which it inherits from Viewer. When exactly one row is selected, that parameter's
 * description is shown; any other selection count clears it. Table row indices are converted from
 * view order to model order before the model is asked, because sorting can reorder the rows.
 */
package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.main.SticsFiles;
import inra.stics.model.Param;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.ParamTableModel;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

public class ParamViewer extends Viewer {

    private static final long serialVersionUID = 1L;

    private ParamTableModel m_paramTableModel;
    
    
    public ParamViewer(File inputParamFile) {
        super();
        
        loadTableModelFromFile(inputParamFile);
        jxTable.setSelectionBackground(Color.GREEN.darker());
        
    }

    
    public Param[] getSelectedParams() {
        // Returns one Param per selected row, in ascending view order, or an empty array when no
        // row is selected.
        int[] selectedRows = jxTable.getSelectedRows();
        Param[] selectedParams = new Param[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            selectedParams[i] = m_paramTableModel.getParamAt(jxTable.convertRowIndexToModel(selectedRows[i]));
            
            
        }
        return selectedParams;
    }

    
    public void valueChanged(ListSelectionEvent e) {
        // Ignores events from other selection models and the intermediate events fired during a
        // drag.
        if (e.getSource() == jxTable.getSelectionModel() && !e.getValueIsAdjusting()) {
            if (jxTable.getSelectedRows().length == 1) {
                Param param = m_paramTableModel.getParamAt(sorter
                        .convertRowIndexToModel(jxTable.getSelectedRow()));
                description.setText(param.getDescription().trim());
                // Moves the caret to the start so a long description is shown from its top.
                description.setCaretPosition(0);
            } else {
                description.setText("");
            }
        }
    }

    

    public AbstractTableModel getModel() {
        return m_paramTableModel;
    }

    public void setModel(AbstractTableModel tableModel) {
        // setModel is the only member here that assigns m_paramTableModel; the cast throws
        // ClassCastException for any model that is not a ParamTableModel.
        m_paramTableModel = (ParamTableModel) tableModel;
        sorter.setModel(tableModel);
    }

    public AbstractTableModel createNewModel() {
        return new ParamTableModel();
    }

    public void loadTableModelFromFile(File f) {
        try {
            // An IOException is shown in a popup and not rethrown, so the constructor finishes
            // even when the file cannot be read.
            m_paramTableModel.loadFromCSV(f);
        } catch (IOException e) {
            PopupFactory.showError(this, I18n.get("file.error.read", f), e);
        }
        
    }
    
    public void loadTableModel() {
        // Loads the output variable file of SticsFiles._70, not the input parameter file that
        // ParamPicker's default constructor uses.
        loadTableModelFromFile(SticsFiles._70.getOutputVarFile());
    }

    
}
