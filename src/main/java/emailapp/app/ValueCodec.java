package emailapp.app;

import emailapp.ui.FolderOptions;

public class ValueCodec implements FolderOptions {

	public static String encodeShort(short value) {
		return null;
	}

	public void fire(Object[] args) {
	}
}
