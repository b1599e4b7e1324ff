/*
 * Lets the user build an ordered list of USM names and run them as a batch of simulations. The
 * constructor builds the whole UI, then shows the dialog. Because the dialog is modal, that call
 * blocks until dispose. Selection listeners on the left and right lists copy the current selection
 * into fields, and the Add, Remove and OK handlers read those fields. On OK the chosen names are
 * confirmed and each is loaded from usms.xml into a ModuloStics process queued on one
 * MultiProcess. A ProcessDialog then follows that MultiProcess's progress.
 */
package inra.stics.ui.dialog;

import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.model.Usm;
import inra.stics.model.UsmBuilder;
import inra.stics.model.xml.UsmData;
import inra.stics.process.ModuloStics;
import inra.stics.process.MultiProcess;
import inra.stics.process.ProcessListener;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.SticsUtilities;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.utils.GBC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * L'interface prenant en charge le mode d'exécution multi USM
 */
public class RunMultipleUSMDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Associe les USM sélectionnés à la liste de droite
     */
    private String wordsD = null;
    /**
     * Model behind the right list. It starts with one empty-string entry that has no counterpart
     * in selectedUsm.
     */
    private DefaultListModel modD;
    /**
     * Object selected in the right list; supprimerUSM removes it from selectedUsm.
     */
    private Object valuesD;
    /**
     * Associe les USM chargées à la liste de gauche
     */
    private JList usmListG;
    /**
     * Names currently selected in the left list, stored as strings. It stays null until the first
     * selection, and ajouterUSM checks for that.
     */
    private String[] wordsG = null;
    /**
     * The same left-list selection as objects, index-aligned with wordsG; these objects are what
     * ajouterUSM appends to selectedUsm.
     */
    private Object[] values;
    private JPanel leftPanel;
    private JPanel rightPanel;
    private JButton ajouter;
    private JButton supprimer;
    private JButton ok;
    private JButton close;
    private JScrollPane scrollPaneD;
    private JScrollPane scrollPaneG;
    /**
     * Contient les noms d'usm passés en paramètre à l'exécution regroupée
     */
    private Vector<Object> selectedUsm;
    /**
     * "GROUPER" means independent runs and a sorted left list; any other value means successive
     * runs and an unsorted list.
     */
    private String runMode;
    private ProcessListener moduloSticsListener;

    private static String RUN_INDEP = "Run independent USMs";
    private static String RUN_SUCCESSIVE = "Run successive USMs";

    /**
     * runMode must be set before initialize(), because initialize() reads it to decide whether to
     * sort the loaded names.
     */
    public RunMultipleUSMDialog(Window owner, ProcessListener moduloSticsListener, String mode) {
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        runMode = mode;
        this.moduloSticsListener = moduloSticsListener;
        initialize();
        if (runMode.equals("GROUPER"))
            setTitle(RUN_INDEP);
        else
            setTitle(RUN_SUCCESSIVE);

        pack();
        setLocationRelativeTo(owner);
        this.setVisible(true);
    }

    private void initialize() {
        // Shared minimum and preferred size for both scroll panes, so the two lists line up.
        final Dimension DIM_AREA = new Dimension(130, 220);

        // contentPane
        getContentPane().setLayout(new GridBagConstrainLayout());

        // leftPane
        leftPanel = new JPanel();
        leftPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), " Available USM "));

        // liste des noms d'USMs chargés
        try {
            // If loading fails, an error popup is shown and an empty list is used instead, so the
            // dialog still opens with nothing to add.
            if (runMode.equals("GROUPER")) {
                usmListG = chargerListUSM(true);
            }
            else {
                usmListG = chargerListUSM(false);
            }
        } catch (Exception e) {
            PopupFactory.showError(this, "Error during USM loading.", e);
            usmListG = new JList();
        }
        usmListG.setVisibleRowCount(12);
        usmListG.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollPaneG = new JScrollPane(usmListG);
        leftPanel.add(scrollPaneG);
        scrollPaneG.setMinimumSize(DIM_AREA);
        scrollPaneG.setPreferredSize(DIM_AREA);
        usmListG.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Each change replaces both arrays with the full current selection. Clearing the
                // selection gives zero-length arrays, not null, so a later Add adds nothing.
                values = usmListG.getSelectedValues();
                wordsG = new String[values.length];
                for (int i = 0; i < values.length; i++) wordsG[i] = (String) values[i];
            }
        });


        // rightPane
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        rightPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), " Selected USM "));
        rightPanel.setMinimumSize(new Dimension(2, 1));
        rightPanel.setPreferredSize(new Dimension(2, 1));

        // liste des USMs sélectionnés
        modD = new DefaultListModel();
        // Placeholder entry. With wordsD starting as an empty string, pressing Remove before any
        // right-list selection removes this placeholder from modD.
        modD.addElement("");
        // Initial value for that case: valuesD is still null, so removeElement(null) on
        // selectedUsm finds nothing and leaves it unchanged.
        wordsD = new String();

        // USMs sélectionnés manuellement
        selectedUsm = new Vector<Object>();

        final JList USMListD = new JList(modD);
        USMListD.setVisibleRowCount(12);
        USMListD.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollPaneD = new JScrollPane(USMListD);
        rightPanel.add(scrollPaneD);
        scrollPaneD.setMinimumSize(DIM_AREA);
        scrollPaneD.setPreferredSize(DIM_AREA);
        USMListD.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the first selected item is kept, even though several can be selected, so
                // each Remove click deletes one entry.
                valuesD = USMListD.getSelectedValue();
                wordsD = (String) valuesD;
            }
        });


        // panel des boutons
        JPanel buttonPanel1 = new JPanel();
        buttonPanel1.setLayout(new GridBagLayout());
        close = new JButton(I18n.get("button.close"));
        close.addActionListener(this);
        close.setPreferredSize(new Dimension(70, 25));
        ok = new JButton("OK");
        ok.addActionListener(this);
        ok.setPreferredSize(new Dimension(70, 25));
        buttonPanel1.add(ok, new GBC(0, 0).setInsets(5, 50, 5, 50));
        buttonPanel1.add(close, new GBC(1, 0).setInsets(5, 0, 5, 50));

        // panel des boutons ajouter et supprimer
        JPanel buttonPanel2 = new JPanel();
        buttonPanel2.setLayout(new GridBagLayout());
        ajouter = new JButton("Add");
        ajouter.setPreferredSize(new Dimension(70, 25));
        ajouter.addActionListener(this);
        supprimer = new JButton("Remove");
        supprimer.setPreferredSize(new Dimension(70, 25));
        supprimer.addActionListener(this);
        buttonPanel2.add(ajouter, new GBC(0, 0).setInsets(5));
        buttonPanel2.add(supprimer, new GBC(0, 1).setInsets(5));

        leftPanel.setPreferredSize(new Dimension(150, 250));
        rightPanel.setPreferredSize(new Dimension(150, 250));
        add(leftPanel, new GBC(0, 0).setInsets(5, 5, 5, 0));
        add(buttonPanel2, new GBC(1, 0).setInsets(5));
        add(rightPanel, new GBC(2, 0).setInsets(5, 0, 5, 5));
        add(buttonPanel1, new GBC(0, 1).setInsets(5).setGridwith(3));
    }

    /**
     * Gets the USM names from SticsUtilities and, when trier is true, sorts them in natural order.
     * Loading exceptions propagate to initialize().
     */
    public JList chargerListUSM(boolean trier) throws IOException, ParserConfigurationException, SAXException {
        List result = SticsUtilities.getUsmNames();
        if (trier) {
            Collections.sort(result); //tri
        }
        return new JList(result.toArray());
    }

    /**
     * Appends every name selected on the left to both modD and selectedUsm, in selection order.
     * Pressing Add twice adds duplicates. Example: selecting A and B, then Add, gives modD ["", A,
     * B] and selectedUsm [A, B].
     */
    public void ajouterUSM() {
        // rien n'a encore été sélectionné dans la liste de gauche
        if (wordsG == null) {
            return;
        }
        for (int i = 0; i < wordsG.length; i++) {
            modD.addElement(wordsG[i]);
            selectedUsm.addElement(values[i]);
        }
    }

    /**
     * Removes only the first occurrence of the selected right-list entry from each list, so a
     * duplicated name needs one Remove per copy.
     */
    public void supprimerUSM() {
        selectedUsm.removeElement(valuesD);
        modD.removeElement(wordsD);
    }

    // Cette méthode permet de lancer le traitement sur les USMs sélectionnées
    public void lancerUSMs(int size, String mode) throws TechnicalException {

        int usmPrec = 0;
        boolean usmRun = false;
        // Every selected name is looked up in usms.xml inside the configured settings directory.
        String ficAbsolut = Settings.getDirectory().getPath() + "/usms.xml";

        // exécution des USMs sélectionnées de usms.xml
        ProcessDialog dialog = new ProcessDialog(this, getTitle());
        MultiProcess multiProcess = new MultiProcess();
        dialog.setProcess(multiProcess);

        // parcours de la liste selectedUSM pour exécuter les USM manuellement ou regroupées
        for (int i = 0; i < selectedUsm.size(); i++) {
            int codeSuites;

            // si grouper : que des USM indépendantes (codeSuite=0)
            if (mode.equals("GROUPER")) {
                // usmRun makes the history entry be logged once per launch rather than once per
                // USM.
                if (!usmRun) {
                    SticsLog.logUserAction(I18n.get("histo24"));
                    usmRun = true;
                }
                codeSuites = 0;
            } // si non grouper : des USM successives (codeSuite=1 sauf pour la première)
            else {
                // Successive mode chains runs: for [A, B, C] the codeSuite values are 0, 1, 1. Its
                // history entry is logged at i = 1, so a single-USM list would never log it.
                if (i == 0) {
                    codeSuites = 0;
                }
                else {
                    if (!usmRun) {
                        SticsLog.logUserAction(I18n.get("histo25"));
                        usmRun = true;
                    }
                    codeSuites = 1;
                }
            }

            // prendre l'Usm dans le fichier des usms "usms.xml"
            Usm usm = new Usm();
            // The cast holds because selectedUsm is filled from the left list, whose elements are
            // name strings.
            UsmData param = UsmBuilder.getUsmFromXMLFile(ficAbsolut, (String) selectedUsm.get(i));
            usm.setData(param);

            // les métaData de l'usm
            Usm.UsmMetadata metaData = usm.getMetaData();
            // Each run gets the mode's codeSuite, optimisation code 0 and simulation code
            // "culture" before being queued.
            metaData.setCodeSuite(codeSuites);
            metaData.setCodeOptim(0);
            param.setCodesimul("culture");
            ModuloStics ms = new ModuloStics();
            ms.setUsm(usm);
            // The caller's listener is attached to every individual process, separately from the
            // dialog that listens to the whole batch.
            ms.addListener(moduloSticsListener);
            multiProcess.addProcess(ms);
        }
        // The progress maximum equals the number of queued processes; for example, 3 selected USMs
        // give a maximum of 3.
        multiProcess.addListener(dialog);
        dialog.setProgressBarMax(multiProcess.getNbProcess());
        dialog.setIndeterminate(false);
        dialog.startProcess();
    }

    /**
     * Handles OK. An empty selection only shows a warning and leaves the dialog open. In
     * successive mode a single USM triggers a warning and closes the dialog without running.
     * Otherwise the run starts only after a Yes confirmation, and the dialog then closes.
     */
    public void recupererUSM() throws TechnicalException {

        int confirm = 0;
        if (selectedUsm.size() != 0) {

            if (runMode.equals("GROUPER")) {
                confirm = JOptionPane.showConfirmDialog(this, "Are your sure that the selected USMs are correct ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            }
            else {
                if (selectedUsm.size() == 1) {
                    JOptionPane.showMessageDialog(this, "You cannot run more than one USM", "erreur", JOptionPane.WARNING_MESSAGE);
                    this.dispose();
                    confirm = JOptionPane.NO_OPTION;
                }
                else {
                    // Asking about order matters here, because list order decides which USM
                    // follows which.
                    confirm = JOptionPane.showConfirmDialog(this, "Are your sure of the selected USM order ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                }
            }

            // lancer l'exécution une fois la sélection confirmée
            if (confirm == JOptionPane.YES_OPTION) {
                lancerUSMs(selectedUsm.size(), runMode);
                this.dispose();
            }
        }
        else {
            JOptionPane.showMessageDialog(this, "Choose one USM before quit", "Error", JOptionPane.WARNING_MESSAGE);
        }

        // Logged whatever the outcome, including a declined or empty selection. For [A, B] the
        // logged text is "\tA\tB".
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < selectedUsm.size(); i++) {
            str.append("\t" + selectedUsm.elementAt(i));
        }
        SticsLog.logUserAction(str.toString());
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            if (evt.getSource() == ajouter) {
                ajouterUSM();
            }
            else if (evt.getSource() == supprimer) {
                supprimerUSM();
            }
            else if (evt.getSource() == ok) {
                recupererUSM();
            }
            else if (evt.getSource() == close) {
                this.dispose();
            }
        }
        catch (TechnicalException e) {
            e.getRootException().printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMsgToDisplay(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Unknown error.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // main test
    public static void main(String[] args) {
        // With a null owner and null listener, the constructor alone builds and shows the dialog
        // in independent mode.
        RunMultipleUSMDialog multi = new RunMultipleUSMDialog(null, null, "GROUPER");
        multi.setVisible(true);
    }
}
