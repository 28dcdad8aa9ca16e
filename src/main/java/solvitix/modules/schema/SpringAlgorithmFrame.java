/*
 * Modeless window that drives an automatic layout run of a SpringAlgorithm together with a
 * SchemaAnnealingProvider through Start, Pause, OK and Cancel buttons and a status label. Each
 * button handler calls the matching method on both objects. Start launches them on first use and
 * otherwise resumes them, and Pause pauses them. OK or Cancel tells both objects the outcome,
 * stops them and disposes the window. A change listener on the algorithm disables Start and Pause
 * and refreshes the label once the algorithm reports it has finished.
 */
package solvitix.modules.schema;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.FormsPane;
import solvitix.util.Language;

import palio.application.gui.Swing;

import pl.com.obtalor.jpalio.graph.SpringAlgorithm;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.util.ResourceManager;

public class SpringAlgorithmFrame extends FormsPane {
	private JButton okButton = null;

	private JButton startButton = null;

	private JButton cancelButton = null;

	private JButton pauseButton = null;

	private JLabel progress = new JLabel(Language
			.getText("schema.autolayout.pressStart"));

	/**
	 * Returned by getWindowModality; MODELESS lets other windows stay usable while the layout
	 * runs.
	 */
	private Dialog.ModalityType modalityType = Dialog.ModalityType.MODELESS;

	private SpringAlgorithm springAlgorithm = null;

	private SchemaAnnealingProvider sp = null;

	/**
	 * Set by the first onStart so that start() is called on both objects only once; later presses
	 * only resume them through setRunning.
	 */
	private boolean isExist = false;

	public SpringAlgorithmFrame(SpringAlgorithm sa, SchemaAnnealingProvider sp) {
		super(Language.getText("schema.automatic.auto.layout"));
		springAlgorithm = sa;
		this.sp = sp;
		// Only the finished state is acted on here; other change events leave the buttons and
		// label untouched.
		sa.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (springAlgorithm.isAlgorithmFinished()) {
					startButton.setEnabled(false);
					pauseButton.setEnabled(false);
					updateLabel();
				}
			}
		});
		// Each action refers to its public handler in this class by the method name string given
		// to MethodInvocation, so these strings must match the handler names.
		this.startButton = new JButton(new GenericAction(Language
				.getText("schema.autolayout.start"), new MethodInvocation(this,
				"onStart")));
		this.startButton.setToolTipText(Language
				.getText("schema.autolayout.start.description"));
		this.pauseButton = new JButton(new GenericAction(Language
				.getText("schema.autolayout.pause"), new MethodInvocation(this,
				"onPause")));
		this.pauseButton.setToolTipText(Language
				.getText("schema.autolayout.pause.description"));
		this.okButton = new JButton(new GenericAction(Language
				.getText("schema.autolayout.ok"),
				new MethodInvocation(this, "onOk")));
		this.okButton.setToolTipText(Language
				.getText("schema.autolayout.ok.description"));
		this.cancelButton = new JButton(new GenericAction(Language
				.getText("schema.autolayout.cancel"), new MethodInvocation(
				this, "onCancel")));
		this.cancelButton.setToolTipText(Language
				.getText("schema.autolayout.cancel.description"));
	}

	public Dialog.ModalityType getWindowModality() {
		return this.modalityType;
	}

	/**
	 * Shows the in-progress text with the animated loading icon until the algorithm reports it has
	 * finished, then shows the finished text with no icon.
	 */
	public void updateLabel() {

		if (!springAlgorithm.isAlgorithmFinished()) {
			this.progress.setText(Language.getText("schema.autolayout.inProgres"));
			this.progress.setIcon(ResourceManager.getIcon("cool/loading.gif"));
		} else {
			this.progress.setText(Language.getText("schema.autolayout.finished"));
			this.progress.setIcon(null);
		}
	}

	/**
	 * Notifies the provider of the cancel first, then stops the algorithm, then the provider.
	 */
	public void onCancel() {
		this.sp.onCancel();
		this.springAlgorithm.stop();
		sp.stop();
		disposeWindow();
	}

	/**
	 * Notifies the algorithm before the provider and stops the provider before the algorithm, the
	 * reverse of the stop order in onCancel.
	 */
	public void onOk() {
		this.springAlgorithm.onOk();
		this.sp.onOk();
		this.sp.stop();
		this.springAlgorithm.stop();
		disposeWindow();
	}

	public void onStart() {
		if (!isExist) {
			springAlgorithm.start();
			sp.start();
			isExist = true;
			updateLabel();
		}
		// Resuming runs on every press, including the first one right after the one-time start.
		this.sp.setRunning(true);
		this.springAlgorithm.setRunning(true);
		// Start and Pause are kept mutually exclusive; onPause swaps them back.
		this.startButton.setEnabled(false);
		this.pauseButton.setEnabled(true);
	}

	public void onPause() {
		this.springAlgorithm.onPause();
		this.sp.onPause();
		this.startButton.setEnabled(true);
		this.pauseButton.setEnabled(false);
	}

	@Override
	protected JComponent createButtonPane() {
		JPanel buttonPanel = new JPanel();
		// A two-by-two grid: Start and Pause on the first row, OK and Cancel on the second.
		buttonPanel.setLayout(new GridLayout(2, 2));
		buttonPanel.add(this.startButton);
		buttonPanel.add(this.pauseButton);
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);
		return Swing.borderHorizontal(0, null, buttonPanel, null);
	}

	@Override
	public DefaultFormBuilder defineLayout() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"left:p, 1dlu, 30dlu:grow, 1dlu, p", ""));
		// Only the progress label is placed in the form; the buttons come from createButtonPane.
		builder.append(this.progress);
		return builder;
	}
}
