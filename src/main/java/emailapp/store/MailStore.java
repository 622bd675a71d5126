package emailapp.store;

import emailapp.app.ItemCommandListener;

import java.util.Vector;

public final class MailStore {

	public static int iconBase;
	public static String[] primaryNames;
	public static String[] secondaryNames;
	public static String[] statusNames;

	// accounts
	public static int accountCount() { return 0; }
	public static String[] getAccount(int i) { return null; }
	public static String readValue(int i, int field) { return null; }
	public static void store(int i, int field, String value, boolean persist) { }
	public static void setFlag(int i, int flag, boolean on) { }
	public static boolean hasFlag(int i, int flag) { return false; }
	public static boolean isEnabled(int i) { return false; }
	public static void deleteAccount(int i) { }
	public static String getAccountInfo(int i) { return null; }
	public static void beginEdit() { }
	public static int getCurrentAccount() { return -1; }
	public static void setCurrentAccount(int i) { }
	public static int findAccountIndex(String address) { return -1; }
	public static void persistAccount(int i) { }
	public static void persistGlobal() { }

	// providers
	public static int providerCount() { return 0; }
	public static String[][] getProviders() { return null; }
	public static String[][] getMoreProviders() { return null; }
	public static String getProviderName(String key) { return null; }
	public static boolean hasTemplate(int provider) { return false; }
	public static int templateFor(int provider) { return -1; }
	public static boolean needsSetup(int provider, boolean b) { return false; }
	public static boolean isExternal(int type) { return false; }
	public static boolean keepsDomain(int type, boolean dismissed) { return false; }
	public static void prepare(int type) { }
	public static String[] getRecord(int type) { return null; }
	public static String getField(int type, short field) { return null; }
	public static int badgeIcon(int type) { return 0; }
	public static int currentType() { return -1; }
	public static void setSelection(int selection, boolean reset) { }
	public static boolean needsConfirm(String text, int type, int index) { return false; }
	public static String buildSummary(String[] record) { return null; }

	// settings
	public static short readSetting(short key) { return 0; }
	public static void writeSetting(short key, short value) { }
	public static void save() { }

	// cookies
	public static int cookieCount() { return 0; }
	public static String[][] loadCookieRows() { return null; }

	// listeners
	public static void setListener(ItemCommandListener listener) { }
	public static void addListener(ItemCommandListener listener) { }
	public static boolean hasListener(ItemCommandListener listener) { return false; }
	public static void removeListener(ItemCommandListener listener) { }

	// helpers
	public static int parseFlags(String s, int dflt) { return dflt; }
	public static int parseInt(String s, int dflt) { return dflt; }
	public static Vector toVector(String[] values) { return null; }
	public static String[] toStringArray(Vector v) { return null; }
}
