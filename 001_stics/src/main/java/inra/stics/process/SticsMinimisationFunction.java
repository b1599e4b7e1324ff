/*
 * Scores one parameter vector for a numerical minimiser by running the crop model on every
 * selected usm and comparing its daily output with observed values. The vector is written to
 * param.sti, then each usm is loaded from usms.xml, run through ModuloStics, and its output file
 * mod_s<usm>.sti is read in step with its observation file. A first pass over the two files counts
 * and sums the valid observations per variable, and a second pass adds squared differences, raw or
 * divided by the mean observation, into the critere field. After all usms, the sum is divided by
 * the total count and square-rooted, logged to two CSV files, reported to the OptimizationProcess
 * and returned.
 */
package inra.stics.process;

import flanagan.math.MinimisationFunction;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.model.Usm;
import inra.stics.model.UsmBuilder;
import inra.stics.tools.csv.CsvTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * critere and nbIter live on the instance and persist between calls to function, so one instance
 * follows one minimisation.
 */
public class SticsMinimisationFunction implements MinimisationFunction {

    /**
     * Used in function to build a SimpleDateFormat; the date strings it parses are built as
     * two-digit day, two-digit month, then the year text as read.
     */
    public static String DATE_FORMAT = "ddMMyyyy";

    private static final long serialVersionUID = 1L;

    /** The names of the selected usms. */
    private List<String> selectedUsm;

    /**
     * Observation file names, matched to selectedUsm by index: entry i is the observations for usm
     * i, so this list needs at least as many entries as selectedUsm.
     */
    private List<String> selectedObs;

    /**
     * Parameter names written to param.sti in the same order as the vector passed to function; it
     * needs at least as many entries as that vector.
     */
    private List<String> selectedParams;

    /**
     * Variable names looked for in both file headers; only columns whose trimmed header is in this
     * list are compared.
     */
    private List<String> selectedVars;

    /**
     * Running sum of squared differences across all usms of one evaluation; function divides it,
     * takes its root and then resets it to 0.
     */
    private float critere = 0f;

    /**
     * Read once at construction; param.sti goes here, while function reads Settings.getDirectory()
     * again for the model files and CSV outputs.
     */
    final File workingDir = Settings.getDirectory();

    public float testsimule, testobserve;

    /**
     * Compared with OptimizationProcess.UNEVARIABLE in function to choose raw differences or
     * differences normalised by the mean observation.
     */
    public int calcChoice; // 2 : one variable; otherwise : multivariable

    /**
     * Put in the status message and then incremented, so the first evaluation is reported as
     * number 1.
     */
    public int nbIter = 1; // compteur des evaluations

    private OptimizationProcess process;

    public List<String> getSelectedUsm() {
        return selectedUsm;
    }

    public void setSelectedUsm(final List<String> selectedUsm) {
        this.selectedUsm = selectedUsm;
    }

    public List<String> getSelectedObs() {
        return selectedObs;
    }

    public void setSelectedObs(final List<String> selectedObs) {
        this.selectedObs = selectedObs;
    }

    public List<String> getSelectedParams() {
        return selectedParams;
    }

    public void setSelectedParams(final List<String> selectedParams) {
        this.selectedParams = selectedParams;
    }

    public List<String> getSelectedVars() {
        return selectedVars;
    }

    public void setSelectedVars(final List<String> selectedVars) {
        this.selectedVars = selectedVars;
    }

    public int getCalcChoice() {
        return calcChoice;
    }

    public void setCalcChoice(final int calcChoice) {
        this.calcChoice = calcChoice;
    }

    /**
     * @param process
     *            the optimization process
     */
    public SticsMinimisationFunction(final OptimizationProcess process) {
        this.selectedUsm = new ArrayList<String>();
        this.selectedObs = new ArrayList<String>();
        this.selectedParams = new ArrayList<String>();
        this.selectedVars = new ArrayList<String>();
        this.process = process;
        // calcChoice still holds its default of 0 here, since its setter can only be called after
        // construction; both cases do nothing.
        switch (calcChoice) {

        case OptimizationProcess.UNEFOIS:
            break;

        default:
            break;
        }
    }

    @Override
    public double function(final double[] param) {
        // save param
        final File file = new File(this.workingDir, "param.sti");
        // The vector is written before any usm is run; an IOException here only prints a stack
        // trace and the evaluation carries on.
        FileWriter out;
        try {
            out = new FileWriter(file);

            // Layout is the parameter count on the first line, then a name line and a value line
            // per parameter, all ending in CRLF; for example two parameters give five lines.
            out.write(String.valueOf(param.length));
            out.write("\r\n");
            // Write properties
            for (int i = 0; i < param.length; i++) {
                out.write(this.selectedParams.get(i) + "\r\n" + param[i] + "\r\n");
            }

            // Release resources
            out.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // traiter toutes les usm selectionnees

        int nb_Dates_total = 0;
        // A new formatter per call, so no formatter is shared between evaluations.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        final DecimalFormat numberFormat = new DecimalFormat("##");

        final File workingDir = Settings.getDirectory();

        // variables
        final Map<String, Integer> nb_pt_var_obs = new Hashtable<String, Integer>();
        final Map<String, Float> sumVarObs = new Hashtable<String, Float>();
        final Map<String, Float> sumVar = new Hashtable<String, Float>();
        final Map<String, Float> nb_pt_var = new Hashtable<String, Float>();
        final Map<Integer, String> varlabelObs = new Hashtable<Integer, String>();
        // sumcol maps a selected variable to its column index in the simulated output header,
        // obscol maps an observation column index to its variable name.
        final Hashtable<String, Integer> modcolumn = new Hashtable<String, Integer>();
        final Map<Integer, String> obscol = new Hashtable<Integer, String>();
        final Map<Integer, String> sumlab = new Hashtable<Integer, String>();
        final Hashtable<String, Integer> sumcol = new Hashtable<String, Integer>();

        // Select file from folder
        final File settingsDir = new File(Settings.getDirectory().getPath());
        // Each selected usm is looked up by name in this one usms.xml file in the settings
        // directory.
        final String usmsFilePath = new String(settingsDir + "/usms.xml");

        // Each usm adds its squared differences to the same critere and its matched observation
        // count to nb_Dates_total.
        for (int i_usm = 0; i_usm < this.selectedUsm.size(); i_usm++) {
            final String usm = this.selectedUsm.get(i_usm);
            SticsLog.debug("==== boucle sur les usm : " + usm);

            // Generate USM
            Usm u = new Usm();
            Usm.UsmMetadata metaData = u.getMetaData();
            try {
                // A TechnicalException is only logged; the code below still goes on to set codes
                // and run u.
                u.setData(UsmBuilder.getUsmFromXMLFile(usmsFilePath, usm));
            } catch (TechnicalException e) {
                SticsLog.error(new TechnicalException("Unable to generate usm " + usm + " for optimization.", e));
            }

            metaData.setCodeSuite(0);
            metaData.setCodeOptim(1);

            // Called before each model run.
            removeFiles_for_opti();
            final ModuloStics moduloStics = new ModuloStics();
            moduloStics.setUsm(u);

            // Either exception ends the evaluation: it is logged and rethrown as an
            // IllegalStateException carrying the display message, so it leaves function.
            try {
                moduloStics.start();
            } catch (FunctionalException fe) {
                SticsLog.info(fe);
                throw new IllegalStateException(fe.getMsgToDisplay(), fe);
            } catch (TechnicalException te) {
                SticsLog.error(te);
                throw new IllegalStateException(te.getMsgToDisplay(), te);
            }

            // On supprime le fichier modhistory.sti s'il existe
            File modhistory = new File(Settings.getDirectory(), "modhistory.sti");
            if (modhistory.exists()) {
                modhistory.delete();
            }

            // Cleared per usm so observation column indices from an earlier usm's file are not
            // matched against this usm's columns.
            obscol.clear();
            sumlab.clear();
            boolean premierPassage = true;

            // premier passage : comptage des observations, second passage : calcul du critere
            for (int ipop = 0; ipop < 2; ipop++) {
                SticsLog.debug("213 boucle t: " + ipop);
                boolean calculscore = true;
                try {
                    // The simulated output for a usm is read from mod_s followed by the usm name
                    // and .sti in the working directory.
                    final File ficout = new File(workingDir, "mod_s" + usm + ".sti");

                    final File ficobs = new File(workingDir, this.selectedObs.get(i_usm));
                    BufferedReader bufOut = null;
                    BufferedReader bufObs = null;
                    bufOut = new BufferedReader(new FileReader(ficout));
                    bufObs = new BufferedReader(new FileReader(ficobs));
                    String lout = bufOut.readLine();
                    String lobs = bufObs.readLine();
                    CsvTokenizer t1 = new CsvTokenizer(lobs, ";");
                    CsvTokenizer t2 = new CsvTokenizer(lout, ";");
                    String Varobs;
                    // selectedVars must not be empty; otherwise get(0) throws into the catch
                    // below.
                    final String Varoptim = this.selectedVars.get(0);

                    if (premierPassage == true) {
                        // initialisation a partir des lignes d'en-tete
                        int indexobs = 0;
                        // indexobs counts every observation column, selected or not, so obscol
                        // keys are true column positions in the observation rows.
                        while (t1.hasMoreTokens()) {

                            Varobs = t1.nextToken().trim();

                            if (selectedVars.contains(Varobs)) {

                                // The four per-variable totals are reset to zero for each usm
                                // whose header lists the variable.
                                varlabelObs.put(indexobs, Varobs);

                                nb_pt_var_obs.put(Varobs, 0);
                                sumVarObs.put(Varobs, 0f);
                                sumVar.put(Varobs, 0f);
                                nb_pt_var.put(Varobs, 0f);

                                obscol.put(indexobs, Varobs);
                            }
                            indexobs++;
                        }
                        int sumindex = 0;
                        // sumindex likewise counts every simulated column, so sumcol holds the
                        // position of the variable in each simulated data row.
                        while (t2.hasMoreTokens()) {
                            Varobs = t2.nextToken().trim();

                            if (selectedVars.contains(Varobs)) {
                                modcolumn.put(Varobs, sumindex);
                                sumlab.put(sumindex, Varobs);
                                sumcol.put(Varobs, sumindex);
                            }

                            sumindex++;
                        }
                    }

                    // Skips past the header rows; the next lines are the first data rows of each
                    // file.
                    lout = bufOut.readLine();
                    lobs = bufObs.readLine();

                    // //////lecture premiere ligne de données
                    String valObs, valSim;

                    // Here t1 tokenises the simulated row and t2 the observed row, the reverse of
                    // the header step.
                    t1 = new CsvTokenizer(lout, ";");
                    t2 = new CsvTokenizer(lobs, ";");
                    String annee = t1.nextToken().trim();
                    String mois = t1.nextToken().trim();
                    String jour = t1.nextToken().trim();
                    // The first three columns of every data row must be year, month and day. For
                    // example, 1995, 3 and 7 become "07031995" for the ddMMyyyy pattern. A bad
                    // number or date throws into the catch below, which ends the optimization.
                    Date dateout = sdf.parse(String.format("%02d", Integer.parseInt(jour))
                            + String.format("%02d", Integer.parseInt(mois)) + annee);

                    String anneeObs = t2.nextToken().trim();
                    String moisObs = t2.nextToken().trim();
                    String jourObs = t2.nextToken().trim();

                    Date dateobs = sdf.parse(String.format("%02d", Integer.parseInt(jourObs))
                            + String.format("%02d", Integer.parseInt(moisObs)) + anneeObs);
                    SticsLog.debug("289 dateobs : " + dateobs.toString() + "290 dateout : " + dateout.toString());
                    // The first rows are only compared when their dates match; otherwise the loop
                    // below moves the files into step.
                    if (dateobs.equals(dateout)) {

                        if (premierPassage == true) {
                            int index = 0;
                            t1 = new CsvTokenizer(lobs, ";");
                            while (t1.hasMoreTokens()) {
                                valObs = t1.nextToken().trim();
                                if (obscol.containsKey(index)) {
                                    // Only the exact text -999.99 marks a missing observation; any
                                    // other text must parse as a float.
                                    if (!valObs.equals("-999.99")) {
                                        nb_pt_var_obs.put(obscol.get(index), nb_pt_var_obs.get(obscol.get(index)) + 1);
                                        // Only observations whose date also appears in the
                                        // simulated output are counted and summed, so the mean
                                        // used later is over matched dates.
                                        sumVarObs.put(obscol.get(index),
                                                sumVarObs.get(obscol.get(index)) + Float.parseFloat(valObs));
                                        SticsLog.debug("307 sommeValeurObs = " + valObs + sumVarObs
                                                + "nb_Dates " + nb_pt_var_obs);

                                    }// valeur ok: not -999
                                }// test if var selectionnee

                                index++;
                            }
                        } else {

                            // boucle sur les colonnes du fichier obs
                            int index = 0;
                            t1 = new CsvTokenizer(lobs, ";");
                            while (t1.hasMoreTokens()) {

                                valObs = t1.nextToken().trim();
                                if (obscol.containsKey(index))
                                {

                                    if (!valObs.equals("-999.99")) {

                                        t2 = new CsvTokenizer(lout, ";");
                                        valSim = "";

                                        // Reads tokens up to and including the variable's
                                        // simulated column, so valSim ends as that column's value;
                                        // for example a sumcol entry of 5 reads six tokens and
                                        // keeps the sixth. A selected variable with no entry in
                                        // sumcol makes the unboxing throw into the catch below.
                                        for (int j = 0; j <= sumcol.get(obscol.get(index)); j++) {

                                            valSim = t2.nextToken().trim();
                                        }

                                        float calc_obs = Float.parseFloat(valObs);
                                        float calc_sim = Float.parseFloat(valSim);
                                        // For UNEVARIABLE the squared raw difference is used.
                                        // Otherwise the difference is divided by the mean
                                        // observation (count / sum) before squaring. For example,
                                        // obs 12, sim 10 and a mean of 8 give (2/8)^2 = 0.0625. A
                                        // sum of zero yields an infinite or NaN term.
                                        if (calcChoice == OptimizationProcess.UNEVARIABLE) {

                                            Float ecart = calc_obs - calc_sim;
                                            critere = critere + (ecart * ecart);

                                        } else {
                                            float ecart = calc_obs - calc_sim;
                                            // ecart normalise par la moyenne des observations
                                            Float ecartNormalise = ecart
                                                    * nb_pt_var_obs.get(varlabelObs.get(index))
                                                    / sumVarObs.get(varlabelObs.get(index));
                                            final Float ecartNormaliseCarre = ecartNormalise * ecartNormalise;

                                            critere = critere + ecartNormaliseCarre;
                                        }

                                    }// valeur ok not -999

                                }// test if var selectionnee

                                index++;
                            }
                        }
                    }

                    // dans la suite les dates future sont a traiter
                    // //////lecture nvelles lignes de données

                    SticsLog.debug("381 traitement des lignes de données");

                    // Walks both files by date like a merge: when the observation date is later,
                    // the next simulated row is read, otherwise the next observation row. For
                    // example with observations on days 10 and 20 and output for days 1 to 30,
                    // output rows are read until day 10, that pair is compared, then the day 20
                    // observation is read and output rows advance to day 20. An observation dated
                    // before the current output row is passed over without comparison. The walk
                    // stops when either file ends.
                    while (calculscore == true) {
                        if (dateobs.after(dateout)) {
                            lout = bufOut.readLine();
                            if (lout != null) {

                                t2 = new CsvTokenizer(lout, ";");
                                annee = t2.nextToken().trim();
                                mois = t2.nextToken().trim();
                                jour = t2
                                        .nextToken()
                                        .trim();
                                dateout = sdf.parse(String.format("%02d", Integer.parseInt(jour))
                                        + String.format("%02d", Integer.parseInt(mois)) + annee);

                            } else // fin du fichier simule : on sort du while
                            {

                                calculscore = false;
                            }
                        } else// obs avant : on compare
                        {
                            lobs = bufObs.readLine();
                            if (lobs != null) {

                                t1 = new CsvTokenizer(lobs, ";");
                                annee = t1.nextToken().trim();
                                mois = t1.nextToken().trim();
                                jour = t1
                                        .nextToken()
                                        .trim();
                                dateobs = sdf.parse(String.format("%02d", Integer.parseInt(jour))
                                        + String.format("%02d", Integer.parseInt(mois)) + annee);
                            }

                            else// fin du fichier obs : on sort du while
                            {

                                calculscore = false;
                            }
                        }

                        // The null checks matter because the date variables keep their last values
                        // when a file ends; without them the last pair would be compared again.
                        if (dateobs.equals(dateout) && (lobs != null) && (lout != null)) {

                            if (premierPassage == true) {
                                int index = 0;
                                t1 = new CsvTokenizer(lobs, ";");
                                while (t1.hasMoreTokens()) {
                                    valObs = t1.nextToken().trim();
                                    if (obscol.containsKey(index)) {
                                        if (!valObs.equals("-999.99")) {
                                            nb_pt_var_obs.put(obscol.get(index), nb_pt_var_obs
                                                    .get(obscol.get(index)) + 1);
                                            sumVarObs.put(obscol.get(index), sumVarObs.get(obscol
                                                    .get(index))
                                                    + Float.parseFloat(valObs));

                                        }// valeur ok: not -999
                                    }// test if var selectionnee

                                    index++;
                                }

                            }
                            else {
                                // boucle sur les colonnes du fichier obs
                                int index = 0;
                                t1 = new CsvTokenizer(lobs, ";");
                                while (t1.hasMoreTokens()) {
                                    valObs = t1.nextToken().trim();
                                    if (obscol.containsKey(index))
                                    {
                                        if (!valObs.equals("-999.99")) {

                                            t2 = new CsvTokenizer(lout, ";");
                                            valSim = "";
                                            String var = obscol.get(index);
                                            // Same column walk as in the first row: tokens of the
                                            // simulated row are read through the variable's
                                            // column.
                                            for (int j = 0; j <= sumcol.get(obscol.get(index)); j++) {

                                                valSim = t2.nextToken().trim();
                                            }

                                            final float calc_obs = Float.parseFloat(valObs);
                                            final float calc_sim = Float.parseFloat(valSim);
                                            SticsLog.debug("**471 varchoisie valOBs valTheorique : "
                                                    + var + "  " + calc_obs + "  " + calc_sim);

                                            if (calcChoice == OptimizationProcess.UNEVARIABLE) {

                                                Float ecart = calc_obs - calc_sim;
                                                critere = critere + (ecart * ecart);
                                                SticsLog.debug("482 critere une variable: " + critere);

                                            } else {
                                                float ecart = 0F;

                                                ecart = calc_obs - calc_sim;
                                                SticsLog.debug("  485 multivariable  ecart obs-sim : " + ecart);
                                                // ecart normalise par la moyenne des observations
                                                final Float ecartNormalise = ecart
                                                        * nb_pt_var_obs.get(obscol.get(index))
                                                        / sumVarObs.get(obscol.get(index));
                                                final Float ecartNormaliseCarre = ecartNormalise
                                                        * ecartNormalise;

                                                critere = critere + ecartNormaliseCarre;
                                                SticsLog.debug("  ecart norme**2 : " + ecartNormaliseCarre + " critere x variables: " + critere);

                                            }

                                            // One line per compared point is appended, opening and
                                            // closing the file each time; a write failure only
                                            // prints a stack trace.
                                            final File ssortie = new File(workingDir,
                                                    "sortiecritere.csv");
                                            FileWriter out1;
                                            try {
                                                out1 = new FileWriter(ssortie, true);

                                                out1.write(this.selectedUsm.get(i_usm)
                                                        + "\t"
                                                        + obscol.get(index)
                                                        + " sim:\t "
                                                        + valSim
                                                        + "\t obs:\t"
                                                        + valObs
                                                        + "\t nb jour\t"
                                                        + nb_pt_var_obs.get(
                                                                obscol.get(index)).toString()
                                                        + "\t" + "somvaleur obs\t"
                                                        + sumVarObs.get(obscol.get(index))
                                                                .toString() + " crit "
                                                        + critere
                                                        + "\r\n");

                                                out1.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }// valeur ok not -999
                                    }// test if var selectionnee

                                    index++;
                                } // boucle tokin

                            } // else premierPassage = false
                        }// d'égalité de date
                    }// while context false- on sort de la bcl
                    // Readers are closed here only when the pass finishes without an exception.
                    bufOut.close();
                    bufObs.close();

                    // pour avoir nb_Dates
                    if (premierPassage == true) {
                        // Only the selected variables in this usm's observation header are counted;
                        // the counts of the others are left from an earlier usm.
                        for (int i = 0; i < this.selectedVars.size(); i++) {

                            // For example two selected variables with 3 and 4 matched observations
                            // add 7.
                            if (obscol.containsValue(this.selectedVars.get(i)))
                                nb_Dates_total += nb_pt_var_obs.get(this.selectedVars.get(i));
                        }

                        // This is the only place premierPassage becomes false.
                        premierPassage = false;
                    }
                } catch (final Exception e) {
                    // A missing file or a bad number ends the optimization rather than leaving
                    // this usm out of the criterion.
                    throw new IllegalStateException("Unable to compare the outputs of usm " + usm + " with "
                            + this.selectedObs.get(i_usm) + ": " + e.getMessage(), e);
                }
                // end boucle ipop 0:1

            }

        } // end boucle sur les usm
        SticsLog.debug(" N : " + nb_Dates_total);
        // critere is a float and nb_Dates_total an int, so this is float division; with no matched
        // observations it gives Infinity or NaN rather than an exception.
        critere = critere / nb_Dates_total;
        SticsLog.debug("critere: " + critere);

        SticsLog.debug("542 criteria value : " + critere + nb_Dates_total);

        // The root of the mean squared difference; for example a sum of 8 over 2 points gives 4,
        // and a score of 2.
        final double scorevar = Math.sqrt(critere);
        SticsLog.debug("square(critere): " + scorevar);

        File ssortie = new File(workingDir, "sortiecritere.csv");
        FileWriter out1;
        try {
            // The score is appended after that evaluation's per-point lines.
            out1 = new FileWriter(ssortie, true);
            SticsLog.debug("549 on ecrit le critere : " + scorevar);
            out1.write("criteria simulation " + scorevar + "\r\n");

            out1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One line per evaluation is appended: each parameter value padded to 22 characters, then
        // the score.
        ssortie = new File(workingDir, "sortieOptim.csv");

        try {
            out1 = new FileWriter(ssortie, true);

            String paramText = "";

            for (int i = 0; i < param.length; i++) {
                paramText = Double.toString(param[i]);
                // For example 0.5 becomes three characters plus 19 spaces; a text already 22
                // characters or longer is written unchanged.
                while (paramText.length() < 22) {
                    paramText = paramText + " ";
                }
                out1.write(paramText);
            }
            out1.write(scorevar + " " + "\r\n");
            out1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final double retour = scorevar;
        // Reset so the next call starts summing from zero; getCritere therefore returns 0 after
        // function returns.
        critere = 0;

        // Reports the evaluation number and score through the process state, then asks the process
        // to update its status.
        process.getState().addMessage("evaluation " + nbIter + " , criteria value : " + retour);
        process.updateStatus();

        nbIter++;

        return retour;
    }

    /**
     * @param critere
     *            The critere to set.
     */
    public void setCritere(final float critere) {
        this.critere = critere;
    }

    /**
     * @return Returns the critere.
     */
    public float getCritere() {
        return this.critere;
    }

    /**
     * Deletes a fixed set of model input files before each model run in function.
     */
    public void removeFiles_for_opti() {
        SticsLog.info("Remove txt files before run...");

        String[] listToRemove = { "tempopar.sti", "tempoparv6.sti", "ficplt1.txt", "ficplt2.txt", "fictec1.txt",
                "fictec2.txt", "climat.txt", "station.txt", "param.sol", "ficini.txt" };

        for (int i = 0; i < listToRemove.length; i++) {

            // These paths are resolved against the JVM's current directory from user.dir, not the
            // settings directory used elsewhere.
            File f = new File(System.getProperty("user.dir"), listToRemove[i]);
            // The result of delete is ignored, so files that do not exist are passed over
            // silently.
            f.delete();
        }

    }
}
