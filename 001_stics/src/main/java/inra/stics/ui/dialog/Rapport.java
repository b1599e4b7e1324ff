package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.WindowUtilities;
import inra.stics.ui.component.CompactGridLayout;
import inra.stics.ui.component.date.MultiDatePicker;
import inra.stics.ui.picker.VarPicker;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.utils.GBC;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog that writes the report settings to the file rap.mod and can load them back from it:
 * chosen output variables, plus report dates and/or crop phases, or neither.
 */
public class Rapport extends JDialog implements ActionListener, ItemListener {
    private static final long serialVersionUID = 1L;

    private JPanel panDate;
    private JPanel panStade;

    private JButton bClose;
    private JButton bOk;

    private JCheckBox cbPlt;
    private JCheckBox cbGer;
    private JCheckBox cbLev;
    private JCheckBox cbAmf;
    private JCheckBox cbLax;
    private JCheckBox cbFlo;
    private JCheckBox cbDrp;
    private JCheckBox cbSen;
    private JCheckBox cbMat;
    private JCheckBox cbRec;
    private JCheckBox cbDebdes;
    private JCheckBox cbDebdebour;
    private JCheckBox cbFin;
    private JCheckBox cbDebdorm;
    private JCheckBox cbFindorm;
    private JCheckBox cbStart;
    private JCheckBox checkDate;
    private JCheckBox checkStade;
    private JCheckBox checkRien;
    private JCheckBox recupConf;
    /**
     * Phase codes currently checked, in the order they were checked; itemStateChanged keeps it in
     * step with the phase boxes, and ecrireFicRap writes it in this order.
     */
    private Vector<String> stadeChoisis;

    /**
     * The same file is written by ecrireFicRap and read by recupConfig, so a saved configuration
     * can be reloaded in a later session from the same directory.
     */
    private File ficEcrit;

    /**
     * Holds the three choice boxes and the sixteen phase boxes, so recupConfig can clear them all
     * and find a phase box by its text.
     */
    private ArrayList<JCheckBox> tabCheck;

    private VarPicker varPicker;

    private MultiDatePicker multiDatePicker; // Classe permettant de gerer tout les pb des dates

    // /////////////////////////////////////////
    // CONSTRUCTEUR
    // /////////////////////////////////////////

    public Rapport(Window parent) {
        super(parent, I18n.get("reportOutput.windowTitle"),
                Dialog.ModalityType.DOCUMENT_MODAL);
        // Escape and the window close button both dispose the dialog without writing anything,
        // just like the Close button.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        WindowUtilities.setCloseableByEsc(this);
        setResizable(false);
        initContent();
        pack();
        setLocationRelativeTo(parent);
    }

    private void initContent() {
        ficEcrit = new File(Settings.getInstance().getLastDirectory(),
                "rap.mod");
        // Must exist before the panels are built, because getPanChoix and initPhaseCheckBox add
        // boxes to it.
        tabCheck = new ArrayList<JCheckBox>(18);

        recupConf = ButtonFactory.makeCheckBox(I18n.get("reportOutput.loadUserConfig"), this);

        JPanel panVar = getPanVar();
        JPanel panChoix = getPanChoix();
        JPanel panBouton = getPanBouton();

        // The "none" box starts checked, so the date and phase panels start disabled to match it.
        enabledOrNot("panDate", false);
        enabledOrNot("panStade", false);

        setLayout(new GridBagLayout());
        add(panVar, new GBC(0, 0));
        add(panChoix, new GBC(0, 1).setFill(GBC.HORIZONTAL));
        add(recupConf, new GBC(0, 2));
        add(panBouton, new GBC(0, 3));
    }

    // ////////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS DES DIFFERENTS PANNEAUX
    // ////////////////////////////////////////////////////////////////////

    private JPanel getPanVar() {
        varPicker = new VarPicker(true);
        return varPicker;
    }

    private JPanel getPanChoix() {
        JPanel panel = new JPanel();

        panel.setBorder(BorderFactory.createTitledBorder(I18n.get("reportOutput.choice.title")));

        // The panels are built before the choice boxes, so the fields that enabledOrNot uses are
        // already set when a choice box fires an event.
        panDate = getPanDate();
        panStade = getPanCheck();

        checkDate = ButtonFactory.makeCheckBox(I18n.get("reportOutput.choice.date"),
                false, this);
        checkStade = ButtonFactory.makeCheckBox(I18n.get("reportOutput.choice.stade"),
                false, this);
        // Starts checked, so a new dialog means "no report dates or phases" until the user picks
        // one.
        checkRien = ButtonFactory.makeCheckBox(I18n.get("reportOutput.choice.none"),
                true, this);

        tabCheck.add(checkDate);
        tabCheck.add(checkStade);
        tabCheck.add(checkRien);

        JPanel panel1 = new JPanel();
        panel1.add(checkDate);
        panel1.add(checkStade);
        panel1.add(checkRien);

        panel.setLayout(new BorderLayout());
        panel.add(panel1, BorderLayout.NORTH);
        panel.add(panDate, BorderLayout.WEST);
        panel.add(panStade, BorderLayout.EAST);

        return panel;
    }

    private JPanel getPanBouton() {
        JPanel panel = new JPanel();

        bClose = ButtonFactory.makeButton(I18n.get("button.close"), this);
        bOk = ButtonFactory.makeButton(I18n.get("button.ok"), this);

        bOk.setPreferredSize(new Dimension(60, 25));
        bClose.setPreferredSize(new Dimension(60, 25));

        panel.add(bOk, new GBC(0, 0).setInsets(5));
        panel.add(bClose, new GBC(1, 0).setInsets(5));

        return panel;
    }

    private JPanel getPanCheck() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(I18n.get("reportOutput.phase.title")));
        stadeChoisis = new Vector<String>();

        // The label of each box is the raw phase code, and that text is what gets written to the
        // file and matched on reload; the translated name only appears as a tooltip.
        cbPlt = initPhaseCheckBox("plt");
        cbGer = initPhaseCheckBox("ger");
        cbLev = initPhaseCheckBox("lev");
        cbAmf = initPhaseCheckBox("amf");
        cbLax = initPhaseCheckBox("lax");
        cbFlo = initPhaseCheckBox("flo");
        cbDrp = initPhaseCheckBox("drp");
        cbSen = initPhaseCheckBox("sen");
        cbMat = initPhaseCheckBox("mat");
        cbRec = initPhaseCheckBox("rec");
        cbDebdes = initPhaseCheckBox("debdes");
        cbDebdebour = initPhaseCheckBox("debdebour");
        cbStart = initPhaseCheckBox("start");
        cbFin = initPhaseCheckBox("fin");
        cbDebdorm = initPhaseCheckBox("debdorm");
        cbFindorm = initPhaseCheckBox("findorm");

        // Zero rows means as many rows as needed in three columns; the add order below sets the
        // visual order, which is not the same as the creation order above.
        panel.setLayout(new CompactGridLayout(0, 3, 5, 5));
        panel.add(cbPlt);
        panel.add(cbGer);
        panel.add(cbLev);
        panel.add(cbAmf);
        panel.add(cbLax);
        panel.add(cbFlo);
        panel.add(cbDrp);
        panel.add(cbSen);
        panel.add(cbMat);
        panel.add(cbRec);
        panel.add(cbDebdes);
        panel.add(cbDebdebour);
        panel.add(cbFin);
        panel.add(cbStart);
        panel.add(cbDebdorm);
        panel.add(cbFindorm);

        return panel;
    }

    private JCheckBox initPhaseCheckBox(String phase) {
        JCheckBox box = ButtonFactory.makeCheckBox(phase, this);
        box.setToolTipText(I18n.get("phase." + phase));
        tabCheck.add(box);

        return box;
    }

    private JPanel getPanDate() {
        multiDatePicker = new MultiDatePicker();
        multiDatePicker.setBorder(BorderFactory.createTitledBorder(I18n.get("reportOutput.date.title")));
        return multiDatePicker;
    }

    // ///////////////////////////////////////////////////////////////
    // METHODES INTERNES
    // ///////////////////////////////////////////////////////////////

    public boolean ecrireFicRap() throws IOException {
        // Checks run in a fixed order and the first one that fails shows its warning and returns
        // false without touching the file: no variable, no choice, date mode without a date, then
        // phase mode without a phase.
        if (!varPicker.isVarSelected()) {
            PopupFactory.showWarning(this, I18n.get("reportOutput.error.noVar"));
            return false;
        }

        boolean rien = checkRien.isSelected();
        boolean date = checkDate.isSelected();
        boolean stade = checkStade.isSelected();
        String[] datesForModel;

        if (!rien && !date && !stade) {
            PopupFactory.showWarning(this, I18n.get("reportOutput.error.noChoice"));
            return false;
        }

        if (date && !multiDatePicker.isDateSelected()) {
            PopupFactory.showWarning(this, I18n.get("reportOutput.error.noDate"));
            return false;
        }

        if (stade && stadeChoisis.isEmpty()) {
            PopupFactory.showWarning(this, I18n.get("reportOutput.error.noPhase"));
            return false;
        }

        BufferedWriter writer = null;
        try {
            // FileWriter truncates rap.mod, so each valid OK replaces the previous configuration
            // entirely.
            writer = new BufferedWriter(new FileWriter(ficEcrit));
            if (rien) {
                // The "none" file is this single line; returning here still runs the finally
                // block, which closes and flushes the writer.
                writer.write("0\n");
                return true;
            } else {
                // Two header lines of 1, then a mode line: 1 for dates, 2 for phases, 3 for both;
                // recupConfig skips the second line and reads the mode from the third.
                writer.write("1\n");
                writer.write("1\n");
                if (date && stade) {
                    writer.write("3\n");
                } else if (date) {
                    writer.write("1\n");
                } else if (stade) {
                    writer.write("2\n");
                } else {
                    writer.write("0\n"); // ne devrait jamais passer dans cet
                    // else...
                }
                // Example with two dates, phase flo and variables a and b: the lines are 1, 1, 3,
                // 2, the two dates, 1, flo, a, b.
                if (date) {
                    datesForModel = multiDatePicker.getDatesForModel();
                    writer.write(String.valueOf(datesForModel.length) + '\n');
                    for (String d : datesForModel) {
                        writer.write(d + '\n');
                    }
                }
                if (stade) {
                    writer.write(String.valueOf(stadeChoisis.size()) + '\n');
                    for (String s : stadeChoisis) {
                        writer.write(s + '\n');
                    }
                }
                List<String> selectedVars = varPicker.getSelectedVars();

                int size = selectedVars.size();
                // Every variable but the last ends with a newline, so the file has no trailing
                // newline; recupConfig reads variables until end of file, so this makes no
                // difference when loading.
                for (int i = 0; i < size - 1; i++) {
                    writer.write(selectedVars.get(i) + '\n');
                }
                if (size > 0) {
                    writer.write(selectedVars.get(size - 1));
                }
            }
            return true;
        } finally {
            // Closing also flushes the buffer; the writer stays null only if opening the file
            // failed.
            if (writer != null) {
                writer.close();
            }
        }
    }

    public void recupConfig() throws IOException, ParseException {
        // Everything is reset first; deselecting the phase boxes also fires DESELECTED events that
        // empty stadeChoisis.
        multiDatePicker.clearDates();
        stadeChoisis.removeAllElements();

        for (JCheckBox box : tabCheck) {
            box.setSelected(false);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ficEcrit));

            String line = reader.readLine();
            // An empty file leaves every box unchecked, so OK would then warn that no choice was
            // made.
            if (line == null) {
                reader.close();
                return;
            }
            // "0" is the file written for the "none" choice; it holds no variables, so the
            // variable picker is left as it was.
            if (line.trim().equals("0")) {
                checkRien.setSelected(true);
                return;
            }
            // Skips the second header line; the mode is read from the third.
            line = reader.readLine();
            line = reader.readLine().trim();
            if (line.equals("1") || line.equals("3")) {
                // Checking this box fires itemStateChanged, which enables the date panel and
                // clears "none".
                checkDate.setSelected(true);
                int intValue = Integer.valueOf(reader.readLine());

                for (int i = 0; i < intValue; i++) {
                    multiDatePicker.addDateFromModel(reader.readLine());
                }
            }
            if (line.equals("2") || line.equals("3")) {
                checkStade.setSelected(true);
                // The count is parsed without trimming, unlike the mode line, so it must be digits
                // only.
                int intValue = Integer.valueOf(reader.readLine());
                for (int i = 0; i < intValue; i++) {
                    line = reader.readLine();
                    for (JCheckBox box : tabCheck) {
                        // Matching is exact on the box label; selecting a box fires its event,
                        // which adds the code to stadeChoisis, so the list is rebuilt from the
                        // file's order.
                        if (box.getText().equals(line)) {
                            box.setSelected(true);
                        }
                    }
                }
            }
            List<String> variables = new ArrayList<String>();
            while ((line = reader.readLine()) != null) {
                // Only the first whitespace-separated token of each remaining line is kept as the
                // variable name; an empty line makes nextToken throw, and the itemStateChanged
                // caller reports that as a read error.
                variables.add(new StringTokenizer(line).nextToken());
            }
            varPicker.loadConf(variables);

        } finally {
            if (reader != null) {
                reader.close();
            }
        }

    }

    /**
     * Only "panDate" and "panStade" are recognised; any other name does nothing.
     */
    public void enabledOrNot(String panelName, boolean enabled) {
        if (panelName.equals("panDate")) {
            // The container and the picker are both toggled, since disabling a panel does not
            // disable its children.
            panDate.setEnabled(enabled);
            multiDatePicker.setEnabled(enabled);
        } else if (panelName.equals("panStade")) {
            panStade.setEnabled(enabled);
            cbPlt.setEnabled(enabled);
            cbGer.setEnabled(enabled);
            cbLev.setEnabled(enabled);
            cbAmf.setEnabled(enabled);
            cbLax.setEnabled(enabled);
            cbFlo.setEnabled(enabled);
            cbDrp.setEnabled(enabled);
            cbSen.setEnabled(enabled);
            cbMat.setEnabled(enabled);
            cbRec.setEnabled(enabled);
            cbDebdes.setEnabled(enabled);
            cbDebdebour.setEnabled(enabled);
            cbFin.setEnabled(enabled);
            cbStart.setEnabled(enabled);
            cbDebdorm.setEnabled(enabled);
            cbFindorm.setEnabled(enabled);
        }
    }

    // /////////////////////////////////////////////
    // GESTION DES EVENEMENTS
    // /////////////////////////////////////////////

    @Override
    public void itemStateChanged(ItemEvent event) {
        // The "none" box excludes the other two, but dates and phases can be checked together.
        // Clearing checkDate or checkStade here fires their own DESELECTED event, which disables
        // their panel.
        boolean selected;
        Object source = event.getSource();

        // Clearing a checked date or phase box fires its handler, which clears "none" again, so
        // the next lines set "none" back to the state the user picked; unchecking it leaves no
        // choice, which ecrireFicRap rejects.
        if (source == checkRien) {
            checkDate.setSelected(false);
            checkStade.setSelected(false);
            selected = event.getStateChange() == ItemEvent.SELECTED;
            checkRien.setSelected(selected);
        } else if (source == checkDate) {
            // If "none" was checked, clearing it fires its branch, which also unchecks this box;
            // the re-select below restores it, and that nested SELECTED event only repeats work
            // already done.
            checkRien.setSelected(false);
            selected = event.getStateChange() == ItemEvent.SELECTED;
            enabledOrNot("panDate", selected);
            if (selected) {
                checkDate.setSelected(true);
            }
        } else if (source == checkStade) {
            // Same nesting as the date branch: clearing "none" unchecks this box too, and the line
            // below checks it again.
            checkRien.setSelected(false);
            selected = event.getStateChange() == ItemEvent.SELECTED;
            enabledOrNot("panStade", selected);
            if (selected) {
                checkStade.setSelected(true);
            }
        } else if (source == recupConf) {
            // Only checking the box loads the file; unchecking it keeps whatever was loaded.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                recupConf.setSelected(true);
                try {
                    recupConfig();
                } catch (Exception e) {
                    PopupFactory.showError(this, I18n.get("file.error.read",
                            ficEcrit), e);
                }
            }
        } else if (source == cbPlt || source == cbGer || source == cbLev
                || source == cbAmf || source == cbLax || source == cbFlo
                || source == cbDrp || source == cbSen || source == cbMat
                || source == cbRec || source == cbDebdes
                || source == cbDebdebour || source == cbFin
                || source == cbDebdorm || source == cbFindorm
                || source == cbStart) {

            // Box labels are unique phase codes, so removing the first occurrence removes the only
            // one.
            String text = ((JCheckBox) source).getText();
            if (event.getStateChange() == ItemEvent.SELECTED) {
                stadeChoisis.addElement(text);
            } else if (event.getStateChange() == ItemEvent.DESELECTED) {
                stadeChoisis.removeElement(text);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == bClose) {
            this.dispose();
        } else if (event.getSource() == bOk) {
            try {
                // The dialog closes only after the file is written; a warning leaves it open so
                // the user can correct the choice.
                if (ecrireFicRap()) {
                    this.dispose();
                }
            } catch (IOException e) {
                PopupFactory.showError(this, I18n.get("file.error.write",
                        ficEcrit), e);
            }
        }
    }
}
