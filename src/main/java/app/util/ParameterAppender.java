/*
 * A BiConsumer that takes one key and its List of String values and appends a single chosen value
 * to the shared builder. It puts parser.separator first unless the builder is empty or ends in
 * "(". Where this.key sits in params decides which value is picked.
 */
package app.util;

import java.util.List;
import java.util.function.BiConsumer;

public final class ParameterAppender implements BiConsumer {
    public final AtCommandParameterParser parser;
    public final StringBuilder builder;
    public final List params;
    public final String key;

    public ParameterAppender(AtCommandParameterParser parser, StringBuilder builder, List param, String key) {
        this.parser = parser;
        this.builder = builder;
        params = param;
        this.key = key;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        String key = (String) obj;
        List values = (List) obj2;
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '(') {
            builder.append(parser.separator);
        }
        int index = params.indexOf(this.key);
        boolean clampToLast = parser.clampToLast;
        String value;
        if (clampToLast) {
            // With clampToLast, a key absent from params (index -1) or an index past the end takes
            // the last value: params [a,b,c], key "c" and values [x,y] give "y". Without
            // clampToLast, such an index throws.
            if (values.size() > index && index >= 0) {
                value = (String) values.get(index);
            } else {
                value = (String) values.get(values.size() - 1);
            }
        } else {
            value = (String) values.get(index);
        }
        builder.append(value);
    }
}
