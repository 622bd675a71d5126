package emailapp.settings;

/**
 * One item of a SettingsStore: its index, text and type.
 */
public final class SettingItem {

	public SettingItem(SettingsStore owner, short index, String text, short type) {
	}
}
