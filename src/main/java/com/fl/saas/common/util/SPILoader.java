package com.fl.saas.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 读取 META-INF/services 中声明的类名（不实例化）
 */
public class SPILoader {

    public static List<String> loadSPINames(ClassLoader classLoader, Class<?> spi) throws Exception {
        List<String> names = new ArrayList<>();
        Enumeration<URL> urls = classLoader.getResources("META-INF/services/" + spi.getName());
        while (urls.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int comment = line.indexOf('#');
                    if (comment >= 0) {
                        line = line.substring(0, comment);
                    }
                    line = line.trim();
                    if (!line.isEmpty() && !names.contains(line)) {
                        names.add(line);
                    }
                }
            }
        }
        return names;
    }
}
