/*
 * Opens a single printable chart of one LAI series read from a fixed-layout text file, with the
 * matching observations drawn over it. The constructor calls initialize, which sizes the inherited
 * per-graph arrays for one graph and reads the simulated values with recupDataFic and the observed
 * ones with the inherited recupDate. It then hands the resulting DrawModel to a DrawPanel shown in
 * a FrameImprimable. recupDataFic returns nothing: it leaves the value array T, start day, end
 * index and years in inherited state, which initialize copies right after the reads. A read
 * failure is reported in a popup and the window is disposed.
 */
package inra.stics.ui.output;

import inra.stics.lang.I18n;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.dialog.FrameImprimable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * bloc de "controle" de l'affichage dans le cas de la lecture d'un fichier
 * laisim qui lui comporte une seule courbe affichée en bleu.
 */
public class LaiControlerGraphic extends ControlerGraphic {

    private static final long serialVersionUID = 1L;

    public LaiControlerGraphic(Window parent, String ficName, String ficObsName) {

        setLayout(new BorderLayout());

        try {
            initialize(parent, ficName, ficObsName);
        } catch (IOException e) {
            // e.getMessage() is the file name that initialize put in the wrapping exception, and
            // e.getCause() is the original read error.
            PopupFactory.showError(parent, I18n.get("file.error.read", e.getMessage()), e.getCause());
            dispose();
            // Returning here skips pack, so a window that failed to load is disposed without ever
            // being laid out.
            return;
        }

        pack();
    }

    private void initialize(Window parent, String ficName, String ficObsName) throws IOException {
        /* nombre de graphiques */
        setNbGraf(1);

        // Every per-graph array gets exactly one slot, and only index 0 is filled below.
        setBoutonPrint(new JButton[getNbGraf()]);
        for (int i = 0; i < getNbGraf(); i++) {
            getBoutonPrint()[i] = new JButton(I18n.get("button.print"));
            getBoutonPrint()[i].addActionListener(this);
        }

        setDeb(new JTextField[getNbGraf()]);
        setTextFieldFin(new JTextField[getNbGraf()]);
        setTabDebCourant(new int[getNbGraf()]);
        setTabFinCourant(new int[getNbGraf()]);
        setTabDebInit(new int[getNbGraf()]);
        setTabFinInit(new int[getNbGraf()]);
        setTabAnDeb(new int[getNbGraf()]);
        setTabAnFin(new int[getNbGraf()]);
        setNbVar(new int[getNbGraf()]);
        setNomfic(new String[getNbGraf()]);
        setNomficObs(new String[getNbGraf()]);
        setObsOrNot(new boolean[getNbGraf()]);
        setNomOnglets(new String[getNbGraf()]);
        setNomVar(new String[getNbGraf()]);
        setDP(new DrawPanel[getNbGraf()]);
        setDP_mini(new DrawPanel[getNbGraf()]);

        getNomfic()[0] = ficName;
        getNomficObs()[0] = ficObsName;
        // Observations are always loaded, so ficObsName must name a readable file or the whole
        // construction fails.
        getObsOrNot()[0] = true;
        getNomVar()[0] = "LAI";
        getNomOnglets()[0] = "";

        getNbVar()[0] = 1;

        /* recuperation des donnees sur les fichiers */

        for (int i = 0; i < getNbGraf(); i++) {
            setDM(new DrawModel());
            boolean twoVars = false;
            // "LAI" holds a single token, so twoVars stays false and the loop below runs once.
            StringTokenizer tokenTmp = new StringTokenizer(getNomVar()[i], ";");
            int iNbVar = tokenTmp.countTokens();
            String[] varTab = new String[iNbVar];
            if (iNbVar == 2) {
                twoVars = true;
            }
            for (int i1 = 0; i1 < iNbVar; i1++) {
                varTab[i1] = tokenTmp.nextToken().trim();
            }
            for (int j = 0; j < varTab.length; j++) {
                try {
                    this.recupDataFic(varTab[j], getNomfic()[i]);
                } catch (IOException e) {
                    throw new IOException(getNomfic()[i], e);
                }
                // Each Courbe takes getT() when it is built, so the simulated curve is made from
                // the array recupDataFic just filled, before recupDate runs for the observed
                // curve.
                setC(new Courbe(getT(), Color.blue, false));
                getDM().addCourbe(getC());
                if (getObsOrNot()[i]) {
                    try {
                        recupDate(varTab[j], getNomficObs()[i], true);
                    } catch (IOException e) {
                        throw new IOException(getNomficObs()[i], e);
                    }
                    // Observations are read here with the recupDate flag true, while the
                    // multi-graph controller passes false; with one variable j is 0, so
                    // COULEURS[0] colours them.
                    setCO(new Courbe(getT(), COULEURS[j], true));
                    getDM().addCourbe(getCO());
                }
            }
            // These record the range and years left by the last reads, giving graph 0 its initial
            // display window.
            getTabDebInit()[i] = getIntDeb();
            getTabFinInit()[i] = getFin();
            getTabAnDeb()[i] = getAnDeb();
            getTabAnFin()[i] = getAnFin();

            // The panel is built in "mini" mode and shown in its own printable frame, titled with
            // the simulation and observation file names.
            getDP()[i] = new DrawPanel(getDM(), 1.0f, 1.0f, I18n.get("chartViewer.axis.date"), getNomVar()[i], 1, getIntDeb(),
                    getFin(), "mini", twoVars, getObsOrNot()[i]);
            FrameImprimable frmImpr = new FrameImprimable(parent, getDP()[i], getNomfic()[0], getNomficObs()[0]);
            frmImpr.setVisible(true);
        }
    }

    protected void recupDataFic(String varName, String fileName) throws IOException {

        int j;
        int p;
        File ficSTI;
        BufferedReader ficSTILocSTI = null;
        int nbLignes;
        String infoTmpFic = null;

        ficSTI = new File(fileName);
        try {
            ficSTILocSTI = new BufferedReader(new FileReader(ficSTI));
            nbLignes = 0;
            while ((infoTmpFic = ficSTILocSTI.readLine()) != null)
                nbLignes++;
        } finally {
            if (ficSTILocSTI != null)
                ficSTILocSTI.close();
        }
        // The first pass only counts lines, and subtracting 6 sizes the value array. Example: a
        // 20-line file with start day 10 gives nbLignes 14 and a T of length 24; slots 10 to 21
        // are filled from the 12 lines after the 8-line header, and fin is 21.
        nbLignes = nbLignes - 6;

        j = 1;
        try {
            ficSTILocSTI = new BufferedReader(new FileReader(ficSTI));
            int N = 4;
            String[] tab = new String[N];
            p = 0;
            // Seven header lines are skipped, and the eighth holds the start year as a bare
            // integer.
            while (p < 7) {
                p++;
                infoTmpFic = ficSTILocSTI.readLine();
            }
            infoTmpFic = ficSTILocSTI.readLine();
            this.setAnDeb(Integer.parseInt(infoTmpFic.trim()));

            infoTmpFic = ficSTILocSTI.readLine();
            // The first data row fixes the start day (second field) and the first value (third
            // field). StringTokenizer merges runs of spaces, and a row with fewer than four fields
            // throws NoSuchElementException.
            StringTokenizer tmp = new StringTokenizer(infoTmpFic, " ");
            for (int i = 0; i < N; i++) {
                tab[i] = tmp.nextToken().trim();
            }
            this.setIntDeb(Integer.parseInt(tab[1]));
            // Values are stored from index intDeb upward, so slots below it stay null.
            this.setTailleFicSTI(nbLignes + this.getIntDeb());
            this.setT(new Float[nbLignes + this.getIntDeb()]);
            getT()[this.getIntDeb()] = Float.valueOf(tab[2]).floatValue();

            int cpt = this.getIntDeb() + 1;
            while ((infoTmpFic = ficSTILocSTI.readLine()) != null) {
                tmp = new StringTokenizer(infoTmpFic, " ");
                for (int i = 0; i < N; i++) {
                    tab[i] = tmp.nextToken().trim();
                }
                getT()[cpt] = Float.valueOf(tab[2]).floatValue();
                // The end year is set to the fixed value 98 on every row rather than read from the
                // file.
                this.setAnFin(98);
                cpt = cpt + 1;
            }
            // fin is the index of the last filled slot.
            this.setFin(cpt - 1);
        } finally {
            if (ficSTILocSTI != null)
                ficSTILocSTI.close();
        }

    }

}
