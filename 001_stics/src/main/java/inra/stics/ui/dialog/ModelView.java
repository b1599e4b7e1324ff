/*
 * Shows a two-tab modal dialog for managing model executables. The first tab picks one of the
 * models stored in Settings and shows its relative executable path. The second tab lists the model
 * files in the bin folder and takes a name for a new entry. Buttons on both tabs send the
 * "select", "delete" and "add" commands to a ModelController built with this dialog. The
 * controller reads the user's choices back through the accessor methods, which reach straight into
 * the panels' fields.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.main.SticsFilter;
import inra.stics.tools.FontFactory;
import inra.stics.tools.ModuloSticsInfo;
import inra.stics.tools.WindowUtilities;
import inra.stics.ui.component.ModelController;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ModelView extends JDialog {
    private static final long serialVersionUID = 1L;
    
    /**
     * Field initialisers run before the constructor body, so the controller already exists when
     * initContent builds the buttons that send their commands to it.
     */
    private ModelController controller = new ModelController(this);
    
    private JTabbedPane tabbedPane;
    private SelectPanel selectPanel;
    private AddPanel    addPanel;

    
    /**
     * Main method used to test the view independently from the main program. 
     */
    public static void main(String[] args){
        // With a null parent the dialog has no owner, and setLocationRelativeTo(null) centres it
        // on the screen.
        new ModelView(null).setVisible(true);
    }
    
    /**
     * Constructor. 
     */
    public ModelView(Window parentFrame){
        // DOCUMENT_MODAL blocks input to the parent's window hierarchy while this dialog is open.
        super(parentFrame, I18n.get("model.windowTitle"), ModalityType.DOCUMENT_MODAL);
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        WindowUtilities.setCloseableByEsc(this);
        setResizable(false);
        
        initContent();
        
        // pack comes after initContent, so the window is sized from the preferred sizes set on the
        // combos, fields and buttons.
        pack();
        setLocationRelativeTo(parentFrame);
    }
    
    /**
     * Creates the content of the window. 
     */
    private void initContent(){
        // Creating the components:
        selectPanel = new SelectPanel();
        // Both fields are assigned before either init runs. SelectPanel.init ends with
        // setSelectedItem, which fires the panel's listener, and that listener reads
        // selectPanel.comboModel through getSelectedModel.
        addPanel    = new AddPanel();
        
        // Filling the panels:
        selectPanel.init();
        addPanel   .init();
        
        // This content fills the whole JDialog:
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(I18n.get("model.select.title"), selectPanel);
        tabbedPane.addTab(I18n.get("model.add.title"   ), addPanel   );
        add(tabbedPane);
    }
    
    /* ***********************************************************************
     * Accessor methods
     */
    public DefaultComboBoxModel getSelectionModel(){
        // Returns the live model shown by the combo, so items the caller adds or removes appear in
        // the list at once.
        return selectPanel.comboModel;
    }
    
    public ModuloSticsInfo getSelectedModel(){
        Object item = selectPanel.comboModel.getSelectedItem();
        // Every item comes from the Settings models list, so the cast holds; the result is null
        // when nothing is selected.
        return item == null ? null : (ModuloSticsInfo) item;
    }
    
    public File getSelectedFile(){
        Object item = addPanel.comboBox.getSelectedItem();
        // Items are the file-name strings listed from the bin folder; the result is null when the
        // list is empty or nothing is selected.
        return item == null ? null : new File((String) item);
    }
    
    public String getNewName(){
        // Returned as typed, with no trimming; it may be empty.
        return addPanel.nameField.getText();
    }
    
    public void showSelectTab(){
        tabbedPane.setSelectedComponent(selectPanel);
    }
    
    
    
    
    
    /* ***********************************************************************
     * Private inner classes
     */
    private class SelectPanel extends JPanel implements ActionListener{
        private static final long serialVersionUID = 1L;
        
        public JComboBox comboBox;
        /**
         * Shared with getSelectionModel and getSelectedModel, so the controller and this panel see
         * the same selection.
         */
        public DefaultComboBoxModel comboModel;
        
        public JTextField exeField;
        
        /**
         * Creates the content of the select panel.
         */
        @SuppressWarnings("unchecked")
        public void init(){
            setLayout(new BorderLayout());
            
            // DefaultComboBoxModel copies the array into its own storage, so later changes must go
            // through this model to show up.
            comboModel = new DefaultComboBoxModel(Settings.getInstance().getModels().toArray());
            comboBox = new JComboBox(comboModel);
            comboBox.setPreferredSize(new Dimension(150, 20));
            // The listener is registered before the initial selection is set, so that selection
            // already fills exeField.
            comboBox.addActionListener(this);
    
            // Center panel:
            JPanel topPanel = new JPanel(new GridLayout());
            topPanel.add(comboBox);
            topPanel.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        I18n.get("model.select.availableModels")
                    ));
            add(topPanel, BorderLayout.CENTER);
    
            // The executable name is displayed after the center panel:
            exeField = new JTextField();
            exeField.setEditable(false);
            exeField.setFont(FontFactory.makeBoldFont());
            exeField.setPreferredSize(new Dimension(150, 20));
            add(exeField, BorderLayout.EAST);
    
            // The executable panel:
            JPanel lowerPanel = new JPanel(new GridLayout());
            lowerPanel.add(exeField);
            lowerPanel.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
                        , I18n.get("model.select.executable")
                    ));
            // lowerPanel takes the EAST slot. exeField was added to EAST directly, but adding it
            // to lowerPanel moved it there, since a Swing component has only one parent.
            add(lowerPanel, BorderLayout.EAST);
            
            // The buttons:
            JPanel topButtonsPanel = new JPanel();
            // Reference to the main action
            JButton selectButton = ButtonFactory.makeButton(I18n.get("button.ok"), "select", controller);
            selectButton.setPreferredSize(new Dimension(60, 25));
            topButtonsPanel.add(selectButton);
            
            // Reference to a secondary action:
            JButton deleteButton = ButtonFactory.makeButton(I18n.get("button.remove"), "delete", controller);
            deleteButton.setPreferredSize(new Dimension(60, 25));
            topButtonsPanel.add(deleteButton);
            add(topButtonsPanel, BorderLayout.SOUTH);
            
            // Because the combo is not editable, the last model is selected only if an equal item
            // is in the list. Setting null clears both the selection and exeField.
            ModuloSticsInfo lastModel = Settings.getInstance().getLastModel();
            if (lastModel != null)
                comboBox.setSelectedItem(lastModel);
            else
                comboBox.setSelectedItem(null);
        }

        @Override
        public void actionPerformed(ActionEvent e){
            // Only the combo's events reach here; they fire whenever its selection is set,
            // including by code.
            if(e.getSource() == comboBox){
                ModuloSticsInfo info = getSelectedModel();
                // A null text clears the field when the selection is cleared.
                exeField.setText(info == null ? null : info.getRelativeFilePath());
            }
        }
    }
    
    /**
     * Offers the model files found in the bin folder, plus a name field for registering a new
     * model.
     */
    private class AddPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        
        // The list of available executables:
        public JComboBox comboBox;
        
        // The name to associate with the new executable:
        public JTextField nameField;
        
        public void init(){
            setLayout(new BorderLayout());

            // Center:
            comboBox = new JComboBox(SticsFiles.getBinFolder().list(SticsFilter.model));
            comboBox.setPreferredSize(new Dimension(150, 20));
            JPanel topPanel = new JPanel(new GridLayout());
            topPanel.add(comboBox);
            topPanel.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
                        , I18n.get("model.add.executable")
                    ));
            add(topPanel, BorderLayout.CENTER);

            // Center East:
            nameField = new JTextField();
            nameField.setPreferredSize(new Dimension(150, 20));
            JPanel lowerPanel = new JPanel(new GridLayout());
            lowerPanel.add(nameField);
            lowerPanel.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
                        , I18n.get("model.add.modelName")
                    ));
            add(lowerPanel, BorderLayout.EAST);
            
            // South:
            JPanel addButtonPanel = new JPanel();
            // The controller handles "add" by reading getSelectedFile and getNewName from the
            // dialog.
            JButton addButton = ButtonFactory.makeButton(I18n.get("button.add"), "add", controller);
            addButton.setPreferredSize(new Dimension(60, 25));
            addButtonPanel.add(addButton);
            add(addButtonPanel, BorderLayout.SOUTH);
        }
    }
}
