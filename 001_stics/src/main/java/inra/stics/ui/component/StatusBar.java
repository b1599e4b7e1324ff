package inra.stics.ui.component;

import java.awt.BorderLayout;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JComponent {
	/**
	 * Run by the timer once the delay ends, to clear the message; the timer's own thread hands
	 * the change to the event dispatch thread.
	 */
	private class HideInfoTask extends TimerTask {
		
		private StatusBar m_statusBar;
		
		public HideInfoTask(StatusBar stateBar) {
			m_statusBar = stateBar;
		}
		
		
		@Override
		public void run() {
			SwingUtilities.invokeLater(() -> m_statusBar.setMessage(null));
		}
	}
	
	
	private static final long serialVersionUID = 1L;
	
	private JLabel m_label;
	
	//Si n'est jamais vide
	private boolean m_alwaysVisible;
	
	//timer d'affichage des message d'info
	private Timer m_timer;
	
	//durée en ms d'affichage des messages d'info
	private long m_hideInfoDelay;
	
	
	public StatusBar() {
		// Defaults keep the bar always visible and show info messages for 4000 ms.
		this(true, 4 * 1000);
	}	
	
	
	public StatusBar(boolean alwaysVisible, long hideInfoDelay) {
		m_alwaysVisible = alwaysVisible;
		
		// The label must exist before setMessage, which writes to it.
		m_label = new JLabel();
		
		m_hideInfoDelay = hideInfoDelay;
		
		setMessage(null);
		
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		setLayout(new BorderLayout());
		
		add(m_label, BorderLayout.WEST);
	}

	
	/**
	 * 
	 * [SIGNATURE] void setMessage(String message)
     * [RESUME] change le message
     * [PARAM] String : message à ajouter à la barre d'état
	 * 
	 */
	public void setMessage(String message) {
		// When always visible, null or empty text becomes a single space so the label keeps its
		// height; otherwise the text is set as given, null included.
		m_label.setText((m_alwaysVisible && ((message == null) || message.isEmpty()))? " ": message);
	}
	
	
	/**
	 * 
	 * [SIGNATURE] void showInfo(String message)
     * [RESUME] affiche un message à temps dans la barre d'état
     * [PARAM] String : message à afficher
	 * 
	 */
	public void showInfo(String message) {
		// Cancelling the earlier timer stops an older clear from wiping a newer message early; a
		// fresh Timer is needed because a cancelled one takes no new tasks.
		if (m_timer != null) {
			m_timer.cancel();
		}
		
		m_timer = new Timer();
		
		setMessage(message);
		
		//efface le message dans m_hideInfoDelay ms
		m_timer.schedule(new HideInfoTask(this), m_hideInfoDelay);
	}
}
