/*
 * Subclass of AttributeDialog that passes 0, the globals and an optional action listener to its
 * constructor.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;

public class FartDialog extends AttributeDialog {
	public FartDialog(Globals globals) {
		this(globals, null);
	}

	public FartDialog(Globals globals, ActionListener actionListener) {
		super(0, globals, actionListener);
	}
}
