package inra.stics.ui.component.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.toedter.calendar.JDateChooser;

/**
 * Date field with a calendar popup. The date is shown to the user as dd/MM/yyyy and written to the
 * model files (rap.mod, prof.mod) as MODEL_DATE_FORMAT.
 */
public class DatePicker extends JDateChooser {
	private static final long serialVersionUID = 1L;

	/** Date format of the model files. */
	private static final String MODEL_DATE_FORMAT = "yyyy-MM-dd";

	/** Date format shown in the field and returned by getDateString. */
	static final String DISPLAY_DATE_FORMAT = "dd/MM/yyyy";

	public DatePicker() {
		this(null);
	}

	public DatePicker(Date date) {
		super(date, DISPLAY_DATE_FORMAT);
	}

	/**
	 * @return the date as dd/MM/yyyy, or "" when no date is set
	 */
	public String getDateString() {
		return getDate() == null ? "" : new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(getDate());
	}

	/**
	 * @return the date in the model format, or "" when no date is set
	 */
	public String getDateStringForModel() {
		return getDate() == null ? "" : formatForModel(getDate());
	}

	/**
	 * Sets the date from a line written by getDateStringForModel.
	 */
	public void setDateFromModel(String text) throws ParseException {
		setDate(text.isEmpty() ? null : parseFromModel(text));
	}

	public void clearDate() {
		setDate(null);
	}

	static String formatForModel(Date date) {
		return new SimpleDateFormat(MODEL_DATE_FORMAT).format(date);
	}

	/**
	 * Strict parse: a day or month out of range is an error rather than rolled over.
	 */
	static Date parseFromModel(String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(MODEL_DATE_FORMAT);
		format.setLenient(false);
		return format.parse(text);
	}
}
