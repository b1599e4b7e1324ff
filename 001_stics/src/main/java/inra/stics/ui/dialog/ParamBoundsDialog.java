/*
 * Lets the user edit the lower and upper bound of one named parameter in a modal dialog; the
 * caller reads the result through getLowerBound and getUpperBound once the dialog is hidden. Both
 * fields start at the initial bounds. OK hides the dialog and keeps the edits, while Cancel and
 * the window close button reset the fields first. Every hide goes through the setVisible override,
 * which swaps the two bounds when the upper one is below the lower one.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.tools.WindowUtilities;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Modificateur de bornes de parametre
 * 
 */
public class ParamBoundsDialog extends JDialog implements ActionListener, WindowListener
{

	private static final long		serialVersionUID	= 1L;

	private String					m_varName;
	/**
	 * Kept so that Cancel and window closing can restore the fields to these values.
	 */
	private Float					m_initialLowerBound;
	private Float					m_initialUpperBound;
	private JFormattedTextField		m_lowerBoundField;
	private JFormattedTextField		m_upperBoundField;
	private JButton					m_okButton;
	private JButton					m_cancelButton;

	/**
	 * Constructeur
	 * 
	 * @param name nom de la variable
	 * @param lowerBound borne inferieure
	 * @param upperBound borne superieure
	 */
	public ParamBoundsDialog(Window parent, String name, Float lowerBound, Float upperBound)
	{
		super(parent, "Parameter's bounds ...", Dialog.ModalityType.DOCUMENT_MODAL);
		m_varName = name;
		m_initialLowerBound = lowerBound;
		m_initialUpperBound = upperBound;

		addWindowListener(this);
		// Closing only hides the dialog, and that hide goes through the setVisible override below
		// after windowClosing has reset the fields.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		WindowUtilities.setCloseableByEsc(this);
		initContent();

		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Construction du contenu
	 */
	private void initContent()
	{

		m_lowerBoundField = new JFormattedTextField(NumberFormat.getNumberInstance());
		m_upperBoundField = new JFormattedTextField(NumberFormat.getNumberInstance());
		// Must follow the creation of both fields above; the buttons and layout do not depend on
		// it.
		resetBounds();

		m_okButton = ButtonFactory.makeButton(I18n.get("button.ok"), this);
		m_cancelButton = ButtonFactory.makeButton(I18n.get("button.cancel"), this);

		JLabel title = new JLabel("Bounds modifications of " + m_varName);

		JPanel boundsPanel = new JPanel(new GridLayout(2, 2));
		boundsPanel.add(new JLabel("lower"));
		boundsPanel.add(new JLabel("upper"));
		boundsPanel.add(m_lowerBoundField);
		boundsPanel.add(m_upperBoundField);

		JPanel buttonsPanel = new JPanel(new HorizontalLayout());
		buttonsPanel.add(m_okButton);
		buttonsPanel.add(m_cancelButton);

		setLayout(new VerticalLayout());
		add(title);
		add(boundsPanel);
		add(buttonsPanel);
	}

	/**
	 * Remet les champs de modification des bornes a leur valeur initiale
	 */
	private void resetBounds()
	{
		m_lowerBoundField.setValue(m_initialLowerBound);
		m_upperBoundField.setValue(m_initialUpperBound);
	}

	/**
	 * Accesseur a la borne inferieure
	 * 
	 * @return borne inferieure
	 */
	public Float getLowerBound()
	{
		Object bound = m_lowerBoundField.getValue();
		// getValue returns the last committed value, a Long or Double from NumberFormat, which is
		// turned back into a Float through its text. E.g. a committed 2.5 gives 2.5f, and a null
		// initial bound that was never edited stays null.
		return (bound == null) ? null : Float.parseFloat(bound.toString());
	}

	/**
	 * Accesseur a la borne superieure
	 * 
	 * @return la borne superieure
	 */
	public Float getUpperBound()
	{
		Object bound = m_upperBoundField.getValue();
		return (bound == null) ? null : Float.parseFloat(bound.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_okButton)
		{
			// OK keeps whatever the fields hold; the ordering fix still runs in setVisible.
			this.setVisible(false);
		}
		else if (e.getSource() == m_cancelButton)
		{

			resetBounds();
			this.setVisible(false);
		}
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// This runs before the default close operation hides the dialog, so closing the window
		// acts like Cancel.
		resetBounds();
	}

	/*
	 * Inverse l'ordre des bornes si elles ont ete entrees dans le mauvais ordre avant fermeture de la boite de dialogue
	 */
	@Override
	public void setVisible(boolean visible)
	{

		// Only hiding is checked; showing passes straight through. With both bounds set, lower 10
		// and upper 2 become lower 2 and upper 10. Equal values or a missing bound leave the
		// fields unchanged.
		if (visible == false)
		{

			Float lowerBound = getLowerBound();
			Float upperBound = getUpperBound();

			if ((lowerBound != null) && (upperBound != null))
			{
				if (upperBound < lowerBound)
				{
					m_lowerBoundField.setValue(upperBound);
					m_upperBoundField.setValue(lowerBound);
				}
			}
		}

		super.setVisible(visible);
	}
}
