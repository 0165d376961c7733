package com.privenex.killalm.permission;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildProperties {
    public static String TAG = "BuildProperties";

    private final Properties mProperties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = null;

        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            mProperties.load(in);
        } finally {
            if (in != null) in.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String name) {
        return mProperties.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return mProperties.getProperty(name, defaultValue);
    }
}
