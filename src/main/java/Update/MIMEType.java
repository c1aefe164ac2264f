package Update;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名取 MIME 类型，未知的扩展名为任意类型
 */
public class MIMEType {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[][] table = {
                {"apk", "application/vnd.android.package-archive"},
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"pdf", "application/pdf"},
                {"txt", "text/plain"},
                {"htm", "text/html"},
                {"html", "text/html"},
                {"jpg", "image/jpeg"},
                {"jpeg", "image/jpeg"},
                {"png", "image/png"},
                {"gif", "image/gif"},
                {"bmp", "image/bmp"},
                {"mp3", "audio/x-mpeg"},
                {"wav", "audio/x-wav"},
                {"mp4", "video/mp4"},
                {"3gp", "video/3gpp"},
                {"avi", "video/x-msvideo"},
                {"zip", "application/x-zip-compressed"},
                {"rar", "application/x-rar-compressed"},
        };
        // A later row with the same extension would overwrite an earlier one.
        for (String[] row : table) {
            TYPES.put(row[0], row[1]);
        }
    }

    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Locale.ROOT keeps lowercasing independent of the device language, so for example a
        // Turkish locale does not change the key.
        String type = TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
