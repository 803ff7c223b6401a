/*
 * Holds one FTP download job: the remote path, the FTP listing entry, the local target file, and a
 * progress and state that start at 0 and WAITING. toMap turns the job into a two-entry map of
 * display strings, with the title picked by the remote file's extension and the state text picked
 * by the current state.
 */
package com.prirenix.app.examwinner.subject.model;

import android.support.annotation.NonNull;

import custom.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;

public class DownloadFile {
    public String ftpPath;
    public File localFile;
    public FTPFile ftpFile;
    public long progress = 0;
    public State state = State.WAITING;

    public DownloadFile(String ftpPath, @NonNull FTPFile ftpFile, @NonNull File localFile) {
        this.ftpPath = ftpPath;
        this.ftpFile = ftpFile;
        this.localFile = localFile;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Title example: a name ending in db gets a fixed question-bank label, zip gets a label
        // wrapping ftpPath, and any other extension shows the raw FTP file name.
        switch (FileUtils.getFileExtensionName(ftpFile.getName())) {
            case "db":
                map.put("title", "练习题库");
                break;

            case "zip":
                map.put("title", "资源文件[" + ftpPath + "]");
                break;

            default:
                map.put("title", ftpFile.getName());
                break;
        }

        switch (state) {
            case WAITING:
                map.put("state", "等待中");
                break;

            case DOWNLOAD:
                // Only DOWNLOAD shows the progress number, followed by a percent sign, so 42
                // becomes "42%"; nothing here keeps progress within 0 to 100.
                map.put("state", progress + "%");
                break;

            case COMPLETE:
                map.put("state", "已完成");
                break;

            case ERROR:
                map.put("state", "失败");
                break;
        }

        return map;
    }

    public enum State {
        WAITING, // 等待中
        DOWNLOAD, // 下载中
        COMPLETE, // 下载完毕
        ERROR,
    }
}
