/*
 * Asks the user to choose observed variables in a modal dialog that wraps a VarPicker. The
 * constructor shows the dialog itself, and setVisible on a modal dialog blocks. Callers therefore
 * read canceledByUser and getSelectedVars only after the user has closed it. Each button sends a
 * command string that actionPerformed dispatches.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.picker.VarPicker;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class ObsVarChooser extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    
    public static final String OK        = "ok";
    public static final String CANCEL    = "cancel";
    public static final String ADD_VAR   = "add";
    
    
    /**
     * Starts as true, so closing the window or pressing Cancel counts as cancelled. Only an OK
     * with at least one variable selected clears it.
     */
    private boolean m_canceled = true;
    private VarPicker m_varPicker = new VarPicker();
    
    public ObsVarChooser(Window parent){
        super(parent, I18n.get("obsVarEditor.varChooser.windowTitle"), ModalityType.DOCUMENT_MODAL);
        
        init();
        
        pack();
        setLocationRelativeTo(parent);
        // Blocks until dispose is called, so the constructor returns only after the dialog is
        // closed.
        setVisible(true);
    }
    
    /** Constructs the view */
    private void init(){
        JPanel varButtons = new JPanel();
        
        varButtons.add(ButtonFactory.makeButton(I18n.get("obsVarEditor.varChooser.newVarButton"), ADD_VAR, this));
        varButtons.add(ButtonFactory.makeButton(I18n.get("button.ok"), OK, this));
        varButtons.add(ButtonFactory.makeButton(I18n.get("button.cancel"), CANCEL, this));
        
        JPanel panelS = new JPanel(new BorderLayout());
        panelS.add(varButtons, BorderLayout.EAST);
        
        setLayout(new BorderLayout());
        add(m_varPicker, BorderLayout.CENTER);
        add(panelS, BorderLayout.SOUTH);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if(command.equals(ADD_VAR))    {
            // A null result means the user dismissed the prompt, so nothing is added.
            String newVar = PopupFactory.inputString(this, I18n.get("obsVarEditor.varChooser.newVarPrompt"));
            if(newVar != null)
                m_varPicker.addVar(newVar);
            
        } else if(command.equals(OK)) {
            // OK without a selection shows a warning and leaves the dialog open.
            if(!m_varPicker.isVarSelected()) {
                PopupFactory.showWarning(this, I18n.get("obsVarEditor.varChooser.chooseAVar"));
                return;
            }
            m_canceled = false;
            dispose();
        } else if(command.equals(CANCEL)) {
            dispose();
        }
    }
    
    /**
     * Reads the picker's current selection, which stays available after the dialog is disposed.
     */
    public List<String> getSelectedVars()    {
        return m_varPicker.getSelectedVars();
    }
    
    public boolean canceledByUser()    {
        return m_canceled;
    }
}
