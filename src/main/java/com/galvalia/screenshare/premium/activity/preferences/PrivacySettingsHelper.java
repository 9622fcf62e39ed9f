package com.galvalia.screenshare.premium.activity.preferences;

/**
 * Helper of the privacy settings. Its preferences are plain checkboxes with no summaries to keep
 * current. Throws if no host is given.
 */
public class PrivacySettingsHelper
{
    IPreferenceHelper mInterface;

    public PrivacySettingsHelper(IPreferenceHelper interfaceImpl) throws Exception
    {
        if (interfaceImpl == null)
        {
            throw new Exception("mInterface == null");
        }
        mInterface = interfaceImpl;
    }
}
