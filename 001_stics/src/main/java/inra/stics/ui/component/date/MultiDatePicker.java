package inra.stics.ui.component.date;

import inra.stics.lang.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * List of dates the user builds with a DatePicker and "add" / "remove" buttons. The list is kept
 * sorted and without duplicates, and is read and written in DatePicker.MODEL_DATE_FORMAT.
 */
public class MultiDatePicker extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private DatePicker datePicker;
	private JButton bAdd, bRemove;
	private DefaultListModel<Date> dates;
	private JList<Date> list;
	private JScrollPane scrollPane;

	public MultiDatePicker() {
		datePicker = new DatePicker();
		bAdd = new JButton(I18n.get("button.add"));
		bAdd.addActionListener(this);
		bRemove = new JButton(I18n.get("button.remove"));
		bRemove.addActionListener(this);

		dates = new DefaultListModel<Date>();
		list = new JList<Date>(dates);
		list.setVisibleRowCount(5);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(l, new SimpleDateFormat(DatePicker.DISPLAY_DATE_FORMAT).format(value), index, isSelected, cellHasFocus);
			}
		});
		scrollPane = new JScrollPane(list);
		// A fixed width keeps the panel from narrowing once a date is picked, which would cut the
		// date text in the field.
		scrollPane.setPreferredSize(new Dimension(180, 100));

		JPanel addPanel = new JPanel(new BorderLayout(5, 0));
		addPanel.add(datePicker, BorderLayout.CENTER);
		addPanel.add(bAdd, BorderLayout.EAST);

		setLayout(new BorderLayout(0, 5));
		add(addPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(bRemove, BorderLayout.SOUTH);
	}

	/**
	 * @return the dates in the model format, in ascending order
	 */
	public String[] getDatesForModel() {
		String[] result = new String[dates.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = DatePicker.formatForModel(dates.get(i));
		}
		return result;
	}

	/**
	 * @return true when the list holds at least one date
	 */
	public boolean isDateSelected() {
		return !dates.isEmpty();
	}

	public void clearDates() {
		dates.clear();
	}

	/**
	 * Adds a date read from a model file (a line written by getDatesForModel).
	 */
	public void addDateFromModel(String text) throws ParseException {
		addDate(DatePicker.parseFromModel(text));
	}

	/**
	 * Enables or disables the panel and all its children, so the list cannot be changed while the
	 * dialog's date option is off.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		datePicker.setEnabled(enabled);
		bAdd.setEnabled(enabled);
		bRemove.setEnabled(enabled);
		list.setEnabled(enabled);
	}

	/**
	 * Inserts the date at its sorted place; a day already listed is ignored. Days are compared
	 * through their model text, so the time of day plays no part.
	 */
	private void addDate(Date date) {
		String day = DatePicker.formatForModel(date);
		int i = 0;
		while (i < dates.size() && DatePicker.formatForModel(dates.get(i)).compareTo(day) < 0) {
			i++;
		}
		if (i == dates.size() || !DatePicker.formatForModel(dates.get(i)).equals(day)) {
			dates.add(i, date);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == bAdd) {
			if (datePicker.getDate() != null) {
				addDate(datePicker.getDate());
			}
		} else if (e.getSource() == bRemove) {
			for (Date date : list.getSelectedValuesList()) {
				dates.removeElement(date);
			}
		}
	}
}
