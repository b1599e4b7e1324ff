/*
 * Runs the crop model from the command line, choosing one of five actions from the first argument:
 * run one or all USMs, run USMs in a chain, write text input files for a USM or a single XML file,
 * or convert an old workspace. main checks the argument count and the workspace, stores the
 * workspace in Settings and then calls the helper for that action. USM runs read usms.xml through
 * UsmBuilder, wrap the result in a Usm whose optimisation and chaining codes start at 0, and start
 * a new ModuloStics process for each one. This object registers itself as listener on every
 * process it starts and prints the result files from statusUpdated. Errors reaching main are
 * logged: FunctionalException at info level, all others at error level.
 */
package inra.stics.console;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.model.Usm;
import inra.stics.model.UsmBuilder;
import inra.stics.model.xml.UsmData;
import inra.stics.process.AbstractProcess;
import inra.stics.process.ModuloStics;
import inra.stics.process.ProcessListener;
import inra.stics.process.WorkspaceConverter;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.SticsUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <b>SticsBatch</b> class uses the batch of command line options. It allows JavaStics to run in console mode
 */

public class SticsBatch implements ProcessListener {

    public final static String ERR_RUN = "Unable to run USM : ";
    public final static String CMD_RUN = "--run";
    public final static String CMD_RUN_SUCCESSIVE = "--run-successive";
    public final static String CMD_GEN = "--generate-txt";
    public final static String CMD_GEN_FILE = "--generate-file-txt";
    public final static String CMD_CONVERT = "--convert-files";
    /**
     * The order of this list sets the order in which displayHelp prints the options; help below is
     * keyed by the same constants.
     */
    List<String> validOptions = Arrays.asList(CMD_RUN, CMD_RUN_SUCCESSIVE, CMD_GEN, CMD_GEN_FILE, CMD_CONVERT);
    HashMap<String, String> help = new HashMap<String, String>();

    public SticsBatch() {

        help.put(CMD_RUN, "\nUse this command to run stics. " +
                "The command should be launched in a JavaStics workspace.\n" +
                "\tEx : --run <workspace> <usm> or run <workspace>");
        help.put(CMD_RUN_SUCCESSIVE, "\nUse this command to run successive usms. " +
                "The command should be launched in a JavaStics workspace.\n" +
                "\tEx : --run-successive <workspace> <usm1> <usm2> ...");
        help.put(CMD_GEN, "\nUse this command to generate fortran binary input" +
                " files from JavaStics input files.\n" +
                "\tEx : --generate-txt <workspace> <usm>");
        help.put(CMD_GEN_FILE, "\nUse this command to generate fortran binary input" +
                " files for a given Javastics file.\n" +
                "\tEx : --generate-file-txt < file path>");
        help.put(CMD_CONVERT, "\nUse this command for converting a modulostics " +
                "v69 workspace to a JavaStics workspace.\n" +
                "\tEx : --convert-files <workspace to convert>");
    }

    /**
     * Each run gets a new process with this object as listener, so statusUpdated can print the
     * files that run produced.
     */
    public ModuloStics newModulo() {
        ModuloStics stics = new ModuloStics();
        stics.addListener(this);
        return stics;

    }

    /**
     * A null argument yields false rather than being passed to contains.
     */
    public boolean isValidOption(String arg) {
        // check if it is a valid javastics argument
        boolean valid = false;
        if (arg != null) {
            valid = validOptions.contains(arg);
        }
        return valid;
    }

    public void displayHelp() {
        for (String cmd : validOptions) {
            System.out.println(cmd + " : " + help.get(cmd));
        }
    }

    /**
     * Checks for a given workspace if a USM can be processed (the workspace is a directory containing usms.xml)
     *
     * @param workspace (String)
     * @throws FunctionalException Is thrown if the workspace is not a directory
     *                             or doesn't contain usms.xml.
     */
    public void checkUsmFile(String workspace) throws FunctionalException {
        // list() is called only after isDirectory succeeded, and only the top-level names are
        // searched for usms.xml.
        File workspaceFile = new File(workspace);
        if (workspaceFile.isDirectory()) {
            List<String> filenames = Arrays.asList(workspaceFile.list());
            if (!filenames.contains("usms.xml")) {
                throw new FunctionalException("The workspace doesn't contain any usm file (usms.xml).");
            }
        } else {
            throw new FunctionalException("Workspace is not a directory.");
        }
    }

    /**
     * The workspace is checked before usms.xml is read; the result is what UsmBuilder finds for
     * usmName, which runSuccessive treats as an unknown name when null.
     */
    public UsmData loadUsmData(String workspace, String usmName) throws FunctionalException, TechnicalException {
        checkUsmFile(workspace);
        return UsmBuilder.getUsmFromXMLFile(workspace + File.separator + "usms.xml", usmName);
    }

    /**
     * Both codes are reset to 0 so every USM starts unchained; runSuccessive then sets codeSuite
     * to 1 on the USMs that follow the first.
     */
    public Usm newUsm(UsmData usmData) {
        Usm usm = new Usm();
        usm.setData(usmData);
        Usm.UsmMetadata metadata = usm.getMetaData();
        metadata.setCodeOptim(0);
        metadata.setCodeSuite(0);
        return usm;
    }

    public Usm initUsm(String workspace, String usmName) throws FunctionalException, TechnicalException {
        return newUsm(loadUsmData(workspace, usmName));
    }

    /**
     * Any exception thrown while the process starts goes to the caller; runMultiple catches it per
     * USM, while other callers let it stop the command.
     */
    public void runModulo(String workspace, Usm usm) throws FunctionalException, TechnicalException {
        ModuloStics stics = newModulo();
        stics.setUsm(usm);
        stics.start();
    }

    /**
     * min counts the option itself, so --run with min 2 needs at least the option and a workspace.
     */
    public void checkArgs(String[] options, int min) throws FunctionalException {
        if (options == null || options.length < min) {
            throw new FunctionalException("Required arguments are missing.");
        }
    }

    /**
     * Only existence is tested, not whether the path is a file or a directory, so it serves both
     * --convert-files and --generate-file-txt.
     */
    public void checkDir(String path) throws FunctionalException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FunctionalException("The file or directory " + path + " doesn't exists");
        }

    }

    public void checkWorkspace(String workspace) throws FunctionalException {
        checkDir(workspace);
        // list() returns null for a path that is not a directory, so an empty array replaces it
        // and the call ends in the workspace exception instead of a NullPointerException.
        String[] names = new File(workspace).list();
        List<String> files = Arrays.asList(names != null ? names : new String[0]);
        if (!files.contains("usms.xml")) {
            throw new FunctionalException("The directory " + workspace +
                    " is not a valid workspace directory (usms.xml file doesn't exists)");
        }
    }

    /**
     * The text files are written into the workspace directory itself.
     */
    public void generateTxtFile(String workspace, String usmName) throws FunctionalException, TechnicalException {
        Usm usm = initUsm(workspace, usmName);
        SticsUtilities.generateTextFiles(usm, new File(workspace));
    }

    /**
     * USMs run in command-line order. init flips only after a name is found, so unknown names are
     * skipped and do not count: for names a, x, b with x unknown, a runs with codeSuite 0, x
     * prints a message, and b runs with codeSuite 1. An exception from runModulo ends the whole
     * chain.
     */
    public void runSuccessive(String workspace, List<String> usmNames) throws TechnicalException, FunctionalException {
        checkUsmFile(workspace);
        String usmFile = workspace + File.separator + "usms.xml";
        boolean init = false;
        for (String usmName : usmNames) {
            UsmData data = UsmBuilder.getUsmFromXMLFile(usmFile, usmName);
            if (data != null) {
                Usm usm = newUsm(data);
                // every usm after the first valid one continues the previous simulation
                if (init) {
                    usm.getMetaData().setCodeSuite(1);
                }
                runModulo(workspace, usm);
                init = true;
            } else {
                System.out.println("Invalid usm name : " + usmName);
            }
        }


    }

    /**
     * Every USM in usms.xml runs on its own with codeSuite 0; a failing USM is reported on stderr
     * and the loop goes on to the next one.
     */
    public void runMultiple(String workspace) throws TechnicalException, FunctionalException {
        checkUsmFile(workspace);
        List<UsmData> usms = UsmBuilder.getUsmListFromXMLFile(workspace + File.separator + "usms.xml");
        for (UsmData data : usms) {
            Usm usm = newUsm(data);
            try {
                runModulo(workspace, usm);
            }
            catch (TechnicalException e) {
                System.err.println(ERR_RUN + data.getNom());
                System.err.println(e.getMsgToDisplay());
            }
            catch (FunctionalException e) {
                System.err.println(ERR_RUN + data.getNom());
                System.err.println(e.getMsgToDisplay());
            }
            catch (Exception e) {
                // Exceptions outside the two project types have no display message, so getMessage
                // is printed instead.
                System.err.println(ERR_RUN + data.getNom());
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Run JavaStics from command line console. See @link{SticsBatch#help} for more details about command line options.
     *
     * @param cmd arguments entered in the command line
     */
    public static void main(String[] cmd) {
        SticsBatch stics = new SticsBatch();
        try {

            // A null array only arises when main is called directly; an empty array goes to the
            // last branch, which shows help without the invalid-option line.
            if (cmd == null) {
                System.out.println("Invalid option entered, please use one of the following options : ");
                stics.displayHelp();
            } else if (cmd.length > 0) {
                if (!stics.isValidOption(cmd[0])) {
                    System.out.println("Invalid option entered, please use one of the following options : ");
                    stics.displayHelp();
                } else if (CMD_RUN.equals(cmd[0])) {
                    stics.checkArgs(cmd, 2);
                    String workspace = cmd[1];
                    stics.checkWorkspace(workspace);
                    // the workspace path should be set before launching any process
                    Settings.setDirectory(new File(workspace));
                    // A third argument selects one USM by name; without one, every USM in the
                    // workspace runs.
                    if (cmd.length > 2) {
                        Usm usm = stics.initUsm(workspace, cmd[2]);
                        stics.runModulo(workspace, usm);
                    } else {
                        stics.runMultiple(workspace);
                    }
                } else if (CMD_RUN_SUCCESSIVE.equals(cmd[0])) {
                    // Four is the minimum: the option, the workspace and at least two USM names,
                    // since a chain needs two links.
                    stics.checkArgs(cmd, 4);
                    String workspace = cmd[1];
                    stics.checkWorkspace(workspace);
                    Settings.setDirectory(new File(workspace));
                    ArrayList<String> usms = new ArrayList<String>();
                    // Every argument from index 2 onward is taken as a USM name.
                    for (int i = 2; i < cmd.length; i++) {
                        usms.add(cmd[i]);
                    }
                    stics.runSuccessive(workspace, usms);
                } else if (CMD_GEN.equals(cmd[0])) {
                    stics.checkArgs(cmd, 3);
                    String workspace = cmd[1];
                    String usmName = cmd[2];
                    stics.checkWorkspace(workspace);
                    Settings.setDirectory(new File(workspace));
                    stics.generateTxtFile(workspace, usmName);
                }
                else if (CMD_CONVERT.equals(cmd[0])) {
                    // Conversion requires only that the path exists, not that it contains
                    // usms.xml.
                    stics.checkArgs(cmd, 2);
                    String workspace = cmd[1];
                    // check that the workspace exists
                    stics.checkDir(workspace);
                    stics.convert(workspace);
                }
                else if (CMD_GEN_FILE.equals(cmd[0])) {
                    stics.checkArgs(cmd, 2);
                    String fileName = cmd[1];
                    stics.checkDir(fileName);
                    // The whole argument array is passed on, because generateFile reads the path
                    // at index 1 and an optional soil or USM name at index 2.
                    stics.generateFile(fileName, cmd);

                }
            } else {
                stics.displayHelp();
            }
        }
        catch (FunctionalException e) {
            SticsLog.info(e.getMsgToDisplay());
        }
        catch (TechnicalException e) {
            SticsLog.error(e.getMsgToDisplay());
        }
        catch (Exception e) {
            SticsLog.error(new TechnicalException(e));
        }
    }

    private static boolean isPlantFile(String fileName) {
        return checkFileName(fileName, "_plt.xml");
    }

    private static boolean isTecFile(String fileName) {
        return checkFileName(fileName, "_tec.xml");
    }

    private static boolean isIniFile(String fileName) {
        return checkFileName(fileName, "_ini.xml");
    }

    private static boolean isSoilFile(String fileName) {
        return checkFileName(fileName, "sols.xml");
    }

    private static boolean isStationFile(String fileName) {
        return checkFileName(fileName, "_sta.xml");
    }

    /**
     * This is a substring test, not a suffix test: "a_plt.xml.bak" also counts as a plant file.
     */
    private static boolean checkFileName(String fileName, String fileNameType) {
        boolean isFileType = false;
        if (fileName.contains(fileNameType)) {
            isFileType = true;
        }
        return isFileType;
    }

    private void generateFile(String fileName, String[] args) throws FunctionalException, TechnicalException, IOException {
        // Output goes to the current working directory, not to the workspace holding the input
        // file.
        File dir = new File(System.getProperty("user.dir"));
        File outputFile = null;
        File inputFile = null;
        String name = FileUtilities.getFileName(new File(fileName));

        // The first matching test wins, in the order plant, tec, ini, soil, station, usm; a name
        // matching none of them writes nothing and prints nothing.
        if (isPlantFile(fileName)) {
            inputFile = new File(args[1]);
            outputFile = new File(dir, "ficplt1_" + name + ".txt");
            SticsUtilities.createPlantFile(inputFile, outputFile);
        } else if (isTecFile(fileName)) {
            inputFile = new File(args[1]);
            outputFile = new File(dir, "fictec1_" + name + ".txt");
            SticsUtilities.createTecFile(inputFile, outputFile);
        } else if (isIniFile(fileName)) {
            inputFile = new File(args[1]);
            outputFile = new File(dir, "ficini_" + name + ".txt");
            SticsUtilities.createInitFile(inputFile, outputFile);
        } else if (isSoilFile(fileName)) {
            // A soil file holds several soils, so args[2] selects the soil to export, and the
            // output file takes that soil's name rather than the input file's name.
            if (args.length < 3) {
                throw new FunctionalException("Missing soil name.");
            }
            inputFile = new File(args[1]);
            outputFile = new File(System.getProperty("user.dir") + File.separator + "param_" + args[2] + ".sol");
            SticsUtilities.createSoilFile(inputFile, outputFile, args[2]);
        } else if (isStationFile(fileName)) {
            inputFile = new File(args[1]);
            outputFile = new File(System.getProperty("user.dir") + File.separator + "station_" + name + ".txt");
            SticsUtilities.createStationFile(inputFile, outputFile);
        } else if (isUsmFile(fileName)) {
            if (args.length < 3) {
                throw new FunctionalException("Missing usm name.");
            }
            // Unlike initUsm, this USM skips newUsm, so its metadata codes are not reset; the
            // output always goes to new_travail.usm, which replaces any earlier file of that name.
            UsmData data = UsmBuilder.getUsmFromXMLFile(args[1], args[2]);
            Usm usm = new Usm();
            usm.setData(data);
            outputFile = new File(dir + File.separator + "new_travail.usm");
            UsmBuilder.toTextFile(outputFile, usm);
        }
        if (outputFile != null) {
            System.out.println("Text file generated : " + outputFile.getAbsolutePath());
        }
    }

    private boolean isUsmFile(String fileName) {
        return checkFileName(fileName, "usms.xml");
    }

    /**
     * The converter works on the given directory and reports to this object, so the converted
     * files are listed through statusUpdated.
     */
    public void convert(String directory) throws FunctionalException, TechnicalException {
        WorkspaceConverter converter = new WorkspaceConverter();
        converter.setDirToProcess(new File(directory));
        converter.addListener(this);
        converter.start();
    }

    @Override
    public void statusUpdated(AbstractProcess process) {
        // Files are listed only when the process state reports openFiles; other status updates
        // print nothing.
        if (process.getState().openFiles()) {
            System.out.println("Files generated :");
            for (File file : process.getState().getResultFiles()) {
                System.out.println("\t" + file.getAbsolutePath());
            }
        }
    }
}
