package emailapp.settings;

/**
 * One item of a SettingsStore: its index, text and type.
 */
public final class SettingItem {

	/**
	 * All fields are final, so an item never changes after it is made.
	 */
	private final SettingsStore owner;
	private final short index;
	private final String text;
	private final short type;

	public SettingItem(SettingsStore owner, short index, String text, short type) {
		this.owner = owner;
		this.index = index;
		this.text = text;
		this.type = type;
	}
}
