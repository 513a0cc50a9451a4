/*
 * Exercises FileUtils under Robolectric with a started game activity, using real files in the
 * activity's files directory. Each test builds its inputs with two helpers, write (which goes
 * through atomicWriteFile) and zip, then asserts on the FileUtils results. The areas covered are
 * read/copy/move/delete, MD5 names, head/tail MD5, APK/OBB asset lookup, gallery saving, unzip and
 * XML checks. The OBB test flips static flags by reflection and restores them in finally so the
 * changed state does not reach later tests.
 */
package com.misarel.poseidon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.MediaStore;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.obbUpdate.ObbUpdateHelper;
import com.misarel.happyfish.utils.MD5Helper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtilsTest extends GameTestBase {
    /**
     * Set again by setUp before every test; the activity supplies the Context that the asset and
     * gallery tests need.
     */
    private MainActivity activity;
    /**
     * The activity's private files directory, under which every test file is made.
     */
    private File dir;

    @Before
    public void setUp() {
        activity = startGame();
        dir = activity.getFilesDir();
    }

    /**
     * Uses FileUtils.atomicWriteFile rather than plain streams, so every test also exercises it;
     * name may hold a subpath such as src/keep.txt, whose folder the tests create first.
     */
    private File write(String name, byte[] bytes) throws IOException {
        File f = new File(dir, name);
        FileUtils.atomicWriteFile(f.getPath(), bytes);
        return f;
    }

    /**
     * Each entry's content is its own name, so an unzipped file's text tells which entry it came
     * from, as the unzip test checks with res/a.txt.
     */
    private static void zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
    }

    @Test
    public void readWriteCopyMoveDelete() throws Exception {
        File a = write("a.txt", "hello".getBytes());
        assertEquals("hello", FileUtils.readFileToString(a.getPath()));
        // Overwrites hello with fish; reading the bytes back shows the old content was replaced,
        // not appended to.
        FileUtils.writeStringToFile(a, "fish");
        assertArrayEquals("fish".getBytes(), FileUtils.readFileToBytes(a.getPath()));
        // Creates both nested levels so copyFile has a parent folder to write into.
        FileUtils.ensureFolder(dir + "/x/y");
        FileUtils.copyFile(a.getPath(), dir + "/x/y/b.txt");
        assertEquals("fish", FileUtils.readFileToString(new File(dir, "x/y/b.txt")));
        assertEquals("b.txt", FileUtils.getFileName(dir + "/x/y/b.txt"));

        // The whole tree moves, including nested y, and no x is left behind.
        FileUtils.moveDir(dir + "/x", dir + "/moved");
        assertFalse(FileUtils.fileExists(dir + "/x"));
        assertTrue(FileUtils.fileExists(dir + "/moved/y/b.txt"));
        // moved still holds y/b.txt, so deleteFile is expected to remove a non-empty folder.
        FileUtils.deleteFile(new File(dir, "moved"));
        assertFalse(FileUtils.fileExists(dir + "/moved"));
        FileUtils.delete(a.getPath());
        assertFalse(a.exists());
    }

    @Test
    public void moveDirKeepsFilesAlreadyInTarget() throws Exception {
        FileUtils.ensureFolder(dir + "/src");
        FileUtils.ensureFolder(dir + "/dst");
        write("src/keep.txt", "new".getBytes());
        write("src/only.txt", "only".getBytes());
        write("dst/keep.txt", "old".getBytes());
        // Where a name exists in both trees the target's copy wins: dst/keep.txt stays old,
        // only.txt moves over, and src is gone afterwards although its keep.txt was not moved.
        FileUtils.moveDir(dir + "/src", dir + "/dst");
        assertEquals("old", FileUtils.readFileToString(dir + "/dst/keep.txt"));
        assertEquals("only", FileUtils.readFileToString(dir + "/dst/only.txt"));
        assertFalse(new File(dir, "src").exists());
        // removeDir reports true after deleting a folder that still holds files.
        assertTrue(FileUtils.removeDir(dir + "/dst"));
        assertFalse(new File(dir, "dst").exists());
    }

    @Test
    public void md5InFileNameIsChecked() throws Exception {
        byte[] data = "fish data".getBytes();
        String md5 = MD5Helper.getMD5OfBytes(data);
        // explode takes the separator first and splits on it as a literal dot, giving name, md5
        // and extension.
        assertEquals(Arrays.asList("img", md5, "png"), FileUtils.explode(".", "img." + md5 + ".png"));
        // The md5 in the name is uppercased here, so the comparison is expected to ignore case.
        assertTrue(FileUtils.checkFileMd5(write("img." + md5.toUpperCase() + ".png", data)));
        // checkTmpFileMd5 accepts the extra .tmp suffix after the extension.
        assertTrue(FileUtils.checkTmpFileMd5(write("img." + md5 + ".png.tmp", data)));
        assertFalse(FileUtils.checkFileMd5(write("img." + md5 + ".png", "other".getBytes())));
        // A name with no md5 part gives false rather than an exception.
        assertFalse(FileUtils.checkFileMd5(write("img", data)));

        // The result carries both sides, the md5 parsed from the name and the md5 of the content
        // (here of other), so a mismatch can be reported in full.
        FileUtils.Md5CheckResult result = FileUtils.checkFileMd5B(write("b." + md5 + ".png", "other".getBytes()));
        assertFalse(result.isEqual);
        assertEquals(md5, result.fileNameMd5);
        assertEquals(MD5Helper.MD5("other"), result.fileMd5);
        assertTrue(FileUtils.checkFileMd5B(write("c." + md5 + ".png", data)).isEqual);
        // A middle part that is not an md5, here v2, gives null instead of a result with isEqual
        // false.
        assertNull("not an md5", FileUtils.checkFileMd5B(write("c.v2.png", data)));
    }

    @Test
    public void headTailMd5ChecksSizeThenBothEnds() throws Exception {
        // 3 MiB with the first byte 1 and the last byte 2: the head is the first 1 MiB and the
        // tail the last 1 MiB, so their md5s differ and passing head as tail must fail.
        byte[] data = new byte[3 * 1024 * 1024];
        data[0] = 1;
        data[data.length - 1] = 2;
        File f = write("big.bin", data);
        String head = MD5Helper.getMD5OfBytes(Arrays.copyOfRange(data, 0, 1024 * 1024));
        String tail = MD5Helper.getMD5OfBytes(Arrays.copyOfRange(data, data.length - 1024 * 1024, data.length));
        // Returns normally on a match; each mismatch is reported as a RuntimeException.
        FileUtils.checkFileMd5HeadTail(f, data.length, head, tail);
        try {
            // One byte over the real length fails with the size message even though both md5s
            // match.
            FileUtils.checkFileMd5HeadTail(f, data.length + 1, head, tail);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("file size not match"));
        }
        try {
            // The tail block ends in 2, not 1, so it does not hash to the head md5.
            FileUtils.checkFileMd5HeadTail(f, data.length, head, head);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("md5 not match"));
        }
    }

    @Test
    public void assetsAreFoundInApkAndObb() throws Exception {
        // Lookups need the assets/ prefix; the bare name is not found.
        assertTrue(FileUtils.fileExistsInApkOrObb(activity, "assets/startup_config.properties"));
        assertFalse(FileUtils.fileExistsInApkOrObb(activity, "startup_config.properties"));
        // With OBB disabled in MetaInfo, no OBB file manager is made and null comes back.
        assertNull("OBB is off", FileUtils.ensureObbFileManager());

        // Writes a real zip at the path ObbUpdateHelper reports; mkdirs must return true, so that
        // folder must not exist yet.
        File obb = new File(ObbUpdateHelper.getInstance().getObbFilesPath());
        assertTrue(obb.getParentFile().mkdirs());
        zip(obb, "assets/fish.png");
        setStatic(MetaInfo.class, "obbEnable", true);
        // Reset to false so the APK/OBB setup runs again, now with OBB on, instead of keeping the
        // state from the lookups above.
        setStatic(FileUtils.class, "apkObbHandleInit", false);
        try {
            assertTrue(FileUtils.fileExistsInApkOrObb(activity, "assets/fish.png"));
            assertTrue(FileUtils.ensureObbFileManager().isFileExist("assets/fish.png"));
        } finally {
            // Restores both flags and clears Cocos2dxHelper.obbAssetManager so later tests do not
            // see the OBB opened here.
            setStatic(MetaInfo.class, "obbEnable", false);
            setStatic(FileUtils.class, "apkObbHandleInit", false);
            Cocos2dxHelper.obbAssetManager = null;
        }
    }

    /**
     * Writes a static field whether or not it is private; set with a null target works only
     * because the field is static.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stands for the system's media store, whose image decoding Robolectric lacks. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        /**
         * Written on the saving thread and read on the test thread, hence volatile; holds the
         * caller's thread name and the image name joined by a colon.
         */
        static volatile String inserted;

        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            // Recording the thread name lets the test show the insert ran off the test thread;
            // null is returned as no image URI.
            inserted = Thread.currentThread().getName() + ":" + name;
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowMedia.class)
    public void imageIsSavedToGalleryOffUiThread() throws Exception {
        ShadowMedia.inserted = null;
        FileUtils.saveImageToGallary(dir + "/shot.png");
        // The save is asynchronous, so the test polls up to 100 times at 50 ms, about 5 seconds,
        // until a broadcast appears.
        for (int i = 0; i < 100 && shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // insertImage receives the bare file name, without the directory.
        assertTrue(ShadowMedia.inserted.endsWith(":shot.png"));
        // A different thread name proves the insert did not run on the test thread.
        assertFalse(ShadowMedia.inserted.startsWith(Thread.currentThread().getName()));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        // The first broadcast sent after the insert is ACTION_MEDIA_MOUNTED.
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, scan.getAction());
    }

    @Test
    public void unzipExtractsAndRefusesEscapingEntries() throws Exception {
        File good = new File(dir, "good.zip");
        zip(good, "res/a.txt");
        // Entries keep their folder structure below the target, so out/res is created.
        FileUtils.unzipFileToDir(good, new File(dir, "out"));
        assertEquals("res/a.txt", FileUtils.readFileToString(dir + "/out/res/a.txt"));

        File evil = new File(dir, "evil.zip");
        zip(evil, "../escaped.txt");
        try {
            // An entry named ../escaped.txt would land beside out; unzipFileToDir must throw an
            // IOException whose message starts with Entry is outside, and the last check confirms
            // nothing was written there.
            FileUtils.unzipFileToDir(evil, new File(dir, "out"));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Entry is outside"));
        }
        assertFalse(new File(dir, "escaped.txt").exists());
    }

    @Test
    public void xmlIsChecked() {
        // Well-formed markup passes, while an unclosed b element gives false rather than an
        // exception.
        assertTrue(FileUtils.checkIsValidXml(new ByteArrayInputStream("<a><b/></a>".getBytes())));
        assertFalse(FileUtils.checkIsValidXml(new ByteArrayInputStream("<a><b></a>".getBytes())));
    }
}
