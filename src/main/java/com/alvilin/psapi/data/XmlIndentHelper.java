package com.alvilin.psapi.data;

/**
 * Makes the line break and indentation that put an element at a depth.
 */
public class XmlIndentHelper {
    private final String indent;

    private XmlIndentHelper(String indent) {
        this.indent = indent;
    }

    public static XmlIndentHelper create() {
        return new XmlIndentHelper("  ");
    }

    public String indentation(int depth) {
        // Always starts with a line break: depth 2 gives "\n" and four spaces; depth 0 or less
        // gives only "\n".
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < depth; i++) {
            sb.append(indent);
        }
        return sb.toString();
    }
}
