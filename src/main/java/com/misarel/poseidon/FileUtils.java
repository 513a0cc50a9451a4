/*
 * Static file helpers for the game: reading, writing, copying, moving, deleting and unzipping
 * files, MD5 checks of whole files or of their first and last megabyte, XML well-formedness
 * checks, and saving a picture to the gallery. The APK/OBB lookup keeps shared static state.
 * initApkObbFileHandle runs once: it opens the OBB zip into Cocos2dxHelper.obbAssetManager when
 * OBB is enabled and gathers the APK's asset entry names into a set. fileExistsInApkOrObb and
 * ensureObbFileManager call it first, so callers need no setup order. The MD5 helpers read the
 * expected hash from the file name itself, at a dot-separated token counted from the end.
 */
package com.misarel.poseidon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.jira.BuglyManager;
import com.misarel.happyfish.obbUpdate.ObbUpdateHelper;
import com.misarel.happyfish.permission.HePermissionManager;
import com.misarel.happyfish.utils.MD5Helper;
import com.misarel.happyfish.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Outcome of checkFileMd5B: the hash taken from the file name, the hash computed from the
     * content (null when hashing failed), and whether the two match ignoring case.
     */
    public static class Md5CheckResult {
        boolean isEqual = false;
        String fileNameMd5;
        String fileMd5;
    }

    /**
     * Writes the whole array, replacing any existing content, then flushes and syncs the
     * descriptor so the bytes reach the storage device before close; an IOException from any step
     * propagates after the stream is closed.
     */
    public static void atomicWriteFile(final String path, byte[] bytes) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(path);
        try {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.getFD().sync();
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Returns the text after the last '/', so "a/b/c.png" gives "c.png"; a path with no slash
     * comes back whole, because lastIndexOf gives -1 and substring then starts at 0.
     */
    public static String getFileName(final String path) {
        int lastSlashIndex = path.lastIndexOf('/');
        return path.substring(lastSlashIndex + 1);
    }

    public static boolean fileExists(final String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Set at the start of initApkObbFileHandle, before any work, so the OBB open and the asset
     * scan are attempted only once even when they fail.
     */
    private static boolean apkObbHandleInit = false;

    /**
     * 初始化 apk obb 的文件处理 只需要初始化一次 会把apk中assets下的所有文件放在内存中
     */
    public static void initApkObbFileHandle() {
        if (apkObbHandleInit) {
            return;
        }

        apkObbHandleInit = true;

        Log.d(TAG, "initObbFileHandle start");
        initObbFileHandle();
        // Relies on MainActivityHolder.ACTIVITY already being set, since the asset scan reads the
        // APK path from it.
        initApkAssetFileNames(MainActivityHolder.ACTIVITY);
        Log.d(TAG, "initObbFileHandle end");
    }

    /**
     * Does not assign Cocos2dxHelper.obbAssetManager when OBB is disabled or the OBB file cannot
     * be opened; the failure is logged, not thrown, so readers of that field must handle null.
     */
    private static void initObbFileHandle() {
        if (!MetaInfo.isObbEnable()) {
            return;
        }

        ObbUpdateHelper obbUpdateHelper = ObbUpdateHelper.getInstance();
        String obbPath = obbUpdateHelper.getObbFilesPath();
        Log.d(TAG, "initObbFileHandle obbPath:" + obbPath);
        try {
            Cocos2dxHelper.obbAssetManager = new ZipResourceFile(obbPath);
        } catch (IOException e) {
            e.printStackTrace();
            BuglyManager.Logger.e(TAG, "can't open obb path " + obbPath, e);
        }
    }

    /**
     * Returns the shared OBB zip after triggering the one-time initialization; the result may be
     * null when OBB is disabled or failed to open.
     */
    public static ZipResourceFile ensureObbFileManager() {
        initApkObbFileHandle();
        return Cocos2dxHelper.obbAssetManager;
    }

    /**
     * Holds full zip entry names under the APK's assets folder, including the "assets/" prefix,
     * e.g. "assets/img/a.png"; filled once by initApkAssetFileNames.
     */
    private static Set<String> apkAssetFileNames = null;

    private static void initApkAssetFileNames(Context context) {
        // The set is created before the try, so a failed read of the APK leaves it empty rather
        // than null, and fileExistsInApkOrObb can still query it.
        apkAssetFileNames = new HashSet<>(100);
        ZipFile f = null;
        try {
            String apkFilePath = context.getApplicationInfo().sourceDir;
            f = new ZipFile(apkFilePath);
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>)f.entries();

            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                // Directory entries are skipped, so only real files count as present.
                if (zipEntry.isDirectory()) {
                    continue;
                }

                String zipEntryName = zipEntry.getName();
                if (zipEntryName.startsWith("assets/")) {
                    apkAssetFileNames.add(zipEntryName);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the cached asset name set first, then the OBB zip if it opened. fileName must be the
     * full entry name, so an APK asset needs its "assets/" prefix.
     */
    public static boolean fileExistsInApkOrObb(Context context, String fileName) {
        initApkObbFileHandle();

        if (apkAssetFileNames.contains(fileName))
            return true;
        return Cocos2dxHelper.obbAssetManager != null && Cocos2dxHelper.obbAssetManager.isFileExist(fileName);
    }

    /**
     * Creates the folder and any missing parents. An existing path passes without error, even if
     * it is a plain file; only a failed mkdirs throws.
     */
    public static void ensureFolder(File destFolder) throws IOException {
        if (!destFolder.exists()) {
            if (!destFolder.mkdirs()) {
                throw new IOException("Unable to mkdirs for " + destFolder.getAbsolutePath());
            }
        }
    }
    
    public static void ensureFolder(String path) throws IOException {
        ensureFolder(new File(path));
    }

    public static String readFileToString(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file);
    }

    public static String readFileToString(String path) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(new File(path));

    }

    public static byte[] readFileToBytes(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        try {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return buffer;
        } finally {
            fis.close();
        }
    }

    public static void writeStringToFile(File file, String content)
            throws IOException {
        org.apache.commons.io.FileUtils.writeStringToFile(file, content);
    }

    /**
     * Removes a single file or empty directory if present; the result of delete is ignored.
     */
    public static void delete(String path) {
        File f = new File(path);
        if (f.exists())
            f.delete();
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. A path that is neither a file nor a directory, such as a missing one,
     * is left alone, and delete failures are ignored.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        // Copies in 1 KiB chunks. Errors are only printed, so a missing source leaves no copy and
        // the caller gets no signal. The finally block closes both streams again quietly, covering
        // paths where an exception skipped the explicit closes.
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(oldPath);
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            inStream.close();
            fs.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(fs);
        }
    }

    /**
     * Streams the file through MD5 in 4 KiB chunks and returns the digest as hex via
     * StringUtils.toHexString; callers in this class compare it ignoring case.
     */
    public static String getFileMd5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        byte[] buf = new byte[4 * 1024];
        int a;
        try {
            while ((a = in.read(buf)) > 0) {
                digest.update(buf, 0, a);
            }
        } finally {
            in.close();
        }

        final byte[] digestBytes = digest.digest();
        return StringUtils.toHexString(digestBytes);
    }

    /**
     * Splits str at each occurrence of delimiter and keeps empty tokens: with ".", "a..b" gives
     * ["a", "", "b"], and a string without the delimiter gives a single token.
     */
    public static List<String> explode(String delimiter, String str) {
        List<String> tokens = new ArrayList<>();
        int lastIdx = 0;
        int idx = -1;
        while ((idx = str.indexOf(delimiter, lastIdx)) >= 0) {
            tokens.add(str.substring(lastIdx, idx));
            lastIdx = idx + 1;
        }

        tokens.add(str.substring(lastIdx));

        return tokens;
    }

    /**
     * partCount picks which token, counted from the end of the name, holds the expected hash. With
     * 2, "level.<md5>.zip" splits into three tokens and index 1 is compared with the content hash.
     * Names with fewer tokens fail without hashing.
     */
    static boolean checkFileMd5(File file, int partCount) throws NoSuchAlgorithmException, IOException {
        List<String> tokens= explode(".", file.getName());

        if (tokens.size() < partCount) {
            return false;
        }

        String fileNameMd5 = tokens.get(tokens.size() - partCount);

        return fileNameMd5.equalsIgnoreCase(getFileMd5(file));
    }

    /**
     * Works like checkFileMd5 but reports details and never throws. It returns null when the name
     * has too few parts or the chosen token is not 32 characters, the length of a hex MD5. If
     * hashing fails, md5 stays null and equalsIgnoreCase(null) makes isEqual false.
     */
    private static Md5CheckResult checkFileMd5B(File file, int partCount) {
        List<String> tokens= explode(".", file.getName());

        if (tokens.size() < partCount) {
            return null;
        }

        String fileNameMd5 = tokens.get(tokens.size() - partCount);

        // not a md5
        if (fileNameMd5.length() != 32) {
            return null;
        }

        Md5CheckResult checkResult = new Md5CheckResult();
        String md5 = null;
        try {
            md5 = getFileMd5(file);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        checkResult.isEqual = fileNameMd5.equalsIgnoreCase(md5);
        checkResult.fileNameMd5 = fileNameMd5;
        checkResult.fileMd5 = md5;
        return checkResult;
    }

    public static Md5CheckResult checkFileMd5B(File file) {
        return checkFileMd5B(file, 2);
    }

    public static boolean checkFileMd5(File file) throws NoSuchAlgorithmException, IOException {
        return checkFileMd5(file, 2);
    }


    /**
     * With 3, a name such as "level.<md5>.zip.tmp" is read, so the hash sits third from the end.
     */
    public static boolean checkTmpFileMd5(File file) throws NoSuchAlgorithmException, IOException {
        return checkFileMd5(file, 3);
    }

    /**
     * 首尾各1M文件来校验(完整性,加载适配),来提升校验速度
     * @param file
     * @param fileSize
     * @param headMD5
     * @param tailMD5
     * @throws IOException
     */
    public static void checkFileMd5HeadTail(File file, long fileSize, String headMD5, String tailMD5) throws IOException, NoSuchAlgorithmException {
        long curFileSize = file.length();

        // A size mismatch fails fast with a RuntimeException, so the reads below can take the file
        // to hold exactly fileSize bytes.
        if (curFileSize != fileSize) {
            throw new RuntimeException("file size not match, needSize:" + fileSize + ",get:" + curFileSize);
        }

        // 1M
        final int testSize = (int)Math.min((1*1024*1024), fileSize);

        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] testData = new byte[testSize];
        String curHeadMd5;
        try {
            raf.read(testData, 0, testSize);

            // The head hash is taken here because the tail read below reuses testData and
            // overwrites it.
            curHeadMd5 = MD5Helper.getMD5OfBytes(testData);

            raf.seek(file.length() - testSize);
            raf.read(testData, 0, testSize);
        } finally {
            raf.close();
        }

        String curTailMd5 = MD5Helper.getMD5OfBytes(testData);

        String dumpMsg = String.format("dump head tail md5 ,needHeadMd5:%s,get:%s ,needTailMd5:%s,get:%s", headMD5, curHeadMd5, tailMD5, curTailMd5);
        Log.i(TAG, dumpMsg);

        // Both hashes must match ignoring case; otherwise the method throws instead of returning a
        // result.
        if ( !(curHeadMd5.equalsIgnoreCase(headMD5) && curTailMd5.equalsIgnoreCase(tailMD5)) ) {
            throw new RuntimeException("md5 not match " + dumpMsg);
        }
    }

    /**
     * 保存告诉相册
     * @param picPath
     */
    public static void saveImageToGallary(String picPath){
        if (picPath == null || picPath.length() <= 0) {
            return;
        }
        final Activity activity = ApplicationActivity.mActivity;
        if (activity == null) return;

        // Below Android Q, the write needs WRITE_EXTERNAL_STORAGE. Without it, nothing is saved
        // and a toast is shown, posted to the UI thread so it works whichever thread calls this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !HePermissionManager.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(activity, R.string.needGamePermission, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        // The MediaStore insert runs on a new thread, off the caller's thread. The title is the
        // file name after the last '/', and failures are only printed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                            picPath,
                            picPath.substring(picPath.lastIndexOf('/') + 1),
                            "");

                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * 移动目录(删除原目录,遇到原目录中的同名文件则全部保留新目录)
     * @param srcDirPath
     * @param destDirPath
     * @throws IOException
     */
    public static void moveDir(String srcDirPath, String destDirPath) throws IOException {
        File srcDir = new File(srcDirPath);

        if (!srcDir.exists()) {
            return;
        }

        File destDir = new File(destDirPath);
        destDir.mkdirs();

        File[] childFiles = srcDir.listFiles();
        if (childFiles != null && childFiles.length > 0) {
            for (File childFile : childFiles) {
                String childSrcPath = srcDirPath + "/" + childFile.getName();
                String childDestPath = destDirPath + "/" + childFile.getName();
                if (childFile.isDirectory()) {
                    moveDir(childSrcPath, childDestPath);
                } else {
                    File destFile = new File(childDestPath);
                    // When the destination already has a file of this name, the destination copy
                    // wins and the source file is dropped. Otherwise the file is moved, without
                    // creating destDir because mkdirs above already did.
                    if (destFile.exists()) {
                        childFile.delete();
                    } else {
                        org.apache.commons.io.FileUtils.moveFileToDirectory(childFile, destDir, false);
                    }
                }
            }
        }

        // Removes the source directory only once it is empty, since File.delete does not remove a
        // directory with contents.
        srcDir.delete();
    }


    /**
     *  删除给定的文件或者目录
     *
     * @param path
     * @return
     */
    public static boolean removeDir(String path)
    {
        // A directory goes with everything in it; done tells whether the path is gone.
        boolean done = true;
        try
        {
            File dirObj = new File(path);
            if (dirObj.exists())
            {
                deleteFile(dirObj);
                // deleteFile ignores individual failures, so success is judged by whether the path
                // still exists afterwards; a path that never existed counts as done.
                done = !dirObj.exists();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            done = false;
        }
        return done;
    }

    public static void unzipFileToDir(File archive, File destDirectory) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
        byte buffer[] = new byte[8192];
        try {
            for (ZipEntry ze = null; (ze = zin.getNextEntry()) != null; ) {
                // Each entry is resolved under destDirectory and compared by canonical path. An
                // entry named "../x" resolves outside and aborts the whole extraction with an
                // IOException, leaving entries already written in place.
                File f = new File(destDirectory, ze.getName());
                // 防止条目路径跳出目标目录
                String destPath = destDirectory.getCanonicalPath();
                String entryPath = f.getCanonicalPath();
                if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator))
                    throw new IOException("Entry is outside of the target dir: " + ze.getName());
                // Parent folders are created per entry, so archives that list files without their
                // directory entries still extract.
                File dir = ze.isDirectory() ? f : f.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(f);
                try {
                    // zin.read returns -1 at the end of the current entry, not the archive, so
                    // each loop copies exactly one entry.
                    for (int len; (len = zin.read(buffer)) != -1; ) {
                        fout.write(buffer, 0, len);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     *  判断文件是否符合标准xml
     *
     * @param confFileStream
     * @return
     */
    public static boolean checkIsValidXml(InputStream confFileStream)
    {
        try
        {
            InputSource stream = new InputSource(confFileStream);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 不解析外部实体
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A null handler discards parse events, so the call only tests well-formedness; any
            // parse, configuration or I/O error returns false.
            factory.newSAXParser().parse(stream, (DefaultHandler) null);
            return true;
        } catch (SAXException e)
        {
            e.printStackTrace();
            return false;
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            return false;
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
