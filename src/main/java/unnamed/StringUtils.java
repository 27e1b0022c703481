package unnamed;

public class StringUtils {
    /**
     * Pads text on the left with padChar up to length; longer text is returned as is.
     */
    public static String padLeft(String text, int length, char padChar) {
        StringBuilder builder = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            builder.append(padChar);
        }
        return builder.append(text).toString();
    }
}
