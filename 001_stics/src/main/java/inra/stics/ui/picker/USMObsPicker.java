/*
 * Pairs one USM name with one observation file name. A USMViewer and an ObsViewer sit on the left,
 * then the add and remove buttons, then the list of chosen couples. The add button takes the
 * lowest-index selection in each viewer and appends one couple; the same couple can be added more
 * than once. The remove button deletes the selected couple. Callers read the chosen names through
 * getSelectedUsm and getSelectedObs.
 */
package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.utils.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;

/**
 * Builds couples of one USM and one observation file. Four lists grow and shrink together:
 * m_CoupleChoisis (display text), selectedUsm, selectedObs and selectedObsListModel (obs names).
 * Index i in each refers to the same couple.
 */
public class USMObsPicker extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private ObsViewer m_ObsViewer;


	private USMViewer m_USMViewer;

	private JButton m_addButton;

	private JButton m_removeButton;

	private JList m_coupleList;

	private DefaultListModel selectedObsListModel;

	private DefaultListModel m_CoupleChoisis;


	/**
	 * The getter hands out this list itself, and the setter replaces it without touching the other
	 * three lists, so any replacement must keep the same length and order.
	 */
	private ArrayList<String> selectedUsm = new ArrayList<String>();


	private ArrayList<String> selectedObs = new ArrayList<String>();

	public ArrayList<String> getSelectedUsm() {
		return selectedUsm;
	}

	public void setSelectedUsm(ArrayList<String> selectedUsm) {
		this.selectedUsm = selectedUsm;
	}

	public ArrayList<String> getSelectedObs() {
		return selectedObs;
	}

	public void setSelectedObs(ArrayList<String> selectedObs) {
		this.selectedObs = selectedObs;
	}

	public USMObsPicker() {

		super();

		// Each viewer reads its entries once, in its own constructor.
		m_ObsViewer = new ObsViewer();
		m_USMViewer = new USMViewer();
		m_CoupleChoisis = new DefaultListModel();

		m_addButton = ButtonFactory.makeButton(I18n.get("button.add"), this);
		m_addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		m_addButton.setPreferredSize(new Dimension(60, 25));

		m_removeButton = ButtonFactory.makeButton(I18n.get("button.remove"),
				this);
		m_removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		m_removeButton.setPreferredSize(new Dimension(60, 25));

		selectedObsListModel = new DefaultListModel();
		// The visible list shows m_CoupleChoisis. selectedObsListModel is kept in step but not
		// displayed; listeners from addListDataListener observe that model.
		m_coupleList = new JList(m_CoupleChoisis);
		m_coupleList.setVisibleRowCount(12);
		m_coupleList.setSelectionBackground(Color.RED);
		m_coupleList
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		
		
		m_ObsViewer.setBorder(BorderFactory.createTitledBorder(I18n.get("usmobsPicker.choix3")));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(m_addButton, new GBC(0, 0).setInsets(5));
		buttonPanel.add(m_removeButton, new GBC(0, 1).setInsets(5));

		
		m_USMViewer.setBorder(BorderFactory.createTitledBorder(I18n.get("usmobsPicker.choix1")));

		JPanel couplePanel = new JPanel();
		couplePanel.setBorder(BorderFactory.createTitledBorder(I18n.get("usmobsPicker.choix2")));

		couplePanel.setLayout(new BoxLayout(couplePanel,
				BoxLayout.PAGE_AXIS));
		JScrollPane coupleScrollPane = new JScrollPane(m_coupleList);
		coupleScrollPane.setPreferredSize(new Dimension(150, 220));
		couplePanel.add(coupleScrollPane);

		this.setLayout(new GridBagLayout());
		// Columns from left to right are USMs, observations, buttons and couples; the two viewers
		// stretch in both directions.
		this.add(m_USMViewer,
				new GBC(0, 0).setGridwith(1).setGridHeight(1).setFill(
						GridBagConstraints.BOTH));
		this.add(m_ObsViewer,
				new GBC(1, 0).setGridwith(1).setGridHeight(1).setFill(
						GridBagConstraints.BOTH));
		this.add(buttonPanel, new GBC(2, 0).setGridwith(1).setGridHeight(1));
		this.add(couplePanel, new GBC(3, 0));
	}

	/**
	 * Follows selectedObsListModel, which always has as many entries as the displayed couples.
	 */
	public boolean isCoupleSelected() {
		return (selectedObsListModel.isEmpty()) ? false : true;
	}

	public int getSelectedCouplesCount() {
		return selectedObsListModel.size();
	}

 

	public void addCouple() {
		// Both getters return null when nothing is selected; this overload does not check for
		// that, but actionPerformed does before calling it.
		addCouple(m_USMViewer.getUSMSelect(), m_ObsViewer.getObsSelect());
	}

	public void addCouple(String USM, String obs) {
		// Example: USM "u1" and obs "a.obs" show as "USM: u1,Obs: a.obs". All four lists are
		// appended in the same call, so their indices stay aligned.
		m_CoupleChoisis.addElement("USM: " + USM + "," + "Obs: " + obs);
		selectedUsm.add(USM);
		selectedObs.add(obs);
		selectedObsListModel.addElement(obs);
	}

	public void suppCouple() {
		// getSelectedIndex returns the lowest selected index, so with several couples selected
		// only the first is removed per call. It returns -1 when nothing is selected, which
		// actionPerformed rules out first.
		int selectedIndex = m_coupleList.getSelectedIndex();
		selectedUsm.remove(selectedIndex);
		selectedObs.remove(selectedIndex);
		m_CoupleChoisis.remove(selectedIndex);
		selectedObsListModel.remove(selectedIndex);

	}

	public void addListDataListener(ListDataListener l) {
		// Since addCouple and suppCouple both change this model, a listener gets one event per
		// couple added or removed.
		selectedObsListModel.addListDataListener(l);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(m_addButton)) {
			
			
			// A couple needs a selection in both viewers; otherwise a warning is shown and nothing
			// is added.
			if (m_USMViewer.getUSMSelect() != null && m_ObsViewer.getObsSelect() != null) {
				addCouple();
			}
			else {
				JOptionPane.showMessageDialog(this, I18n.get("usmobsPicker.erreur1"), "erreur",
						JOptionPane.WARNING_MESSAGE);

			}
		} else if (e.getSource().equals(m_removeButton)) {
			// A null value means no couple is selected, so suppCouple is never called with index
			// -1.
			if (m_coupleList.getSelectedValue() == null) {
				JOptionPane.showMessageDialog(this, I18n.get("usmobsPicker.erreur2"), "erreur",
						JOptionPane.WARNING_MESSAGE);
			} else
				suppCouple();
		}

	}

}
