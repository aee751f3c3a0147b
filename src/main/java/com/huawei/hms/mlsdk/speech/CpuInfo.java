/*
 * Chooses a precision suffix, "f16" or "f32", by matching the CPU part value in /proc/cpuinfo
 * against a fixed set of part identifiers. The set is filled once in the static initializer and
 * stays public and mutable, so any entries added later change the results. A missing file, an
 * IOException or a file with no CPU part line yields "f32".
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class CpuInfo {
    /**
     * Entries are compared as exact strings with the trimmed text after the colon, so case and the
     * 0x prefix must match the file's text.
     */
    public static Set<String> supportedCpuParts;
    static {
        supportedCpuParts = new HashSet<>();
        supportedCpuParts.add("0x803");
        supportedCpuParts.add("0x805");
        supportedCpuParts.add("0xd05");
        supportedCpuParts.add("0x802");
        supportedCpuParts.add("0x804");
        supportedCpuParts.add("0xd01");
        supportedCpuParts.add("0xd40");
        supportedCpuParts.add("0xd41");
        supportedCpuParts.add("0xd44");
        supportedCpuParts.add("0xd0a");
        supportedCpuParts.add("0xd0b");
        supportedCpuParts.add("0xd0d");
    }

    /**
     * Returns "f16" when the first CPU part listed in /proc/cpuinfo is a supported one, otherwise "f32".
     */
    public static String getCpuType() {
        // Default result for every path that finds no listed part.
        final String suffix = "f32";
        File cpuInfo = new File("/proc/cpuinfo");
        if (!cpuInfo.exists()) {
            return suffix;
        }
        FileInputStream fis = null;
        BufferedReader bufferedReader = null;
        try {
            fis = new FileInputStream(cpuInfo);
            bufferedReader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Only the first line containing "CPU part" is examined, because both branches
                // return and later lines are never read.
                if (line.contains("CPU part")) {
                    String cpuPart = line.trim();
                    // Takes the text between the first colon and any second one. For "CPU part\t:
                    // 0xd05" this gives "0xd05". A line without a colon gives an empty string,
                    // which matches none of the preset entries.
                    String cpuMode = cpuPart.split(":").length >= 2 ? cpuPart.split(":")[1].trim() : "";
                    if (supportedCpuParts.contains(cpuMode)) {
                        return "f16";
                    }else {
                        return suffix;
                    }
                }
            }
        } catch (IOException e) {
            SmartLog.e("MLLocalModelManager", "getPhoneType get stream failed: " + e.getMessage());
            return suffix;
        } finally {
            // Each stream is closed in its own try, so a failed close is logged without skipping
            // the other close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    SmartLog.e("MLLocalModelManager", "getPhoneType close stream failed: " + e.getMessage(), true);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    SmartLog.e("MLLocalModelManager", "getPhoneType close stream failed: " + e.getMessage(), true);
                }
            }
        }
        return suffix;
    }
}
