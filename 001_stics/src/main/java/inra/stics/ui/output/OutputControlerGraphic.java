/*
 * Builds the tabbed chart viewer for the graphs picked in a ChoixGraphic chooser. initialize takes
 * the graph count, file names, variable lists and observation flags from the chooser. For each
 * graph it reads every selected variable from a semicolon-separated simulation file with
 * recupDataFic and, when requested, the observations with the inherited recupDate, collecting the
 * curves in one DrawModel. That model backs two DrawPanels: a full one for the graph's own tab and
 * a mini one for the overview tab. recupDataFic returns nothing; initialize reads the values,
 * start day, end index and years it leaves in inherited state right after each call.
 */
package inra.stics.ui.output;

import inra.stics.lang.I18n;
import inra.stics.tools.csv.CsvTokenizer;
import inra.stics.ui.dialog.ChoixGraphic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * composants graphiques liés à la partie "controle" du visualisateur de
 * graphiques.
 */
public class OutputControlerGraphic extends ControlerGraphic {

    private static final long serialVersionUID = 1L;

    /**
     * The chooser must be set before initialize, which reads the graph count, file names and
     * variables from it, and the tabbed pane must exist before initialize adds tabs to it. A failed
     * read throws an IOException whose message is the name of the file that failed.
     */
    public OutputControlerGraphic(ChoixGraphic pWindowGraphic) throws IOException {

        this.getContentPane().setLayout(new BorderLayout());
        this.setChoix(pWindowGraphic);
        this.setTabbedPane(new JTabbedPane());
        this.initialize();
        this.getTabbedPane().setOpaque(true);
        this.getContentPane().add(this.getTabbedPane(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(pWindowGraphic);

    }

    private void initialize() throws IOException {

        /* nombre de graphiques souhaites */
        this.setNbGraf(this.getChoix().getNbGraf());
        // Each graph gets its own print button with this window as listener, and the button is
        // handed to that graph's page panel below.
        this.setBoutonPrint(new JButton[this.getNbGraf()]);
        for (int i = 0; i < this.getNbGraf(); i++) {
            this.getBoutonPrint()[i] = new JButton(I18n.get("button.print.dialog"));
            this.getBoutonPrint()[i].addActionListener(this);
        }
        this.setDeb(new JTextField[this.getNbGraf()]);
        this.setTextFieldFin(new JTextField[this.getNbGraf()]);
        this.setTabDebCourant(new int[this.getNbGraf()]);
        this.setTabFinCourant(new int[this.getNbGraf()]);
        this.setTabDebInit(new int[this.getNbGraf()]);
        this.setTabFinInit(new int[this.getNbGraf()]);
        this.setTabAnDeb(new int[this.getNbGraf()]);
        this.setTabAnFin(new int[this.getNbGraf()]);
        this.setNbVar(new int[this.getNbGraf()]);
        this.setNomfic(new String[this.getNbGraf()]);
        this.setNomficObs(new String[this.getNbGraf()]);
        this.setObsOrNot(new boolean[this.getNbGraf()]);
        this.setNomOnglets(new String[this.getNbGraf()]);
        this.setNomVar(new String[this.getNbGraf()]);
        this.setDP(new DrawPanel[this.getNbGraf()]);
        this.setDP_mini(new DrawPanel[this.getNbGraf()]);

        // These replace the arrays just allocated with the chooser's own, so the loop below needs
        // each of them to hold at least getNbGraf() entries.
        this.setNomfic(this.getChoix().getNomFic());
        this.setNomficObs(this.getChoix().getNomFicObs());
        this.setObsOrNot(this.getChoix().getObsOrNot());
        this.setNomVar(this.getChoix().getNomVar());
        this.setNomOnglets(this.getChoix().getNomOnglets());
        this.setNbVar(this.getChoix().getNbVar());
        /* recuperation des donnees sur les fichiers */

        for (int i = 0; i < this.getNbGraf(); i++) {
            this.setDM(new DrawModel());
            boolean twoVars = false;
            /* variables selectionnees */
            StringTokenizer tokenTmp = new StringTokenizer(this.getNomVar()[i], ";");
            int iNbVar = tokenTmp.countTokens();
            String[] varTab = new String[iNbVar];
            if (iNbVar == 2)
                twoVars = true;
            for (int i1 = 0; i1 < iNbVar; i1++) {
                varTab[i1] = tokenTmp.nextToken().trim();
            }

            for (int j = 0; j < varTab.length; j++) {
                /* dessin de cette variable */
                try {
                    this.recupDataFic(varTab[j], this.getNomfic()[i]);
                } catch (IOException e) {
                    // Wrapping puts the file name in the message so the caller can report which
                    // file failed.
                    throw new IOException(this.getNomfic()[i], e);
                }
                /* courbe simulee de la variable */
                this.setC(new Courbe(this.getT(), COULEURS[j], false));
                this.getDM().addCourbe(this.getC());
                // The simulated curve is built before recupDate and the observed one after it,
                // since each Courbe takes the getT() array present when it is created.
                if (this.getObsOrNot()[i] == true) {
                    try {
                        this.recupDate(varTab[j], this.getNomficObs()[i], false);
                    } catch (IOException e) {
                        throw new IOException(this.getNomficObs()[i], e);
                    }
                    this.setCO(new Courbe(this.getT(), COULEURS[j], true));
                    getDM().addCourbe(this.getCO());
                }
            }
            // The saved range and years come from the last variable read, because every read
            // overwrites the shared start, end and year values.
            this.getTabDebInit()[i] = this.getIntDeb();
            this.getTabFinInit()[i] = this.getFin();
            this.getTabAnDeb()[i] = this.getAnDeb();
            this.getTabAnFin()[i] = this.getAnFin();

            // Both panels share the same DrawModel and range and differ only in the mode string,
            // "normal" or "mini".
            this.getDP()[i] = new DrawPanel(this.getDM(), 1.0f, 1.0f, I18n.get("chartViewer.axis.date"), this.getNomVar()[i], 1,
                    this.getIntDeb(), this.getFin(), "normal", twoVars, this.getObsOrNot()[i]);
            this.getDP_mini()[i] = new DrawPanel(this.getDM(), 1.0f, 1.0f, I18n.get("chartViewer.axis.date"), this.getNomVar()[i], 1,
                    this.getIntDeb(), this.getFin(), "mini", twoVars, this.getObsOrNot()[i]);

        }

        /* creation des composants */
        /* creation du premier onglet : vue d'ensemble */
        // The overview is always the first tab, so the page for graph i sits at tab index i + 1
        // and is labelled i + 1.
        this.getTabbedPane().addTab(I18n.get("chartViewer.tab.overview"),
                                    null,
                                    this.makeMiniPanel(this.getDP_mini(), this.getNomfic()),
                                    I18n.get("chartViewer.tab.overview.details", Integer.valueOf(this.getNbGraf())));

        Component composant;
        for (int i = 0; i < this.getNbGraf(); i++) {
            // When observations are off, the page gets null in place of the observation file name;
            // otherwise the two calls are identical.
            if (this.getObsOrNot()[i] == true)
                composant = this.makePagePanel(this.getDP()[i],
                                               this.getNomVar()[i],
                                               this.getNomfic()[i],
                                               this.getNomficObs()[i],
                                               this.getBoutonPrint()[i],
                                               i);
            else
                composant = this.makePagePanel(this.getDP()[i],
                                               this.getNomVar()[i],
                                               this.getNomfic()[i],
                                               null,
                                               this.getBoutonPrint()[i],
                                               i);
            this.getTabbedPane()
                    .addTab(I18n.get("chartViewer.tab.nchart", Integer.valueOf(i + 1)),
                            null,
                            composant,
                            this.getNomOnglets()[i]);
        }

    }

    /**
     * Reads one named column of a semicolon-separated file in two passes: the first counts lines
     * to size the value array, and the second finds the column by its header name and fills it.
     */
    protected void recupDataFic(String varName, String fileName) throws IOException {

        int varCol;
        int col;
        int nbLignes;
        File ficSTI;
        BufferedReader ficSTILocSTI = null;
        String infoTmpFic = null;

        ficSTI = new File(fileName);
        varCol = 0;
        col = 0;
        nbLignes = 0;
        try {
            ficSTILocSTI = new BufferedReader(new FileReader(ficSTI));
            while ((infoTmpFic = ficSTILocSTI.readLine()) != null) {
                nbLignes = nbLignes + 1;
            }
        } finally {
            if (ficSTILocSTI != null)
                ficSTILocSTI.close();
        }
        // One line is the header. A header plus 10 rows gives nbLignes 10; with start day 5, T has 15
        // entries, 5 to 14 are filled, lower ones stay null, and fin is 14.
        nbLignes = nbLignes - 1;

        int j = 1;
        try {
            ficSTILocSTI = new BufferedReader(new FileReader(ficSTI));
            /* ligne d'en-tete : recherche de la colonne de la variable */
            infoTmpFic = ficSTILocSTI.readLine();
            CsvTokenizer infoTmpFicToken = new CsvTokenizer(infoTmpFic, ";");
            int N = infoTmpFicToken.countTokens();
            String[] tab = new String[N];
            for (int c = 0; c < N; c++) {
                tab[c] = infoTmpFicToken.nextToken().trim();
            }
            // col counts the headers that differ from varName, so at the first match it equals
            // that header's index: with header x;y;z and varName z, varCol is 2. If no header
            // matches, varCol stays 0 and the first column is read as values.
            for (int c = 0; c < N; c++) {
                if (!(tab[c].equals(varName))) {
                    col = col + 1;
                } else {
                    varCol = col;
                }
            }

            infoTmpFic = ficSTILocSTI.readLine();
            CsvTokenizer tmp = new CsvTokenizer(infoTmpFic, ";");
            /* pour le nombre de colonne */
            for (int c = 0; c < N; c++) {
                tab[c] = tmp.nextToken().trim();
            }
            // The first data row gives the start year in column 0 and the start day in column 3,
            // and its value goes in slot intDeb.
            this.setAnDeb(Integer.parseInt(tab[0]));
            this.setIntDeb(Integer.parseInt(tab[3]));
            this.setTailleFicSTI(nbLignes + this.getIntDeb());
            this.setT(new Float[nbLignes + this.getIntDeb()]);
            getT()[this.getIntDeb()] = Float.valueOf(tab[varCol]).floatValue();

            int cpt = this.getIntDeb() + 1;
            // Each later row is split into the header's N fields, fills the next slot, and sets
            // the end year from column 0, so anFin ends as the last row's year.
            while ((infoTmpFic = ficSTILocSTI.readLine()) != null) {
                tmp = new CsvTokenizer(infoTmpFic, ";");
                for (int c = 0; c < N; c++) {
                    tab[c] = tmp.nextToken().trim();
                }
                getT()[cpt] = Float.valueOf(tab[varCol]).floatValue();
                this.setAnFin(Integer.parseInt(tab[0]));
                cpt = cpt + 1;
            }
            // fin is the last filled index: intDeb plus the number of data rows minus one.
            this.setFin(cpt - 1);
        } finally {
            if (ficSTILocSTI != null)
                ficSTILocSTI.close();
        }
    }
}
