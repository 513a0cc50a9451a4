/*
 * Checks that the OAID controller delivers identifiers to StartupConfig at game start and handles
 * its certificate PEM. setUp drops the controller singleton and blanks StartupConfig's oaid before
 * each start, so every test watches a fresh fetch. oaid() then polls the private field, because
 * the id arrives asynchronously. The PEM test follows a certificate from bundled asset, to saved
 * file, to reload by a new controller instance.
 */
package com.misarel.happyfish.OAID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.utils.MD5Helper;
import com.misarel.poseidon.FileUtils;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class OAIDControllerTest extends GameTestBase {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        resetSingleton(OAIDController.class, "mInstance");
        StartupConfig.setOAID("");
        activity = startGame();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, while the field still holds the empty
     * string set before start. Whatever is there afterwards is returned, so a timeout shows up as
     * a failed length check in the caller.
     */
    private static String oaid() throws Exception {
        Field field = StartupConfig.class.getDeclaredField("oaid");
        field.setAccessible(true);
        for (int i = 0; i < 100 && "".equals(field.get(null)); i++) {
            Thread.sleep(50);
        }
        return (String) field.get(null);
    }

    @Test
    public void idsReachStartupConfigAtStart() throws Exception {
        String oaid = oaid();
        // A length of 36 shows a real id was written, not the blank left by setUp.
        assertEquals(36, oaid.length());
        Field vaid = StartupConfig.class.getDeclaredField("vaid");
        vaid.setAccessible(true);
        // vaid is read the same way and must be a different value from oaid.
        assertNotEquals(oaid, vaid.get(null));
    }

    @Test
    public void pemIsCheckedSavedAndReadOnNextStart() throws Exception {
        String bundled = OAIDController.loadPemFromAssetFile(activity, "data/oaid.cert.pem");
        assertTrue(bundled.startsWith("-----BEGIN CERTIFICATE-----"));
        assertEquals(MD5Helper.MD5(bundled), OAIDController.getInstance().getCurrentPemMd5());
        // Lets the fetch begun at launch finish before the PEM is replaced.
        oaid();

        String issued = "reissued\n" + bundled;
        String pemFile = activity.getFilesDir() + "/oaid.cert.pem";
        // The MD5 given does not match issued, so the controller keeps the bundled PEM and writes
        // no file, as the next two asserts check.
        OAIDController.getInstance().setPemData(issued, "0123456789abcdef0123456789abcdef");
        assertEquals(MD5Helper.MD5(bundled), OAIDController.getInstance().getCurrentPemMd5());
        assertFalse(FileUtils.fileExists(pemFile));

        // A fresh controller with a blank oaid. This time the MD5 matches, so the PEM is saved to
        // the files dir, becomes current, and a new 36-character id is fetched.
        resetSingleton(OAIDController.class, "mInstance");
        StartupConfig.setOAID("");
        OAIDController.getInstance().setPemData(issued, MD5Helper.MD5(issued));
        assertEquals(issued, FileUtils.readFileToString(pemFile));
        assertEquals(MD5Helper.MD5(issued), OAIDController.getInstance().getCurrentPemMd5());
        assertEquals(36, oaid().length());

        // A new instance must pick up the saved file rather than the asset, shown by the current
        // MD5 staying that of issued.
        resetSingleton(OAIDController.class, "mInstance");
        assertEquals(MD5Helper.MD5(issued), OAIDController.getInstance().getCurrentPemMd5());
    }
}
