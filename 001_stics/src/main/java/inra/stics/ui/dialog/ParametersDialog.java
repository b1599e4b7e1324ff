/*
 * Shows a modal chooser for XML parameter files of one kind, listing names from a directory chosen
 * by the file type. The user can open the selected file in an XML viewer or create a new file
 * copied from it. The dir and filter fields hold the current listing, so reloadDir can refresh it
 * after a creation. actionPerformed serves both this dialog's buttons and those of the nested
 * prompt built by creationNouveauParam. The prompt hands the entered prefix and the selected
 * source name back through newName and defaut before it closes.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.main.SticsFilter;
import inra.stics.main.SticsResources;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.WindowUtilities;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.utils.GBC;
import inra.stics.ui.xml.AffichageFichierXML;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog stics to create/open xml parameter (sta/tech/plt)
 * 
 */
public class ParametersDialog extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;

	protected JComboBox cbFichier;

	private JLabel fileLabel;

	private JButton btEditer;

	protected JButton btParamNouveau;

	private JButton btAnnuler;

	/**
	 * Directory listed in the combo; it starts at the base directory and is replaced by loadDir.
	 */
	private File dir;

	private FilenameFilter filter;

	private JPanel pnBoutons;

	private JDialog fenetre;

	private JButton cancelBouton;

	private JButton okBouton;

	private JTextField nouveauNom;

	private String newName;

	/**
	 * Name of the combo entry selected when the prompt's OK was pressed; it is used as the source
	 * file of a creation.
	 */
	private String defaut;

	private ParametersInfo params;

	public ParametersDialog(Window parent, ParametersInfo params)
	{
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		// Works on a copy of the given info, so setters later called on a shared preset such as
		// PLANT do not change this dialog.
		this.params = new ParametersInfo(params);
		setTitle(this.params.getWindowName());
		dir = SticsFiles.getBaseDir();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		WindowUtilities.setCloseableByEsc(this);
		setLayout(new GridBagLayout());
		init();
		pack();
		// Overrides the packed size with a fixed 310 by 130.
		setSize(310, 130);
		setResizable(false);
		setLocationRelativeTo(parent);

		// The listed directory depends on the type: sta files come from the working directory and
		// tec files from the last used one. plt files and a null type use fixed subdirectories.
		// Any other type loads nothing and leaves the combo empty.
		if (ParametersInfo.STA.equals(params.getType()))
		{
			loadDir(Settings.getDirectory(), SticsFilter.xmlStation);
		}
		else if (ParametersInfo.TEC.equals(params.getType()))
		{
			loadDir(Settings.getInstance().getLastDirectory(), SticsFilter.xmlTechnical);
		}
		else if (ParametersInfo.PLT.equals(params.getType()))
		{
			loadDir(SticsFiles._70.getPlantDir(), SticsFilter.xmlPlante);
		}
		else if (params.getType() == null)
		{
			loadDir(SticsFiles._70.getParamDir(), SticsFilter.xmlGeneraux);
		}
	}

	private void init()
	{
		cbFichier = new JComboBox();
		btParamNouveau = new JButton();
		btAnnuler = new JButton();
		btEditer = new JButton();
		this.fileLabel = new JLabel();

		pnBoutons = new JPanel();
		int colonne = 0;
		// The button panel takes row 1 across both columns, under the label and combo on row 0.
		this.add(pnBoutons, new GBC(0, 1).setGridwith(2));

		this.fileLabel.setText( I18n.get("parameter.file"));
		this.fileLabel.setPreferredSize(new Dimension(120, 40));
		cbFichier.setRenderer(new IndentedRenderer());
		this.add(this.fileLabel, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(10, 10, 10, 5));
		this.add(cbFichier, new GBC(1, 0).setAnchor(GridBagConstraints.EAST).setInsets(10, 0, 10, 10));

		pnBoutons.setLayout(new GridBagConstrainLayout());
		btParamNouveau.setText(I18n.get("parameter.new"));
		btParamNouveau.addActionListener(this);
		btParamNouveau.setPreferredSize(new Dimension(80, 25));
		btParamNouveau.setEnabled(this.params.isNewEnabled());
		pnBoutons.add(btParamNouveau, new GBC(colonne + 1, 0).setInsets(0, 10, 5, 5));

		btEditer.setText(I18n.get("button.open"));
		btEditer.addActionListener(this);
		btEditer.setPreferredSize(new Dimension(80, 25));
		pnBoutons.add(btEditer, new GBC(colonne + 2, 0).setInsets(0, 10, 5, 5));
		
		btAnnuler.setText(I18n.get("button.close") );
		btAnnuler.addActionListener(this);
		btAnnuler.setPreferredSize(new Dimension(80, 25));
		pnBoutons.add(btAnnuler, new GBC(colonne + 3, 0).setInsets(0, 10, 5, 5));
	}

	private void reloadDir()
	{
		cbFichier.removeAllItems();
		// With a null filter every entry is listed.
		String[] files = dir.list(filter);
		// A missing or unreadable directory lists no file.
		if (files == null)
			files = new String[0];
		// Names are sorted in String order, e.g. a_tec.xml comes before b_tec.xml.
		Arrays.sort(files);
		for (String file : files)
		{
			cbFichier.addItem(file);
		}
	}

	protected void loadDir(File dir, FilenameFilter filter)
	{
		this.dir = dir;
		this.filter = filter;
		reloadDir();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btAnnuler)
		{
			dispose();
		}
		else if (e.getSource() == btEditer)
		{

			// An empty combo gives null, and the click does nothing.
			String str = (String) cbFichier.getSelectedItem();
			if (str == null || str.isEmpty())
			{
				return;
			}

			File aOuvrir = new File(dir, str);
			try
			{
				SticsLog.logUserAction(I18n.get("histo6") + str);
				new AffichageFichierXML(this, aOuvrir, AffichageFichierXML.DEFAUT_OPTION).setVisible(true);
			} catch (Exception e2)
			{
				PopupFactory.showError(this,I18n.get("file.error.read", aOuvrir), e2);
			}
		}
		else if (e.getSource() == btParamNouveau)
		{
			String fileType = params.getType();
			// This local dir shadows the listing directory, so both the new file and its source
			// are resolved against params.getDir().
			File dir = params.getDir();
			// A null type, as for general parameters, cannot build a file name and stops here.
			if (fileType == null)
			{
				return;
			}
			// Shows a modal prompt. newName stays null unless the okBouton branch sets it, with
			// defaut, before it returns.
			newName = null;
			creationNouveauParam(fileType);
			if (newName == null)
			{
				return;
			}
			// E.g. prefix wheat and type plt give wheat_plt.xml.
			File fileToCreate = new File(dir, newName + "_" + fileType + ".xml");
			File defaultFile = new File(dir, defaut);
			try
			{
				if (nouveauAPartirDefaut(defaultFile, fileToCreate))
				{
					// Only a created file triggers the reload and the message. A refused one was
					// already reported by nouveauAPartirDefaut.
					reloadDir();
					SticsLog.logUserAction(I18n.get("histo7") + fileToCreate.getAbsolutePath());
					PopupFactory.showInfo(this,I18n.get("file.created", fileToCreate.getName()) + " from " + defaultFile.getName());
				}
			} catch (IOException e1)
			{
				PopupFactory.showError(this,I18n.get("file.error.write", fileToCreate), e1);
			}
		}
		else if (e.getSource() == okBouton)
		{
			// An empty prefix counts as cancel, since the caller stops on a null newName.
			if (nouveauNom.getText().compareTo("") == 0)
				newName = null;
			else
				newName = nouveauNom.getText();
			// The source is whatever file is selected in the main combo when OK is pressed.
			defaut = (String) cbFichier.getSelectedItem();
			fenetre.dispose();
		}
		else if (e.getSource() == cancelBouton)
		{
			newName = null;
			fenetre.dispose();
		}
	}

	/**
	 * Delegates to the File overload, turning out into a File path.
	 */
	public void createFromDefault(String filename, String out) throws IOException
	{

		createFromDefault(filename, new File(out));
	}

	public void createFromDefault(String filename, File file) throws IOException
	{
		// Fills the file from the bundled resource named default/ followed by filename.
		FileUtilities.fillFromStream(file, SticsResources.getResourceAsStream("default/" + filename));
	}

	/**
	 * Returns true once the copy is written and false when pastedFile already exists; read or
	 * write failures propagate as IOException.
	 */
	public boolean nouveauAPartirDefaut(File copyFile, File pastedFile) throws IOException
	{
		// An existing target, the copied file itself included, is refused; it is never overwritten.
		if (pastedFile.exists())
		{
			PopupFactory.showInfo(this,pastedFile.getName() + " was not created, already exists !");
			return false;
		}
		FileUtilities.fillFromStream(pastedFile, new FileInputStream(copyFile));
		return true;
	}

	public void creationNouveauParam(String type)
	{

		// rep is both the suffix the prompt shows and the one actionPerformed appends, e.g.
		// _tec.xml for type tec.
		String rep = "_" + type + ".xml";
		String fileName = (String) cbFichier.getSelectedItem();
		// The proposed prefix is the selected name up to the suffix, e.g. corn_plt.xml gives corn.
		String nomDefaut = fileName.substring(0, fileName.indexOf(rep));
		// Ownerless and modal, so setVisible at the end returns only after okBouton or
		// cancelBouton disposes it. Both buttons are rebuilt on each call and handled by this
		// dialog's actionPerformed.
		fenetre = new JDialog((Window) null,"Create new parameter file", Dialog.ModalityType.DOCUMENT_MODAL);
		fenetre.setLayout(new GridBagLayout());

		okBouton = new JButton("OK");
		okBouton.setPreferredSize(new Dimension(100, 20));
		okBouton.addActionListener(this);

		cancelBouton = new JButton("Cancel");
		cancelBouton.setPreferredSize(new Dimension(100, 20));
		cancelBouton.addActionListener(this);

		nouveauNom = new JTextField(20);
		nouveauNom.setPreferredSize(new Dimension(400, 20));
		nouveauNom.setText(nomDefaut);

		JLabel libelle = new JLabel("Enter file prefix (file name will be suffixed with " + rep + ") to be created from " + fileName);

		fenetre.add(libelle, new GBC(0, 1).setGridwith(2).setInsets(5).setFill(GridBagConstraints.HORIZONTAL));
		fenetre.add(nouveauNom, new GBC(1, 2).setInsets(10).setFill(GridBagConstraints.HORIZONTAL));
		fenetre.add(okBouton, new GBC(0, 3).setInsets(5, 50, 5, 5).setAnchor(GridBagConstraints.CENTER));
		fenetre.add(cancelBouton, new GBC(1, 3).setInsets(5).setAnchor(GridBagConstraints.CENTER));

		fenetre.setSize(700, 150);
		fenetre.setLocationRelativeTo(this);
		fenetre.setVisible(true);
	}

	/**
	 * Adds a 10 pixel left margin to each combo entry.
	 */
	class IndentedRenderer extends DefaultListCellRenderer
	{

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			comp.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			return comp;
		}

	}
}
