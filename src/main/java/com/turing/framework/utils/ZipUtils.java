package com.turing.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives.
 */
public class ZipUtils {

    /**
     * Writes the files, in the given order, into the zip archive target (replaced if it exists).
     * Each entry is named after its file; a name already used gets its index in front.
     */
    public static void zip(File[] files, File target) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try {
            Set<String> names = new HashSet<>();
            byte[] buffer = new byte[8192];
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (!names.add(name)) {
                    name = i + "_" + name;
                    names.add(name);
                }
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(files[i]);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
