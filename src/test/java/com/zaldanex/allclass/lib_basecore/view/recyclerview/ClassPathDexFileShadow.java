package com.zaldanex.allclass.lib_basecore.view.recyclerview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dalvik.system.DexFile;

/**
 * The host's part of RvViewManager's row scan: the JVM has no APK dex, so a DexFile lists the
 * classes of the class path's directories (the app's compiled classes) instead of a dex file's.
 * Registered for every test in robolectric.properties.
 */
@Implements(DexFile.class)
public class ClassPathDexFileShadow extends ShadowDexFile {

    private final List<String> classNames = new ArrayList<>();

    @Implementation
    protected void __constructor__(String fileName) {
        for (File root : classDirectories()) {
            collect(root, root.getPath().length() + 1);
        }
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNames);
    }

    /** The class path's directories; its jars hold libraries, not the app. */
    private static Set<File> classDirectories() {
        Set<File> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (!entry.isEmpty() && file.isDirectory()) {
                roots.add(file.getAbsoluteFile());
            }
        }
        return roots;
    }

    private void collect(File file, int rootLength) {
        File[] children = file.listFiles();
        if (children == null) {
            String path = file.getPath();
            if (path.endsWith(".class")) {
                classNames.add(path.substring(rootLength, path.length() - ".class".length())
                        .replace(File.separatorChar, '.'));
            }
            return;
        }
        for (File child : children) {
            collect(child, rootLength);
        }
    }
}
