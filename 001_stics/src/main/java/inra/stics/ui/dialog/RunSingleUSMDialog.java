/*
 * Presents a modal dialog for choosing one USM from the USM XML document, editing the files, days
 * and crop options it names, and then saving it, saving it under a new name, deleting it or
 * running a simulation of it. Loading a USM deep-copies its element into clone, selects each
 * widget from that copy's children and binds the widgets to the copy's nodes. Saving swaps the
 * copy into the document in place of the original, writes the whole document back and reloads the
 * list. Boxes whose loaded value could not be selected, or which the crop kind and LAI forcing
 * require but leave empty, are marked invalid; each mark raises invalidFields and installs a
 * handler that clears it when the box next fires, and the run button is enabled only while the
 * count is zero or below. Running checks the selections and days, builds a Usm from the current
 * widget values, closes this dialog and starts the model in a ProcessDialog.
 */
package inra.stics.ui.dialog;

import inra.stics.exception.FunctionalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.main.SticsFilter;
import inra.stics.model.Usm;
import inra.stics.model.xml.PlantData;
import inra.stics.model.xml.UsmData;
import inra.stics.process.ModuloStics;
import inra.stics.process.ProcessListener;
import inra.stics.tools.FontFactory;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.SticsUtilities;
import inra.stics.tools.XMLTools;
import inra.stics.ui.component.ChampTexteValidant;
import inra.stics.ui.component.FileComboBoxRenderer;
import inra.stics.ui.component.SticsCheckBox;
import inra.stics.ui.component.SticsComboBox;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as its own listener: the buttons, the crop-kind radio buttons, the two-year check box and
 * the USM box all report through actionPerformed by action command, and the two LAI check boxes
 * report through itemStateChanged.
 */
public class RunSingleUSMDialog extends JDialog implements ActionListener, ItemListener {

  private static final long serialVersionUID = 1L;
  /**
   * USM document read from SticsFiles._70; the element children of its first child are the USM
   * entries that save, save-as and delete change in place before writing the whole document back.
   */
  private Document docFichier;
  /**
   * Maps each USM name to its element in docFichier; it is rebuilt on every list reload, so
   * elements from an earlier read are not reused.
   */
  private Map<String, Node> usmNodeMap;
  private JButton butOK;
  /**
   * Deep copy of the selected USM's element; the widgets are bound to its nodes, and it replaces
   * the original on save or is appended under a new name on save-as.
   */
  private Node clone;
  /**
   * Number of boxes currently marked invalid; the run button stays enabled only while this is zero
   * or below.
   */
  private int invalidFields;
  /**
   * Text node of the copy's nbplantes element, rewritten to 1 or 2 by the crop-kind radio buttons;
   * it stays null until a loaded USM has that element.
   */
  private Node nodeNbPlantes;
  /**
   * Text node of the copy's culturean element, set to 0 when the two-year box is checked and to 1
   * when it is cleared.
   */
  private Node nodeCulturean;
  /**
   * Listener attached to each ModuloStics run started from this dialog.
   */
  private ProcessListener moduloSticsListener;

  /**
   * One border instance shared by every file box built by the getCmb methods.
   */
  private final Border loweredEtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

  private SticsCheckBox checkboxPaLai;
  private SticsCheckBox checkboxPpLai;
  private SticsCheckBox checkBoxCulturean;
  private JComboBox cmbUsm;
  private JRadioButton rb1;
  private JRadioButton rb2;
  private ButtonGroup bg;
  private SticsComboBox cmbFicSta;

  private SticsComboBox cmbFicClim1;
  private SticsComboBox cmbFicClim2;

  private SticsComboBox cmbSols;

  private SticsComboBox cmbPpFicPlt;
  private SticsComboBox cmbPpFicTec;

  private SticsComboBox cmbPpFicLai;

  private SticsComboBox cmbPaFicPlt;
  private SticsComboBox cmbPaFicTec;

  private SticsComboBox cmbPaFicLai;

  private ChampTexteValidant dateDebut;
  private ChampTexteValidant dateFin;
  private SticsComboBox cmbInitialisations;
  private JPanel panelPlanteAssociee;
  private JLabel labelPA4;
  private JLabel labelPA3;
  private JLabel labelPA2;
  /**
   * Holds one clearing handler per box marked invalid; a box's presence here is what marks it,
   * which keeps makeInvalid from counting the same box twice.
   */
  private Map<SticsComboBox, ActionListener> validationListeners = new HashMap<SticsComboBox, ActionListener>();

  /**
   * Widgets are built before the USM list is loaded, because loading selects the first USM and
   * fills those widgets; pack runs after both so the layout is computed from the filled widgets.
   */
  public RunSingleUSMDialog(Window parent, ProcessListener moduloSticsListener) {
    // DOCUMENT_MODAL blocks input to the other windows under the same top-level ancestor while
    // this dialog is open.
    super(parent, I18n.get("usm.windowTitle"), Dialog.ModalityType.DOCUMENT_MODAL);
    this.moduloSticsListener = moduloSticsListener;
    initialize();
    chargerListeUSMs();
    pack();
    setLocationRelativeTo(parent);
    setResizable(false);
  }

  /**
   * Initializes the GUI elements
   */
  private void initialize() {
    Font boldFont = FontFactory.makeBoldFont();
    Container fenetre = getContentPane();
    fenetre.setLayout(new GridBagLayout());

    // One constraints object is reused for every add in this method, so any field not reset before
    // an add (ipadx, anchor, weights, spans) carries over from the previous add.
    GridBagConstraints c = new GridBagConstraints();
    Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridwidth = 1;
    c.gridheight = 1;
    // The left column holds, top to bottom, the USM choice, the initialisation file, the crop kind
    // and the soil.
    JPanel panneauChoixUSM = new JPanel();
    panneauChoixUSM.setBorder(new TitledBorder(null, I18n.get("usm.select.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    fenetre.add(panneauChoixUSM, c);
       
    JPanel panneauInitialisations = new JPanel();
    panneauInitialisations.setBorder(new TitledBorder(null, I18n.get("usm.init.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
    c.gridx = 0;
    c.gridy = 1;
    c.gridheight = 1;
    fenetre.add(panneauInitialisations, c);
    
    JPanel panneauCasEtude = new JPanel();
    panneauCasEtude.setBorder(new TitledBorder(null, I18n.get("usm.cropKind.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
    c.gridx = 0;
    c.gridy = 2;
    c.gridheight = 1;
    fenetre.add(panneauCasEtude, c);
    
    JPanel panneauSol = new JPanel();
    panneauSol.setBorder(new TitledBorder(null, I18n.get("usm.soil.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
    c.gridx = 0;
    c.gridy = 3;
    fenetre.add(panneauSol, c);

    JPanel panneauClimat = new JPanel();
    panneauClimat.setBorder(new TitledBorder(null, I18n.get("usm.climate.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
    // The climate panel spans columns 1 and 2 over rows 0 and 1, beside the USM choice and
    // initialisation panels.
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 2;
    fenetre.add(panneauClimat, c);

    c.gridwidth = 1;
    JPanel panneauDroite = new JPanel();
    // The button column sits at column 4; column 3 stays empty in the top rows and is used only by
    // the associated plant panel below.
    c.gridx = 4;
    c.gridy = 0;
    c.gridheight = 2;
    fenetre.add(panneauDroite, c);

    // panneau principal pour les definitions des plantes
    JPanel panneauPlante = new JPanel();
    panneauPlante.setBorder(new TitledBorder(null, I18n.get("usm.plant.title.main"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
    c.gridx = 1;
    c.gridy = 2;
    c.gridheight = 2;
    c.gridwidth = 2;
    fenetre.add(panneauPlante, c);

    // panneau des plantes derivees
    panelPlanteAssociee = new JPanel();
    panelPlanteAssociee.setBorder(new TitledBorder(null, I18n.get("usm.plant.title.associated"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont)); //$NON-NLS-1$
    // The associated plant panel takes columns 3 and 4 of rows 2 and 3, under the button column.
    c.gridx = 3;
    c.gridy = 2;
    c.gridheight = 2;
    c.gridwidth = 2;
    fenetre.add(panelPlanteAssociee, c);

    // panneau choix USM
    panneauChoixUSM.setLayout(new GridBagLayout());
    c.insets = new Insets(2, 10, 2, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.weighty = 0.2;
    // The USM box gets no listener here; chargerListeUSMs attaches it only after adding the names,
    // so filling the box does not load each USM.
    cmbUsm = getCmbUSM();
    panneauChoixUSM.add(cmbUsm, c);

    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 1;
    panneauChoixUSM.add(new JLabel(I18n.get("usm.select.beginDate")), c);

    c.gridx = 1;
    c.gridy = 1;
    c.ipadx = 30;
    // Both day fields hold text that checkUSMParameters, fillUsm and verifCulturean parse as
    // integers.
    dateDebut = new ChampTexteValidant("entier", "1", "366");
    dateDebut.setBorder(etchedBorder);
    panneauChoixUSM.add(dateDebut, c);

    c.gridx = 0;
    c.gridy = 2;
    c.ipadx = 0;
    panneauChoixUSM.add(new JLabel(I18n.get("usm.select.endDate")), c);

    c.gridx = 1;
    c.gridy = 2;
    c.ipadx = 30;
    dateFin = new ChampTexteValidant("entier", "1", "731");
    dateFin.setBorder(etchedBorder);
    panneauChoixUSM.add(dateFin, c);

    // panneau Initialisations

    panneauInitialisations.setLayout(new GridBagLayout());
    c.insets = new Insets(2, 10, 2, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.7;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    cmbInitialisations = getCmbInitialisations();
    cmbInitialisations.setBorder(etchedBorder);
    panneauInitialisations.add(cmbInitialisations, c);

    // panneau Type de culture

    panneauCasEtude.setLayout(new GridBagLayout());
    c.insets = new Insets(0, 0, 0, 0);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    // Sole crop starts selected, matching the disabled associated plant widgets created further
    // down; loading a USM then clicks whichever radio button its nbplantes value names.
    bg = new ButtonGroup();
    c.gridx = 0;
    c.gridy = 0;
    c.ipadx = 0;
    rb1 = new JRadioButton(I18n.get("usm.cropKind.soleCrop"));
    // The commands pure and cas select the actionPerformed branches that enable or disable the
    // associated plant panel and write nbplantes.
    rb1.setActionCommand("pure");
    rb1.setSelected(true);
    rb1.addActionListener(this);
    bg.add(rb1);
    panneauCasEtude.add(rb1, c);

    c.gridx = 0;
    c.gridy = 1;
    c.ipadx = 0;
    rb2 = new JRadioButton(I18n.get("usm.cropKind.intercropping"));
    rb2.setActionCommand("cas");
    rb2.addActionListener(this);
    bg.add(rb2);
    panneauCasEtude.add(rb2, c);

    // panneau a droite

    panneauDroite.setLayout(new GridBagLayout());
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.ipadx = 0;
    // butOK is kept in a field because updateErrors toggles it; the other buttons are reached only
    // through their action commands.
    butOK = ButtonFactory.makeButton(I18n.get("button.run"), "lancer", this);
    panneauDroite.add(butOK, c);

    c.gridx = 0;
    c.gridy = 1;
    c.ipadx = 0;
    panneauDroite.add(ButtonFactory.makeButton(I18n.get("button.save"), "sauvegarder", this), c);

    c.gridx = 0;
    c.gridy = 2;
    c.ipadx = 0;
    panneauDroite.add(ButtonFactory.makeButton(I18n.get("button.save.as"), "ajouter", this), c);

    c.gridx = 0;
    c.gridy = 3;
    c.ipadx = 0;
    panneauDroite.add(ButtonFactory.makeButton(I18n.get("button.remove"), "supprimer", this), c);

    c.gridx = 0;
    c.gridy = 4;
    c.ipadx = 0;
    panneauDroite.add(ButtonFactory.makeButton(I18n.get("button.close"), "fermer", this), c);

    // panneau climat

    panneauClimat.setLayout(new GridBagLayout());
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.ipadx = 0;
    c.gridwidth = 1;
    panneauClimat.add(new JLabel(I18n.get("usm.climate.station")), c);
    c.gridx = 1;
    c.gridy = 0;
    c.ipadx = 20;
    cmbFicSta = getCmbFicSta();
    panneauClimat.add(cmbFicSta, c);

    c.gridx = 0;
    c.gridy = 1;
    c.ipadx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    panneauClimat.add(new JLabel(I18n.get("usm.climate.climate1")), c);
    c.gridx = 1;
    c.gridy = 1;
    c.ipadx = 20;
    // Both climate boxes are separate listings of the same climate files from the settings
    // directory.
    cmbFicClim1 = getCmbFicClim();
    panneauClimat.add(cmbFicClim1, c);

    c.gridx = 0;
    c.gridy = 2;
    c.ipadx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    panneauClimat.add(new JLabel(I18n.get("usm.climate.climate2")), c);
    c.gridx = 1;
    c.gridy = 2;
    c.ipadx = 20;
    cmbFicClim2 = getCmbFicClim();
    panneauClimat.add(cmbFicClim2, c);

    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 2;
    // Checked means a two-year simulation; its action writes culturean, and its state also chooses
    // which end-day range verifCulturean accepts.
    checkBoxCulturean = new SticsCheckBox(I18n.get("usm.climate.2years"));
    checkBoxCulturean.setToolTipText(I18n.get("usm.climate.2years.details"));
    checkBoxCulturean.setActionCommand("culturean");
    checkBoxCulturean.addActionListener(this);
    panneauClimat.add(checkBoxCulturean, c);

    // panneau sol

    panneauSol.setLayout(new GridBagLayout());
    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.5;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 1;
    cmbSols = getCmbSols();
    panneauSol.add(cmbSols, c);

    // panneau Plante principale

    panneauPlante.setLayout(new GridBagLayout());
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.ipadx = 0;
    c.gridwidth = 2;
    panneauPlante.add(new JLabel(I18n.get("usm.plant.plant")), c);
    c.gridx = 2;
    c.gridy = 0;
    c.ipadx = 20;
    c.gridwidth = 1;
    cmbPpFicPlt = getCmbFicPlt();
    panneauPlante.add(cmbPpFicPlt, c);

    c.gridx = 0;
    c.gridy = 1;
    c.ipadx = 0;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.CENTER;
    panneauPlante.add(new JLabel(I18n.get("usm.plant.technical")), c);
    c.gridx = 2;
    c.gridy = 1;
    c.ipadx = 20;
    c.gridwidth = 1;
    cmbPpFicTec = getCmbFicTec();
    panneauPlante.add(cmbPpFicTec, c);

    c.gridx = 0;
    c.gridy = 2;
    c.ipadx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    // The main LAI check box starts unchecked with its file box disabled; toggling it through
    // itemStateChanged also toggles the associated plant's check box.
    checkboxPpLai = new SticsCheckBox();
    checkboxPpLai.setSelected(false);
    panneauPlante.add(checkboxPpLai, c);
    checkboxPpLai.addItemListener(this);
    c.gridx = 1;
    c.gridy = 2;
    c.ipadx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    panneauPlante.add(new JLabel(I18n.get("usm.plant.laiForcing")), c);
    c.gridx = 2;
    c.gridy = 2;
    c.ipadx = 20;
    cmbPpFicLai = getCmbFicLai();
    cmbPpFicLai.setEnabled(false);
    panneauPlante.add(cmbPpFicLai, c);

    // panneau Plante associee

    panelPlanteAssociee.setLayout(new GridBagLayout());
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.ipadx = 0;
    c.gridwidth = 2;
    // The associated labels are fields so that setEnabledPlanteAssociee can grey them along with
    // the boxes.
    labelPA2 = new JLabel(I18n.get("usm.plant.plant"));
    labelPA2.setEnabled(false);
    panelPlanteAssociee.add(labelPA2, c);
    c.gridx = 2;
    c.gridy = 0;
    c.ipadx = 20;
    c.gridwidth = 1;
    cmbPaFicPlt = getCmbFicPlt();
    cmbPaFicPlt.setEnabled(false);
    panelPlanteAssociee.add(cmbPaFicPlt, c);

    c.gridx = 0;
    c.gridy = 1;
    c.ipadx = 0;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.CENTER;
    labelPA3 = new JLabel(I18n.get("usm.plant.technical"));
    labelPA3.setEnabled(false);
    panelPlanteAssociee.add(labelPA3, c);
    c.gridx = 2;
    c.gridy = 1;
    c.ipadx = 20;
    c.gridwidth = 1;
    cmbPaFicTec = getCmbFicTec();
    cmbPaFicTec.setEnabled(false);
    panelPlanteAssociee.add(cmbPaFicTec, c);

    c.gridx = 0;
    c.gridy = 2;
    c.ipadx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    checkboxPaLai = new SticsCheckBox();
    checkboxPaLai.setEnabled(false);
    panelPlanteAssociee.add(checkboxPaLai, c);
    checkboxPaLai.addItemListener(this);
    c.gridx = 1;
    c.gridy = 2;
    c.ipadx = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    labelPA4 = new JLabel(I18n.get("usm.plant.laiForcing"));
    labelPA4.setEnabled(false);
    panelPlanteAssociee.add(labelPA4, c);
    c.gridx = 2;
    c.gridy = 2;
    c.ipadx = 20;
    c.gridwidth = 1;
    cmbPaFicLai = getCmbFicLai();
    cmbPaFicLai.setEnabled(false);
    panelPlanteAssociee.add(cmbPaFicLai, c);
  }

  /**
   * Returns a SticsComboBox for managing the INI files
   * @return SticsComboBox
   */
  public SticsComboBox getCmbInitialisations() {
    // Items are File objects listed from the settings directory, and File equality compares paths,
    // so chargerUsm must build its File values from that same directory for a loaded name to
    // match.
    SticsComboBox cb = new SticsComboBox(Settings.getDirectory().listFiles(SticsFilter.xmlInitialization));
    cb.setRenderer(new FileComboBoxRenderer());
    cb.setPreferredSize(new Dimension(70, 20));
    return cb;
  }

  /**
   * Returns a SticsComboBox for managing the plant files (main or associated plant)
   * @return SticsComboBox
   */
  
  public SticsComboBox getCmbFicPlt() {
    // Plant files come from the plant directory rather than the settings directory, which is why
    // chargerUsm resolves fplt names against getPlantDir.
    SticsComboBox cb = new SticsComboBox(SticsFiles._70.getPlantDir().listFiles(SticsFilter.xmlPlante));
    cb.setRenderer(new FileComboBoxRenderer());
    cb.setMinimumSize(new Dimension(70, 20));
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

  /**
   * Returns a SticsComboBox for managing the technical files
   * @return SticsComboBox
   */
 public SticsComboBox getCmbFicTec() {
    // Technical files are listed from the settings directory; the main and associated technical
    // boxes are each built here with their own listing.
    SticsComboBox cb = new SticsComboBox(Settings.getDirectory().listFiles(SticsFilter.xmlTechnical));
    cb.setRenderer(new FileComboBoxRenderer());
    cb.setMinimumSize(new Dimension(70, 20));
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

 public SticsComboBox getCmbFicLai() {
    // LAI forcing files from the settings directory; an empty choice is accepted wherever forcing
    // is off.
    SticsComboBox cb = new SticsComboBox(Settings.getDirectory().listFiles(SticsFilter.lai));
    cb.setRenderer(new FileComboBoxRenderer());
    cb.setMinimumSize(new Dimension(70, 20));
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

 public SticsComboBox getCmbSols() {
    // Without a soil file the box is returned empty, so any nomsol loaded later cannot be selected
    // and the box is marked invalid.
    if (!SticsFiles._70.getSoilFile().exists()) {
      return new SticsComboBox();
    }
    // Items here are soil names as Strings, taken from the nom attribute of each sol element, not
    // File objects, so chargerUsm compares them as Strings.
    SticsComboBox cb = new SticsComboBox();
    try {
      Document sols = SticsFiles._70.getSoilDocument();
      NodeList nl = sols.getElementsByTagName("sol");
      for (int i = 0; i < nl.getLength(); i++) {
        Element elt = (Element) nl.item(i);
        cb.addItem(elt.getAttribute("nom"));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

  /**
   * Returns a JComboBox for selecting the USM
   * @return JComboBox
   */
  public JComboBox getCmbUSM() {
    // Plain box of USM names; its action command routes selection changes to chargerUsm once
    // chargerListeUSMs has attached this dialog as listener.
    JComboBox cb = new JComboBox();
    cb.setActionCommand("changementUsm");
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

  /**
   * Returns a SticsComboBox for managing the CLIM files
   * @return SticsComboBox
   */
  public SticsComboBox getCmbFicClim() {
    SticsComboBox cb = new SticsComboBox(Settings.getDirectory().listFiles(SticsFilter.climatic));
    cb.setRenderer(new FileComboBoxRenderer());
    cb.setMinimumSize(new Dimension(70, 20));
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

  /**
   * Returns a SticsComboBox for managing the STA files
   * @return SticsComboBox
   */
  public SticsComboBox getCmbFicSta() {
    SticsComboBox cb = new SticsComboBox(Settings.getDirectory().listFiles(SticsFilter.xmlStation));
    cb.setRenderer(new FileComboBoxRenderer());
    cb.setMinimumSize(new Dimension(70, 20));
    cb.setBorder(loweredEtchedBorder);
    return cb;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Commands are compared ignoring case.
    String cmd = e.getActionCommand();
    if (cmd.equalsIgnoreCase("lancer")) {
      // An index of -1 means no USM is selected, for instance when the USM document holds no
      // entries.
      if (cmbUsm.getSelectedIndex() == -1) {
        PopupFactory.showInfo(this, I18n.get("usm.error.selectUsm"));
        return;
      }

      // checkUSMParameters runs first so that the end day is known to parse before verifCulturean
      // reads it.
      try {
        checkUSMParameters();
      } catch (FunctionalException ex) {
        PopupFactory.showError(this, ex.getMsgToDisplay());
        return;
      }

      if (!verifCulturean()) {
        PopupFactory.showError(this, ( checkBoxCulturean.isSelected() ? I18n.get("usm.error.invalidDates.two") : I18n.get("usm.error.invalidDates.one")));
        return;
      }

      String usmName = (String) cmbUsm.getSelectedItem();
      SticsLog.logUserAction(I18n.get("histo18") + usmName);
      // The run uses a Usm built from the widgets, so unsaved edits are simulated without being
      // written to the USM file.
      Usm usm = fillUsm(usmName);
      ModuloStics modeleSTICS = new ModuloStics();
      modeleSTICS.setUsm(usm);
      modeleSTICS.addListener(moduloSticsListener);

      // This dialog is disposed first and then passed as the owner of the progress dialog that
      // starts the run.
      this.dispose();
      new ProcessDialog(this, "Run usm", modeleSTICS).startProcess();
    } else if (cmd.equalsIgnoreCase("fermer")) {
      dispose();
    } else if (cmd.equalsIgnoreCase("pure")) {
      // Active uniquement le panneau de la premiere culture
      setEnabledPlanteAssociee(false);
      // nodeNbPlantes belongs to the loaded copy, so this change reaches the file only when the
      // USM is saved.
      nodeNbPlantes.setNodeValue("1");
    } else if (cmd.equalsIgnoreCase("cas")) {
      // Active les deux panneaux plante
      setEnabledPlanteAssociee(true);
      nodeNbPlantes.setNodeValue("2");
    } else if (cmd.equalsIgnoreCase("culturean")) {
      // Only user clicks reach this branch: the setSelected calls made while loading fire item
      // events on a standard check box, not action events, so loading does not rewrite culturean.
      if (checkBoxCulturean.isSelected()) {
        // simulation sur deux annees
        nodeCulturean.setNodeValue("0");
      } else {
        // simulation sur une annee
        nodeCulturean.setNodeValue("1");
      }
    } else if (cmd.equalsIgnoreCase("sauvegarder")) {
      sauvegarderUsm();
    } else if (cmd.equalsIgnoreCase("ajouter")) {
      ajouterUsm();
    } else if (cmd.equalsIgnoreCase("supprimer")) {
      supprimerUsm();
    } else if (cmd.equalsIgnoreCase("changementUsm")) {
      // Only the USM box triggers a reload of the widgets.
      if (e.getSource() == cmbUsm) {
        chargerUsm();
      }
    }
  }
  
  /**
   * Stops at the first failure: both day fields must parse as integers, then the climate, station,
   * initialisation, soil and main plant and technical boxes must have a selection; the associated
   * plant and technical boxes are checked only for intercropping. LAI boxes and day ranges are not
   * checked here.
   */
  public void checkUSMParameters() throws FunctionalException {
    try {
      Integer.parseInt(dateDebut.getText());
    } catch (Exception e) {
      throw new FunctionalException("Invalid start date" + dateDebut.getText(), e);
    }

    try {
      Integer.parseInt(dateFin.getText());
    } catch (Exception e) {
      throw new FunctionalException("Invalid end date" + dateFin.getText(), e);
    }

    checkSelected(cmbFicClim1, "Climate file 1 not selected");
    checkSelected(cmbFicClim2, "Climate file 2 not selected");
    checkSelected(cmbFicSta, "Station file not selected");
    checkSelected(cmbInitialisations, "Init file not selected");
    checkSelected(cmbSols, "Nomsol file not selected");
    checkSelected(cmbPpFicPlt, "Plant file not selected");
    checkSelected(cmbPpFicTec, "Tec file not selected");

    // plantes associees
    if (rb2.isSelected()) {
      checkSelected(cmbPaFicTec, "Tec file 2 not selected");
      checkSelected(cmbPaFicPlt, "Plant file 2 not selected");
    }
  }

  /**
   * A null selection, which is the state chargerUsm leaves when a loaded name is not in the box's
   * list, fails with msg.
   */
  private void checkSelected(SticsComboBox cb, String msg) throws FunctionalException {
    if (cb.getSelectedItem() == null) {
      throw new FunctionalException(msg);
    }
  }

  /**
   * Creates a Usm object from the selected files
   *
   * @param usmName name of the usm
   * @return an Usm object which represents the selected files
   */
  public Usm fillUsm(String usmName) {
    // Expects checkUSMParameters to have passed: the casts and getName calls throw on a null
    // selection, and both day fields are parsed again here.
    Usm usm = new Usm();
    UsmData usmData = usm.getData();
    Usm.UsmMetadata usmMetadata = usm.getMetaData();
    usmData.setNom(usmName);
    // codesimul is set to feuille with LAI forcing and to culture without it.
    if (checkboxPpLai.isSelected()) {
      usmData.setCodesimul("feuille");
    } else {
      usmData.setCodesimul("culture");
    }
    usmMetadata.setCodeOptim(0);
    usmMetadata.setCodeSuite(0);
    // culturean 0 means two years, the same mapping the two-year box's action writes into the XML
    // copy.
    if (checkBoxCulturean.isSelected()) {
      usmData.setCulturean(0);
    } else {
      usmData.setCulturean(1);
    }

    usmData.setDatedebut(Integer.parseInt(dateDebut.getText()));
    usmData.setDatefin(Integer.parseInt(dateFin.getText()));
    // Only file names are stored, not their directories; the soil is stored as its name string.
    usmData.setFclim1(((File) cmbFicClim1.getSelectedItem()).getName());
    usmData.setFclim2(((File) cmbFicClim2.getSelectedItem()).getName());
    usmData.setFstation(((File) cmbFicSta.getSelectedItem()).getName());
    usmData.setFinit(((File) cmbInitialisations.getSelectedItem()).getName());
    usmData.setNomsol((String) cmbSols.getSelectedItem());

    PlantData planteDefinition1 = new PlantData();
    PlantData planteDefinition2 = new PlantData();

    // Sole crop adds one plant definition and intercropping two, main plant first; each LAI name
    // is set whenever its box has a selection, regardless of the forcing check box.
    if (rb1.isSelected()) {
      usmData.setNbplantes(1);
      planteDefinition1.setFplt(((File) cmbPpFicPlt.getSelectedItem()).getName());
      planteDefinition1.setFtec(((File) cmbPpFicTec.getSelectedItem()).getName());
      if (cmbPpFicLai.getSelectedItem() != null) {
        planteDefinition1.setFlai(((File) cmbPpFicLai.getSelectedItem()).getName());
      }
      usmData.getPlante().add(planteDefinition1);
    } else if (rb2.isSelected()) {
      usmData.setNbplantes(2);
      planteDefinition1.setFplt(((File) cmbPpFicPlt.getSelectedItem()).getName());
      planteDefinition1.setFtec(((File) cmbPpFicTec.getSelectedItem()).getName());
      if (cmbPpFicLai.getSelectedItem() != null) {
        planteDefinition1.setFlai(((File) cmbPpFicLai.getSelectedItem()).getName());
      }
      planteDefinition2.setFplt(((File) cmbPaFicPlt.getSelectedItem()).getName());
      planteDefinition2.setFtec(((File) cmbPaFicTec.getSelectedItem()).getName());
      if (cmbPaFicLai.getSelectedItem() != null) {
        planteDefinition2.setFlai(((File) cmbPaFicLai.getSelectedItem()).getName());
      }
      usmData.getPlante().add(planteDefinition1);
      usmData.getPlante().add(planteDefinition2);
    }

    return usm;
  }

  /**
   * Load the infos of the selected USM
   */
  public void chargerUsm() {
    // A null or empty name occurs while the box is being emptied or refilled and leaves the
    // widgets as they are.
    String usmNom = (String) cmbUsm.getSelectedItem();
    if (usmNom == null || usmNom.isEmpty()) {
      return;
    }
    Node usm = usmNodeMap.get(usmNom);
    // Edits go to a deep copy, so choosing another USM drops them; only save puts the copy into
    // the document.
    clone = usm.cloneNode(true);

    // reset
    cmbFicSta.setSelectedItem(null);
    cmbFicClim1.setSelectedItem(null);
    cmbFicClim2.setSelectedItem(null);
    cmbSols.setSelectedItem(null);
    cmbPpFicPlt.setSelectedItem(null);
    cmbPpFicTec.setSelectedItem(null);
    cmbPpFicLai.setSelectedItem(null);
    cmbPaFicPlt.setSelectedItem(null);
    cmbPaFicTec.setSelectedItem(null);
    cmbPaFicLai.setSelectedItem(null);
    cmbInitialisations.setSelectedItem(null);

    // Most names resolve against the settings directory and plant names against the plant
    // directory, matching the directories the boxes were listed from.
    File dirForcant1 = Settings.getDirectory();
    File dirPlant = SticsFiles._70.getPlantDir();

    try {
      NodeList nl = clone.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++) {
        Node node = nl.item(i);
        // Text and comment nodes between the elements are skipped.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        String nom = node.getNodeName();
        Node fils = node.getFirstChild();
        // An empty element leaves its field in the cleared state set above. The date fields have
        // none, so an empty date is loaded as "" and its field bound to it.
        if (fils == null && !nom.equalsIgnoreCase("dateDebut") && !nom.equalsIgnoreCase("dateFin")) {
          continue;
        }
        String valeur = fils == null ? "" : fils.getNodeValue();
        if (nom.equalsIgnoreCase("dateDebut")) {
          dateDebut.setText(valeur);
          dateDebut.setNode(node);
        } else if (nom.equalsIgnoreCase("dateFin")) {
          dateFin.setText(valeur);
          dateFin.setNode(node);
        } else if (nom.equalsIgnoreCase("finit")) {
          File finit = new File(dirForcant1, valeur);
          cmbInitialisations.setSelectedItem(finit);
          cmbInitialisations.setNode(node);
          // If the box did not take the file, for example because it is not in the listing, the
          // selection is still null from the reset, differs from the File, and the box is marked
          // invalid; the same test follows for the other boxes.
          if (!finit.equals(cmbInitialisations.getSelectedItem())) {
            makeInvalid(cmbInitialisations);
          }
        } else if (nom.equalsIgnoreCase("nomsol")) {
          cmbSols.setSelectedItem(valeur);
          cmbSols.setNode(node);
          if (!valeur.equals(cmbSols.getSelectedItem())) {
            makeInvalid(cmbSols);
          }
        } else if (nom.equalsIgnoreCase("fstation")) {
          File fsta = new File(dirForcant1, valeur);
          cmbFicSta.setSelectedItem(fsta);
          cmbFicSta.setNode(node);
          if (!fsta.equals(cmbFicSta.getSelectedItem())) {
            makeInvalid(cmbFicSta);
          }
        } else if (nom.equalsIgnoreCase("fclim1")) {
          File fclim1 = new File(dirForcant1, valeur);
          cmbFicClim1.setSelectedItem(fclim1);
          cmbFicClim1.setNode(node);
          if (!fclim1.equals(cmbFicClim1.getSelectedItem())) {
            makeInvalid(cmbFicClim1);
          }
        } else if (nom.equalsIgnoreCase("fclim2")) {
          File fclim2 = new File(dirForcant1, valeur);
          cmbFicClim2.setSelectedItem(fclim2);
          cmbFicClim2.setNode(node);
          if (!fclim2.equals(cmbFicClim2.getSelectedItem())) {
            makeInvalid(cmbFicClim2);
          }
        } else if (nom.equalsIgnoreCase("culturean")) {
          // The text node is kept so the two-year box's action can rewrite it; a value of 1
          // unchecks the box and any other value checks it.
          nodeCulturean = fils;
          checkBoxCulturean.setNode(node);
          if (valeur.equalsIgnoreCase("1")) {
            checkBoxCulturean.setSelected(false);
          } else {
            checkBoxCulturean.setSelected(true);
          }
        } else if (nom.equalsIgnoreCase("nbplantes")) {
          // nodeNbPlantes is assigned before the click because the click runs the pure or cas
          // branch, which writes to it and enables or disables the associated plant panel. A value
          // of 1 gives sole crop, any other value intercropping.
          nodeNbPlantes = fils;
          if (valeur.equalsIgnoreCase("1")) {
            rb1.doClick();
          } else {
            rb2.doClick();
          }
        } else if (nom.equalsIgnoreCase("codesimul")) {
          // A value of 0 clears both LAI check boxes and 1 sets both; any other value leaves them
          // unchanged. Each real change fires itemStateChanged, which also enables or disables the
          // LAI file boxes.
          checkboxPpLai.setNode(node);
          if (valeur.equalsIgnoreCase("0")) {
            // on n'active pas le forcage LAI
            checkboxPpLai.setSelected(false);
            checkboxPaLai.setSelected(false);
          } else if (valeur.equalsIgnoreCase("1")) {
            checkboxPpLai.setSelected(true);
            checkboxPaLai.setSelected(true);
          }
        } else if (nom.equalsIgnoreCase("plante")) {
          // lecture plante
          int dominance = Integer.parseInt(node.getAttributes().getNamedItem("dominance").getNodeValue());
          NodeList fils2 = node.getChildNodes();
          for (int k = 0; k < fils2.getLength(); k++) {
            Node node2 = fils2.item(k);
            String nom2 = node2.getNodeName();
            if (nom2.equalsIgnoreCase("fplt")) {
              valeur = node2.getFirstChild().getNodeValue();
              File fplt = new File(dirPlant, valeur);
              if (dominance == 1) {
                // plante principale
                cmbPpFicPlt.setSelectedItem(fplt);
                cmbPpFicPlt.setNode(node2);
                if (!fplt.equals(cmbPpFicPlt.getSelectedItem())) {
                  makeInvalid(cmbPpFicPlt);
                }
              } else {
                // plante associee
                cmbPaFicPlt.setSelectedItem(fplt);
                // Associated plant boxes are not compared here; updateErrors marks them only under
                // intercropping and only while they are empty.
                cmbPaFicPlt.setNode(node2);
              }
            } else if (nom2.equalsIgnoreCase("ftec")) {
              valeur = node2.getFirstChild().getNodeValue();
              File ftec = new File(dirForcant1, valeur);
              if (dominance == 1) {
                // plante principale
                cmbPpFicTec.setSelectedItem(ftec);
                cmbPpFicTec.setNode(node2);
                if (!ftec.equals(cmbPpFicTec.getSelectedItem())) {
                  makeInvalid(cmbPpFicTec);
                }
              } else {
                // plante associee
                cmbPaFicTec.setSelectedItem(ftec);
                cmbPaFicTec.setNode(node2);
              }
            } else if (nom2.equalsIgnoreCase("flai")) {
              valeur = node2.getFirstChild().getNodeValue();
              File flai = new File(dirForcant1, valeur);
              if (dominance == 1) {
                // plante principale
                cmbPpFicLai.setSelectedItem(flai);
                cmbPpFicLai.setNode(node2);
                // The main LAI file is required only with forcing on, so a missing one is flagged
                // only then; this test sees the state set by codesimul only if that element came
                // before plante in the copy.
                if (checkboxPpLai.isSelected()) {
                  if (!flai.equals(cmbPpFicLai.getSelectedItem())) {
                    makeInvalid(cmbPpFicLai);
                  }
                }
              } else {
                // plante associee
                cmbPaFicLai.setSelectedItem(flai);
                cmbPaFicLai.setNode(node2);
              }
            }
          }
        }
      }
    } finally {
      // Runs in a finally block so that a partly read USM still gets its crop-kind and LAI marks
      // and its run button state updated.
      updateErrors();
    }
  }

  /**
   * Updates the current USM file with the selected files
   */
  public void sauvegarderUsm() {
    String usmNom = (String) cmbUsm.getSelectedItem();
    // The copy replaces the original element, then the whole document is written; after a write
    // failure the error is shown but the list is still reloaded.
    docFichier.getFirstChild().replaceChild(clone, usmNodeMap.get(usmNom));
    File fichierUSM = SticsFiles._70.getUsmFile();
    try {
      XMLTools.writeXML(fichierUSM, docFichier);
    } catch (Exception e) {
      PopupFactory.showError(this, I18n.get("file.error.write", fichierUSM), e);
    }
    // The listener is removed here and chargerListeUSMs re-attaches it before selecting the first
    // entry, so that selection loads the first USM; selecting usmNom afterwards fires again and
    // loads the saved one.
    cmbUsm.removeActionListener(this);
    cmbUsm.removeAllItems();
    chargerListeUSMs();
    cmbUsm.setSelectedItem(usmNom);
    SticsLog.logUserAction(I18n.get("histo19") + usmNom);
  }

  /**
   * Adds a new USM
   */
  public void ajouterUsm() {
    // The prompt is prefilled with the current name, so confirming it unchanged is refused by the
    // duplicate check below.
    String usmName = PopupFactory.inputString(this, I18n.get("usm.input.usmName"), (String) cmbUsm.getSelectedItem());
    if (usmName == null) {
      return;
    }
    // Names must be non-empty and contain no space; a name equal to an existing entry, compared
    // case-sensitively, is refused.
    if (usmName.isEmpty() || usmName.contains(" ")) {
      PopupFactory.showWarning(I18n.get("usm.error.invalidName"));
      return;
    }
    for (int i = 0; i < cmbUsm.getItemCount(); i++) {
      String usmExistant = (String) cmbUsm.getItemAt(i);
      if (usmExistant.equals(usmName)) {
        PopupFactory.showWarning(this, I18n.get("usm.error.alreayExists", usmName));
        return;
      }
    }
    // The edited copy of the current USM is renamed and appended, so the new entry carries the
    // unsaved edits while the original element is left as it was.
    clone.getAttributes().getNamedItem("nom").setNodeValue(usmName);
    docFichier.getFirstChild().appendChild(clone);
    File fichierUSM = SticsFiles._70.getUsmFile();
    try {
      XMLTools.writeXML(fichierUSM, docFichier);
    } catch (Exception e) {
      PopupFactory.showError(this, I18n.get("file.error.write", fichierUSM), e);
    }
    cmbUsm.removeActionListener(this);
    cmbUsm.removeAllItems();
    chargerListeUSMs();
    cmbUsm.setSelectedItem(usmName);
    SticsLog.logUserAction(I18n.get("histo17") + usmName);
  }

  /**
   * Deletes the current USM
   */
  public void supprimerUsm() {
    if (!PopupFactory.confirm(this, I18n.get("usm.confirm.delete"))) {
      return;
    }

    // Counts the element children of the root so the last USM cannot be deleted; with 2 entries
    // deletion goes ahead and leaves 1.
    int nbNoeuds = 0;
    NodeList nl = docFichier.getFirstChild().getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node node = nl.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        nbNoeuds++;
      }
    }
    if (nbNoeuds < 2) {
      PopupFactory.showWarning(this, I18n.get("usm.error.deleteLast"));
      return;
    }

    String usmName = (String) cmbUsm.getSelectedItem();
    docFichier.getFirstChild().removeChild(usmNodeMap.get(usmName));
    File fichierUSM = SticsFiles._70.getUsmFile();
    try {
      XMLTools.writeXML(fichierUSM, docFichier);
    } catch (Exception e) {
      PopupFactory.showError(this, I18n.get("file.error.write", fichierUSM), e);
    }
    cmbUsm.removeActionListener(this);
    cmbUsm.removeAllItems();
    chargerListeUSMs();
    // Selecting index 0 loads the first remaining USM through the re-attached listener; chargerUsm
    // is then also called directly.
    cmbUsm.setSelectedIndex(0);
    SticsLog.logUserAction(I18n.get("histo20") + usmName);
    chargerUsm();
  }

  /**
   * Loads the list of USMs
   */
  private void chargerListeUSMs() {
    try {
      // The counter restarts at the number of boxes still marked: the selection below clears
      // those marks through their handlers as it reloads a USM, and re-marks its fields.
      invalidFields = validationListeners.size();
      docFichier = SticsFiles._70.getUsmDocument();
      // Names are added in the key iteration order of the map built by getUsmNodes.
      usmNodeMap = SticsUtilities.getUsmNodes(docFichier);
      // The listener is off while names are added so that adding does not load each USM; it is
      // re-attached before setSelectedIndex, which fires an action event even when index 0 was
      // already selected, so the first USM is loaded.
      cmbUsm.removeActionListener(this);
      for (String usmName : usmNodeMap.keySet()) {
        cmbUsm.addItem(usmName);
      }
      cmbUsm.addActionListener(this);
      if (cmbUsm.getItemCount() > 0) {
        cmbUsm.setSelectedIndex(0);
      }
    } catch (Exception e) {
      // Any failure while reading or listing is reported with the USM file's name.
      PopupFactory.showError(this, I18n.get("file.error.read", SticsFiles._70.getUsmFile()), e);
    }
  }

  /**
   * Enables associated plant panel
   * @param actif <i>boolean</i>
   */
  public void setEnabledPlanteAssociee(boolean actif) {
    // The associated LAI box is enabled only when the panel is active and forcing is on;
    // updateErrors then adds or drops the marks that depend on the crop kind.
    cmbPaFicPlt.setEnabled(actif);
    cmbPaFicTec.setEnabled(actif);
    cmbPaFicLai.setEnabled(actif && checkboxPaLai.isSelected());
    checkboxPaLai.setEnabled(actif);
    labelPA2.setEnabled(actif);
    labelPA3.setEnabled(actif);
    labelPA4.setEnabled(actif);
    updateErrors();
  }

  /* (non-Javadoc)
   * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    // Keeps both LAI check boxes in one state: setting the other box fires this handler again with
    // the same state, which changes nothing further. The associated LAI file box is enabled only
    // under intercropping.
    Object obj = e.getSource();
    if (obj == checkboxPpLai || obj == checkboxPaLai) {
      boolean selected = e.getStateChange() == ItemEvent.SELECTED;
      checkboxPpLai.setSelected(selected);
      checkboxPaLai.setSelected(selected);
      cmbPpFicLai.setEnabled(selected);
      if (rb2.isSelected()) {
        cmbPaFicLai.setEnabled(selected);
      }
      updateErrors();
    }
  }

  /**
   * One-year runs accept an end day up to 366, two-year runs 366 to 732 inclusive: an end day of
   * 400 fails with one year and passes with two, and 200 passes with one and fails with two. The
   * end day must parse, which checkUSMParameters ensures before this is called on run.
   */
  public boolean verifCulturean() {
    if (!checkBoxCulturean.isSelected()) {
      if (Integer.parseInt(dateFin.getText()) > 366) {
        return false;
      }
    }
    if (checkBoxCulturean.isSelected()) {
      if (366 > Integer.parseInt(dateFin.getText()) || Integer.parseInt(dateFin.getText()) > 732) {
        return false;
      }
    }
    return true;
  }

  /**
   * Does nothing for a box already marked. Otherwise counts it, flags it through setIncorrecte and
   * adds a handler that clears the mark on the box's next action event, such as a new selection,
   * and then recomputes the button state.
   */
  private void makeInvalid(final SticsComboBox comboBox) {
    if (validationListeners.get(comboBox) != null) {
      return;
    }
    invalidFields++;
    comboBox.setIncorrecte();
    ActionListener comboBoxHandler = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        makeValid(comboBox);
        updateErrors();
      }
    };
    validationListeners.put(comboBox, comboBoxHandler);
    comboBox.addActionListener(comboBoxHandler);
  }

  /**
   * Only undoes a mark set by makeInvalid; an unmarked box is left alone, so the counter drops
   * once per mark.
   */
  private void makeValid(SticsComboBox comboBox) {
    ActionListener comboBoxHandler = validationListeners.get(comboBox);
    if (comboBoxHandler == null) {
      return;
    }
    invalidFields--;
    comboBox.setCorrecte();
    comboBox.removeActionListener(comboBoxHandler);
    validationListeners.remove(comboBox);
  }

  /**
   * Recomputes only the marks that depend on crop kind and LAI forcing: sole crop drops the
   * associated plant and technical marks, and intercropping marks them while empty. Marks on other
   * boxes are left to their own handlers.
   */
  private void updateErrors() {
    if (rb1.isSelected()) {
      makeValid(cmbPaFicPlt);
      makeValid(cmbPaFicTec);
    } else {
      if (cmbPaFicPlt.getSelectedItem() == null) {
        makeInvalid(cmbPaFicPlt);
      }
      if (cmbPaFicTec.getSelectedItem() == null) {
        makeInvalid(cmbPaFicTec);
      }
    }
    // With forcing on, an empty main LAI box is marked and an empty associated LAI box is marked
    // only under intercropping; with forcing off both LAI marks are dropped.
    if (checkboxPpLai.isSelected()) {
      if (cmbPpFicLai.getSelectedItem() == null) {
        makeInvalid(cmbPpFicLai);
      }
      if (cmbPaFicLai.getSelectedItem() == null) {
        if (rb1.isSelected()) {
          makeValid(cmbPaFicLai);
        } else {
          makeInvalid(cmbPaFicLai);
        }
      }
    } else {
      makeValid(cmbPpFicLai);
      makeValid(cmbPaFicLai);
    }
    // Example: station and soil marked gives a count of 2 and a disabled button; choosing a
    // station clears one mark, leaving 1, and choosing a soil brings it to 0 and enables the
    // button.
    butOK.setEnabled(invalidFields <= 0);
  }

  /**
   * Gives callers the USM box itself, with this dialog's listener attached once the list has
   * loaded.
   */
  public JComboBox getJComboBoxUsm() {
    return cmbUsm;
  }

}
