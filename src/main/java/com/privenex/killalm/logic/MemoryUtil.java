/*
 * Reads device memory figures through ActivityManager, falls back to the MemTotal line of
 * /proc/meminfo when the reported total is unusable, and formats byte counts for display.
 * getMemoryInfo refills and returns one shared static MemoryInfo on every call, so a returned
 * object changes on the next call and is not a snapshot. The static fields are created when the
 * class loads, using App.getContext(), and the no-argument Handler binds to the loading thread's
 * Looper, so that thread must have one.
 */
package com.privenex.killalm.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;

import com.privenex.killalm.App;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;

public class MemoryUtil {
    public static	String TAG ="MemoryUtil";

    static Handler handler = new Handler();
    public static class MemoryInfo {
        public long totalMem  = 0;
        public long availableMem = 0;
        public long usedMem = 0;

        /**
         * Truncates toward zero: used 3 GiB of 4 GiB gives 0.75 * 100 = 75, and a zero total
         * returns 0 instead of dividing by zero.
         */
        public int getUsedMemoryPercent() {
            if(totalMem == 0) {
                return 0;
            }
            return (int)((((float)usedMem)/totalMem)*100f);
        }

    }
    static MemoryInfo info = new MemoryInfo();
    static ActivityManager actManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    static ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo ();
    static Runtime runtime = Runtime.getRuntime();

    static long procTotalMemory = -1;

    /**
     * When availMem is not below totalMem the reported total cannot be right, so the /proc total
     * is used. usedMem is always total minus available.
     */
    public static MemoryInfo getMemoryInfo() {

        actManager.getMemoryInfo(memInfo);

        // fall back to /proc/meminfo when availMem is not below totalMem
        if(memInfo.availMem >= memInfo.totalMem) {
            info.totalMem = getProcTotalMemory();
        }else {
            info.totalMem = memInfo.totalMem;
        }

        info.availableMem = memInfo.availMem;

        info.usedMem = info.totalMem - memInfo.availMem;

        return info;
    }

    /**
     * The first /proc/meminfo line has the form "MemTotal: N kB". The second whitespace-separated
     * field times 1024 gives bytes, so "MemTotal: 3867648 kB" yields 3960471552. The result is
     * cached after the first call, and a failed read caches 0.
     */
    public static long getProcTotalMemory() {
        if(procTotalMemory != -1) {
            return procTotalMemory;
        }

        long mem = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufReader = new BufferedReader(fileReader);
            String row = bufReader.readLine();
            String lineSplit[] = row.split("\\s+");
            mem = Long.valueOf(lineSplit[1]) * 1024l;

            bufReader.close();
            fileReader.close();
        }catch(Exception e) {
        }

        procTotalMemory = mem;
        return mem;
    }

    public static void showInfo() {
        showInfoTask();
    }
    /**
     * Each run reposts itself on the static handler after 2000 ms, so one call keeps it repeating
     * on that handler's looper.
     */
    public static void showInfoTask() {
        ActivityManager actManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo ();
        actManager.getMemoryInfo(memInfo);
        Runtime runtime = Runtime.getRuntime();

        Context context = App.getContext();
        String total = Formatter.formatFileSize(context, runtime.totalMemory());
        String alloc = Formatter.formatFileSize(context, runtime.freeMemory());

        // FREE:
        String devFree = Formatter.formatFileSize(context, memInfo.availMem);
        String devFreeProc = Formatter.formatFileSize(context, memInfo.availMem+runtime.freeMemory());
        String devFreeProcAlloc = Formatter.formatFileSize(context, memInfo.availMem+runtime.totalMemory());

        // TOTAL
        String devTotalUsed = Formatter.formatFileSize(context, memInfo.totalMem-memInfo.availMem);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInfoTask();
            }
        }, 2000);
    }

    /**
     * digitGroups is the whole part of log base 1024 of the size, which picks the unit. Below GB
     * the value is shown as a whole number; from GB up, up to three decimals are kept. For
     * example, 1610612736 gives 3 groups and 1.5, so the result is "1.5 GB". Zero or negative
     * sizes return "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        String format = "###";
        if(digitGroups > 2)
            format = "#.###";

        return new DecimalFormat(format).format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
