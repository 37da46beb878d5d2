// Stand-in for Minecraft's MutableText: a literal or a translation key with arguments, plus appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    /**
     * Accepts %d besides %s and %%, unlike Minecraft, which formats only those two and otherwise
     * shows the pattern unformatted.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String literal, key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object... args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    public String key() { return key; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) out.append(literal);
        else {
            Matcher m = ARG.matcher(class_2477.method_10517().method_48307(key));
            int next = 0;
            while (m.find()) {
                if (m.group(2).equals("%")) { m.appendReplacement(out, "%"); continue; }
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes empty text here, whereas Minecraft shows the whole
                // pattern unformatted.
                Object arg = i < args.length ? args[i] : "";
                m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg)));
            }
            m.appendTail(out);
        }
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
    @Override public String toString() { return getString(); }
}
