/*
 * Checks two helpers. WordUtil.getStringLetters builds initials from mixed Chinese and Latin text.
 * ZipFilesUtil.unzipToPath writes zip entries under a root folder and returns false for entries
 * that resolve outside it, or when the root is a file. The zips are built in memory by zip, with
 * each file holding its own name so its contents show where it was written.
 */
package com.zalmevex.mapview.util.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lettersAreInitialsOfChineseTextWithLettersAndDigitsKept() {
        // With true the result is upper case and with false lower case, including the Latin
        // letters. Spaces and punctuation are dropped, while digits are kept.
        assertEquals("DYJXL2F", WordUtil.getStringLetters("第一教学楼 2F", true));
        assertEquals("bjabc12", WordUtil.getStringLetters("北京Abc，12!", false));
        // a character outside the table gives no letter, not the bytes of its code
        assertEquals("K", WordUtil.getStringLetters("門口", true));
    }

    /** A zip of these entries; names ending in "/" are folders, the others hold their own name. */
    static ZipInputStream zip(String... names) throws Exception {
        // Folder entries get no data, and file entries hold their own name as UTF-8.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        for (String name : names) {
            zos.putNextEntry(new ZipEntry(name));
            if (!name.endsWith("/")) {
                zos.write(name.getBytes("UTF-8"));
            }
        }
        zos.close();
        return new ZipInputStream(new ByteArrayInputStream(bos.toByteArray()));
    }

    @Test
    public void unzipWritesUnderTheRootAndRefusesEntriesOutsideIt() throws Exception {
        File root = new File(tmp.getRoot(), "nav/1");
        // The root nav/1 does not exist yet, and more/b.txt has no folder entry of its own, so
        // both folders must be created.
        assertTrue(ZipFilesUtil.unzipToPath(zip("version.txt", "roads/", "roads/a.txt", "more/b.txt"), root.toString()));
        assertEquals("roads/a.txt", new String(Files.readAllBytes(new File(root, "roads/a.txt").toPath()), "UTF-8"));
        assertTrue(new File(root, "more/b.txt").isFile());
        assertTrue(new File(root, "version.txt").isFile());

        // Each of these three zips has one entry that resolves outside the root, so each call
        // returns false.
        assertFalse(ZipFilesUtil.unzipToPath(zip("../x.txt"), root.toString()));
        // a/../../1x resolves to nav/1x, a sibling whose path text still begins with the root's,
        // and it must still be refused.
        assertFalse(ZipFilesUtil.unzipToPath(zip("a/../../1x/y.txt"), root.toString()));
        assertFalse(ZipFilesUtil.unzipToPath(zip("../up/"), root.toString()));
        // Nothing from the refused zips may exist next to the root.
        assertFalse(new File(tmp.getRoot(), "nav/x.txt").exists());
        assertFalse(new File(tmp.getRoot(), "nav/1x").exists());
        assertFalse(new File(tmp.getRoot(), "nav/up").exists());
        // the root is a plain file
        assertFalse(ZipFilesUtil.unzipToPath(zip("v.txt"), new File(root, "version.txt").toString()));
    }
}
