/*
 * Callback the help screen's done button uses to ask its owner to close it.
 */
package com.zalvevex.carrommania;

public interface HelpViewListener {
	public void shouldDismissHelpView();
}
