/*
 * Scans the app's main source folder for R.type.name references. For each distinct reference it
 * compares R.java's constant with the id that the packaged resources give for the same name and
 * type.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Every R field the code names is packaged, under that name and type, with R.java's value. */
    @Test
    public void everyResourceTheCodeUsesKeepsItsId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The lookbehind skips android.R.string.x and names ending in R. Group 1 is the type and
        // group 2 the name: R.string.app_name gives string and app_name.
        Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        Set<String> checked = new HashSet<String>();
        // The path is relative to the working directory and the scan is not recursive. If the
        // folder is missing, listFiles gives null and the loop throws.
        File[] sources = new File("src/main/java/com/samsung/android/app/colorblind").listFiles();
        for (File source : sources) {
            if (source.isDirectory() || source.getName().equals("R.java")) {
                continue;
            }
            Matcher m = use.matcher(new String(Files.readAllBytes(source.toPath()), "UTF-8"));
            while (m.find()) {
                if (checked.add(m.group())) {
                    Class<?> type = Class.forName(R.class.getName() + "$" + m.group(1));
                    int expected = type.getField(m.group(2)).getInt(null);
                    // getIdentifier gives 0 for an unknown resource, so a missing one fails with
                    // the reference text as the message.
                    assertEquals(m.group(), expected,
                            resources.getIdentifier(m.group(2), m.group(1), BuildConfig.APPLICATION_ID));
                }
            }
        }
        // Stops the test from passing with nothing checked, as it would if the scan found no
        // sources.
        assertTrue(checked.size() > 100);
    }
}
