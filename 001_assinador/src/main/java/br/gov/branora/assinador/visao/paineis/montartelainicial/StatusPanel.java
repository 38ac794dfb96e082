/*
 * Shows a status bar with a message on the left and a clock on the right, separated by a vertical
 * line. A Swing timer refreshes the clock once a minute. The message label is static, so any code
 * can change it through setStatus without holding a reference to the panel.
 */
package br.gov.branora.assinador.visao.paineis.montartelainicial;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

public class StatusPanel extends JPanel implements ActionListener {

	/**
	 * Static and shared by every instance, so only the first StatusPanel creates it. setStatus
	 * needs at least one panel to have been built first.
	 */
	private static JLabel statusLabel;
	private JLabel horaLabel;
	private DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Clock refresh period in milliseconds, which is one minute. The short time format shows no
	 * seconds.
	 */
	private static final int INTERVALO = 60000;
	private static final String STATUS_DEFAULT = "";
	
	public StatusPanel() {
		super();
		inicializar();
	}

	private void inicializar() {
		setLayout(new GridBagLayout());
		// variaveis
		GridBagConstraints constraints;
		Insets insets = new Insets(5, 5, 2, 5);

		constraints = new GridBagConstraints();
		// weightx 1 gives all the extra width to the status column, which pushes the separator and
		// clock to the right edge.
		constraints.weightx = 1;
		constraints.insets = insets;
		constraints.anchor = GridBagConstraints.WEST;
		add(getStatusLabel(), constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.weightx = 0;
		constraints.insets = new Insets(2, 5, 0, 5);
		constraints.fill = GridBagConstraints.VERTICAL;
		add(new JSeparator(JSeparator.VERTICAL), constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.weightx = 0;
		constraints.insets = insets;
		add(getHoraLabel(), constraints);
	}

	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel(STATUS_DEFAULT);
		}
		return statusLabel;
	}

	private JLabel getHoraLabel() {
		if (horaLabel == null) {
			horaLabel = new JLabel(dateFormat.format(new Date()));
			// javax.swing.Timer fires on the event dispatch thread, so actionPerformed can update
			// the label directly. The timer is started once per instance, because horaLabel is
			// created only once.
			Timer timer = new Timer(INTERVALO, this);
			timer.start();
		}
		return horaLabel;
	}

	public static void setStatus(String status) {
		// A null status is shown as the empty default, which clears the message.
		statusLabel.setText(status == null ? STATUS_DEFAULT : status);
	}

	public void actionPerformed(ActionEvent e) {
		horaLabel.setText(dateFormat.format(new Date()));
	}

}
