// Stand-in of the app's backend (the real backend can't be had here), used by the tests and by the
// start command. This file: a small multipart/form-data parser for the two @Multipart endpoints.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of one multipart/form-data body: text fields by name, and file parts (those with a
 * filename) by name. Several file parts may share one name.
 */
final class MultipartForm {

    /** One uploaded file part. */
    static final class FilePart {
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, List<FilePart>> files = new LinkedHashMap<>();

    List<FilePart> files(String name) {
        return files.getOrDefault(name, new ArrayList<>());
    }

    private static final Pattern DISPOSITION_PARAM =
            Pattern.compile("(?i)(?:^|;)\\s*(name|filename)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    /** Parses the body; contentType is the request's Content-Type header (carries the boundary). */
    static MultipartForm parse(byte[] body, String contentType) {
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            throw new IllegalArgumentException("multipart boundary missing");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        MultipartForm form = new MultipartForm();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("multipart body has no boundary");
        }
        pos += delimiter.length;
        while (true) {
            // "--" right after a delimiter closes the body.
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                throw new IllegalArgumentException("multipart part without headers");
            }
            String headerText = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                throw new IllegalArgumentException("multipart part not terminated");
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            form.addPart(headerText, data);
            pos = dataEnd + nextDelimiter.length;
        }
        return form;
    }

    private void addPart(String headerText, byte[] data) {
        String name = null;
        String fileName = null;
        String partType = null;
        for (String line : headerText.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (header.equals("content-disposition")) {
                Matcher m = DISPOSITION_PARAM.matcher(value);
                while (m.find()) {
                    String v = m.group(2) != null ? m.group(2) : m.group(3);
                    if (m.group(1).equalsIgnoreCase("name")) {
                        name = v;
                    } else {
                        fileName = v;
                    }
                }
            } else if (header.equals("content-type")) {
                partType = value;
            }
        }
        if (name == null) {
            return; // a part without a name cannot be addressed; ignore it
        }
        if (fileName != null) {
            files.computeIfAbsent(name, k -> new ArrayList<>())
                    .add(new FilePart(fileName, partType, data));
        } else {
            fields.putIfAbsent(name, textValue(data, partType));
        }
    }

    /**
     * A text part's value. Parts typed application/json carry JSON text (Retrofit's Gson converter
     * writes a Byte as {@code 2} and a String as {@code "..."}): a JSON string is unquoted, any
     * other JSON value is kept as its JSON text.
     */
    private static String textValue(byte[] data, String partType) {
        String text = new String(data, StandardCharsets.UTF_8);
        if (partType != null && partType.toLowerCase(Locale.ROOT).startsWith("application/json")) {
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                    return json.getAsString();
                }
                return json.toString();
            } catch (RuntimeException notJson) {
                return text;
            }
        }
        return text;
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length()).trim();
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
