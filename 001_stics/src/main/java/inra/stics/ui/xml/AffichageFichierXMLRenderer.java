/*
 * Renders each node of the XML editor tree as a row panel: the node's name label plus, chosen by
 * node type, a validating text field, an option combo box, a row of table cells, add or remove
 * buttons, and a parameter help component. One panel instance serves every row. Each call to
 * getTreeCellRendererComponent clears it, rebuilds its children and overwrites the shared fields
 * values, affComponent, helpComponent, tree and the constraints c, which the table builders also
 * change before the component is added. For OPTIONV nodes the call also enables or disables
 * children after searching the whole tree for the matching OPTION. The tree cell editor reuses the
 * same method to build its editing component.
 */
package inra.stics.ui.xml;

import inra.stics.lang.I18n;
import inra.stics.main.SticsResources;
import inra.stics.model.ParamList;
import inra.stics.ui.component.ChampTexteValidant;
import inra.stics.ui.component.ParamHelper;
import inra.stics.ui.component.TreeLabel;
import inra.stics.ui.utils.GBC;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.TreeCellRenderer;

public class AffichageFichierXMLRenderer extends JPanel implements
        TreeCellRenderer
{
    /**
     * Width of the delete button at the end of an intervention row; it is added to that row's
     * width.
     */
    public static final int DEL_BUTTON_WIDTH = 25;

    /**
     * Every table cell is COL_WIDTH by COL_HEIGHT, and table panel widths are multiples of
     * COL_WIDTH.
     */
    public static final int COL_WIDTH = 100;

    public static final int COL_HEIGHT = 20;

    /**
     * Minimum and preferred size of the text field built for PARAM leaves.
     */
    public static final Dimension TEXT_FIELD_DIMENSION = new Dimension(100, 20);

    public static final Dimension LABEL_FIELD_DIMENSION = new Dimension(100, 20);

    public static final Dimension COMBO_DIMENSION = new Dimension(150, 20);

    private static final long serialVersionUID = 1L;

    /**
     * Read from the look-and-feel defaults in the constructor and applied to the label according
     * to the selected flag.
     */
    private Color textSelectionColor;

    private Color textNonSelectionColor;

    private Icon leafIcon;

    private Icon openIcon;

    private Icon closedIcon;

    /**
     * A new label is created on every render call, so no text or icon carries over from the
     * previous row.
     */
    private TreeLabel label;

    /**
     * Component built for the node rendered last, or null when that node gets none; exposed
     * through getAffComponent.
     */
    private JComponent affComponent;

    /**
     * The editor reads the entered value from this validator in stopCellEditing and
     * getCellEditorValue.
     */
    private TreeCellValidator validator = new TreeCellValidator(this);

    /**
     * Tree from the latest render call; the delete button of an intervention row is bound to it.
     */
    private JTree tree;

    /**
     * Help component for the current node; only the PARAM leaf branch sets it.
     */
    private JComponent helpComponent;

    private GridBagLayout layout;

    /**
     * Constraints for placing affComponent in column 1, rebuilt on each render call because the
     * OPTION branches and setConstraint change its anchor and fill.
     */
    private GridBagConstraints c;

    /**
     * La liste de param&egrave;tres associ&eacute;e &agrave; l'usm en cours de
     * modification ou de cr&eacute;ation.
     */
    private ParamList m_paramList;

    /**
     * retourne le validateur de textfield valeur saisie par l'utilisateur
     */
    public TreeCellValidator getValidator()
    {
        return validator;
    }

    public void setValidator(TreeCellValidator validator)
    {
        this.validator = validator;
    }

    public JComponent getAffComponent()
    {
        return affComponent;
    }

    /**
     * Node passed to the latest render call.
     */
    AffichageFichierXMLNode values;

    public AffichageFichierXMLNode getValues()
    {
        return values;
    }

    /**
     * Constructor for CellRenderer.
     */
    public AffichageFichierXMLRenderer(ParamList paramList)
    {
        // Kept so that help components can look up parameters by name.
        m_paramList = paramList;
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();

        leafIcon = getDefaultLeafIcon();
        openIcon = getDefaultOpenIcon();
        closedIcon = getDefaultClosedIcon();

        // Colors come from the current look-and-feel keys, so selected and unselected labels match
        // an ordinary tree.
        textNonSelectionColor = defaults.getColor("Tree.textForeground");
        textSelectionColor = defaults.getColor("Tree.selectionForeground");

        layout = new GridBagLayout();
        setLayout(layout);

        setBackground(Color.WHITE);
    }

    /**
     * Construit le composant d'aide
     * 
     * @param paramName
     *            : nom du param&egrave;tre
     * @return le composant d'aide
     */
    private ParamHelper makeHelpComponent(String paramName)
    {
        // The parameter is looked up by name in the list supplied to the constructor.
        return new ParamHelper(m_paramList.getParam(paramName));
    }

    /**
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(JTree,
     *      Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
    {
        Icon icon = null;
        this.tree = tree;
        this.label = new TreeLabel();
        boolean labelVisibility = true;

        // Recorded for getValues so that other classes can see which node was rendered last.
        values = (AffichageFichierXMLNode) value;
        // The label goes in column 0 and the node's component in column 1, so the label sits to
        // the left of the editing widget.
        GBC gbc = new GBC(0, 0);
        gbc.setAnchor(GBC.EAST);

        if (value instanceof AffichageFichierXMLNode)
        {
            AffichageFichierXMLNode node = (AffichageFichierXMLNode) value;
            affComponent = null;
            helpComponent = null;

            // The same panel is returned for every row, so without clearing it the components of
            // previously rendered rows would accumulate.
            removeAll();

            // le label; an element without a nom attribute (as in an initialisation file) shows
            // its element name.
            this.label.setText(node.getNom() != null ? node.getNom() : node.getType());

            // Fresh constraints for this node, east-anchored, without fill, in column 1 of row 0.
            c = new GridBagConstraints();

            c.insets = new Insets(0, 0, 0, 0);
            c.anchor = GridBagConstraints.EAST;
            c.fill = GridBagConstraints.NONE;
            c.gridx = 1;
            c.gridy = 0;

            if (leaf)
            {
                icon = leafIcon;

                // These leaf types get no component, unless the leaf also has no nom attribute, in
                // which case the next test still builds a text field for it.
                if (node.getType().equalsIgnoreCase("FORMALISME")
                        || node.getType().equalsIgnoreCase("TV")
                        || node.getType().equalsIgnoreCase("VARIETE")
                        || node.getType().equalsIgnoreCase("SOL"))
                {
                    affComponent = null;
                }

                // An empty type, or a leaf without a nom attribute, is displayed like PARAM.
                if (node.getType().equalsIgnoreCase("PARAM")
                        || node.getType().isEmpty() || node.getNom() == null)
                {
                    // An editable, right-aligned field bound to the node, showing its current
                    // value.
                    affComponent = new ChampTexteValidant(node);
                    ((ChampTexteValidant) affComponent).setEditable(true);
                    ((ChampTexteValidant) affComponent).setVisible(true);
                    ((ChampTexteValidant) affComponent)
                            .setHorizontalAlignment(SwingConstants.RIGHT);

                    affComponent.setMinimumSize(TEXT_FIELD_DIMENSION);
                    affComponent.setPreferredSize(TEXT_FIELD_DIMENSION);
                    ((ChampTexteValidant) affComponent).setText(node
                            .getValeur());
                    // The help component is looked up by the node's nom attribute and later placed
                    // to the right of the field.
                    helpComponent = makeHelpComponent(node
                            .getAttribut("nom"));
                }

                // The table types below hide the node label: the row draws its own cells, and the
                // SOL variants start with a cell holding the node name. Header types show column
                // names, while INTERVENTION and TABLEAU show editable values.
                if (node.getType().equalsIgnoreCase("TA_ENTETE"))
                {
                    affComponent = traiterTableauEnteteIntervention(node, false);
                    labelVisibility = false;

                }
                if (node.getType().equalsIgnoreCase("TABLEAU_ENTETE"))
                {
                    affComponent = traiterTableauEnteteSol(node, true);
                    labelVisibility = false;
                }
                if (node.getType().equalsIgnoreCase("INTERVENTION"))
                {
                    affComponent = traiterTableauIntervention(node);
                    labelVisibility = false;
                }
                if (node.getType().equalsIgnoreCase("TABLEAU"))
                {
                    affComponent = traiterTableauSol(node, true);
                    labelVisibility = false;
                }

                // A combo box of the node's choices; its selection changes are handled by
                // ItemAdapter with the tree and this node.
                if (node.getType() != null
                        && node.getType().equalsIgnoreCase("OPTION"))
                {
                    JComboBox cbox = new JComboBox(node.getChoix());

                    // index de T commence à 0
                    int index = node.getValeurChoix() - 1;
                    cbox.setSelectedIndex(index);
                    cbox.addItemListener(new ItemAdapter(tree, node));
                    affComponent = cbox;
                    // rend enfants de l'option actif
                    node.getChoix(index).setEnabled();
                    c.anchor = GridBagConstraints.WEST;
                }

                // Disabled leaves show only their label, without any editing component.
                if (affComponent != null && node.isEnabled())
                {
                    if (helpComponent == null)
                    {
                        add(affComponent, c);
                    }
                    else
                    {
                        JPanel panel = new JPanel(new BorderLayout());
                        panel.add(affComponent, BorderLayout.WEST);
                        panel.add(helpComponent, BorderLayout.EAST);
                        add(panel, c);
                    }
                }
            }
            else
            {
                // Inner nodes get the open or closed icon according to their expansion state.
                if (expanded)
                {
                    icon = openIcon;

                }
                else
                {
                    icon = closedIcon;
                }

                // Same combo box handling as an OPTION leaf, for an option that has child nodes.
                if (node.getType() != null
                        && node.getType().equalsIgnoreCase("OPTION"))
                {

                    JComboBox cbox = new JComboBox(node.getChoix());

                    // index de T commence à 0
                    int index = node.getValeurChoix() - 1;
                    cbox.setSelectedIndex(index);
                    cbox.addItemListener(new ItemAdapter(tree, node));
                    affComponent = cbox;
                    // rend enfants de l'option actif
                    node.getChoix(index).setEnabled();
                    c.anchor = GridBagConstraints.WEST;
                }

                // TA nodes show their intervention count, from the nb_interventions attribute,
                // beside an add button that appends an intervention.
                if (node.getType() != null
                        && node.getType().equalsIgnoreCase("TA"))
                {
                    JPanel panneauTa = new JPanel();
                    panneauTa.setLayout(new GridLayout(0, 2));
                    TreeLabel text = new TreeLabel();
                    text.setText(I18n.get("xmlEditor.interventionNumber",
                            node.getAttribut("nb_interventions")));
                    panneauTa.add(text);

                    JButton btn = new JButton(I18n.get("button.add"));
                    btn.addActionListener(new AjouterInterventionAdapter(node,
                            tree));
                    panneauTa.add(btn);
                    panneauTa.setBackground(Color.WHITE);

                    affComponent = panneauTa;
                }

                // TV nodes show their variety count, from the nb_varietes attribute, beside an add
                // button for a new variety.
                if (node.getType().equalsIgnoreCase("TV"))
                {
                    JPanel panneauVariete = new JPanel();
                    panneauVariete.setLayout(new GridLayout(0, 2));
                    TreeLabel text = new TreeLabel();
                    text.setText(I18n.get("xmlEditor.speciesNumber", node
                            .getAttribut("nb_varietes")));
                    panneauVariete.add(text);

                    JButton btn = new JButton(I18n.get("button.add"));
                    btn.addActionListener(new AjouterVarieteAdapter(node, tree));
                    panneauVariete.add(btn);
                    panneauVariete.setBackground(Color.WHITE);
                    c.anchor = GridBagConstraints.WEST;

                    affComponent = panneauVariete;
                }

                // An inner variete node gets a remove button instead of a value; a variete leaf
                // gets no component in the branch above.
                if (node.getType().equalsIgnoreCase("variete"))
                {
                    JButton btn = new JButton(I18n.get("button.remove"));
                    btn.addActionListener(new SupprimerVarieteAdapter(node,
                            tree));
                    c.fill = GridBagConstraints.NONE;
                    c.anchor = GridBagConstraints.WEST;
                    affComponent = btn;
                }

                // OPTIONV shows no widget. Its nom attribute names an OPTION elsewhere in the
                // tree, and that option's choix attribute selects which children stay active.
                if (node.getType() != null
                        && node.getType().equalsIgnoreCase("OPTIONV"))
                {
                    String nomParam = node
                            .getAttribut("nom");
                    // The search starts at the tree root, so the matching OPTION may lie anywhere
                    // in the tree.
                    AffichageFichierXMLNode nodeRef = findOption(
                            (AffichageFichierXMLNode) tree.getModel().getRoot(),
                            nomParam);
                    // When no matching OPTION exists, the children keep their current enabled
                    // states.
                    if (nodeRef != null)
                    {
                        String choix = nodeRef
                                .getAttribut("choix");
                        // rend enfants de l'OPTION actif
                        node.setEnabled();

                        Enumeration children = node.children();
                        if (children != null)
                        {
                            while (children.hasMoreElements())
                            {
                                AffichageFichierXMLNode child = (AffichageFichierXMLNode) children
                                        .nextElement();

                                // Only param children whose code equals the choice, ignoring case,
                                // are enabled. For example, with choix 2 and children coded 1 and
                                // 2, only the second is enabled and the first is disabled.
                                String code = child
                                        .getAttribut("code");
                                if (code != null
                                        && code.equalsIgnoreCase(choix)
                                        && child.getType().equalsIgnoreCase(
                                                    "param"))
                                {
                                    child.setEnabled();
                                }
                                else
                                {
                                    child.setDisabled();
                                }
                            }
                        }
                    }

                    affComponent = null;
                }

                // A focus listener is added each time the row is rendered, carrying the node name
                // so that value changes can be attributed to it.
                if (affComponent != null)
                {
                    affComponent.addFocusListener(new XmlValueChangeListener(
                            affComponent, node.getNom()));
                    if (helpComponent == null)
                    {
                        add(affComponent, new GBC(1, 0).setInsets(0));
                    }
                    else
                    {
                        add(affComponent, new GBC(1, 0).setInsets(0));
                        add(helpComponent, new GBC(2, 0));
                    }
                }
            }
        }
        else
        {
            if (leaf)
            {
                if (affComponent != null)
                {
                    remove(affComponent);
                }
            }
            else
            {
                if (expanded)
                {
                    icon = openIcon;
                }
                else
                {
                    icon = closedIcon;
                }

            }
            // Labels that are not editor nodes show the value's string form.
            this.label.setText(value.toString());
        }
        this.label.setHorizontalAlignment(SwingConstants.LEFT);
        this.label.setSelected(selected);
        this.label.setFocus(hasFocus);

        if (selected)
            this.label.setForeground(textSelectionColor);
        else
            this.label.setForeground(textNonSelectionColor);

        // Only inner nodes get an icon on the label.
        if (!leaf)
        {
            this.label.setIcon(icon);
        }

        if (labelVisibility)
        {
            // The label fills its cell horizontally, with a 20-pixel gap before the component in
            // column 1.
            add(this.label, gbc.setInsets(0, 0, 0, 20).setFill(GBC.HORIZONTAL)
                    .setAnchor(GBC.EAST));
        }

        // The panel is reused for the next row, so a caller must not keep it or its children after
        // painting.
        return this;
    }

    /**
     * Construit le panel affiché dans l'arbre permettant de manipuler les
     * colonnes
     * 
     * @param node
     *            noeud dont les colonnes sont affichées
     * @param txt
     *            adaptateur de texte des colonnes
     * @param addHeaderTd
     *            ajoute une première colonne portant le nom du noeud
     * @param showHelp
     *            ajoute un composant d'aide à chaque colonne
     * @return le panel des colonnes
     */
    private JPanel ajouterListeColonnes(AffichageFichierXMLNode node,
            TextAdapter txt, boolean addHeaderTd, boolean showHelp)
    {
        // Builds one grid row: an optional first cell holding the node name, then one cell per
        // column node, placed left to right. Three columns with a header cell give x = 4, so the
        // panel is 400 by 20 pixels until a caller overrides the size.
        JPanel tableau;
        GBC gbc;
        Iterator<AffichageFichierXMLNode> lst;
        AffichageFichierXMLNode colonne;
        int x;

        x = 0;
        tableau = new JPanel();
        tableau.setLayout(new GridBagLayout());
        lst = node.getColonnes().iterator();

        if (addHeaderTd)
        {
            ajouterColonneTexte(tableau, new GBC(x, 0), node.getNom());
            x++;
        }

        while (lst.hasNext())
        {
            colonne = lst.next();

            gbc = new GBC(x, 0).setInsets(0);

            ajouterColonne(txt, tableau, colonne, gbc, showHelp);

            x++;
        }

        // Sizes the panel from the cell count, and setConstraint then makes the row fill its slot
        // in the tree cell.
        setTaPanel(tableau, x, txt.getBackGroundColor());
        setConstraint();
        return tableau;
    }

    /**
     * ajoute une colonne texte pour le header des parametres dans le Jpanel
     */
    private void ajouterColonneTexte(JPanel tableau, GBC gbc, String txt)
    {
        // Header cells are opaque labels; a null name leaves a blank white cell with no border.
        JLabel label;

        label = new JLabel();
        label.setOpaque(true);
        if (txt != null)
        {
            label.setText(txt);
            label.setBackground(tableau.getBackground());
            label.setBorder(new EtchedBorder());
        }
        else
        {
            label.setBackground(Color.WHITE);
        }
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setMinimumSize(new Dimension(COL_WIDTH, COL_HEIGHT));
        tableau.add(label, gbc);
    }

    /**
     * Header adapters produce plain labels, while data adapters produce validating fields bound to
     * the column node, so every table value can be edited.
     */
    private void ajouterColonne(TextAdapter txt, JPanel tableau,
            AffichageFichierXMLNode colonne, GBC gbc, boolean showHelp)
    {
        JComponent component;
        String t;

        t = txt.getText(colonne);

        if (txt.isHeader())
        {
            component = new JLabel();
            ((JLabel) component).setText(t);
            ((JLabel) component).setHorizontalAlignment(txt
                    .getTextAlignement());
        }
        else
        {
            component = new ChampTexteValidant(colonne);
            ((ChampTexteValidant) component).setText(t);
            ((ChampTexteValidant) component)
                    .setHorizontalAlignment(SwingConstants.RIGHT);
            component.setVisible(true);
        }
        if (txt.getBackGroundColor() != null)
        {
            component.setOpaque(true);
            component.setBackground(txt.getBackGroundColor());
        }
        component.setMinimumSize(new Dimension(COL_WIDTH, COL_HEIGHT));

        // With help enabled, the cell text is also used as the parameter name for the help lookup.
        // The border then goes on the wrapper panel instead of the component, with a 5-pixel gap
        // between component and help.
        if (showHelp)
        {
            ParamHelper hlpComp;

            hlpComp = makeHelpComponent(t);

            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(component, new GBC(0, 0).setInsets(0, 0, 0, 5));
            panel.add(hlpComp, new GBC(1, 0).setAnchor(GBC.WEST));
            panel.setMinimumSize(new Dimension(COL_WIDTH, COL_HEIGHT));
            panel.setBorder(new EtchedBorder());
            tableau.add(panel, gbc);
        }
        else
        {
            component.setBorder(new EtchedBorder());
            tableau.add(component, gbc);
        }
    }

    /**
     * Called after a table is built and before it is added to the row panel in column 1, so the
     * table is added with east anchoring and horizontal fill.
     */
    private void setConstraint()
    {
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.EAST;
        c.fill = c.HORIZONTAL;
    }

    /**
     * traitement d'une "intervention" : les colonnes, le bouton d'une ligne
     * intervention
     */
    private JPanel traiterTableauIntervention(AffichageFichierXMLNode node)
    {
        // A data row without a name cell, followed by a delete button in the grid column after the
        // last cell.
        JPanel table;
        JButton btn;
        int nbCol;

        table = traiterTableau(node, false);

        btn = new JButton();
        nbCol = node.getColonnes().size();
        btn.setIcon(SticsResources.createIcon("shared/images/icon-delete.gif"));
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setMinimumSize(new Dimension(DEL_BUTTON_WIDTH, COL_HEIGHT));
        btn.setPreferredSize(new Dimension(DEL_BUTTON_WIDTH, COL_HEIGHT));
        btn.addActionListener(new SupprimerInterventionAdapter(node, tree));
        table.add(btn, new GBC(nbCol, 0));
        // The width covers the cells plus the button: four columns give 4 * 100 + 25 = 425 pixels.
        table.setMinimumSize(new Dimension(nbCol * COL_WIDTH + DEL_BUTTON_WIDTH,
                COL_HEIGHT));
        table.setPreferredSize(new Dimension(nbCol * COL_WIDTH
                + DEL_BUTTON_WIDTH, COL_HEIGHT));
        return table;
    }

    /**
     * x counts every cell, including the name cell; the panel is always given a white background.
     */
    private void setTaPanel(JPanel tableau, int x, Color color)
    {
        tableau.setBackground(Color.WHITE);
        tableau.setMinimumSize(new Dimension(x * COL_WIDTH, COL_HEIGHT));
        tableau.setPreferredSize(new Dimension(x * COL_WIDTH, COL_HEIGHT));
    }

    private JPanel traiterTableauSol(AffichageFichierXMLNode node,
            boolean addHeaderTD)
    {
        JPanel tableau;
        int x;

        // The width adds one column for the node-name cell: three columns give (3 + 1) * 100 = 400
        // pixels.
        x = node.getColonnes().size();
        tableau = traiterTableau(node, addHeaderTD);
        tableau.setMinimumSize(new Dimension((x + 1) * COL_WIDTH, COL_HEIGHT));
        tableau.setPreferredSize(new Dimension((x + 1) * COL_WIDTH, COL_HEIGHT));

        return tableau;
    }

    /**
     * Data cells show each column's value, right-aligned on white, without help components.
     */
    private JPanel traiterTableau(AffichageFichierXMLNode node,
            boolean addHeaderTd)
    {
        TextAdapter txt;
        txt = new TextAdapter() {

            public boolean isHeader()
            {
                return false;
            }

            public String getText(AffichageFichierXMLNode colonne)
            {
                return colonne.getValeur();
            }

            public int getTextAlignement()
            {
                return SwingConstants.RIGHT;
            }

            public Color getBackGroundColor()
            {
                return Color.WHITE;
            }
        };
        return ajouterListeColonnes(node, txt, addHeaderTd, false);
    }

    private JPanel traiterTableauEnteteSol(AffichageFichierXMLNode node,
            boolean addHeaderTd)
    {
        JPanel tableau;

        tableau = traiterTableauEntete(node, addHeaderTd);
        // Only the preferred width is replaced, with one extra column for the name cell; the
        // minimum size stays as set by setTaPanel.
        tableau.setPreferredSize(new Dimension((node.getColonnes().size() + 1)
                * COL_WIDTH, COL_HEIGHT));

        return tableau;
    }

    private JPanel traiterTableauEnteteIntervention(AffichageFichierXMLNode node,
            boolean addHeaderTD)
    {
        JPanel tableau;

        tableau = traiterTableauEntete(node, addHeaderTD);
        // The header width counts only the columns; the matching intervention rows are
        // DEL_BUTTON_WIDTH wider because of their delete button.
        tableau.setPreferredSize(new Dimension(node.getColonnes().size()
                * COL_WIDTH, COL_HEIGHT));

        return tableau;
    }

    /**
     * @param node
     *            noeud dont les colonnes forment le header d'un tableau
     */
    private JPanel traiterTableauEntete(AffichageFichierXMLNode node,
            boolean addHeaderTD)
    {
        TextAdapter txt;

        // Header cells show each column's string form, centered on the default panel background,
        // each with its own help component.
        txt = new TextAdapter() {

            public boolean isHeader()
            {
                return true;
            }

            public String getText(AffichageFichierXMLNode colonne)
            {
                return colonne.toString();
            }

            public int getTextAlignement()
            {
                return SwingConstants.CENTER;
            }

            public Color getBackGroundColor()
            {
                return (new JPanel()).getBackground();
            }
        };
        return ajouterListeColonnes(node, txt, addHeaderTD, true);
    }

    /**
     * retrouve, dans le sous-arbre, le noeud option dont l'attribut nomParam
     * correspond au nom donné
     * 
     * @param noeud
     * @param nomDuParam
     * @return le noeud trouvé ou null
     */
    private AffichageFichierXMLNode findOption(AffichageFichierXMLNode noeud,
            String nomDuParam)
    {
        // Depth-first search in document order: the node itself is tested first, then each child's
        // subtree, and the first match ends the search. The type test and the nomParam comparison
        // both ignore case, and null is returned when nothing matches.
        AffichageFichierXMLNode nodeTrouve = null;
        String valeur = noeud
                .getAttribut("nomParam");

        if (valeur != null && valeur.equalsIgnoreCase(nomDuParam)
                && noeud.getType().equalsIgnoreCase("option"))
        {
            nodeTrouve = noeud;
        }
        else
        {
            Enumeration children = noeud.children();
            if (children != null)
            {
                while (children.hasMoreElements())
                {
                    AffichageFichierXMLNode child = (AffichageFichierXMLNode) children
                            .nextElement();
                    nodeTrouve = findOption(child, nomDuParam);
                    if (nodeTrouve != null)
                    {
                        break;
                    }
                }
            }
        }

        return nodeTrouve;
    }

    /**
     * Returns the default icon, for the current laf, that is used for the
     * non-leaf nodes when they are expanded.
     */
    public Icon getDefaultOpenIcon()
    {
        return UIManager.getLookAndFeelDefaults().getIcon("Tree.openIcon");
    }

    /**
     * Returns the default icon, for the current laf, that is used for the
     * non-leaf nodes when they are closed.
     */
    public Icon getDefaultClosedIcon()
    {
        return UIManager
                .getLookAndFeelDefaults().getIcon("Tree.closedIcon");
    }

    /**
     * Returns the default icon, for the current laf, that is used for leaf
     * nodes.
     */
    public Icon getDefaultLeafIcon()
    {
        return UIManager.getLookAndFeelDefaults().getIcon("Tree.leafIcon");
    }

    /**
     * Adaptateur générique pour l'affichage des colonnes de paramètres et des
     * tableaux de paramètres
     */
    private abstract class TextAdapter
    {
        /**
         * Supplies the cell text; in help mode the same text is used as the parameter name.
         */
        public abstract String getText(AffichageFichierXMLNode colonne);

        /**
         * True for a header row of labels, false for a row of editable fields.
         */
        public abstract boolean isHeader();

        public abstract int getTextAlignement();

        /**
         * A null color leaves the cell transparent.
         */
        public abstract Color getBackGroundColor();
    }

}
