/*
 * Checks how FirstRequestDataHolder applies a dynamic-update JSON response: packageAuditing sets
 * the review flag, and isNewDeviceVivo1105 is kept only while the sdk.bbk startup setting is true.
 * The test reaches StartupConfig's private static Properties by reflection to turn that setting
 * on, and turns it off again in finally.
 */
package com.misarel.poseidon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.config.StartupConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Properties;

public class FirstRequestDataHolderTest extends GameTestBase {

    @Test
    public void dynamicUpdateResponseSetsFlags() throws Exception {
        startGame();
        // config is private and static; holding the live Properties object lets setProperty change
        // the setting the holder sees without any reload.
        Field field = StartupConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        Properties config = (Properties) field.get(null);

        FirstRequestDataHolder.onGetDynamicUpdateResponse(new JSONObject("{packageAuditing:false,isNewDeviceVivo1105:true}"));
        assertFalse(FirstRequestDataHolder.isInReview());
        // The response says true, yet with sdk.bbk off the flag stays 0.
        assertEquals("BBK off: not stored", 0, FirstRequestDataHolder.getNewDeviceFlagVivo1105());

        config.setProperty("sdk.bbk", "true");
        try {
            FirstRequestDataHolder.onGetDynamicUpdateResponse(new JSONObject("{packageAuditing:true,isNewDeviceVivo1105:false}"));
        } finally {
            config.setProperty("sdk.bbk", "false");
        }
        assertTrue(FirstRequestDataHolder.isInReview());
        // false is kept as 2, not 0, so 0 stays the not-stored value; it is also saved to the SP
        // preferences under newDeviceFlagVivo1105.
        assertEquals(2, FirstRequestDataHolder.getNewDeviceFlagVivo1105());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).getInt("newDeviceFlagVivo1105", 0));
    }
}
