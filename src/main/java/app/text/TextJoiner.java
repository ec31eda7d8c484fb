/*
 * Joins list elements into one string with a separator, a prefix and a postfix, an optional
 * element limit with a truncation marker, and an optional transform. joinToString$default fills in
 * defaults from a bit mask, joinToString supplies a StringBuilder, joinTo walks the list, and
 * appendElement renders each element. Any throwable raised while appending is rethrown unchecked.
 */
package app.text;

import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.util.List;

public abstract class TextJoiner
{
    /**
     * The separator is written before every element after the first, including the one that
     * exceeds the limit. For example, limit 2 over [a, b, c] appends a, then ", b", then at count
     * 3 appends ", " and breaks, then "...", giving "a, b, ...". A negative limit disables
     * truncation.
     */
    private static final Appendable joinTo(List list, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform) {
        try {
            buffer.append(prefix);
            int size = list.size();
            int count = 0;
            for (int index = 0; index < size; index++) {
                Object element = list.get(index);
                count++;
                if (count > 1) {
                    buffer.append(separator);
                }
                if (limit >= 0 && count > limit) {
                    break;
                } else {
                    TextJoiner.appendElement(buffer, element, transform);
                }
            }
            if (limit >= 0 && count > limit) {
                buffer.append(truncated);
            }
            buffer.append(postfix);
            return buffer;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public static String joinToString$default(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object obj)
    {
        return TextJoiner.joinToString(list, (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    public static final String joinToString(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform)
    {
        StringBuilder stringBuilder = new StringBuilder();
        TextJoiner.joinTo(list, stringBuilder, separator, prefix, postfix, limit, truncated, transform);
        return stringBuilder.toString();
    }

    private static final void appendElement(Appendable buffer, Object element, Function1 transform) throws IOException
    {
        // A transform takes precedence over the other cases, and its result is cast to
        // CharSequence. A null element goes through Appendable.append(CharSequence), which writes
        // "null".
        if (transform != null) {
            buffer.append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            buffer.append((CharSequence) element);
        } else if (element instanceof Character) {
            buffer.append(((Character) element).charValue());
        } else {
            buffer.append(String.valueOf(element));
        }
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
