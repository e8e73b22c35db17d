package com.alnerex.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the platform's application settings (not available here): the settings file
 * app.properties on the classpath, which the Spring config reads too.
 */
public class AppConfig {

    private static Properties properties;

    public static synchronized Properties getProperties() {
        if (properties == null) {
            Properties props = new Properties();
            InputStream in = AppConfig.class.getResourceAsStream("/app.properties");
            if (in != null) {
                try {
                    props.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            properties = props;
        }
        return properties;
    }
}
