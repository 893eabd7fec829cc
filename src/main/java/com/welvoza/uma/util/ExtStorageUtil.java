/*
 * Finds the path of a mounted secondary (SD card) storage, or returns null when none is found.
 * getMountedSDPath first asks the platform for per-app external directories on API 19 and later,
 * then falls back to reading mount points from the vold fstab table. Both lookups confirm each
 * candidate with isMounted, which reads /proc/mounts again on every call. No state is kept between
 * calls.
 */
package com.welvoza.uma.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 外部ストレージのユーティリティ
 */
public class ExtStorageUtil {

    /**
     * マウントされているSDカードのパスを取得する。
     * SDカードが無ければnullを返却する。
     * @param context コンテキスト
     * @return マウントされているSDカードのパス。無ければnullを返却する。
     */
    @SuppressLint("NewApi")
    public static String getMountedSDPath(Context context) {
        // This is null below API 19 or when no secondary directory is mounted, and only then is
        // the fstab scan tried.
        String sdPath = getMountedSDPath4Kitkat(context);
        if (sdPath != null) {
            return sdPath;
        }
        return getMountedSDPath4ICS();
    }

    /**
     * マウントされているSDカードのパスを取得する。
     * SDカードが無ければnullを返却する。
     * このメソッドは、{@link Build.VERSION_CODES#ICE_CREAM_SANDWICH Build.VERSION_CODES.ICE_CREAM_SANDWICH}用である。
     * @return マウントされているSDカードのパス。無ければnullを返却する。
     */
    private static String getMountedSDPath4ICS() {
        // Holds distinct mount points in file order, and the first one that survives filtering
        // becomes the result.
        List<String> mMounts = new ArrayList<String>();
        // マウントされているストレージを取得する。
        Scanner scanner = null;
        try {
            File mountFile = new File("/system/etc/vold.fstab");
            scanner = new Scanner(new FileInputStream(mountFile));

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Only these two entry kinds declare mount points, so comments and other lines are
                // ignored.
                if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                    // Fields are split on any run of spaces or tabs, so the third field is the
                    // mount point, e.g. "dev_mount sdcard /mnt/sdcard auto" gives "/mnt/sdcard".
                    // A line with fewer fields names no mount point and is skipped.
                    String[] lineElements = line.split("\\s+");
                    if (lineElements.length < 3) {
                        continue;
                    }
                    String mountPoint = lineElements[2];

                    // A mount point listed twice is kept once, so removing it later by value
                    // clears it fully.
                    if (!mMounts.contains(mountPoint)) {
                        mMounts.add(mountPoint);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // unknown device.
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        
        // エミュレートストレージ、マウントされていないストレージを削除する。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Non-removable primary storage is internal, so its path is dropped to avoid reporting
            // it as the SD card; removal matches only the exact string.
            if (!Environment.isExternalStorageRemovable()) {
                mMounts.remove(Environment.getExternalStorageDirectory().getPath());
            }
        }
        // A missing fstab leaves this list empty, so the method returns null.
        for (int i = 0; i < mMounts.size(); i++) {
            if (!isMounted(mMounts.get(i))) {
                mMounts.remove(i);
                // After a removal the next entry shifts into index i, so stepping back makes the
                // loop check it instead of skipping it.
                i--;
            }
        }

        String sdPath = null;
        if (mMounts.size() > 0) {
            sdPath = mMounts.get(0);
        }
        
        return sdPath;
    }

    /**
     * マウントされているSDカードのパスを取得する。
     * SDカードが無ければnullを返却する。
     * このメソッドは、{@link Build.VERSION_CODES#KITKAT Build.VERSION_CODES.KITKAT}用である。
     * @param context コンテキスト
     * @return マウントされているSDカードのパス。無ければnullを返却する。
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getMountedSDPath4Kitkat(Context context) {
        String sdPath = null;
        
        // getExternalFilesDirs needs API 19, so older devices get null here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }

        // Android KitKat 4.4対応。
        // getExternalFilesDirsに含まれる2つめ以降のpathにSDカードパスが含まれる。
        File[] files = context.getExternalFilesDirs(null);
        boolean isFirst = true;
        // The first entry is the primary external storage, so only later entries can be an SD
        // card.
        for (File file : files) {
            if (isFirst) {
                isFirst = false;
                continue;
            }
            // An entry is null when its storage is not currently available.
            if (file == null || file.getPath() == null) {
                continue;
            }
            // Strips the app-specific suffix, e.g.
            // "/storage/sdcard1/Android/data/com.example/files" becomes "/storage/sdcard1", the
            // mount point that isMounted expects.
            String extPath = file.getPath().replaceAll("/Android/data/.*", "");
            if (isMounted(extPath)) {
                sdPath = extPath;
                break;
            }
        }

        return sdPath;
    }
    
    /**
     * 指定したストレージがマウント済みか否かを返却する。 <br>
     * マウント済みの場合はtrueを返却する。
     * 
     * @param storagePath 確認するストレージのパス
     * @return マウント済みの場合はtrue
     */
    public static boolean isMounted(String storagePath) {

        // An empty path returns false without reading the file, while a null path throws
        // NullPointerException here.
        if (storagePath.isEmpty()) {
            return false;
        }

        // Storageがマウントされているか否かを確認する。
        // 確認する手段としては、/proc/mountsを読む。
        boolean isMounted = false;
        Scanner scanner = null;
        try {
            File mountsFile = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(mountsFile));
            while (scanner.hasNextLine()) {
                // A line matches only if its second field, the mount point, is the path.
                String[] fields = scanner.nextLine().split(" ");
                // The comparison is exact, so "/mnt/sdcard/" will not match "/mnt/sdcard".
                if (fields.length > 1 && fields[1].equals(storagePath)) {
                    isMounted = true;
                    break;
                }
            }
        } catch (FileNotFoundException ex) {
            // Unlike the missing fstab case, a missing /proc/mounts is raised as an unchecked
            // exception.
            throw new RuntimeException(ex);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return isMounted;
    }
}
