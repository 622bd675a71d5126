/*
 * Holds settings as small arrays of flags, numbers and strings, plus fixed word tables and two
 * fourteen-entry tables of HTTP status codes and error text references. Callers write a setting
 * through setValue, which maps one numeric type code onto one array slot, and look words up with
 * indexOf. newItem builds a SettingItem that holds a reference to this store.
 */
package emailapp.settings;

import emailapp.util.Resources;
import emailapp.resources.Palette;

public final class SettingsStore
{
	/**
	 * Has fourteen entries, as does errorTexts, so any index valid here is also valid there.
	 */
	public static final short[] httpErrorCodes = {400, 401, 403, 405, 406, 407, 500, 501, 502, 503, 504, 505, 205, 974};	
		
	/**
	 * Entries are Objects, a mix of boxed Short values and Palette.textIds390 references.
	 */
	public static final Object[] errorTexts = 
	{
		new Short((short)384), Palette.textIds390, new Short((short)394), new Short((short)541), new Short((short)386), Palette.textIds390, 
		new Short((short)392), new Short((short)388), new Short((short)399), new Short((short)399), new Short((short)399), new Short((short)382),
		new Short((short)541), new Short((short)398)
	};

	/**
	 * Written by setValue types 0 to 2.
	 */
	private boolean[] coreFlags = {true, false, false};
	/**
	 * Nine slots, written by types 3 to 11.
	 */
	private boolean[] headerFlags = {true, false, false, false, false, false, false, false, false};
    private static String[] filterNames = {"all", "type", "function", "read", "write", "delete", "rename", "unread", "total"};
    /**
     * Nine slots, written by types 100 to 108.
     */
    private boolean[] bodyFlags = {true, false, false, false, false, false, false, false, false};
    /**
     * Types 109 and 110 store intValue here.
     */
    public int[] intValues = {-1, -1};

    private static String[] rangeModes = {"absolute", "relative"};
    private static String[] directions = {"next", "previous"};
    /**
     * Slot 0 takes a rangeModes word (type 200) and slot 1 a directions word (type 201), each
     * picked by intValue as an index.
     */
    public String[] rangeChoice = {rangeModes[0], directions[0]};
    
    /**
     * stringValues, offsets and maxSizes are set by types 202, 203 and 204 respectively.
     */
    private String[] stringValues = {""};
    private int[] offsets = {-1};
    private int[] maxSizes = {-1};
    /**
     * Nine slots, written by types 205 to 213.
     */
    private boolean[] extraFlags = {true, false, false, false, false, false, false, false, false};
    
    public static final String[] accountTypes = {"system", "user"};
    public static final String[] folderNames = {"inbox", "outbox", "spam", "sent", "draft", "trash", "saved", "other"};
    /**
     * Resolves to read, write, delete and rename, entries 3 to 6 of filterNames; enabledFlags has
     * the same four-entry length.
     */
    public static final String[] actionNames = {filterNames[3], filterNames[4], filterNames[5], filterNames[6]};
    public static final boolean[] enabledFlags = {false, true, false, false};

    public static final String[] settingKeys = {"term", "notification", "devid", "user", "bodypreloadmax", "bodypreloadtype", "caching"};
    /**
     * Type 300 stores a settingKeys word here, chosen by intValue.
     */
    public String[] settingKeySelection = {settingKeys[0]};
    public static final String[] cachingModes = {"all", "off", "custom"};
    public String[] cachingMode = {cachingModes[0]};
    
    public static final String[] statusKeys = {"status"};
    public static final String[] acceptedKeys = {"accepted"};
    public String[] acceptedValues = {acceptedKeys[0]};
    public static final String[] answerKeys = {"answer"};
    private static final String[] answerFlags = {"answered", "flagged", "deleted", "seen"};

    private static final String[] securityModes = {"none", "ssl", "tls"};
    private static final String[] authModes = {"none", "plain", "login"};
    private static final String[] protocols = {"pop3", "imap"};
	
    /**
     * Returns the first position where s equals an entry, or -1 when nothing matches or
     * Resources.isEmpty reports s empty; the cast to short assumes arrays shorter than 32768
     * entries.
     */
    public static short indexOf(String[] strArr, String s)
    {
    	if (Resources.isEmpty(s))
    		return -1;
    	for (int i = 0; i < strArr.length; ++i)
    	{
    		if (strArr[i].equals(s))
    			return (short)i;
    	}
    	return -1;
    }
    
    // The type range selects the target array: <100 core/header flags, <200 body flags/ints,
    // <300 range, string, offset, size and extra flags, <302 setting key selection.
    public final void setValue(short type, boolean selected, int intValue, String strValue)
    {
        // Negative codes are ignored before any array is touched.
        if (type < 0)
            return;
        // Any index outside its array, for example type 111 (intValues[2]) or intValue 2 for type
        // 200, throws, and the empty catch discards it, leaving every setting unchanged.
        try
        {
            if (type < 100)
            {
                if (type < 3)
                {
                	coreFlags[type] = selected;
                    return ;
                }
                // Codes 12 to 99 match no branch and change nothing.
                if (type < 12)
                {
                    headerFlags[type - 3] = selected;
                    return ;
                }
            }
            else if (type < 200)
            {
                if (type < 109)
                {
                	bodyFlags[type - 100] = selected;
                    return ;
                }
                if (type < 200)
                {
                	// Example: type 110 writes intValue into intValues[1].
                	intValues[type - 109] = intValue;
                    return ;
                }
            }
            else if (type < 300)
            {
            	if (type < 202)
            	{
            		if (type == 200)
            		{
            			// Example: intValue 1 stores "relative" into rangeChoice[0].
            			rangeChoice[type - 200] = rangeModes[intValue];
            			return;
            		}
            		if (type == 201)
            		{
                		rangeChoice[type - 200] = directions[intValue];
            			return;
            		}
            	}
            	else
            	{
            		if (type < 203)
            		{
            			stringValues[type - 202] = strValue;
            			return;
            		}
            		if (type < 205)
            		{
            			if (type < 204)
            			{
        					offsets[type - 203] = intValue;
        					return;
            			}
        				maxSizes[type - 204] = intValue;
        				return;
            		}
            		if (type < 214)
            		{
            			// Example: type 206 sets extraFlags[1].
            			extraFlags[type - 205] = selected;
            			return;
            		}
            	}
            }
            else if (type < 302)
        	{
        		// intValue indexes settingKeys, so 6 selects "caching".
        		settingKeySelection[type - 300] = settingKeys[intValue];
        	}
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * The new item receives this store as its first constructor argument.
     */
    public final SettingItem newItem(short itemIndex, String itemText, short itemType)
    {
    	return new SettingItem(this, itemIndex, itemText, itemType);
    }
}
