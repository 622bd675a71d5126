package emailapp.app;

import emailapp.ui.FolderOptions;

/**
 * Short values as protocol text, and the options the folder worker tells of finished commands.
 */
public class ValueCodec implements FolderOptions {

	public static String encodeShort(short value) {
		// Decimal text with a minus for negatives: (short) -5 gives "-5".
		return String.valueOf(value);
	}

	/** A folder command finished ({worker, Integer command}): the screen shows the new state. */
	public void fire(Object[] args) {
		// fire can come before the navigator exists, and then nothing is refreshed.
		if (AppNavigator.instance != null)
			AppNavigator.instance.refresh();
	}
}
