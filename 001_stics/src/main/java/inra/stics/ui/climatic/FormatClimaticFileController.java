/*
 * Drives the climatic-file formatting dialog: the constructor builds and shows the view at once,
 * and the view's buttons send their events back to actionPerformed. Each event creates a new
 * FormatClimaticFile process that carries the listener given at construction. On the done button,
 * the controller copies settings from the view into that process: separator, station name, header
 * line count, source file, column positions, units and an optional date range. It then runs the
 * process in a ProcessDialog sized by the process's line count. The other buttons pick a file,
 * close the view or save its settings.
 */
package inra.stics.ui.climatic;

import inra.stics.exception.TechnicalException;
import inra.stics.log.SticsLog;
import inra.stics.process.FormatClimaticFile;
import inra.stics.process.ProcessListener;
import inra.stics.ui.dialog.FormatClimaticFileView;
import inra.stics.ui.dialog.ProcessDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FormatClimaticFileController implements ActionListener {

    /**
     * Owner window, used to place the view and as the parent of error messages.
     */
    private Window parent;
    /**
     * Registered on every process created in actionPerformed.
     */
    private ProcessListener formatProcessListener;
    private FormatClimaticFileView view;

    public FormatClimaticFileController(Window parent, ProcessListener listener) {
        this.parent = parent;
        this.formatProcessListener = listener;
        initialize(this.parent);
    }

    /**
     * Builds the view with this controller as its action listener; restore is called before
     * setVisible, so whatever it changes is already in place when the dialog first appears.
     */
    private void initialize(Window parent) {
        view = new FormatClimaticFileView(parent, this);
        view.setLocationRelativeTo(parent);
        view.restore();
        view.setVisible(true);
    }

    /**
     * Returns the chosen file, or null when the user cancels or closes the chooser.
     */
    private File askFile() {
        File selectedFile = null;
        // Ouverture du selecteur de fichier
        final JFileChooser fc = new JFileChooser();
        // Ouverture du fichier
        if (fc.showOpenDialog(view) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
        }
        return selectedFile;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new process is created for every event, even for events that never run it; the done
        // branch's finally block calls updateStatus on it.
        FormatClimaticFile process = new FormatClimaticFile();
        process.addListener(formatProcessListener);
        // Events are told apart by comparing their source with the view's controls.
        if (e.getSource() == view.askFile) {
            File selectedFile = askFile();
            if (selectedFile != null) {
                view.setSelectedFile(selectedFile.getAbsolutePath());
            }
        } else if (e.getSource() == view.done) {
            try {
                // Nothing is configured or started when the view reports invalid input, but the
                // finally block still runs.
                if (view.inputIsValid()) {
                    File file = new File(view.getSelectedFile());
                    process.setSeparateur(view.getSelectedSep());
                    process.setStationName(view.getStationName());
                    process.setNbLigneEntete(view.getNbLignesEntete());
                    process.setFileRead(file);
                    // Gestion de l'association avec les variables
                    HashMap<String, Integer> correspondance = new HashMap<String, Integer>();
                    process.setPositionByVariable(correspondance);
                    // With a fixed CO2 value no CO2 column is mapped; otherwise the CO2 column is
                    // read from the view instead of the typed value.
                    if (view.useCo2Value.isSelected()) {
                        process.setUseCo2Value(true);
                        process.setCo2Value(view.co2Value.getText());
                    } else {
                        process.setUseCo2Value(false);
                        correspondance.put("climatic.co2", view.getCo2().getColumn());
                    }
                    // Keys name the variables; values are the column positions read from the view.
                    correspondance.put("climatic.year", view.year.getColumn());
                    correspondance.put("climatic.month", view.month.getColumn());
                    correspondance.put("climatic.day.month", view.day.getColumn());
                    correspondance.put("climatic.day.year", view.julianDay.getColumn());
                    correspondance.put("climatic.tn", view.tn.getColumn());
                    correspondance.put("climatic.tx", view.tx.getColumn());
                    correspondance.put("climatic.rg", view.gr.getColumn());
                    correspondance.put("climatic.etp", view.pet.getColumn());
                    correspondance.put("climatic.rain", view.rainfall.getColumn());
                    correspondance.put("climatic.wind", view.wind.getColumn());
                    correspondance.put("climatic.vapour", view.vapourPressure.getColumn());
// Gestion des unites
                    HashMap<String, String> unites = new HashMap<String, String>();
                    // Units are recorded only for the seven measured variables, not for the date
                    // fields or CO2.
                    unites.put("climatic.tn", view.tn.getSelectedUnit());
                    unites.put("climatic.tx", view.tx.getSelectedUnit());
                    unites.put("climatic.rg", view.gr.getSelectedUnit());
                    unites.put("climatic.etp", view.pet.getSelectedUnit());
                    unites.put("climatic.rain", view.rainfall.getSelectedUnit());
                    unites.put("climatic.wind", view.wind.getSelectedUnit());
                    unites.put("climatic.vapour", view.vapourPressure.getSelectedUnit());
                    process.setUnitByVariable(unites);
// Gestion de la plage d'extraction
                    if (view.isPartiel()) {
                        process.setStartDate(view.getDateDebutField().getDate());
                        process.setEndDate(view.getDateFinField().getDate());
                        process.setPartial(true);
                    } else {
                        process.setStartDate(null);
                        process.setEndDate(null);
                        process.setPartial(false);
                    }
                    ProcessDialog processDialog = new ProcessDialog(view, process.getProcessName());
                    // The bar's maximum is the process's total line count, so progress is shown as
                    // determinate.
                    processDialog.setProgressBarMax(process.getTotalLines());
                    processDialog.setIndeterminate(false);
                    processDialog.setProcess(process);
                    processDialog.startProcess();
                }
            } catch (TechnicalException ex) {
                // A TechnicalException shows its own display message; any other exception is
                // logged, wrapped in a TechnicalException, and the user sees a generic error.
                JOptionPane.showMessageDialog(parent, ex.getMsgToDisplay(), "Error", JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex) {
                SticsLog.error(new TechnicalException("Unknown problem", ex));
                JOptionPane.showMessageDialog(parent, "Unknown error.", "Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                // Runs after every done event, whether the input was invalid, the process started,
                // or an exception was caught.
                process.updateStatus();
            }

        } else if (e.getSource() == view.quitter) {
            // Closes the view without running anything.
            view.dispose();
        } else if (e.getSource() == view.save) {
            view.save();
        }
    }
}
