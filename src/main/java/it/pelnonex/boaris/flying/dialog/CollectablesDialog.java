/*
 * Dialog with no controls of its own; both constructors only pass the optional listener upward.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;

public class CollectablesDialog extends Dialog {

	public CollectablesDialog(Globals globals) {
		this(globals, null);
	}
	
	public CollectablesDialog(Globals globals, ActionListener listener) {
		super(listener);
	}

}
