package inra.stics.ui.component;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.text.Document;

/**
 * 
 * [CONTENU] Text area à onglet modifiable, qui est représenté par des panels à onglet
 *
 */
public class TabbedFiles extends JTabbedPane {
	/**
	 * Action commands linking each popup item to its branch in CloseMenuItemListener.
	 */
	static private String CLOSE_CURRENT = "current";
	static private String CLOSE_ALL = "all";
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Built anew on each right-click; its items act on the pane that was clicked.
	 */
	private class CloseMenu extends JPopupMenu {
		private static final long serialVersionUID = 1L;
		
		private JMenuItem closeAllItem;
		private JMenuItem closeCurrentItem;
		
		public CloseMenu(JTabbedPane tabbedFiles) {
			
			CloseMenuItemListener listener = new CloseMenuItemListener(tabbedFiles);
			
			closeAllItem = new JMenuItem("Close all tabs");
			closeAllItem.setActionCommand(CLOSE_ALL);
			closeAllItem.addActionListener(listener);
			closeCurrentItem = new JMenuItem("Close current tab");
			closeCurrentItem.setActionCommand(CLOSE_CURRENT);
			closeCurrentItem.addActionListener(listener);
			
			add(closeCurrentItem);
			add(closeAllItem);
		}
		
	}
	
	
	class CloseMenuItemListener implements ActionListener {
		JTabbedPane pane;
		
		public CloseMenuItemListener(JTabbedPane p) {
			pane = p;
		}
		
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (CLOSE_CURRENT.equals(e.getActionCommand())) {
				// The menu only opens when at least one tab exists, so a tab is selected here.
				pane.remove(pane.getSelectedIndex());
			} else if (CLOSE_ALL.equals(e.getActionCommand())) {
				pane.removeAll();
			}
		}
	}
	
	
	class CloseTabListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent evt) {
			JTabbedPane pane = (JTabbedPane) evt.getSource(); 
			
			// A right-click (BUTTON3) on a pane with no tabs shows no menu.
			if (pane.getTabCount() != 0) {
				
				if (MouseEvent.BUTTON3 == evt.getButton()) {
					showMenu(evt);
				}
			}
		}
		
		
		@Override
		public void mouseReleased(MouseEvent evt) {
		}
		
		private void showMenu(MouseEvent evt) {
			new CloseMenu((JTabbedPane) evt.getSource()).show(evt.getComponent(), evt.getX(), evt.getY());
		}
		
	}
	
	/**
	 * Accepts dropped file lists only; each regular file is opened and directories are skipped.
	 */
	private TransferHandler m_handler = new TransferHandler() {
		private static final long serialVersionUID = 1L;
		
		@Override
		public boolean canImport(TransferSupport support) {
			return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		}

	
		@SuppressWarnings("unchecked")
		@Override
		public boolean importData(TransferSupport support) {
			if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}
			
			boolean openFiles = false;
			
			try {
				// Unchecked cast: javaFileListFlavor data is a List of File.
				List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				
				for (File f: files) {
					if (f.isFile()) {
						
						openFiles = true;
						
						openFile(f);
					}
				}
				
			} catch (UnsupportedFlavorException e1) {
				return false;
				
			} catch (IOException e2) {
				return false;
			}
			
			// True only if at least one regular file was opened; a read error on any file stops
			// the loop and returns false.
			return openFiles;
		}
	};

	
	public TabbedFiles() {
		super();
		
		addMouseListener(new CloseTabListener());
		// Clicking the tabs does not pull focus to the pane.
		setRequestFocusEnabled(false);
		
		setTransferHandler(m_handler);
	}

	
	/**
	 * 
	 * [SIGNATURE] JTextArea getTextAreaAt(int index)
     * [RESUME] retourne le text area en fonction de l'indice
     * [PARAM] int : numéro d'onglet
     * [RETURN] JTextArea: retour le text area à l'indice indiqué
	 * 
	 */
	public JTextArea getTextAreaAt(int index) {
		// Each tab must be a JScrollPane viewing a JTextArea, as openFile builds them; any other
		// tab component throws ClassCastException.
		return (JTextArea) ((JScrollPane) getComponentAt(index)).getViewport().getView();
	}
	
	
	/**
	 * 
	 * [SIGNATURE] boolean isFileOpened()
     * [RESUME]  verifie que l'on a ouvert des fichiers
	 * 
	 */
	public boolean isFileOpened() {
		return getTabCount() != 0;
	}
	
	
	public int getFileIndex(File f) {
		int count = getTabCount();
		
		for (int i = 0; i < count; i++) {
			// JTextArea.read stores its description argument under the document's "stream"
			// property; this is what ties a tab to its file.
			Object stream = getTextAreaAt(i).getDocument().getProperty("stream");
			
			// File.equals compares paths, so the same file reached by another path opens a second
			// tab.
			if (stream instanceof File && stream.equals(f)) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * 
	 * [SIGNATURE] void openFile(File f)
     * [RESUME] connecte le fichier indiqué en parametre au textArea et à l'onglet
     * [PARAM] File
	 * @throws IOException 
	 * 
	 */
	public void openFile(File f) throws IOException {
		//check duplicates
		int idx = getFileIndex(f);
		
		// Already open: select that tab without reading the file again.
		if (idx != -1) {
			setSelectedIndex(idx);
			return;
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		JTextArea textArea = new JTextArea();
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		
		FileReader fileReader = new FileReader(f);
		BufferedReader fileBufferedReader = new BufferedReader(fileReader);
		
		// f is passed as the description so getFileIndex and getCurrentFile can find it later.
		try {
			textArea.read(fileBufferedReader, f);
		} finally {
			fileBufferedReader.close();
			fileReader.close();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		addTab(f.getName(), new JScrollPane(textArea));
		
		// addTab appends, so the new tab has the last index.
		int tabId = getTabCount() - 1;
		
		setTabComponentAt(tabId, new CloseableTab(this));
		setSelectedIndex(tabId);
	}
	
	
	public void updateFile(File f) throws IOException {
		//check duplicates
		int idx = getFileIndex(f);
		
		// Does nothing if f is not open in any tab.
		if (idx != -1) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			JTextArea textArea = getTextAreaAt(idx);
			
			textArea.setText("");
			
			FileReader fileReader = new FileReader(f);
			BufferedReader fileBufferedReader = new BufferedReader(fileReader);
			
			// read installs a fresh document, again described by f, so the tab stays linked to it.
			try {
				textArea.read(fileBufferedReader, f);
			} finally {
				fileBufferedReader.close();
				fileReader.close();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			
			setSelectedIndex(idx);
		}
	}
	
	
	/**
	 * 
	 * [SIGNATURE] void closeCurrentFile()
     * [RESUME] ferme le fichier associé à l'onglet courant
	 * 
	 */
	public void closeCurrentFile() {
		// With no tabs there is nothing to close.
		if (!isFileOpened()) return;
		
		remove(getSelectedIndex());
	}
	
	
	/**
	 * 
	 * [SIGNATURE] JTextArea getCurrentTextArea
     * [RESUME] retourne le text area que l'on est en train d'utiliser
     * [RETURN] JTextArea
	 * 
	 */
	public JTextArea getCurrentTextArea() {
		if (!isFileOpened()) return null;
			
		return getTextAreaAt(getSelectedIndex());
	}
	
	
	/**
	 * 
	 * [SIGNATURE] Document getCurrentDocument()
     * [RESUME] retourne le document correspondant au fichier de l'onglet courant
     * [RETURN] Document
	 * 
	 */
	public Document getCurrentDocument() {
		JTextArea jta = getCurrentTextArea();
		
		if (jta == null) return null;
		
		return jta.getDocument();
	}
	
	
	/**
	 * 
	 * [SIGNATURE] File getCurrentFile()
     * [RESUME] retourne le fichier associé à l'onglet courant
     * [RETURN] File
	 * 
	 */
	public File getCurrentFile() {
		Document doc = getCurrentDocument();
		
		if (doc == null) return null;
		
		Object obj = doc.getProperty("stream");
		
		if (obj instanceof File) {
			return (File) obj;
		} else {
			return null;
		}
	}
	
	
	/**
	 * 
	 * [SIGNATURE] void saveCurrentFile()
     * [RESUME] sauvegarde le fichier correspondant à l'onglet courant
	 * @throws IOException 
	 * 
	 */
	public void saveCurrentFile() throws IOException {
		JTextArea jta = getCurrentTextArea();
		File f = getCurrentFile();
		
		if (jta == null) return;
		
		// Writes the text back to the file the tab was read from.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(f))) {
			jta.write(writer);
		}
	}
}
