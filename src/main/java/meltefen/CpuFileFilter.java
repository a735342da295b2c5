/*
 * Accepts only files whose whole name is "cpu" followed by digits, so "cpu0" passes while
 * "cpufreq" and "cpu" do not.
 */
package meltefen;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * The per-core entries (cpu0, cpu1, ...) of /sys/devices/system/cpu.
 */
public class CpuFileFilter implements FileFilter {
    private static final Pattern CPU = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CPU.matcher(file.getName()).matches();
    }
}
