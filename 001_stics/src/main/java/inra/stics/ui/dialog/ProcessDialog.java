/*
 * A modal dialog that runs an AbstractProcess on a SwingWorker background thread and shows its
 * progress and messages. The dialog registers itself as a process listener, so each status update
 * appends the state message to the detail pane. The inner SwingTask also registers and moves the
 * progress bar. Log output is routed into the same pane through a SwingAppender using the pattern
 * "[%p] %m%n". startProcess needs a process set beforehand; it starts the worker and then shows
 * the dialog. When the worker finishes, done() fills the bar, stops auto-scrolling and enables
 * closing.
 */
package inra.stics.ui.dialog;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.SticsException;
import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.log.SwingAppender;
import inra.stics.process.AbstractProcess;
import inra.stics.process.ModuloStics;
import inra.stics.process.ProcessListener;
import inra.stics.tools.SticsUI;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.utils.GBC;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.PatternLayout;
import org.jdesktop.swingx.JXTaskPane;

public class ProcessDialog extends JDialog implements
		ActionListener, ProcessListener {

	/**
	 * Margin in pixels applied left and right of each row of the dialog's grid.
	 */
	private static int MARGIN = 5;

	private static final long serialVersionUID = 1L;
	private JXTaskPane actionPane;
	private JLabel label;
	private JProgressBar progressBar;
	private JScrollPane jscrollpane;
	private JEditorPane delailPane;
	private JButton closeButton;
	/**
	 * Null until setProcess receives a non-null value; startProcess dereferences it.
	 */
	AbstractProcess process;
	/**
	 * Read only by the constructor to pick the editor kit, so calling setTxt after construction
	 * does not switch between plain text and HTML.
	 */
	boolean enableTxtDisplay;

	/**
	 * While true, the scrollbar listener pins the view to the last line; done() clears it so the
	 * user can scroll freely afterwards.
	 */
	boolean displayLastWrittenLine;

	public boolean isDisplayLastWrittenLine() {
		return displayLastWrittenLine;
	}

	public void setDisplayLastWrittenLine(boolean displayLastWrittenLine) {
		this.displayLastWrittenLine = displayLastWrittenLine;
	}

	public void setCollapsed(boolean isCollapse) {
		actionPane.setCollapsed(isCollapse);
	}

	public ProcessDialog(Window owner, String title, boolean enableTxtDisplay) {
		this(owner, title, null, enableTxtDisplay);
	}

	public ProcessDialog(Window owner, String title) {
		this(owner, title, null, true);
	}

	public boolean isTxt() {
		return enableTxtDisplay;
	}

	public void setTxt(boolean enableTxtDisplay) {
		this.enableTxtDisplay = enableTxtDisplay;
	}

	/**
	 * A null argument is ignored and the previous process is kept; each call registers this dialog
	 * as a listener of the given process.
	 */
	public void setProcess(AbstractProcess process) {
		if (process != null) {
			this.process = process;
			this.process.addListener(this);
		}
	}

	public ProcessDialog(Window owner, String title, AbstractProcess process) {
		this(owner, title, process, true);
	}

	public ProcessDialog(Window owner, String title, AbstractProcess process,
			boolean txt) {
		// APPLICATION_MODAL makes setVisible(true) block the caller until the dialog is hidden.
		// DO_NOTHING_ON_CLOSE keeps the window open while the process runs, until done() switches
		// it to DISPOSE_ON_CLOSE.
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		setProcess(process);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.enableTxtDisplay = txt;
		displayLastWrittenLine = true;
		label = new JLabel();
		label.setPreferredSize(new Dimension(400, 30));

		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(400, 20));

		actionPane = new JXTaskPane();
		actionPane.setFocusable(false);

		actionPane.setLayout(new GridBagLayout());
		// Repacks whenever a property of the task pane changes, such as its collapsed state, so
		// the dialog resizes to fit.
		actionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
				pack();
			}
		});
		actionPane.setAnimated(false);
		delailPane = new JEditorPane();
		// Without text display the HTML kit is installed, so addDetail parses markup such as the
		// font tag added by addDetailError.
		if (!isTxt()) {
			delailPane.setEditorKit(new HTMLEditorKit());
		}
		delailPane.setBackground(Color.white);
		delailPane.setEditable(false);
		delailPane.setAutoscrolls(true);
		SticsLog.getInstance().addSwingAppender(new SwingAppender(new PatternLayout(
				"[%p] %m%n"), delailPane));

		jscrollpane = new JScrollPane(delailPane);
		jscrollpane.setAutoscrolls(true);
		jscrollpane.setPreferredSize(new Dimension(500, 200));
		// While the flag is set, every scrollbar adjustment resets the value to its maximum, so
		// newly appended lines stay visible.
		jscrollpane.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(
							AdjustmentEvent adjustmentEvent) {
						if (displayLastWrittenLine)
							adjustmentEvent.getAdjustable().setValue(
									adjustmentEvent.getAdjustable().getMaximum());
					}
				});
		actionPane.add(jscrollpane, new GBC(0, 0).setFill(GBC.HORIZONTAL)
				.setFill(GBC.VERTICAL));

		closeButton = ButtonFactory.makeButton(I18n.get("taskDialog.close"),
				this);
		// Stays disabled until SwingTask.done() runs.
		closeButton.setEnabled(false);
		closeButton.setPreferredSize(new Dimension(80, 25));

		setLayout(new GridBagLayout());
		add(actionPane, new GBC(0, 0).setFill(GBC.HORIZONTAL).setAnchor(
				GBC.WEST).setInsets(5, MARGIN, 5, MARGIN));
		add(progressBar, new GBC(0, 1).setFill(GBC.HORIZONTAL).setAnchor(
				GBC.WEST).setInsets(0, MARGIN, 0, MARGIN));
		add(closeButton, new GBC(0, 2).setInsets(10, MARGIN, 10, MARGIN));

		pack();
		setLocationRelativeTo(owner);
		setMessage(I18n.get("exe.inProgress"));
	}

	/**
	 * Shows the dialog for a ModuloStics process, with DISPOSE_ON_CLOSE so the window can be
	 * closed; startProcess is not called here.
	 */
	public static void main(String[] args) {
		SticsUI.setLookAndFeek();
		ProcessDialog processDialog = new ProcessDialog(null, I18n
				.get("exe.title"), new ModuloStics());
		processDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		processDialog.setVisible(true);
	}

	/**
	 * The task is added as a listener before execute, so progress updates from the start of the
	 * run reach it. execute returns at once, and setVisible then blocks, because the dialog is
	 * modal, until the close button disposes it.
	 */
	public void startProcess() {
		SwingTask task = new SwingTask();
		setTitle(process.getProcessName());
		this.process.addListener(task);
		task.execute();
		this.setVisible(true);
	}

	private void setMessage(String msg) {
		actionPane.setTitle(msg);
	}

	/**
	 * Appends msg at the end of the document through the current editor kit, so in HTML mode msg
	 * is parsed as HTML. Read errors are logged, not thrown. Off the event thread, the append is
	 * handed to it.
	 */
	public void addDetail(String msg) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> addDetail(msg));
			return;
		}
		Document doc = delailPane.getDocument();
		StringReader reader = new StringReader(msg);
		try {
			delailPane.getEditorKit().read(reader, doc, doc.getLength());
		} catch (Exception e) {
			SticsLog.error(new SticsException("Unable to add detail", e));
		}
	}

	/**
	 * Text only shows in red when the HTML kit is installed; in plain text mode the tags appear
	 * literally.
	 */
	public void addDetailError(String msg) {
		addDetail("<font color=\"red\">" + msg + "</font>");
	}

	/**
	 * Hiding and disposing ends the modal block in startProcess.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource().equals(closeButton)) {
			this.setVisible(false);
			this.dispose();
		}
	}

	public void setIndeterminate(boolean isIndeterminate) {
		progressBar.setIndeterminate(isIndeterminate);
	}

	public void setProgressBarMin(int min) {
		progressBar.setMinimum(min);
	}

	public void setProgressBarValue(int val) {
		progressBar.setValue(val);
	}

	public void setProgressBarMax(int max) {
		progressBar.setMaximum(max);
	}

	/**
	 * May be called from the worker thread; addDetail forwards the append to the event thread.
	 */
	public void statusUpdated(AbstractProcess process) {
		addDetail(process.getState().getMessage());

	}

	/**
	 * Runs process.start() off the event thread and, as a listener, mirrors the state's progress
	 * value on the bar.
	 */
	public class SwingTask extends SwingWorker<Void, Void> implements
			ProcessListener {
		@Override
		protected Void doInBackground() throws Exception {
			SwingUtilities.invokeLater(() -> progressBar.setValue(0));
			// All exceptions are caught so the worker ends normally and done() still enables
			// closing. TechnicalException is logged as an error and FunctionalException as info,
			// and both show their display message in the pane. Any other exception is wrapped in a
			// TechnicalException first.
			try {
				process.start();
			} catch (TechnicalException e) {
				SticsLog.error(e);
				SticsLog.error(e.getMsgToDisplay());
				addDetail(e.getMsgToDisplay());
			} catch (FunctionalException e) {
				SticsLog.info(e);
				SticsLog.info(e.getMsgToDisplay());
				addDetail(e.getMsgToDisplay());
			} catch (Exception e) {
				TechnicalException ate = new TechnicalException(e);
				SticsLog.error(ate);
				SticsLog.info(e.getMessage());
				addDetail(ate.getMsgToDisplay());
			}

			return null;
		}

		/*
		 * Executed in event dispatching thread
		 */
		public void done() {
			// Set to the maximum whether the process succeeded or failed.
			progressBar.setValue(progressBar.getMaximum());
			setDisplayLastWrittenLine(false);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			closeButton.setEnabled(true);
			closeButton.requestFocusInWindow();
		}

		public void statusUpdated(AbstractProcess process) {
			// Progress is read on the notifying thread and captured in a local, so the lambda
			// applies that value rather than a later state.
			int progress = process.getState().getProgress();
			SwingUtilities.invokeLater(() -> progressBar.setValue(progress));

		}
	}

}
